/*
 * Factory called by ButterKnife to bind a SleepWakeupFragment; it returns a new
 * SleepWakeupFragment_ViewBinding, which serves as the Unbinder.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SleepWakeupFragment_ViewBinder implements ViewBinder<SleepWakeupFragment> {
  @Override
  public Unbinder bind(Finder finder, SleepWakeupFragment target, Object source) {
    return new SleepWakeupFragment_ViewBinding<>(target, finder, source);
  }
}
