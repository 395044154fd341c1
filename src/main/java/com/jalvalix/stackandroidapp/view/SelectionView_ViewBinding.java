/*
 * Fills a SelectionView's text and groupView fields from required views in the source, and nulls
 * them again in unbind. Binding fails if either id is missing or the text view is not a TextView,
 * and a second unbind throws.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class SelectionView_ViewBinding<T extends SelectionView> implements Unbinder {
  protected T target;

  public SelectionView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.text = finder.findRequiredViewAsType(source, R.id.selectable_item_text, "field 'text'", TextView.class);
    target.groupView = finder.findRequiredView(source, R.id.selection_item_group, "field 'groupView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.groupView = null;

    this.target = null;
  }
}
