/*
 * Stand-in for the unserved Google Play services GCM library (play-services-gcm).
 * Here GcmListenerService is a plain Service subclass: a message handed to it, either by a test
 * calling onMessageReceived(from, data) directly or by an Intent started at this service (its
 * extras are the message data, the extra "from" names the sender), reaches onMessageReceived.
 * Nothing is received from Google's servers.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called when a message is received.
     *
     * @param from sender id of the message, or null when not given
     * @param data the message's key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
