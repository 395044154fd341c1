/*
 * Creates the binding between a success fragment and the view source it searches. The result is
 * returned as the Unbinder that later releases the click listener.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HubSuccessFragment_ViewBinder implements ViewBinder<HubSuccessFragment> {
  @Override public Unbinder bind(final Finder finder,
      final HubSuccessFragment target, Object source) {
    return new HubSuccessFragment_ViewBinding<>(target, finder, source);
  }
}
