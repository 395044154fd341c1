/*
 * Supplies ButterKnife with the binder for PermissionsFragment: bind builds a
 * PermissionsFragment_ViewBinding over source and returns it as the Unbinder.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PermissionsFragment_ViewBinder implements ViewBinder<PermissionsFragment> {
  @Override public Unbinder bind(Finder finder, PermissionsFragment target, Object source) {
    return new PermissionsFragment_ViewBinding<>(target, finder, source);
  }
}
