/*
 * Creates the binding for a business-list row holder, which fills the row's site type text view;
 * the binding is returned as its Unbinder.
 */
package com.jalvalix.stackandroidapp.site_config;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateSiteBusinessFragment$BusinessItemAdapter$ViewHolder_ViewBinder implements ViewBinder<CreateSiteBusinessFragment.BusinessItemAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder,
      CreateSiteBusinessFragment.BusinessItemAdapter.ViewHolder target, Object source) {
    return new CreateSiteBusinessFragment$BusinessItemAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
