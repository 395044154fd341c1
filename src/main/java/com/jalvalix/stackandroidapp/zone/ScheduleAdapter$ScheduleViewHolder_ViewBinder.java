/*
 * Binds a ScheduleViewHolder: bind() constructs its binding, which resolves the shared row views
 * and the start and end labels, and returns it as the Unbinder.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleAdapter$ScheduleViewHolder_ViewBinder implements ViewBinder<ScheduleAdapter.ScheduleViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ScheduleAdapter.ScheduleViewHolder target, Object source) {
    return new ScheduleAdapter$ScheduleViewHolder_ViewBinding<>(target, finder, source);
  }
}
