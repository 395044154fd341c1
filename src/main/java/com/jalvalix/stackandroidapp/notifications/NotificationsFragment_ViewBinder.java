/*
 * Creates the binding that fills NotificationsFragment's view fields from a source; the returned
 * Unbinder later clears them.
 */
package com.jalvalix.stackandroidapp.notifications;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationsFragment_ViewBinder implements ViewBinder<NotificationsFragment> {
  @Override public Unbinder bind(Finder finder, NotificationsFragment target,
      Object source) {
    return new NotificationsFragment_ViewBinding<>(target, finder, source);
  }
}
