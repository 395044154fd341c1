/*
 * Butter Knife entry point for the nightlight row holder: bind hands the finder, holder and row
 * view to a new binding, which does the lookups and is returned as the Unbinder.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NightlightFragment$NightlightAdapter$NightlightViewHolder_ViewBinder implements ViewBinder<NightlightFragment.NightlightAdapter.NightlightViewHolder> {
  @Override public Unbinder bind(Finder finder, NightlightFragment.NightlightAdapter.NightlightViewHolder target,
      Object source) {
    return new NightlightFragment$NightlightAdapter$NightlightViewHolder_ViewBinding<>(target, finder, source);
  }
}
