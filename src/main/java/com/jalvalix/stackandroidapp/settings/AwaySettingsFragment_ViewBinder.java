/*
 * Lets ButterKnife build the AwaySettingsFragment binding; bind constructs an
 * AwaySettingsFragment_ViewBinding for the given target and source.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AwaySettingsFragment_ViewBinder implements ViewBinder<AwaySettingsFragment> {
  @Override public Unbinder bind(Finder finder, AwaySettingsFragment target, Object source) {
    return new AwaySettingsFragment_ViewBinding<>(target, finder, source);
  }
}
