package com.jalvalix;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The replacement database's REST view of its tree (GET/PUT/PATCH .json?auth=secret), for tests that
 * read back what a job wrote, or seed what a device outside the app would write.
 */
public final class FirebaseRest {

    private FirebaseRest() {
    }

    /** The value at the path (JSON null when there is none). */
    public static JsonElement get(String path) {
        return call("GET", path, null);
    }

    /** Replaces the value at the path with the JSON given. */
    public static void put(String path, String json) {
        call("PUT", path, json);
    }

    private static JsonElement call(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Servers.FIREBASE_URL + "/" + path + ".json?auth="
                    + Servers.FIREBASE_SECRET).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() != 200) throw new IllegalStateException(method + " " + path + ": " + c.getResponseCode());
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return new JsonParser().parse(s.useDelimiter("\\A").next());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
