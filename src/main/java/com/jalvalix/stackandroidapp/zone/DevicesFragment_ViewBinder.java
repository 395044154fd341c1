/*
 * Butter Knife view binder that hands each DevicesFragment binding request to a new
 * DevicesFragment_ViewBinding for the given finder and source.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DevicesFragment_ViewBinder implements ViewBinder<DevicesFragment> {
  @Override
  public Unbinder bind(Finder finder, DevicesFragment target, Object source) {
    return new DevicesFragment_ViewBinding<>(target, finder, source);
  }
}
