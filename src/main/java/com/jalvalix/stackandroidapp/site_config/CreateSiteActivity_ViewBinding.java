/*
 * Binds the activity's progress bar and custom toolbar on top of the fields bound by the parent
 * toolbar-activity binding. unbind nulls both fields after the parent has unbound.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.widget.ProgressBar;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.CustomToolbar;

public class CreateSiteActivity_ViewBinding<T extends CreateSiteActivity> extends CustomToolbarActivity_ViewBinding<T> {
  public CreateSiteActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // As a required lookup, this fails when the layout lacks the id, and the quoted text names the
    // field in that error.
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'toolbar'", CustomToolbar.class);
  }

  @Override
  public void unbind() {
    // Read before super.unbind() so these fields can still be cleared whatever the superclass does
    // to its own reference.
    T target = this.target;
    super.unbind();

    target.progressBar = null;
    target.toolbar = null;
  }
}
