package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the binding that sets recyclerView on the business fragment.
 */
public final class CreateSiteBusinessFragment_ViewBinder implements e<CreateSiteBusinessFragment> {
  @Override public Unbinder a(b_2 finder, CreateSiteBusinessFragment target,
      Object source) {
    return new CreateSiteBusinessFragment_ViewBinding<>(target, finder, source);
  }
}
