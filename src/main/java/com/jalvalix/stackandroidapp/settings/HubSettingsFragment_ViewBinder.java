package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the HubSettingsFragment binding; the returned Unbinder releases its views and listeners.
 */
public final class HubSettingsFragment_ViewBinder implements ViewBinder<HubSettingsFragment> {
  @Override public Unbinder bind(Finder finder, HubSettingsFragment target, Object source) {
    return new HubSettingsFragment_ViewBinding<>(target, finder, source);
  }
}
