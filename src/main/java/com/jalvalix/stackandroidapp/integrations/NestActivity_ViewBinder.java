/*
 * Factory that ButterKnife calls to create a NestActivity_ViewBinding for a given activity and
 * view source.
 */
package com.jalvalix.stackandroidapp.integrations;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NestActivity_ViewBinder implements ViewBinder<NestActivity> {
  @Override public Unbinder bind(Finder finder, NestActivity target, Object source) {
    return new NestActivity_ViewBinding<>(target, finder, source);
  }
}
