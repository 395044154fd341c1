/*
 * Stand-in for the unserved Google Play services library (play-services-gcm / -base).
 * Here ConnectionResult holds only the result code the app compares with: SUCCESS.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
