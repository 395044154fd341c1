/*
 * Provides the Butter Knife binder for the switch row's holder, passing the target, finder and
 * source to a new binding that looks up the views.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DevicesAdapter$SwitchViewHolder_ViewBinder implements ViewBinder<DevicesAdapter.SwitchViewHolder> {
  @Override
  public Unbinder bind(Finder finder, DevicesAdapter.SwitchViewHolder target, Object source) {
    return new DevicesAdapter$SwitchViewHolder_ViewBinding<>(target, finder, source);
  }
}
