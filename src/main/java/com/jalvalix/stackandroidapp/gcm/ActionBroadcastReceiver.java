/*
 * Handles the two notification action broadcasts that StackGcmListenerService builds. A dismiss
 * action cancels the alert notification. A home action asks JalvaLixManager to switch the site
 * carried in the intent to HOME mode. A partial wake lock is held from just before the update
 * request until either callback runs, so the CPU stays awake while the asynchronous update is
 * pending. On success the notification is cancelled; on failure it stays up and a short toast
 * reports the error.
 */
package com.jalvalix.stackandroidapp.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.R;

public class ActionBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "ActionBR";

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only these two actions are handled; any other action reaching the receiver does nothing.
        if (action.equals(StackGcmListenerService.ACTION_DISMISS)) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling by the shared id removes the alert that StackGcmListenerService posted
            // under that same id.
            manager.cancel(StackGcmListenerService.ID_ALERT_NOTIFICATION);
        } else if (action.equals(StackGcmListenerService.ACTION_HOME)) {
            Site2 site = intent.getParcelableExtra(StackGcmListenerService.EXTRA_SITE);
            updateSiteMode(context, site);
        }
    }

    private void updateSiteMode(final Context context, Site2 site) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The same tag string as TAG names the wake lock. Both callbacks below release it, so it
        // lasts exactly until the update answers.
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ActionBR");
        wl.acquire();

        JalvaLixManager.update(site, new Site2.SiteUpdate.SiteUpdateBuilder()
                .setMode(Site2.SiteMode.HOME)
                .build(),
                new Callback<Site2>() {
                    @Override public void onSuccess(Site2 result) {
                        Log.i(TAG, "Site mode updated through motion alert");

                        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(StackGcmListenerService.ID_ALERT_NOTIFICATION);
                        // The release comes last, after the notification is cancelled, so the
                        // device stays awake until the success work is done.
                        wl.release();
                    }
                    @Override public void onFailure(ApiError err) {
                        showUpdateError(context);
                        wl.release();
                    }
                });
    }

    private void showUpdateError(Context context) {
        Log.e(TAG, "unable to update site mode");
        Toast.makeText(context, R.string.notification_cannot_update_site_mode, Toast.LENGTH_SHORT).show();
    }
}
