/*
 * Gives ButterKnife a factory that builds a MoodControls_ViewBinding for a given target and
 * source.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MoodControls_ViewBinder implements ViewBinder<MoodControls> {
  @Override
  public Unbinder bind(Finder finder, MoodControls target, Object source) {
    return new MoodControls_ViewBinding<>(target, finder, source);
  }
}
