/*
 * Connects the activity to view binding. bind returns a binding that fills selectionList when it
 * is built and clears it on unbind.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SingleSelectionActivity_ViewBinder implements ViewBinder<SingleSelectionActivity> {
  @Override
  public Unbinder bind(final Finder finder, final SingleSelectionActivity target, Object source) {
    return new SingleSelectionActivity_ViewBinding<>(target, finder, source);
  }
}
