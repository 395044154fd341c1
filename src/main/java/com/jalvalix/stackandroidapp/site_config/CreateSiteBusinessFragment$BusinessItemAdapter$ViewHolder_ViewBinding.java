package com.jalvalix.stackandroidapp.site_config;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

/**
 * Sets siteType from the row view. unbind() undoes this exactly once.
 */
public class CreateSiteBusinessFragment$BusinessItemAdapter$ViewHolder_ViewBinding<T extends CreateSiteBusinessFragment.BusinessItemAdapter.ViewHolder> implements Unbinder {
  /**
   * A null value marks the binding as already cleared, which is what makes a second unbind throw.
   */
  protected T target;

  public CreateSiteBusinessFragment$BusinessItemAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // As a required lookup, this fails when the row layout has no R.id.site_type, and the quoted
    // text names the field in the error.
    target.siteType = finder.findRequiredViewAsType(source, R.id.site_type, "field 'siteType'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the view reference lets the holder stop pointing at the row's text view.
    target.siteType = null;

    this.target = null;
  }
}
