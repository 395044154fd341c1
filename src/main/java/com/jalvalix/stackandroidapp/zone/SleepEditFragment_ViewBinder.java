/*
 * Hands Butter Knife a SleepEditFragment_ViewBinding, which binds the fragment's views when
 * constructed and is returned as the Unbinder.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SleepEditFragment_ViewBinder implements ViewBinder<SleepEditFragment> {
  @Override public Unbinder bind(Finder finder, SleepEditFragment target, Object source) {
    return new SleepEditFragment_ViewBinding<>(target, finder, source);
  }
}
