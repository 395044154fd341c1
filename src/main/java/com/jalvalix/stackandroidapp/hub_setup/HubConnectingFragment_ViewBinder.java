/*
 * Butter Knife view binder for HubConnectingFragment; bind creates the binding that attaches the
 * fragment's views and returns it as the Unbinder that releases them.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HubConnectingFragment_ViewBinder implements ViewBinder<HubConnectingFragment> {
  @Override
  public Unbinder bind(Finder finder, HubConnectingFragment target, Object source) {
    return new HubConnectingFragment_ViewBinding<>(target, finder, source);
  }
}
