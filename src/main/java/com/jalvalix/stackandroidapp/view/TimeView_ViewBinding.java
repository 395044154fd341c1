/*
 * Looks up a TimeView's title and time views by id in the given source and assigns them to its
 * fields, then clears them on unbind. Both lookups are required, so a layout missing either id
 * fails at bind time, with the field name in the message. unbind may run only once, because it
 * sets the target to null and a second call throws.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class TimeView_ViewBinding<T extends TimeView> implements Unbinder {
  protected T target;

  public TimeView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.sleep_item_title, "field 'title'", TextView.class);
    target.time = finder.findRequiredViewAsType(source, R.id.sleep_item_time, "field 'time'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.time = null;

    this.target = null;
  }
}
