package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the binding that wires the intro fragment's two click handlers.
 */
public final class CreateSiteIntroFragment_ViewBinder implements e<CreateSiteIntroFragment> {
  @Override public Unbinder a(b_2 finder, CreateSiteIntroFragment target,
      Object source) {
    return new CreateSiteIntroFragment_ViewBinding<>(target, finder, source);
  }
}
