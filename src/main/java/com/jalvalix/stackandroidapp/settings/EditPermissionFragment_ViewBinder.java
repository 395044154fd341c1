/*
 * Lets ButterKnife create the EditPermissionFragment binding; bind constructs an
 * EditPermissionFragment_ViewBinding for the given target and source.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EditPermissionFragment_ViewBinder implements ViewBinder<EditPermissionFragment> {
  @Override public Unbinder bind(Finder finder, EditPermissionFragment target, Object source) {
    return new EditPermissionFragment_ViewBinding<>(target, finder, source);
  }
}
