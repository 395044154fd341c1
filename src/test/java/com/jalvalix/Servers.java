package com.jalvalix;

import com.firebase.client.Firebase;

/**
 * Where the replacement servers in stubs/server listen (started by .ci/run, or by hand), and the
 * host settings that point the app at them. Their ports come from the system properties
 * stubs.firebase.port, stubs.api.port and stubs.hub.port (e.g. mvn test -Dstubs.api.port=6156),
 * matching FIREBASE_PORT, API_PORT and HUB_PORT of the servers.
 */
public final class Servers {

    public static final String FIREBASE_URL = "http://localhost:" + System.getProperty("stubs.firebase.port", "5055");
    public static final String API_URL = "http://localhost:" + System.getProperty("stubs.api.port", "5056") + "/";
    public static final String HUB_HOST = "127.0.0.1";
    public static final int HUB_PORT = Integer.parseInt(System.getProperty("stubs.hub.port", "5057"));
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
