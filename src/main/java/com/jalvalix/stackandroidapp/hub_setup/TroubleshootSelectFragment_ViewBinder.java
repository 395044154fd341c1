/*
 * Creates the binding between a select fragment and the view source it searches. The result is
 * returned as the Unbinder that clears its list field.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TroubleshootSelectFragment_ViewBinder implements ViewBinder<TroubleshootSelectFragment> {
  @Override public Unbinder bind(final Finder finder,
      final TroubleshootSelectFragment target, Object source) {
    return new TroubleshootSelectFragment_ViewBinding<>(target, finder, source);
  }
}
