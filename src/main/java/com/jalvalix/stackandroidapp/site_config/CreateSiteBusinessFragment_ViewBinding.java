/*
 * Binds the business fragment's single list view from the inflated layout.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

/**
 * Binds the list view. unbind() clears it, and calling unbind() twice throws.
 */
public class CreateSiteBusinessFragment_ViewBinding<T extends CreateSiteBusinessFragment> implements Unbinder {
  /**
   * Set to null by unbind, and that null is the marker checked on the next call.
   */
  protected T target;

  public CreateSiteBusinessFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // As a required lookup, this fails when the layout has no R.id.site_config_business_list.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.site_config_business_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
