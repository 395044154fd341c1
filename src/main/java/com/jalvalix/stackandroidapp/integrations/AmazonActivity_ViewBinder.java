/*
 * Factory that ButterKnife calls to create an AmazonActivity_ViewBinding for a given activity and
 * view source.
 */
package com.jalvalix.stackandroidapp.integrations;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AmazonActivity_ViewBinder implements ViewBinder<AmazonActivity> {
  @Override public Unbinder bind(Finder finder, AmazonActivity target, Object source) {
    return new AmazonActivity_ViewBinding<>(target, finder, source);
  }
}
