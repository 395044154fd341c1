/*
 * Returns the binding object that fills CreateSiteActivity's progress bar and toolbar fields.
 */
package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateSiteActivity_ViewBinder implements ViewBinder<CreateSiteActivity> {
  @Override public Unbinder bind(Finder finder, CreateSiteActivity target,
      Object source) {
    return new CreateSiteActivity_ViewBinding<>(target, finder, source);
  }
}
