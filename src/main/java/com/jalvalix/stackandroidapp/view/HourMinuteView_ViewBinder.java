/*
 * Answers ButterKnife's bind call for HourMinuteView with a new HourMinuteView_ViewBinding, which
 * fills the picker and label fields and can later clear them.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HourMinuteView_ViewBinder implements ViewBinder<HourMinuteView> {
  @Override public Unbinder bind(Finder finder, HourMinuteView target, Object source) {
    return new HourMinuteView_ViewBinding<>(target, finder, source);
  }
}
