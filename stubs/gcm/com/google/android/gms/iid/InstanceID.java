/*
 * Stand-in for the unserved Google Play services GCM library (play-services-gcm).
 * Here InstanceID.getToken returns a token made locally (a random id, kept in the shared
 * preferences file "gcm_stand_in" per sender and scope, so it stays the same between calls)
 * instead of one issued by Google's servers.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    /**
     * Returns the token that lets the given sender (authorizedEntity) reach this app for scope.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token:" + authorizedEntity + ":" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = "local-" + UUID.randomUUID().toString();
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
