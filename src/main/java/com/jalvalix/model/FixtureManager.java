/*
 * Manages a site's fixtures through two channels. A live Firebase list under the site's fixtures
 * path is filtered and delivered to listeners keyed by light ID. Retrofit REST calls add, update
 * or delete fixtures using the account's bearer token. One lazily created instance holds the
 * Firebase root, the REST service and the subscription map; reset clears that map and drops the
 * instance, so the next getInstance builds a fresh one from the current AccountApi values. REST
 * results reach callers' callbacks through ApiCallback.Passthrough.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class FixtureManager {
    /**
     * Filled in by getFixturesPath; for site ID "abc" it gives "/sites/abc/fixtures".
     */
    private static final String FIREBASE_FIXTURES_FORMAT = "/sites/%s/fixtures";

    private static FixtureManager instance;

    private final Firebase firebase;
    private final FixtureManager.FixtureApi fixtureService;
    private final SubscriptionMap subscriptionMap;

    private FixtureManager(retrofit2.Retrofit retrofit, Firebase firebase) {
        this.firebase = firebase;
        subscriptionMap = new SubscriptionMap<>();
        fixtureService = retrofit.create(FixtureManager.FixtureApi.class);
    }

    /**
     * Created on the first call; the instance keeps the Retrofit and Firebase objects AccountApi
     * returned then, until reset is called.
     */
    static FixtureManager getInstance() {
        if (instance == null) {
            instance = new FixtureManager(AccountApi.getRetrofit(), AccountApi.getFirebase());
        }

        return instance;
    }

    /**
     * Resets the subscription map before dropping the instance; with no instance it does nothing.
     */
    static void reset() {
        if (instance != null) {
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    /**
     * Stores the observed list under the light's ID, so removeListener finds it again with the
     * same light ID and listener. The list is the site's fixtures that
     * PermissionObservables.observeList yields for this light.
     */
    void addListener(final Light2 light, Listener<List<Hub>> listener) {
        Utils.managerCheck(true, light, listener);

        final String siteId = light.getSiteId();
        String fixturesPath = getFixturesPath(siteId);
        Firebase firebase = this.firebase.child(fixturesPath);
        String lightId = light.getId();

        // Observe the list, and remove any fixtures that have no device IDs
        rx.Observable<List<Hub>> subscription = PermissionObservables
                .observeList(firebase, Hub.class, siteId, lightId)
                .map(new rx.functions.Func1<List<Hub>, List<Hub>>() {
                    @Override
                    public List<Hub> call(List<Hub> fixtures) {
                        // Removes through the iterator, because calling list.remove inside a
                        // for-each would throw ConcurrentModificationException; e.g. three
                        // fixtures, one with null device IDs, leave two.
                        Iterator<Hub> iterator = fixtures.iterator();

                        while (iterator.hasNext()) {
                            if (iterator.next().getDeviceIds() == null) {
                                iterator.remove();
                            }
                        }

                        // The listener gets a read-only view of the filtered list.
                        return Collections.unmodifiableList(fixtures);
                    }
                });

        subscriptionMap.put(lightId, listener, subscription);
    }

    /**
     * Matches only on light ID and listener, so the light need not be the same object passed to
     * addListener.
     */
    boolean removeListener(final Light2 light, Listener<List<Hub>> listener) {
        String lightId = light.getId();

        return subscriptionMap.remove(lightId, listener);
    }

    private String getFixturesPath(String siteId) {
        return String.format(FIREBASE_FIXTURES_FORMAT, siteId);
    }

    void updateFixture(Hub fixture, Hub.HubUpdate update, Callback<Hub> callback) {
        Utils.managerCheck(true, fixture, update, callback);

        String token = Account.getBearerToken();
        fixtureService.updateFixture(token, fixture.getSiteId(), fixture.getId(), update)
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    void addFixture(Light2 light, List<String> deviceIds, Callback<Hub> callback) {
        Utils.managerCheck(true, light, deviceIds, callback);

        String token = Account.getBearerToken();
        // New fixtures are always sent with motion enabled, and the light's ID goes in the zone ID
        // field.
        FixtureRequest request = new FixtureRequest(deviceIds, light.getId());
        fixtureService.addFixture(token, light.getSiteId(), request)
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    void deleteFixture(Hub fixture, Callback<Void> callback) {
        Utils.managerCheck(true, fixture, callback);

        String token = Account.getBearerToken();
        fixtureService.deleteFixture(token, fixture.getSiteId(), fixture.getId())
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    /**
     * Each call passes Account.getBearerToken() unchanged as the Authorization header, and the
     * paths follow the same site/fixtures layout as the Firebase list.
     */
    private interface FixtureApi {
        @retrofit2.http.POST("/sites/{site_id}/fixtures")
        retrofit2.Call<Hub> addFixture(
                @retrofit2.http.Header("Authorization") String authHeader,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Body FixtureManager.FixtureRequest request);

        @retrofit2.http.PUT("/sites/{site_id}/fixtures/{fixture_id}")
        retrofit2.Call<Hub> updateFixture(
                @retrofit2.http.Header("Authorization") String authHeader,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Path("fixture_id") String fixtureId,
                @retrofit2.http.Body Hub.HubUpdate update);

        @retrofit2.http.DELETE("/sites/{site_id}/fixtures/{fixture_id}")
        retrofit2.Call<Void> deleteFixture(
                @retrofit2.http.Header("Authorization") String authHeader,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Path("fixture_id") String fixtureId);
    }

    /**
     * Gson body for addFixture, serialized as device_ids, is_motion_enabled and zone_id.
     */
    private static class FixtureRequest {
        @com.google.gson.annotations.SerializedName("device_ids")
        List<String> deviceIds;
        @com.google.gson.annotations.SerializedName("is_motion_enabled")
        boolean isMotionEnabled;
        @com.google.gson.annotations.SerializedName("zone_id")
        String zoneId;

        FixtureRequest(List<String> deviceIds, String zoneId) {
            this.deviceIds = deviceIds;
            isMotionEnabled = true;
            this.zoneId = zoneId;
        }
    }
}
