/*
 * Holds one lazily built manager that posts a Strobe to /sites/{site_id}/strobe with the current
 * bearer token and reports the empty result through the caller's Callback. AccountApi drops it on
 * reset, so it is rebuilt with the current Retrofit client.
 */
package com.jalvalix.model;

/**
 * Sends {@link Strobe} commands, which make bulbs, fixtures or zones flash so that a user can tell
 * which lights they are.
 */
class StrobeManager {

    private static StrobeManager instance;

    private final StrobeService strobeService;

    static StrobeManager getInstance() {
        if (instance == null) {
            instance = new StrobeManager(AccountApi.getRetrofit());
        }
        return instance;
    }

    static void reset() {
        instance = null;
    }

    private StrobeManager(retrofit2.Retrofit retrofit) {
        this.strobeService = retrofit.create(StrobeService.class);
    }

    void strobe(Strobe strobe, Callback<Void> callback) {
        Utils.managerCheck(true, strobe, callback);
        // The site id in the path comes from the strobe itself, which is also sent as the request
        // body.
        strobeService.strobe(Account.getBearerToken(), strobe.getSiteId(), strobe)
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    private interface StrobeService {
        @retrofit2.http.POST("/sites/{site_id}/strobe")
        retrofit2.Call<Void> strobe(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Body Strobe strobe);
    }
}
