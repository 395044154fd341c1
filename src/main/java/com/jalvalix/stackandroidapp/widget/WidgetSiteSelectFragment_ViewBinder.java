/*
 * Creates the binding that fills the site-selection fragment's list field and returns it as the
 * Unbinder that later clears it.
 */
package com.jalvalix.stackandroidapp.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WidgetSiteSelectFragment_ViewBinder implements ViewBinder<WidgetSiteSelectFragment> {
  @Override
  public Unbinder bind(Finder finder, WidgetSiteSelectFragment target, Object source) {
    return new WidgetSiteSelectFragment_ViewBinding<>(target, finder, source);
  }
}
