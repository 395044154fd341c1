/*
 * Gives ButterKnife a factory that builds a SlideToUnlock_ViewBinding for a given target and
 * source.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SlideToUnlock_ViewBinder implements ViewBinder<SlideToUnlock> {
  @Override
  public Unbinder bind(Finder finder, SlideToUnlock target, Object source) {
    return new SlideToUnlock_ViewBinding<>(target, finder, source);
  }
}
