/*
 * Factory called by ButterKnife to bind a SleepTimeoutFragment; it returns a new
 * SleepTimeoutFragment_ViewBinding, which serves as the Unbinder.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SleepTimeoutFragment_ViewBinder implements ViewBinder<SleepTimeoutFragment> {
  @Override
  public Unbinder bind(Finder finder, SleepTimeoutFragment target, Object source) {
    return new SleepTimeoutFragment_ViewBinding<>(target, finder, source);
  }
}
