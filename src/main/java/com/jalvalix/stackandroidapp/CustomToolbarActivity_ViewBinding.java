/*
 * Extends the base binding with the custom_toolbar lookup and clears that field again on unbind.
 */
package com.jalvalix.stackandroidapp;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.view.CustomToolbar;

public class CustomToolbarActivity_ViewBinding<T extends CustomToolbarActivity> extends BaseActivity_ViewBinding<T> {
  public CustomToolbarActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.customToolbar = finder.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", CustomToolbar.class);
  }

  @Override public void unbind() {
    // The target is read before super.unbind sets this.target to null, so this class can still
    // clear its own field.
    T target = this.target;

    super.unbind();

    target.customToolbar = null;
  }
}
