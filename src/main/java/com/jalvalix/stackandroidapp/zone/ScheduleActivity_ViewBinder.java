/*
 * Creates a ScheduleActivity_ViewBinding from the finder, target and source and returns it as the
 * Unbinder, so that object's unbind later releases ScheduleActivity.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleActivity_ViewBinder implements ViewBinder<ScheduleActivity> {
  @Override
  public Unbinder bind(Finder finder, ScheduleActivity target,
                       Object source) {
    return new ScheduleActivity_ViewBinding<>(target, finder, source);
  }
}
