/*
 * Manages the bulbs (Fixture objects) of a site. Live lists and single bulbs are read from
 * Firebase paths built from site and bulb ids, while settings updates, deletes and zone assignment
 * go through a Retrofit REST interface using the account's bearer token. A lazily created
 * singleton holds the Firebase root, the Retrofit service and a SubscriptionMap, which stores each
 * listener under a site, zone or bulb id so the matching removeListener can find it by that same
 * key. reset clears every subscription and drops the singleton, so the next getInstance builds a
 * new one from AccountApi's current Retrofit and Firebase.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;
import com.firebase.client.annotations.Nullable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class BulbManager {

    private static BulbManager instance;
    private static final String FIREBASE_BULBS_FORMAT = "/sites/%s/bulbs";
    /**
     * The site id fills the first placeholder and the bulb id the second: site "s1" and bulb "b7"
     * give "/sites/s1/bulbs/b7", while the list path is "/sites/s1/bulbs".
     */
    private static final String FIREBASE_BULB_FORMAT = FIREBASE_BULBS_FORMAT + "/%s";

    private final Firebase firebase;
    private final SubscriptionMap subscriptionMap;
    private final BulbApi stackBulbService;
    /**
     * Upper bound on the number of bulb ids sent in one DELETE request; larger lists are split
     * into several requests.
     */
    private static final int MAX_BULBS_DELETE = 50;

    private BulbManager(retrofit2.Retrofit retrofit, Firebase firebase) {
        this.firebase = firebase;
        stackBulbService = retrofit.create(BulbApi.class);
        subscriptionMap = new SubscriptionMap<>();
    }

    /**
     * Creates the instance on the first call only; later calls return the same object until reset
     * sets it back to null.
     */
    static BulbManager getInstance() {
        if (instance == null) {
            retrofit2.Retrofit retrofit = AccountApi.getRetrofit();
            Firebase firebase = AccountApi.getFirebase();
            instance = new BulbManager(retrofit, firebase);
        }
        return instance;
    }

    static void reset() {
        if (instance != null) {
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    /**
     * Static so other classes can build the bulbs path from a zone. It uses only the zone's site
     * id, so every zone of a site shares the site's bulbs path and the zone id is passed to the
     * observable separately.
     */
    static String getBulbsQuery(Light2 zone) {
        return String.format(FIREBASE_BULBS_FORMAT, zone.getSiteId());
    }

    void addListener(Site2 site, Listener<List<Fixture>> listener) {
        Utils.managerCheck(true, site, listener);

        String siteId = site.getId();
        String bulbsQuery = getBulbsQuery(site);

        // Watches every bulb of the site; IncompleteBulbFilter strips incomplete entries from each
        // emitted list before the listener sees it.
        rx.Observable observable = PermissionObservables.observeList(
                this.firebase.child(bulbsQuery), Fixture.class, siteId)
                .doOnNext(new IncompleteBulbFilter());

        // Registered under the site id, so removeListener(Site2, ...) must be given a site with
        // the same id and the same listener.
        this.subscriptionMap.put(siteId, listener, observable);
    }

    private String getBulbsQuery(Site2 site) {
        return String.format(FIREBASE_BULBS_FORMAT, site.getId());
    }

    boolean removeListener(Site2 site, Listener<List<Fixture>> listener) {
        String key = site.getId();
        return this.subscriptionMap.remove(key, listener);
    }

    void addListener(Fixture fixture, Listener<Fixture> listener) {
        Utils.managerCheck(true, fixture, listener);

        String siteId = fixture.getSiteId();
        String bulbPath = getBulbPath(fixture);

        // The fixture's zone id is passed along with its site id.
        rx.Observable observable = PermissionObservables.observeItem(
                this.firebase.child(bulbPath), Fixture.class,
                siteId, fixture.getZoneId());

        // Keyed by the bulb's own id, unlike the list listeners, which are keyed by site or zone
        // id.
        this.subscriptionMap.put(fixture.getId(), listener, observable);
    }

    private String getBulbPath(Fixture fixture) {
        return String.format(FIREBASE_BULB_FORMAT, fixture.getSiteId(), fixture.getId());
    }

    boolean removeListener(Fixture fixture, Listener<Fixture> listener) {
        String key = fixture.getId();
        return this.subscriptionMap.remove(key, listener);
    }

    void addListener(Light2 zone, Listener<List<Fixture>> listener) {
        Utils.managerCheck(true, zone, listener);

        String siteId = zone.getSiteId();
        String zoneId = zone.getId();
        String bulbsQuery = getBulbsQuery(zone);

        // Reads the same site-wide bulbs path as the site listener and passes the zone id to
        // observeList; the incomplete-bulb filter edits each list before UnmodifiableListMapper
        // receives it.
        rx.Observable observable = (PermissionObservables.observeList(
                this.firebase.child(bulbsQuery), Fixture.class, siteId, zoneId))
                .doOnNext(new IncompleteBulbFilter())
                .map(new ObservableMappers.UnmodifiableListMapper());

        this.subscriptionMap.put(zoneId, listener, observable);
    }

    boolean removeListener(Light2 zone, Listener<List<Fixture>> listener) {
        String zoneId = zone.getId();
        return this.subscriptionMap.remove(zoneId, listener);
    }

    /**
     * Sends the validated settings as {"settings": ...} in a PUT. The Retrofit call is enqueued,
     * so the method returns at once and ApiCallback.Passthrough later delivers the result or error
     * to callback.
     */
    void updateBulb(Fixture fixture, Fixture.ValidatedSettings update, Callback<Fixture> callback) {
        Utils.managerCheck(true, fixture, update, callback);

        String token = Account.getBearerToken();
        String siteId = fixture.getSiteId();
        String fixtureId = fixture.getId();

        BulbSettingsBody body = new BulbSettingsBody(update);
        stackBulbService.updateBulb(token, siteId, fixtureId, body)
                .enqueue(new ApiCallback.Passthrough(callback));
    }

    /**
     * Precondition: a non-empty list of bulbs from a single site. The first bulb's site id is used
     * for every request, and toIds throws IllegalArgumentException inside a batch whose site ids
     * differ.
     */
    void deleteBulbs(List<Fixture> fixtures, Callback<Void> callback) {
        Utils.managerCheck(true, fixtures, callback);

        if (fixtures.isEmpty()) {
            throw new IllegalArgumentException("No bulbs to delete");
        }

        String token = Account.getBearerToken();
        String siteId = fixtures.get(0).getSiteId();

        List<rx.Observable<Void>> deleteBulbObservables = new LinkedList<>();
        // Example: 120 bulbs give the batches [0,50), [50,100) and [100,120), which means three
        // DELETE requests.
        for (int i = 0; i < fixtures.size(); i += MAX_BULBS_DELETE) {
            // Break up delete requests into batches of at most MAX_BULBS_DELETE bulbs
            int end = Math.min(i + MAX_BULBS_DELETE, fixtures.size());
            List<Fixture> bulbsBatch = fixtures.subList(i, end);

            String bulbIds = formatBulbIds(bulbsBatch);
            rx.Observable<Void> deleteObservable = stackBulbService.deleteBulbs(token, siteId, bulbIds);
            deleteBulbObservables.add(deleteObservable);
        }

        // The batches run on the io scheduler and are merged, so they may proceed concurrently.
        // CallbackSubscriber with emitOnCompleted true calls onSuccess once, after every batch
        // completes. An error in any batch ends the merged stream and reaches onFailure as an
        // ApiError.
        rx.Observable.merge(deleteBulbObservables)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(callback, true));
    }

    /**
     * Joins ids with commas for the bulb_id query: ids a, b, c build "a,b,c," and the trailing
     * comma is cut, giving "a,b,c". An empty batch yields "".
     */
    private String formatBulbIds(List<Fixture> bulbsBatch) {
        List<String> ids = toIds(bulbsBatch);
        StringBuilder bulbs = new StringBuilder();
        for (String id : ids) {
            bulbs.append(id).append(",");
        }
        int bulbsLen = bulbs.length();
        return bulbsLen > 0 ? bulbs.substring(0, bulbsLen - 1) : "";
    }

    /**
     * Collects ids in list order and checks each fixture's site id against the first one; the
     * first mismatch throws IllegalArgumentException.
     */
    private List<String> toIds(List<Fixture> fixtures) {
        List<String> ids = new LinkedList<>();
        String siteId = null;

        for (Fixture fixture : fixtures) {
            ids.add(fixture.getId());
            if (siteId == null) {
                siteId = fixture.getSiteId();
            } else if (!siteId.equals(fixture.getSiteId())) {
                throw new IllegalArgumentException("All bulbs must belong to the same site");
            }
        }

        return ids;
    }

    /**
     * Assign multiple bulbs to a zone.  Bulbs may be unassigned by using a null zone parameter.
     *
     * @param fixtures List of bulbs to assign to the zone
     * @param zone     zone to assign to the bulb
     * @param callback callback
     */
    void assignBulbs(List<Fixture> fixtures, @Nullable Light2 zone, Callback<Void> callback) {
        Utils.managerCheck(true, fixtures, callback);

        if (fixtures.isEmpty()) {
            throw new IllegalArgumentException("There are no bulbs to assign");
        }

        getBatchAssignBulbsObservable(fixtures, zone).subscribe(new CallbackSubscriber<>(callback));
    }

    /**
     * Package-private and returns the observable without subscribing, so callers can combine it
     * with other observables. It does no empty-list check: fixtures must be non-empty, or get(0)
     * throws.
     */
    rx.Observable<Void> getBatchAssignBulbsObservable(List<Fixture> fixtures, @Nullable Light2 zone) {
        String siteId = fixtures.get(0).getSiteId();
        // A null zone is sent as an empty zone_id, which is how bulbs are unassigned.
        String zoneId = zone == null ? "" : zone.getId();

        List<String> bulbIds = toIds(fixtures);
        BatchAssignBody body = new BatchAssignBody(bulbIds, zoneId);
        String token = Account.getBearerToken();
        return stackBulbService.batchAssignBulbs(token, siteId, body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Every method sends the bearer token as the Authorization header. updateBulb returns a Call
     * that must be enqueued; deleteBulbs and batchAssignBulbs return Observables that send nothing
     * until subscribed.
     */
    private interface BulbApi {

        @retrofit2.http.PUT("/sites/{site_id}/bulbs/{bulb_id}/settings")
        retrofit2.Call<Fixture> updateBulb(@retrofit2.http.Header("Authorization") String token, @retrofit2.http.Path("site_id") String siteId,
                                  @retrofit2.http.Path("bulb_id") String bulbId, @retrofit2.http.Body BulbSettingsBody update);

        @retrofit2.http.DELETE("/sites/{site_id}/bulbs")
        rx.Observable<Void> deleteBulbs(@retrofit2.http.Header("Authorization") String token, @retrofit2.http.Path("site_id") String siteId,
                                 @retrofit2.http.Query("bulb_id") String bulbIds);

        @retrofit2.http.POST("/sites/{site_id}/bulbs/batch-assign")
        rx.Observable<Void> batchAssignBulbs(@retrofit2.http.Header("Authorization") String token, @retrofit2.http.Path("site_id") String siteId,
                                      @retrofit2.http.Body BatchAssignBody body);
    }

    /**
     * Gson serializes this as {"settings": <update>}.
     */
    private static class BulbSettingsBody {
        @com.google.gson.annotations.SerializedName("settings")
        private final Fixture.ValidatedSettings update;

        BulbSettingsBody(Fixture.ValidatedSettings update) {
            this.update = update;
        }
    }

    /**
     * Gson serializes this as {"bulb_ids": [...], "zone_id": "..."}.
     */
    private static class BatchAssignBody {
        @com.google.gson.annotations.SerializedName("bulb_ids")
        private List<String> bulbIds;
        @com.google.gson.annotations.SerializedName("zone_id")
        private String zoneId;

        BatchAssignBody(List<String> bulbIds, String zoneId) {
            this.bulbIds = bulbIds;
            this.zoneId = zoneId;
        }
    }

    /**
     * Runs as a doOnNext side effect and removes entries from the emitted list itself through its
     * iterator, so that list must support Iterator.remove.
     */
    private static class IncompleteBulbFilter implements rx.functions.Action1<List<Fixture>> {

        @Override
        public void call(List<Fixture> fixtures) {
            Iterator<Fixture> fixtureIterator = fixtures.iterator();
            while (fixtureIterator.hasNext()) {
                Fixture fixture = fixtureIterator.next();
                // Drop bulbs that are missing an id or a site id
                if (fixture.getId() == null || fixture.getSiteId() == null) {
                    fixtureIterator.remove();
                }
            }
        }
    }
}
