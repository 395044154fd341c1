/*
 * Assigns DottedItemView's title and info fields from views found by id in the source; unbind sets
 * both fields back to null.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class DottedItemView_ViewBinding<T extends DottedItemView> implements Unbinder {
  protected T target;

  public DottedItemView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups: the quoted field name labels ButterKnife's error if the id is missing or
    // has the wrong type.
    target.title = finder.findRequiredViewAsType(source, R.id.dotted_item_title, "field 'title'", TextView.class);
    target.info = finder.findRequiredViewAsType(source, R.id.dotted_item_info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.title = null;
    target.info = null;

    this.target = null;
  }
}
