/*
 * Provides the Butter Knife binder for the add row's holder, handing the target, finder and source
 * to a new binding that finds its views.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DevicesAdapter$AddViewHolder_ViewBinder implements ViewBinder<DevicesAdapter.AddViewHolder> {
  @Override
  public Unbinder bind(Finder finder, DevicesAdapter.AddViewHolder target, Object source) {
    // The returned binding is the holder's Unbinder, so calling unbind on it clears the icon
    // field.
    return new DevicesAdapter$AddViewHolder_ViewBinding<>(target, finder, source);
  }
}
