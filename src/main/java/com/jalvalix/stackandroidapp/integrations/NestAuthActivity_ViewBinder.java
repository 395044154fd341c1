/*
 * Factory that ButterKnife calls to create a NestAuthActivity_ViewBinding for a given activity and
 * view source.
 */
package com.jalvalix.stackandroidapp.integrations;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NestAuthActivity_ViewBinder implements ViewBinder<NestAuthActivity> {
  @Override public Unbinder bind(Finder finder, NestAuthActivity target, Object source) {
    return new NestAuthActivity_ViewBinding<>(target, finder, source);
  }
}
