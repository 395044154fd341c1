package com.jalvalix.model;

import android.util.Base64;

/**
 * The OAuth 2.0 client of the app (id and secret) for the authorization-code login.
 */
public final class AuthInfo {

    private final String clientId;
    private final String clientSecret;

    public AuthInfo(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    String getClientId() {
        return clientId;
    }

    String getClientSecret() {
        return clientSecret;
    }

    /**
     * Returns the JSON body (the middle, base64url-encoded part) of a JWT.
     */
    static String extractBodyFromJwtToken(String jwtToken) {
        String body = jwtToken.split("\\.")[1];
        return new String(Base64.decode(body, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }
}
