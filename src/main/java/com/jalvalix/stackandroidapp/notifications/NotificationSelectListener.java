/*
 * Callback that receives the notification item the user picked from the list.
 */
package com.jalvalix.stackandroidapp.notifications;

import com.jalvalix.stackandroidapp.NotificationItem;

public interface NotificationSelectListener {
    void onNotificationSelected(NotificationItem notificationItem);
}
