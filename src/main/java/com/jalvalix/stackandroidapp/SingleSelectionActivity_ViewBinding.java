/*
 * Adds the selectionList lookup on top of the toolbar bindings made by the parent binding class.
 */
package com.jalvalix.stackandroidapp;

import android.support.v7.widget.RecyclerView;

import butterknife.internal.Finder;

public class SingleSelectionActivity_ViewBinding<T extends SingleSelectionActivity> extends CustomToolbarActivity_ViewBinding<T> {
  public SingleSelectionActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.selectionList = finder.findRequiredViewAsType(source, R.id.selection_list, "field 'selectionList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind, so the clearing below does not depend on the parent
    // keeping the reference.
    T target = this.target;
    super.unbind();

    target.selectionList = null;
  }
}
