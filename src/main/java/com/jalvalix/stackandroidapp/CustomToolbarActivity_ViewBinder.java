/*
 * Creates the binding that fills CustomToolbarActivity's views, including those bound for
 * BaseActivity.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CustomToolbarActivity_ViewBinder implements ViewBinder<CustomToolbarActivity> {
  @Override public Unbinder bind(Finder finder, CustomToolbarActivity target, Object source) {
    return new CustomToolbarActivity_ViewBinding<>(target, finder, source);
  }
}
