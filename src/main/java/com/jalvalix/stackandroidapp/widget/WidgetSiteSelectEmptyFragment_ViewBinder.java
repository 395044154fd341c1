/*
 * Creates the binding that wires the empty-state fragment's create button and returns it as the
 * Unbinder that later releases that wiring.
 */
package com.jalvalix.stackandroidapp.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WidgetSiteSelectEmptyFragment_ViewBinder implements ViewBinder<WidgetSiteSelectEmptyFragment> {
  @Override
  public Unbinder bind(Finder finder, WidgetSiteSelectEmptyFragment target, Object source) {
    return new WidgetSiteSelectEmptyFragment_ViewBinding<>(target, finder, source);
  }
}
