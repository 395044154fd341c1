/*
 * Creates an AddSwitchActivity_ViewBinding, which binds the target's views and its done click
 * handler.
 */
package com.jalvalix.stackandroidapp.devices;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddSwitchActivity_ViewBinder implements ViewBinder<AddSwitchActivity> {
  @Override
  public Unbinder bind(final Finder finder,
      final AddSwitchActivity target, Object source) {
    return new AddSwitchActivity_ViewBinding<>(target, finder, source);
  }
}
