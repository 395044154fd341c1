/*
 * Activity base that, on a motion alerts request, checks Google Play services and, when they are
 * present and no token has been sent, starts RegistrationIntentService at most once per activity.
 * A local receiver for registrationComplete is registered with that start and released in
 * onDestroy.
 */
package com.jalvalix.stackandroidapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalvalix.stackandroidapp.gcm.RegistrationIntentService;

public abstract class GcmRegistrationActivity extends BaseActivity {

    /**
     * Latches after the first failed check, so the unsupported dialog appears once and later
     * requests return immediately.
     */
    private boolean playServicesUnavailable;
    /**
     * Also tells onDestroy that registrationReceiver is registered and must be unregistered.
     */
    private boolean registrationSent;
    private BroadcastReceiver registrationReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registrationSent) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
            registrationSent = false;
        }
    }

    protected void onMotionAlertsEnableRequested() {
        if (playServicesUnavailable || !checkPlayServices()) {
            return;
        }

        // A missing preference counts as not sent, so registration is attempted.
        boolean sentToken = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_sent_token_to_server", false);
        if (!sentToken && !registrationSent) {
            registrationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // no action necessary
                }
            };

            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                    new IntentFilter("registrationComplete"));

            registrationSent = true;

            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Any result other than SUCCESS, including ones the user could resolve, shows the unsupported
     * dialog and returns false.
     */
    public boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            new ConfirmDialogBuilder(this)
                    .withTitle(R.string.motion_alerts_unsupported_t)
                    .withMessage(R.string.motion_alerts_unsupported_m)
                    .build()
                    .show();
            playServicesUnavailable = true;
            return false;
        }

        return true;
    }
}
