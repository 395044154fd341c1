/*
 * Returns the binding object that connects the intro fragment's two buttons to its click methods.
 */
package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateSiteIntroFragment_ViewBinder implements ViewBinder<CreateSiteIntroFragment> {
  @Override public Unbinder bind(Finder finder, CreateSiteIntroFragment target,
      Object source) {
    return new CreateSiteIntroFragment_ViewBinding<>(target, finder, source);
  }
}
