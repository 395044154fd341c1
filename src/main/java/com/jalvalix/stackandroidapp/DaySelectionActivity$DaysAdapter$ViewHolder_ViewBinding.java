/*
 * Looks up a day row's TextView by R.id.selectable_item_text into the holder's text field and
 * clears it on unbind; a second unbind throws IllegalStateException because the target is already
 * null.
 */
package com.jalvalix.stackandroidapp;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class DaySelectionActivity$DaysAdapter$ViewHolder_ViewBinding<T extends DaySelectionActivity.DaysAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public DaySelectionActivity$DaysAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.text = finder.findRequiredViewAsType(source, R.id.selectable_item_text, "field 'text'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;

    this.target = null;
  }
}
