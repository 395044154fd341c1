/*
 * Creates the AddZoneActivity_ViewBinding for a target activity and returns it as the Unbinder
 * that later clears its bound view.
 */
package com.jalvalix.stackandroidapp.add_room;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddZoneActivity_ViewBinder implements ViewBinder<AddZoneActivity> {
  @Override public Unbinder bind(Finder finder,
      AddZoneActivity target, Object source) {
    return new AddZoneActivity_ViewBinding<>(target, finder, source);
  }
}
