/*
 * Builds the view binding for ScheduleEventFragment by wrapping the fragment and its view source
 * in ScheduleEventFragment_ViewBinding.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleEventFragment_ViewBinder implements ViewBinder<ScheduleEventFragment> {
  @Override public Unbinder bind(Finder finder, ScheduleEventFragment target, Object source) {
    return new ScheduleEventFragment_ViewBinding<>(target, finder, source);
  }
}
