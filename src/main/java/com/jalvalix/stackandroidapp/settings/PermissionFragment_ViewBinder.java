/*
 * Supplies ButterKnife with the binder for PermissionFragment: bind builds a
 * PermissionFragment_ViewBinding over source and returns it as the Unbinder.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PermissionFragment_ViewBinder implements ViewBinder<PermissionFragment> {
  @Override public Unbinder bind(Finder finder, PermissionFragment target, Object source) {
    return new PermissionFragment_ViewBinding<>(target, finder, source);
  }
}
