/*
 * Hooks the zone row holder into view binding. bind wraps the holder in a binding whose
 * constructor looks up the row text view immediately.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ZoneSelectionActivity$ZoneSelectionAdapter$ViewHolder_ViewBinder implements ViewBinder<ZoneSelectionActivity.ZoneSelectionAdapter.ViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final ZoneSelectionActivity.ZoneSelectionAdapter.ViewHolder target, Object source) {
    return new ZoneSelectionActivity$ZoneSelectionAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
