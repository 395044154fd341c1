/*
 * Creates the binding that wires UnassignedLightsFragment's buttons for a source; the returned
 * Unbinder releases them.
 */
package com.jalvalix.stackandroidapp.notifications;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UnassignedLightsFragment_ViewBinder implements ViewBinder<UnassignedLightsFragment> {
  @Override public Unbinder bind(Finder finder,
      UnassignedLightsFragment target, Object source) {
    return new UnassignedLightsFragment_ViewBinding<>(target, finder, source);
  }
}
