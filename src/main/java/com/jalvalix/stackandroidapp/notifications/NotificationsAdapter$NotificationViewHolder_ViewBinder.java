/*
 * Lets ButterKnife bind a NotificationsAdapter.NotificationViewHolder by creating a
 * NotificationsAdapter$NotificationViewHolder_ViewBinding, which finds the row's views and serves
 * as the Unbinder.
 */
package com.jalvalix.stackandroidapp.notifications;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationsAdapter$NotificationViewHolder_ViewBinder implements ViewBinder<NotificationsAdapter.NotificationViewHolder> {
  @Override
  public Unbinder bind(Finder finder, NotificationsAdapter.NotificationViewHolder target, Object source) {
    return new NotificationsAdapter$NotificationViewHolder_ViewBinding<>(target, finder, source);
  }
}
