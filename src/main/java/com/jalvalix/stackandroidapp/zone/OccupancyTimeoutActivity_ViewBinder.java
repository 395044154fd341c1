/*
 * Creates an OccupancyTimeoutActivity_ViewBinding for the target and returns it as the Unbinder.
 * That object's constructor does the view lookups and click wiring, and its unbind undoes them.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OccupancyTimeoutActivity_ViewBinder implements ViewBinder<OccupancyTimeoutActivity> {
  @Override
  public Unbinder bind(Finder finder, OccupancyTimeoutActivity target,
                       Object source) {
    return new OccupancyTimeoutActivity_ViewBinding<>(target, finder, source);
  }
}
