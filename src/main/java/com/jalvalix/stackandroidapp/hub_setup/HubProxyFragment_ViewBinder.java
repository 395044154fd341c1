/*
 * Butter Knife view binder for HubProxyFragment; bind returns a new binding as the Unbinder for
 * the fragment's views.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HubProxyFragment_ViewBinder implements ViewBinder<HubProxyFragment> {
  @Override
  public Unbinder bind(Finder finder, HubProxyFragment target, Object source) {
    return new HubProxyFragment_ViewBinding<>(target, finder, source);
  }
}
