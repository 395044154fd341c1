package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the binding for the setup fragment's fields and its createSite click handler.
 */
public final class CreateSiteSetupFragment_ViewBinder implements e<CreateSiteSetupFragment> {
  @Override public Unbinder a(b_2 finder, CreateSiteSetupFragment target,
      Object source) {
    return new CreateSiteSetupFragment_ViewBinding<>(target, finder, source);
  }
}
