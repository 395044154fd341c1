package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the binding that fills a hub row's title and info text views from its item view.
 */
public final class HubSettingsFragment$HubAdapter$HubViewHolder_ViewBinder implements ViewBinder<HubSettingsFragment.HubAdapter.HubViewHolder> {
  @Override public Unbinder bind(Finder finder, HubSettingsFragment.HubAdapter.HubViewHolder target, Object source) {
    return new HubSettingsFragment$HubAdapter$HubViewHolder_ViewBinding<>(target, finder, source);
  }
}
