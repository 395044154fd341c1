/*
 * Turns incoming GCM data messages into a single high-priority alert notification for a known
 * site. onMessageReceived checks that the bundle has the alert keys, parses it with AlertPayload,
 * and looks the site up through JalvaLixManager. Tapping the notification opens HomeActivity, and
 * its two action buttons send broadcasts that ActionBroadcastReceiver handles. The action strings,
 * extra key and notification id declared here are therefore shared by both classes and must stay
 * in step.
 */
package com.jalvalix.stackandroidapp.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;

public class StackGcmListenerService extends GcmListenerService {

    // Extras to be packaged into notification intent
    static final String EXTRA_SITE = "extra_site";

    // Actions for notification intent
    static final String ACTION_APP = "action_app";
    static final String ACTION_DISMISS = "action_dismiss";
    static final String ACTION_HOME = "action_home";

    // Notification ids
    static final int ID_ALERT_NOTIFICATION = 677;

    /**
     * Create PendingIntent to be fired on accessing notification.
     */
    static public PendingIntent createContentIntent(Context context, Site2 site, int requestCode) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP brings an already running HomeActivity forward and finishes the activities
        // above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(ACTION_APP);
        intent.putExtra(EXTRA_SITE, site);

        // FLAG_ONE_SHOT lets this PendingIntent fire only once; FLAG_UPDATE_CURRENT swaps in the
        // latest site extra.
        return PendingIntent.getActivity(context, requestCode,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override public void onMessageReceived(String from, Bundle data) {
        if (AlertPayload.hasAlertKeys(data)) {
            AlertPayload payload = new AlertPayload(data);
            AlertPayload.AlertDetails alert = payload.getAlert();
            Site2 site = JalvaLixManager.lookupSite(payload.getSiteId());

            // When lookupSite gives null, the message is dropped without any notification.
            if (site != null) {
                String title = getString(R.string.notification_title, site.getName());
                String msg = getString(R.string.notification_message, alert.getFirstLocArg());
                // Motion-result alerts take the notification_im_home label and all others
                // notification_im_present. Both labels go on the same button, which fires
                // ACTION_HOME.
                String positiveAction = getString(alert.isMotionResult() ?
                        R.string.notification_im_home : R.string.notification_im_present);
                String negativeAction = getString(R.string.notification_dismiss);

                showNotification(title, msg, positiveAction, negativeAction, site);
            }
        }
    }

    /**
     * Render and display notification with given title and message,
     * and with the following two actions:
     *
     * - i'm home: set the site mode to "home"
     * - dismiss: dismiss the notification
     */
    private void showNotification(String title, String message, String positiveAction, String positiveActionMessage, Site2 site) {
        // With request code 0 and FLAG_UPDATE_CURRENT, every alert reuses one PendingIntent slot
        // and overwrites its site extra with the newest site.
        PendingIntent contentIntent = createContentIntent(this, site, 0);
        PendingIntent dismissActionIntent = createActionIntent(ACTION_DISMISS, site);
        PendingIntent setSiteModeActionIntent = createActionIntent(ACTION_HOME, site);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_stack)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(R.drawable.ic_notification_dismiss, positiveActionMessage, dismissActionIntent)
                .addAction(R.drawable.ic_notification_home, positiveAction, setSiteModeActionIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_ALERT_NOTIFICATION, notificationBuilder.build());
    }

    private PendingIntent createActionIntent(String action, Site2 site) {
        Intent intent = new Intent(this, ActionBroadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_SITE, site);

        // Both action intents use request code 0, but their different actions keep them distinct
        // PendingIntents. FLAG_UPDATE_CURRENT swaps in the latest site on each new alert.
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
