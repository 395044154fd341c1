/*
 * Fills the fragment's list, empty-state and content view fields by looking up required views in
 * the source. unbind sets the same three fields back to null and then drops its target, so calling
 * it a second time throws IllegalStateException.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class NotificationsFragment_ViewBinding<T extends NotificationsFragment> implements Unbinder {
  protected T target;

  public NotificationsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.notificationsList = finder.findRequiredViewAsType(source, R.id.notifications_list, "field 'notificationsList'", RecyclerView.class);
    target.emptyView = finder.findRequiredView(source, R.id.notifications_empty, "field 'emptyView'");
    target.content = finder.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notificationsList = null;
    target.emptyView = null;
    target.content = null;

    this.target = null;
  }
}
