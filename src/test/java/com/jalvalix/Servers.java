package com.jalvalix;

import com.firebase.client.Firebase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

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

    /**
     * The hub stand-in's HTTPS, as the host would have it: the platform trust store holds its
     * certificate stubs/server/tls/hub.crt besides the JDK's authorities, and host names are
     * checked against certificates as usual (the JDK's default verifier, which the app's hub
     * client takes, refuses every name).
     */
    public static synchronized void trustHub() {
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        if (System.getProperty("javax.net.ssl.trustStore") != null) return;
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
                store.load(in, null);
            }
            try (InputStream in = new FileInputStream("stubs/server/tls/hub.crt")) {
                store.setCertificateEntry("stub-hub", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            File file = File.createTempFile("hub-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
