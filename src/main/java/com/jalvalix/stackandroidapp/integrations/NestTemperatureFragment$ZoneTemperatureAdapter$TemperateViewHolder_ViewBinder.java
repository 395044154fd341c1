/*
 * Lets ButterKnife bind a TemperateViewHolder by creating its view binding from the target and
 * source; the holder's constructor triggers this through ButterKnife.bind.
 */
package com.jalvalix.stackandroidapp.integrations;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NestTemperatureFragment$ZoneTemperatureAdapter$TemperateViewHolder_ViewBinder implements ViewBinder<NestTemperatureFragment.ZoneTemperatureAdapter.TemperateViewHolder> {
  @Override
  public Unbinder bind(Finder finder, NestTemperatureFragment.ZoneTemperatureAdapter.TemperateViewHolder target, Object source) {
    return new NestTemperatureFragment$ZoneTemperatureAdapter$TemperateViewHolder_ViewBinding<>(target, finder, source);
  }
}
