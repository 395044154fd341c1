package com.jalvalix;

import com.firebase.client.Firebase;

/**
 * Where the replacement servers in stubs/server listen (started by .ci/run, or by hand), and the
 * host settings that point the app at them.
 */
public final class Servers {

    public static final String API_URL = "http://localhost:5056/";
    public static final String FIREBASE_URL = "http://localhost:5055";
    public static final String FIREBASE_SECRET = "stub-secret";

    private Servers() {
    }

    /**
     * The Firebase client refuses unauth and auth listeners on a host other than its own service
     * until it is told an authentication server; the replacement database is that server too.
     */
    public static void configureFirebase() {
        if (!Firebase.getDefaultConfig().isFrozen()) {
            Firebase.getDefaultConfig().setAuthenticationServer(FIREBASE_URL);
        }
    }
}
