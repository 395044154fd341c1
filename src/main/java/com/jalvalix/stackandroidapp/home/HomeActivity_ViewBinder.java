/*
 * Creates the HomeActivity_ViewBinding for the given activity and source, and returns it as the
 * Unbinder that later clears those bindings.
 */
package com.jalvalix.stackandroidapp.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeActivity_ViewBinder implements ViewBinder<HomeActivity> {
  @Override public Unbinder bind(Finder finder, HomeActivity target, Object source) {
    return new HomeActivity_ViewBinding<>(target, finder, source);
  }
}
