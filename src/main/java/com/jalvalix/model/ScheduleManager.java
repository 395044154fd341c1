/*
 * Lazily created singleton that watches a site's schedules in Firebase and adds, changes and
 * deletes schedules through a REST service. addListener observes "/sites/<siteId>/schedules"
 * through PermissionObservables.observeList, scoped by site and zone, wraps each emitted list as
 * unmodifiable and registers it in subscriptionMap under the zone ID; removeListener uses the same
 * key. addSchedule posts a ScheduleRequest, and updateSchedule first fills the update's IDs and on
 * state from the existing schedule before a PUT; both run on the io scheduler and report on the
 * main thread. deleteSchedule instead enqueues a Retrofit Call. reset drops the subscriptions and
 * the instance.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.List;
import java.util.Map;

/* package */ class ScheduleManager {

    /**
     * Shared instance; null before first use and after reset.
     */
    private static ScheduleManager instance;
    /**
     * One path per site, e.g. "s1" gives "/sites/s1/schedules"; zone scoping is left to
     * observeList.
     */
    private static final String FIREBASE_SCHEDULES_FORMAT = "/sites/%s/schedules";

    private final Firebase firebase;
    /**
     * Keyed by zone ID, so each entry holds one zone's schedule list.
     */
    private final SubscriptionMap<List<Schedule>> subscriptionMap;
    private final ScheduleService scheduleService;

    /**
     * Body of the create request; primitive fields mean every value is always serialized, and it
     * carries nightlight_mode_on, which Schedule does not read back.
     */
    private static class ScheduleRequest {
        @com.google.gson.annotations.SerializedName("auto_dim_on")
        private boolean isAutoDimOn;
        @com.google.gson.annotations.SerializedName("color_temperature")
        private int color;
        @com.google.gson.annotations.SerializedName("end_time")
        private String endTime;
        @com.google.gson.annotations.SerializedName("is_on")
        private boolean isOn;
        @com.google.gson.annotations.SerializedName("max_brightness")
        private int maxBrightness;
        @com.google.gson.annotations.SerializedName("min_brightness")
        private int minBrightness;
        @com.google.gson.annotations.SerializedName("name")
        private String name;
        @com.google.gson.annotations.SerializedName("respond_to_motion")
        private LightMode respondToMotion;
        @com.google.gson.annotations.SerializedName("start_time")
        private String startTime;
        @com.google.gson.annotations.SerializedName("zone_id")
        private String zoneId;
        @com.google.gson.annotations.SerializedName("repeats_every")
        private Map<Weekday, Boolean> repeatsEvery;
        @com.google.gson.annotations.SerializedName("nightlight_mode_on")
        private boolean isNightlightModeOn;

        /**
         * Copies each argument into the matching field with no checks.
         */
        ScheduleRequest(boolean isAutoDimOn,
                        int color,
                        String endTime,
                        boolean isOn,
                        int maxBrightness,
                        int minBrightness,
                        String name,
                        LightMode respondToMotion,
                        String startTime,
                        String zoneId,
                        Map<Weekday, Boolean> repeatsEvery,
                        boolean isNightlightModeOn) {
            this.isAutoDimOn = isAutoDimOn;
            this.color = color;
            this.endTime = endTime;
            this.isOn = isOn;
            this.maxBrightness = maxBrightness;
            this.minBrightness = minBrightness;
            this.name = name;
            this.respondToMotion = respondToMotion;
            this.startTime = startTime;
            this.zoneId = zoneId;
            this.repeatsEvery = repeatsEvery;
            this.isNightlightModeOn = isNightlightModeOn;
        }
    }

    /* package */ static ScheduleManager getInstance() {
        if (instance == null) {
            // Built on first use from the Retrofit and Firebase clients AccountApi hands out.
            instance = new ScheduleManager(AccountApi.getRetrofit(), AccountApi.getFirebase());
        }
        return instance;
    }

    /* package */ static void reset() {
        if (instance != null) {
            // Subscriptions are reset before the reference is dropped, since nothing can reach
            // this map afterwards.
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    private ScheduleManager(retrofit2.Retrofit retrofit, Firebase firebase) {
        this.firebase = firebase;
        this.subscriptionMap = new SubscriptionMap<>();
        // Retrofit builds the implementation of ScheduleService from its annotations.
        this.scheduleService = retrofit.create(ScheduleService.class);
    }

    /**
     * Adds the {@link Listener} to this Manager for the schedules of the given zone.
     * @param zone The zone whose schedules are observed. This must be non-null.
     * @param listener The listener to add. This must be non-null.
     */
    /* package */ void addListener(Light2 zone,
                                   Listener<List<Schedule>> listener) {
        Utils.managerCheck(true, zone, listener);

        // The site ID picks the Firebase path; the zone ID narrows the observed list and becomes
        // the subscription key.
        String siteId = zone.getSiteId();
        String zoneId = zone.getId();

        String path = getSchedulesPath(siteId);
        rx.Observable<List<Schedule>> schedulesObservable =
                PermissionObservables
                        .observeList(firebase.child(path), Schedule.class, siteId, zoneId)
                        .map(new ObservableMappers.UnmodifiableListMapper<Schedule>());
        // Listeners see read-only lists after the UnmodifiableListMapper step.
        subscriptionMap.put(zoneId, listener, schedulesObservable);
    }

    /* package */ boolean removeListener(Light2 zone, Listener<List<Schedule>> listener) {
        // Only the zone's ID is used, so any Light2 with the same ID removes the entry.
        String zoneId = zone.getId();
        return subscriptionMap.remove(zoneId, listener);
    }

    private String getSchedulesPath(String siteId) {
        return String.format(FIREBASE_SCHEDULES_FORMAT, siteId);
    }

    /* package */ void updateSchedule(Schedule toUpdate,
                                      Schedule.ScheduleUpdate update,
                                      Callback<Schedule> callback) {
        Utils.managerCheck(true, toUpdate, update, callback);

        // Must come before sending: keeps a zone chosen in the update, else takes the schedule's
        // only zone, and sets the site ID; setIds asserts there is exactly one zone.
        update.setIds(toUpdate.getZoneIds(), toUpdate.getSiteId());
        // An unset on state is copied from the current schedule, e.g. an update that only renames
        // to "Night" on a schedule that is on sends name "Night" and is_on true.
        if (update.getIsOn() == null) {
            update.setIsOn(toUpdate.isOn());
        }

        String bearerToken = Account.getBearerToken();
        // PUT to /sites/<site>/schedules/<id>; the returned Schedule reaches the callback on the
        // main thread.
        this.scheduleService
                .updateSchedule(bearerToken, toUpdate.getSiteId(),
                        toUpdate.getId(), update)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(callback));
    }

    /* package */ void addSchedule(Site2 site,
                                   String name,
                                   boolean isAutoDimOn,
                                   int color,
                                   TimeOfDay endTime,
                                   boolean isOn,
                                   int maxBrightness,
                                   int minBrightness,
                                   LightMode respondToMotion,
                                   TimeOfDay startTime,
                                   String zoneId,
                                   Map<Weekday, Boolean> repeatsEvery,
                                   boolean isNightlightModeOn,
                                   Callback<Schedule> callback) {

        Utils.managerCheck(
                true,
                site,
                name,
                endTime,
                respondToMotion,
                callback,
                zoneId,
                repeatsEvery,
                callback);

        // Times go out as their toString form, the same form Schedule stores.
        ScheduleRequest scheduleRequest = new ScheduleRequest(
                isAutoDimOn,
                color,
                endTime.toString(),
                isOn,
                maxBrightness,
                minBrightness,
                name,
                respondToMotion,
                startTime.toString(),
                zoneId,
                repeatsEvery,
                isNightlightModeOn);

        String bearerToken = Account.getBearerToken();
        String siteId = site.getId();

        // POST to the site's schedules; the created Schedule reaches the callback on the main
        // thread.
        this.scheduleService
                .addSchedule(bearerToken, siteId, scheduleRequest)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(callback));
    }

    /* package */ void deleteSchedule(Schedule toDelete,
                                      Callback<Void> callback) {
        Utils.managerCheck(true, toDelete, callback);

        String bearerToken = Account.getBearerToken();

        // Uses a Retrofit Call and enqueue instead of an observable; ApiCallback.Passthrough
        // relays the outcome to the callback.
        this.scheduleService
                .deleteSchedule(bearerToken, toDelete.getSiteId(), toDelete.getId())
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    /**
     * Service for interacting with a site's {@link Schedule}s.
     */
    private interface ScheduleService {

        /**
         * Creates a schedule from a ScheduleRequest body and returns the created Schedule.
         */
        @retrofit2.http.POST("/sites/{site_id}/schedules")
        rx.Observable<Schedule> addSchedule(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Body ScheduleRequest request);

        /**
         * Replaces the schedule's fields with those in the ScheduleUpdate body.
         */
        @retrofit2.http.PUT("/sites/{site_id}/schedules/{schedule_id}")
        rx.Observable<Schedule> updateSchedule(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Path("schedule_id") String id,
                @retrofit2.http.Body Schedule.ScheduleUpdate update);

        /**
         * Deletes one schedule by site and schedule ID; no body comes back.
         */
        @retrofit2.http.DELETE("/sites/{site_id}/schedules/{schedule_id}")
        retrofit2.Call<Void> deleteSchedule(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Path("schedule_id") String id);

    }
}
