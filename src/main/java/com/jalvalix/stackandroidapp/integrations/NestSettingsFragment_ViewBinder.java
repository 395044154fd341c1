/*
 * Lets ButterKnife bind a NestSettingsFragment by creating a NestSettingsFragment_ViewBinding for
 * the given target and source.
 */
package com.jalvalix.stackandroidapp.integrations;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NestSettingsFragment_ViewBinder implements ViewBinder<NestSettingsFragment> {
  @Override
  public Unbinder bind(Finder finder, NestSettingsFragment target, Object source) {
    return new NestSettingsFragment_ViewBinding<>(target, finder, source);
  }
}
