/*
 * Fills a notification row's holder fields (content, title, date and info) from the item layout,
 * and clears them again in unbind.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class NotificationsAdapter$NotificationViewHolder_ViewBinding<T extends NotificationsAdapter.NotificationViewHolder> implements Unbinder {
  protected T target;

  public NotificationsAdapter$NotificationViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Content is bound as a plain View because the adapter uses only its click listener and
    // translation.
    target.content = finder.findRequiredView(source, R.id.notifications_content, "field 'content'");
    target.title = finder.findRequiredViewAsType(source, R.id.notifications_title, "field 'title'", TextView.class);
    target.date = finder.findRequiredViewAsType(source, R.id.notifications_date, "field 'date'", TextView.class);
    target.info = finder.findRequiredViewAsType(source, R.id.notifications_info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;
    target.title = null;
    target.date = null;
    target.info = null;

    this.target = null;
  }
}
