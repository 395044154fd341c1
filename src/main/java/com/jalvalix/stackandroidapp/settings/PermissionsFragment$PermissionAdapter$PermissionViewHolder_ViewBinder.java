/*
 * Supplies ButterKnife with the binder for the adapter's PermissionViewHolder: bind builds the
 * matching ViewBinding over source and returns it as the Unbinder.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PermissionsFragment$PermissionAdapter$PermissionViewHolder_ViewBinder implements ViewBinder<PermissionsFragment.PermissionAdapter.PermissionViewHolder> {
  @Override public Unbinder bind(Finder finder, PermissionsFragment.PermissionAdapter.PermissionViewHolder target, Object source) {
    return new PermissionsFragment$PermissionAdapter$PermissionViewHolder_ViewBinding<>(target, finder, source);
  }
}
