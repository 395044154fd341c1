/*
 * Creates a ZoneActivity_ViewBinding for a target and source; the returned Unbinder is that
 * binding, so calling unbind reverses it.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;

public final class ZoneActivity_ViewBinder implements ViewBinder<ZoneActivity> {
  @Override 
  public Unbinder bind(butterknife.internal.Finder finder, ZoneActivity target, Object source) {
    return new ZoneActivity_ViewBinding<>(target, finder, source);
  }
}
