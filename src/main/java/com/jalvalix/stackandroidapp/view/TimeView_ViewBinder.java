/*
 * Gives ButterKnife a binding for a TimeView: bind constructs a TimeView_ViewBinding, which fills
 * the view fields and is returned as the Unbinder that clears them later.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimeView_ViewBinder implements ViewBinder<TimeView> {
  @Override public Unbinder bind(final Finder finder, final TimeView target,
      Object source) {
    return new TimeView_ViewBinding<>(target, finder, source);
  }
}
