package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.a.e;

/**
 * Creates a ZoneActivity_ViewBinding for each target.
 */
public final class ZoneActivity_ViewBinder implements e<ZoneActivity> {
  @Override 
  public Unbinder a(butterknife.a.b_2 finder, ZoneActivity target, Object source) {
    return new ZoneActivity_ViewBinding<>(target, finder, source);
  }
}
