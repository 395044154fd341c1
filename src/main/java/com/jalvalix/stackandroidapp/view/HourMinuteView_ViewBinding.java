/*
 * Assigns HourMinuteView's two pickers and hour label from views found by id in the source; unbind
 * sets all three to null and throws if called again.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class HourMinuteView_ViewBinding<T extends HourMinuteView> implements Unbinder {
  protected T target;

  public HourMinuteView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.hourPicker = finder.findRequiredViewAsType(source, R.id.view_hour, "field 'hourPicker'", NumberPicker.class);
    target.minutePicker = finder.findRequiredViewAsType(source, R.id.view_minute, "field 'minutePicker'", NumberPicker.class);
    // hourText is looked up as a plain View, so unlike the two NumberPickers it gets no type
    // check.
    target.hourText = finder.findRequiredView(source, R.id.view_hour_text, "field 'hourText'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.hourPicker = null;
    target.minutePicker = null;
    target.hourText = null;

    this.target = null;
  }
}
