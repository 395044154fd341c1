/*
 * Binds a plain ParentViewHolder by creating its binding, whose constructor performs the lookups;
 * the returned Unbinder clears them.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleAdapter$ParentViewHolder_ViewBinder implements ViewBinder<ScheduleAdapter.ParentViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ScheduleAdapter.ParentViewHolder target, Object source) {
    return new ScheduleAdapter$ParentViewHolder_ViewBinding<>(target, finder, source);
  }
}
