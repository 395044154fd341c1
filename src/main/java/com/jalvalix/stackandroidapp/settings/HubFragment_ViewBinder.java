package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the HubFragment binding; the returned Unbinder releases its views and listeners.
 */
public final class HubFragment_ViewBinder implements ViewBinder<HubFragment> {
  @Override public Unbinder bind(Finder finder, HubFragment target, Object source) {
    return new HubFragment_ViewBinding<>(target, finder, source);
  }
}
