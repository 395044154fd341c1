/*
 * Creates the binding between an updating fragment and the view source it searches. The result is
 * returned as the Unbinder that later releases the click listener.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HubUpdatingFragment_ViewBinder implements ViewBinder<HubUpdatingFragment> {
  @Override public Unbinder bind(final Finder finder,
      final HubUpdatingFragment target, Object source) {
    return new HubUpdatingFragment_ViewBinding<>(target, finder, source);
  }
}
