/*
 * Returns the binding object that fills the business fragment's recycler view field.
 */
package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateSiteBusinessFragment_ViewBinder implements ViewBinder<CreateSiteBusinessFragment> {
  @Override public Unbinder bind(Finder finder, CreateSiteBusinessFragment target,
      Object source) {
    return new CreateSiteBusinessFragment_ViewBinding<>(target, finder, source);
  }
}
