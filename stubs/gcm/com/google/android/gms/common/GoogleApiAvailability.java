/*
 * Stand-in for the unserved Google Play services library (play-services-gcm / -base).
 * Here GoogleApiAvailability always reports Play services as available
 * (ConnectionResult.SUCCESS), since the other stand-ins in this folder do the work locally.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
