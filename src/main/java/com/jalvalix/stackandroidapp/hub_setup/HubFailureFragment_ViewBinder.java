/*
 * Butter Knife view binder for HubFailureFragment; bind returns a new binding as the Unbinder for
 * the fragment's views.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HubFailureFragment_ViewBinder implements ViewBinder<HubFailureFragment> {
  @Override
  public Unbinder bind(Finder finder, HubFailureFragment target, Object source) {
    return new HubFailureFragment_ViewBinding<>(target, finder, source);
  }
}
