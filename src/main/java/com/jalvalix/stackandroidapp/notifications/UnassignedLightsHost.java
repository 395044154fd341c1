/*
 * Host callbacks for showing progress, opening assignment and reporting emptied lights.
 */
package com.jalvalix.stackandroidapp.notifications;

interface UnassignedLightsHost extends NotificationFragment.NotificationHost {
    void setProgressVisible(boolean show);

    void openAssignment();

    void onLightsEmptied();
}
