/*
 * Creates the AutoReturnFragment_ViewBinding that finds this fragment's views and wires the
 * switch, returning it as the Unbinder for teardown.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AutoReturnFragment_ViewBinder implements ViewBinder<AutoReturnFragment> {
  @Override
  public Unbinder bind(Finder finder, AutoReturnFragment target, Object source) {
    return new AutoReturnFragment_ViewBinding<>(target, finder, source);
  }
}
