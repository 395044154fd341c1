/*
 * Creates the binding for DaySelectionActivity, covering its list, the All and None buttons, and
 * the inherited toolbar and content views.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DaySelectionActivity_ViewBinder implements ViewBinder<DaySelectionActivity> {
  @Override public Unbinder bind(Finder finder, DaySelectionActivity target, Object source) {
    return new DaySelectionActivity_ViewBinding<>(target, finder, source);
  }
}
