/*
 * Lets ButterKnife bind a NestTemperatureFragment by creating a
 * NestTemperatureFragment_ViewBinding for the given target and source.
 */
package com.jalvalix.stackandroidapp.integrations;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NestTemperatureFragment_ViewBinder implements ViewBinder<NestTemperatureFragment> {
  @Override
  public Unbinder bind(Finder finder, NestTemperatureFragment target, Object source) {
    return new NestTemperatureFragment_ViewBinding<>(target, finder, source);
  }
}
