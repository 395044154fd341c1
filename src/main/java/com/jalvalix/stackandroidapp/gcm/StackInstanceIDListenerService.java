/*
 * When the instance ID token is refreshed, starts RegistrationIntentService so the new token is
 * fetched and registered again.
 */
package com.jalvalix.stackandroidapp.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class StackInstanceIDListenerService extends InstanceIDListenerService {

    @Override public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
