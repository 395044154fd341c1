/*
 * Fills a CustomToolbar's toolbar, title and progress fields from its inflated views, keeps the
 * target, and on unbind nulls those fields and drops the target.
 */
package com.jalvalix.stackandroidapp.view;

import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

// Generated code from Butter Knife. Do not modify!
public class CustomToolbar_ViewBinding<T extends CustomToolbar> implements Unbinder {
  protected T target;

  public CustomToolbar_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is by id under source and must yield the given type; the quoted field name goes
    // into Butter Knife's error when it does not.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.custom_toolbar_bar, "field 'toolbar'", Toolbar.class);
    target.title = finder.findRequiredViewAsType(source, R.id.custom_toolbar_title, "field 'title'", TextView.class);
    target.progress = finder.findRequiredViewAsType(source, R.id.custom_toolbar_progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title = null;
    target.progress = null;

    this.target = null;
  }
}
