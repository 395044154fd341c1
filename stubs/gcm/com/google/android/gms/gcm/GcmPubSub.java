/*
 * Stand-in for the unserved Google Play services GCM library (play-services-gcm).
 * Here GcmPubSub records topic subscriptions locally, in the shared preferences file
 * "gcm_stand_in" (key "topics:" + token), instead of sending them to Google's servers.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub instance;

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub(context);
        }
        return instance;
    }

    /**
     * Subscribes the registration token to a topic named "/topics/NAME".
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        String key = "topics:" + registrationToken;
        Set<String> topics = new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet(key, topics).apply();
    }
}
