/*
 * Binds AddBulbActivity's annotated fields and click handlers through ButterKnife's Finder, after
 * the superclass binds the toolbar. The constructor looks up each required view by id and assigns
 * it to the target. It also wraps the start, done and help buttons in debouncing listeners that
 * call onStartAddBulb, onAddBulbDone and onAddBulbHelp. The button views are kept in fields so
 * that unbind, after the superclass unbinds, can detach their listeners and clear the target's
 * fields.
 */
package com.jalvalix.stackandroidapp.devices;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.DeviceProgressBar;

public class AddBulbActivity_ViewBinding<T extends AddBulbActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * Held only so unbind can remove this button's click listener.
   */
  private View addBulbStartView;

  private View addBulbDoneView;

  private View addBulbHelpView;

  public AddBulbActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    // The required-view lookups throw when the id is absent from the layout; the quoted string
    // names the field or method in that error.
    target.deviceProgressBar = finder.findRequiredViewAsType(source, R.id.bulb_progress_bar, "field 'deviceProgressBar'", DeviceProgressBar.class);
    target.startLayout = finder.findRequiredView(source, R.id.add_bulb_start_layout, "field 'startLayout'");
    target.addBulbOptions = finder.findRequiredView(source, R.id.add_bulb_options, "field 'addBulbOptions'");
    target.addBulbInstructions = finder.findRequiredView(source, R.id.add_bulb_instructions, "field 'addBulbInstructions'");
    target.addBulbInfo = finder.findRequiredView(source, R.id.add_bulb_info, "field 'addBulbInfo'");
    target.addBulbFinalizing = finder.findRequiredView(source, R.id.add_bulb_finalizing, "field 'addBulbFinalizing'");
    target.addBulbGroup = finder.findRequiredViewAsType(source, R.id.add_bulb_group, "field 'addBulbGroup'", LinearLayout.class);
    target.countText = finder.findRequiredViewAsType(source, R.id.add_bulb_commission_count, "field 'countText'", TextView.class);
    target.totalText = finder.findRequiredViewAsType(source, R.id.add_bulb_total_count, "field 'totalText'", TextView.class);
    target.scrollView = finder.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = finder.findRequiredView(source, R.id.add_bulb_start, "method 'onStartAddBulb'");
    addBulbStartView = view;
    // Debouncing drops rapid repeat clicks, so a double tap does not start twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartAddBulb();
      }
    });
    view = finder.findRequiredView(source, R.id.add_bulb_done, "method 'onAddBulbDone'");
    addBulbDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddBulbDone();
      }
    });
    view = finder.findRequiredView(source, R.id.add_bulb_help, "method 'onAddBulbHelp'");
    addBulbHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddBulbHelp();
      }
    });
  }

  @Override
  public void unbind() {
    AddBulbActivity target = this.target;

    super.unbind();
    target.deviceProgressBar = null;
    target.startLayout = null;
    target.addBulbOptions = null;
    target.addBulbInstructions = null;
    target.addBulbInfo = null;
    target.addBulbFinalizing = null;
    target.addBulbGroup = null;
    target.countText = null;
    target.totalText = null;
    target.scrollView = null;

    // Listeners are removed so the buttons no longer reference the activity after unbinding.
    addBulbStartView.setOnClickListener(null);
    addBulbStartView = null;
    addBulbDoneView.setOnClickListener(null);
    addBulbDoneView = null;
    addBulbHelpView.setOnClickListener(null);
    addBulbHelpView = null;
  }
}
