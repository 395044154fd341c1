/*
 * Hooks the selection row holder into view binding. bind wraps the holder in a binding object
 * whose constructor looks up the row text view at once.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SingleSelectionActivity$SelectionAdapter$ViewHolder_ViewBinder implements ViewBinder<SingleSelectionActivity.SelectionAdapter.ViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final SingleSelectionActivity.SelectionAdapter.ViewHolder target, Object source) {
    return new SingleSelectionActivity$SelectionAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
