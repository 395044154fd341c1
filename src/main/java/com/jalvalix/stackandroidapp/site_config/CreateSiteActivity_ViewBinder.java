package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the activity's binding. The returned Unbinder clears the bound fields.
 */
public final class CreateSiteActivity_ViewBinder implements e<CreateSiteActivity> {
  @Override public Unbinder a(b_2 finder, CreateSiteActivity target,
      Object source) {
    return new CreateSiteActivity_ViewBinding<>(target, finder, source);
  }
}
