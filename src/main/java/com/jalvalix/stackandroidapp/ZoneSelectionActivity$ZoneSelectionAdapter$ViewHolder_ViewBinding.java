/*
 * Stores the row's text view on the holder when built; unbind clears that field and the target.
 */
package com.jalvalix.stackandroidapp;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class ZoneSelectionActivity$ZoneSelectionAdapter$ViewHolder_ViewBinding<T extends ZoneSelectionActivity.ZoneSelectionAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ZoneSelectionActivity$ZoneSelectionAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The description string names the field in the error raised when the layout lacks this id.
    target.text = finder.findRequiredViewAsType(source, R.id.selectable_item_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;

    this.target = null;
  }
}
