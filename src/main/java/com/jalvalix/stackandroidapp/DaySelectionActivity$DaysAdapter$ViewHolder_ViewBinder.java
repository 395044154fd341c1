/*
 * Creates the binding that attaches a day row's text view to its DaysAdapter.ViewHolder.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DaySelectionActivity$DaysAdapter$ViewHolder_ViewBinder implements ViewBinder<DaySelectionActivity.DaysAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder,
      DaySelectionActivity.DaysAdapter.ViewHolder target, Object source) {
    return new DaySelectionActivity$DaysAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
