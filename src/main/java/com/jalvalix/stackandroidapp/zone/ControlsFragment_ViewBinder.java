/*
 * Creates the ControlsFragment_ViewBinding that assigns this fragment's views, returning it as the
 * Unbinder used to clear them.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ControlsFragment_ViewBinder implements ViewBinder<ControlsFragment> {
  @Override
  public Unbinder bind(Finder finder, ControlsFragment target, Object source) {
    return new ControlsFragment_ViewBinding<>(target, finder, source);
  }
}
