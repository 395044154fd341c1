/*
 * Fills NotificationFragment's title and info fields from the layout in the constructor. unbind
 * sets both back to null and may be called only once, since a second call finds target cleared and
 * throws.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class NotificationFragment_ViewBinding<T extends NotificationFragment> implements Unbinder {
  protected T target;

  public NotificationFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.notifications_title, "field 'title'", TextView.class);
    target.info = finder.findRequiredViewAsType(source, R.id.notifications_info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.info = null;

    this.target = null;
  }
}
