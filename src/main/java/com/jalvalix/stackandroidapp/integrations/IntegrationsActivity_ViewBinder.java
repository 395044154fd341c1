/*
 * Factory that ButterKnife calls to create an IntegrationsActivity_ViewBinding for a given
 * activity and view source.
 */
package com.jalvalix.stackandroidapp.integrations;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IntegrationsActivity_ViewBinder implements ViewBinder<IntegrationsActivity> {
  @Override public Unbinder bind(Finder finder, IntegrationsActivity target, Object source) {
    return new IntegrationsActivity_ViewBinding<>(target, finder, source);
  }
}
