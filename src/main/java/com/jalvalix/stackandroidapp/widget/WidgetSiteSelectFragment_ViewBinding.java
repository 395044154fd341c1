/*
 * Assigns the fragment's RecyclerView field from the required widget_site_list view; unbind clears
 * that field and throws if it is called a second time.
 */
package com.jalvalix.stackandroidapp.widget;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class WidgetSiteSelectFragment_ViewBinding<T extends WidgetSiteSelectFragment> implements Unbinder {
  protected T target;

  public WidgetSiteSelectFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.recyclerView = finder.findRequiredViewAsType(source, R.id.widget_site_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
