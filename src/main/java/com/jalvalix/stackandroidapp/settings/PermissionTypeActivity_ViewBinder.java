/*
 * Supplies ButterKnife with the binder for PermissionTypeActivity: bind builds a
 * PermissionTypeActivity_ViewBinding over source and returns it as the Unbinder.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PermissionTypeActivity_ViewBinder implements ViewBinder<PermissionTypeActivity> {
  @Override public Unbinder bind(Finder finder, PermissionTypeActivity target, Object source) {
    return new PermissionTypeActivity_ViewBinding<>(target, finder, source);
  }
}
