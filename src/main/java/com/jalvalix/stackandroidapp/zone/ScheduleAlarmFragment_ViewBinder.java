/*
 * Builds the view binding for ScheduleAlarmFragment by wrapping the fragment and its view source
 * in ScheduleAlarmFragment_ViewBinding.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleAlarmFragment_ViewBinder implements ViewBinder<ScheduleAlarmFragment> {
  @Override public Unbinder bind(Finder finder, ScheduleAlarmFragment target, Object source) {
    return new ScheduleAlarmFragment_ViewBinding<>(target, finder, source);
  }
}
