/*
 * Finds AutoReturnFragment's HourMinuteView and switch by id and forwards every checked change of
 * the switch to onCheckedChange. The switch view is kept in switchView so unbind() can remove that
 * listener after nulling the fields.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.HourMinuteView;
import com.jalvalix.stackandroidapp.view.SwitchCompatFix;

public class AutoReturnFragment_ViewBinding<T extends AutoReturnFragment> implements Unbinder {
  protected T target;

  private View switchView;

  public AutoReturnFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.hourMinuteView = finder.findRequiredViewAsType(source, R.id.auto_mode_hour_minute, "field 'hourMinuteView'", HourMinuteView.class);
    View view;
    // The switch is looked up once and used both for the field and as the holder of the listener.
    view = finder.findRequiredView(source, R.id.auto_mode_switch, "field 'autoModeSwitch' and method 'onCheckedChange'");
    target.autoModeSwitch = finder.castView(view, R.id.auto_mode_switch, "field 'autoModeSwitch'", SwitchCompatFix.class);
    switchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // CompoundButton reports programmatic setChecked calls here too, which is why the fragment
        // filters with ignoreChanges.
        target.onCheckedChange(button, checked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws because the first already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hourMinuteView = null;
    target.autoModeSwitch = null;

    ((CompoundButton) switchView).setOnCheckedChangeListener(null);
    switchView = null;

    this.target = null;
  }
}
