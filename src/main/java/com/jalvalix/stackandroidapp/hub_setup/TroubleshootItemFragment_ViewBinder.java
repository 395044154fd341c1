/*
 * Creates the binding between a detail fragment and the view source it searches. The result is
 * returned as the Unbinder that clears its buttons and fields.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TroubleshootItemFragment_ViewBinder implements ViewBinder<TroubleshootItemFragment> {
  @Override public Unbinder bind(final Finder finder,
      final TroubleshootItemFragment target, Object source) {
    return new TroubleshootItemFragment_ViewBinding<>(target, finder, source);
  }
}
