/*
 * Hands Butter Knife a SleepFragment_ViewBinding, which binds the fragment's views when
 * constructed and serves as the Unbinder.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SleepFragment_ViewBinder implements ViewBinder<SleepFragment> {
  @Override public Unbinder bind(Finder finder, SleepFragment target, Object source) {
    return new SleepFragment_ViewBinding<>(target, finder, source);
  }
}
