/*
 * Binds an AlarmViewHolder: bind() builds the binding, which does every lookup in its constructor,
 * and returns it as the Unbinder.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleAdapter$AlarmViewHolder_ViewBinder implements ViewBinder<ScheduleAdapter.AlarmViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ScheduleAdapter.AlarmViewHolder target, Object source) {
    return new ScheduleAdapter$AlarmViewHolder_ViewBinding<>(target, finder, source);
  }
}
