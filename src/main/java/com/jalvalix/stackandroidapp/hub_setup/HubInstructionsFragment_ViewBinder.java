/*
 * Butter Knife view binder for HubInstructionsFragment; bind returns a new binding as the Unbinder
 * for the fragment's views.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HubInstructionsFragment_ViewBinder implements ViewBinder<HubInstructionsFragment> {
  @Override
  public Unbinder bind(Finder finder, HubInstructionsFragment target, Object source) {
    return new HubInstructionsFragment_ViewBinding<>(target, finder, source);
  }
}
