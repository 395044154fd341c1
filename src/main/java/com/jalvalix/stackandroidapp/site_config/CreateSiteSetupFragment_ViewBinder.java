/*
 * Returns the binding object that fills the setup fragment's views and wires its create button.
 */
package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateSiteSetupFragment_ViewBinder implements ViewBinder<CreateSiteSetupFragment> {
  @Override public Unbinder bind(Finder finder, CreateSiteSetupFragment target,
      Object source) {
    return new CreateSiteSetupFragment_ViewBinding<>(target, finder, source);
  }
}
