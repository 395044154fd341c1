package com.jalvalix.stackandroidapp;

/**
 * The server pairs the endpoint choice offers: the REST API base URL and the realtime database
 * URL of each. Production is the pair the app starts with.
 */
public final class Endpoints {

    public static final String DEVELOPMENT_API_URL = "https://dev-api.smartbulb.example/";
    public static final String DEVELOPMENT_DATABASE_URL = "https://dev-realtime.smartbulb.example";

    public static final String STAGING_API_URL = "https://staging-api.smartbulb.example/";
    public static final String STAGING_DATABASE_URL = "https://staging-realtime.smartbulb.example";

    public static final String PRODUCTION_API_URL = "https://api.smartbulb.example/";
    public static final String PRODUCTION_DATABASE_URL = "https://realtime.smartbulb.example";

    public static final String CANARY_API_URL = "https://canary-api.smartbulb.example/";
    public static final String CANARY_DATABASE_URL = "https://canary-realtime.smartbulb.example";

    private Endpoints() {
    }
}
