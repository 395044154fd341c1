/*
 * Stand-in for the unserved Google Play services GCM library (play-services-gcm).
 * Here InstanceIDListenerService is a plain Service subclass: starting it (or a test calling
 * onTokenRefresh directly) runs onTokenRefresh, as a token refresh from Google's servers would.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /**
     * Called when the tokens of this app must be fetched again.
     */
    public void onTokenRefresh() {
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
