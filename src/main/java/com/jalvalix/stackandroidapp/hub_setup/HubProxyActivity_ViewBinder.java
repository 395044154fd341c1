/*
 * Butter Knife view binder for HubProxyActivity; bind returns a new binding as the Unbinder for
 * the activity's views.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HubProxyActivity_ViewBinder implements ViewBinder<HubProxyActivity> {
  @Override
  public Unbinder bind(Finder finder, HubProxyActivity target, Object source) {
    return new HubProxyActivity_ViewBinding<>(target, finder, source);
  }
}
