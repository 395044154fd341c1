/*
 * Binds the one HourMinuteView of a SleepTimeoutFragment into its minuteView field and clears that
 * field on unbind.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.HourMinuteView;

public class SleepTimeoutFragment_ViewBinding<T extends SleepTimeoutFragment> implements Unbinder {
  protected T target;

  public SleepTimeoutFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.minuteView = finder.findRequiredViewAsType(source, R.id.sleep_timeout_view, "field 'minuteView'", HourMinuteView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.minuteView = null;

    this.target = null;
  }
}
