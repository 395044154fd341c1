/*
 * Creates the binding for a schedules fragment; the returned Unbinder releases its views later.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SchedulesFragment_ViewBinder implements ViewBinder<SchedulesFragment> {
  @Override
  public Unbinder bind(Finder finder, SchedulesFragment target, Object source) {
    return new SchedulesFragment_ViewBinding<>(target, finder, source);
  }
}
