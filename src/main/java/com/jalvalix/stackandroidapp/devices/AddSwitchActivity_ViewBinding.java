/*
 * Binds AddSwitchActivity's views through ButterKnife's Finder after the superclass binds the
 * toolbar. The done button is looked up once for its debounced click handler calling onDoneClick,
 * and again as the first element of doneViews. The instruction view and the two arrow views form
 * commissioningViews. unbind nulls these fields on the target and detaches the done button's
 * listener.
 */
package com.jalvalix.stackandroidapp.devices;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.DeviceProgressBar;

public class AddSwitchActivity_ViewBinding<T extends AddSwitchActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * Kept so unbind can clear the done button's click listener.
   */
  private View addSwitchDoneView;

  public AddSwitchActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.deviceProgressBar = finder.findRequiredViewAsType(source, R.id.switch_progress_bar, "field 'deviceProgressBar'", DeviceProgressBar.class);
    target.completeInfo = finder.findRequiredViewAsType(source, R.id.add_switch_info, "field 'completeInfo'", TextView.class);
    view = finder.findRequiredView(source, R.id.add_switch_done, "method 'onDoneClick'");
    addSwitchDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    // List order follows the ids in the BindViews annotation; showDoneViews hides all three.
    target.commissioningViews = Utils.listOf(finder.findRequiredView(source, R.id.add_switch_instructions, "field 'commissioningViews'"), finder.findRequiredView(source, R.id.add_switch_arrow_top, "field 'commissioningViews'"), finder.findRequiredView(source, R.id.add_switch_arrow_bottom, "field 'commissioningViews'"));
    target.doneViews = Utils.listOf(finder.findRequiredView(source, R.id.add_switch_done, "field 'doneViews'"), finder.findRequiredView(source, R.id.add_switch_complete, "field 'doneViews'"));
  }

  @Override
  public void unbind() {
    AddSwitchActivity target = this.target;

    super.unbind();
    target.deviceProgressBar = null;
    target.completeInfo = null;
    target.commissioningViews = null;
    target.doneViews = null;

    // Removing the listener stops the button from calling back into the activity after unbinding.
    addSwitchDoneView.setOnClickListener(null);
    addSwitchDoneView = null;
  }
}
