package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the binding that sets siteType on a row holder. Unbinding sets it back to null.
 */
public final class CreateSiteBusinessFragment$BusinessItemAdapter$ViewHolder_ViewBinder implements e<CreateSiteBusinessFragment.BusinessItemAdapter.ViewHolder> {
  @Override public Unbinder a(b_2 finder,
      CreateSiteBusinessFragment.BusinessItemAdapter.ViewHolder target, Object source) {
    return new CreateSiteBusinessFragment$BusinessItemAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
