/*
 * Gives ButterKnife the binding for NotificationFragment by creating a
 * NotificationFragment_ViewBinding, which fills the title and info views and can later clear them.
 */
package com.jalvalix.stackandroidapp.notifications;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationFragment_ViewBinder implements ViewBinder<NotificationFragment> {
  @Override
  public Unbinder bind(Finder finder, final NotificationFragment target, Object source) {
    return new NotificationFragment_ViewBinding<>(target, finder, source);
  }
}
