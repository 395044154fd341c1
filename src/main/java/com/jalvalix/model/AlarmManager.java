/*
 * Keeps one lazily built manager that watches the alarms of a site, or of one zone, in Firebase
 * and changes them over REST. Listeners go into a SubscriptionMap keyed by site or zone id and are
 * fed by an observable over /sites/{site_id}/alarms. The create, update and delete calls each send
 * the current bearer token. Each reports through the caller's Callback by way of
 * ApiCallback.Passthrough. AccountApi resets the manager when the endpoints change or the account
 * is reset, so the next getInstance uses the new Retrofit and Firebase clients.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.List;
import java.util.Map;

/**
 * Manages the {@link Alarm}s of sites and zones: listeners on /sites/{site_id}/alarms, and the
 * REST calls that create, change and delete them.
 */
/* package */ class AlarmManager {

    private static AlarmManager instance;
    /**
     * getAlarmsPath fills this with a site id, so "s1" gives "/sites/s1/alarms".
     */
    private static final String FIREBASE_ALARMS_FORMAT = "/sites/%s/alarms";

    private final Firebase firebase;
    private final SubscriptionMap<List<Alarm>> subscriptionMap;
    private final AlarmService alarmService;

    /**
     * The full body for creating an alarm.
     */
    private static class AlarmRequest {
        @com.google.gson.annotations.SerializedName("name") private String name;
        /**
         * Primitive fields are always present, so a create carries brightness, color, is_on and
         * duration even when they are zero or false.
         */
        @com.google.gson.annotations.SerializedName("brightness") private int brightness;
        @com.google.gson.annotations.SerializedName("color_temperature") private int color;
        @com.google.gson.annotations.SerializedName("is_on") private boolean isOn;
        @com.google.gson.annotations.SerializedName("duration") private int duration;
        @com.google.gson.annotations.SerializedName("repeats_every") private Map<Weekday, Boolean> repeatsEvery;
        @com.google.gson.annotations.SerializedName("time") private String time;
        @com.google.gson.annotations.SerializedName("zone_ids") private List<String> zoneIds;

        AlarmRequest(String name, int brightness, int color, boolean isOn, int duration,
                     Map<Weekday, Boolean> repeatsEvery, String time, List<String> zoneIds) {
            this.name = name;
            this.brightness = brightness;
            this.color = color;
            this.isOn = isOn;
            this.duration = duration;
            this.repeatsEvery = repeatsEvery;
            this.time = time;
            this.zoneIds = zoneIds;
        }
    }

    /* package */ static AlarmManager getInstance() {
        // Built on first use from the shared clients of AccountApi, whose getRetrofit and
        // getFirebase also build those clients lazily.
        if (instance == null) {
            instance = new AlarmManager(AccountApi.getRetrofit(), AccountApi.getFirebase());
        }
        return instance;
    }

    /* package */ static void reset() {
        // The old instance's subscription map is reset before the instance is dropped; the next
        // getInstance builds a new manager with its own map.
        if (instance != null) {
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    private AlarmManager(retrofit2.Retrofit retrofit, Firebase firebase) {
        this.firebase = firebase;
        this.subscriptionMap = new SubscriptionMap<>();
        this.alarmService = retrofit.create(AlarmService.class);
    }

    /* package */ void addListener(Light2 zone, Listener<List<Alarm>> listener) {
        Utils.managerCheck(true, zone, listener);
        String siteId = zone.getSiteId();
        // Watches the whole site's alarm path, also passes the zone id to observeList, and maps
        // each list through UnmodifiableListMapper.
        rx.Observable<List<Alarm>> alarmsObservable = PermissionObservables
                .observeList(firebase.child(getAlarmsPath(siteId)), Alarm.class, siteId, zone.getId())
                .map(new ObservableMappers.UnmodifiableListMapper<Alarm>());
        // Keyed by the zone id, so removeListener must be called with the same zone to find this
        // listener.
        subscriptionMap.put(zone.getId(), listener, alarmsObservable);
    }

    /* package */ void addListener(Site2 site, Listener<List<Alarm>> listener) {
        Utils.managerCheck(true, site, listener);
        String siteId = site.getId();
        rx.Observable<List<Alarm>> alarmsObservable = PermissionObservables
                .observeList(firebase.child(getAlarmsPath(siteId)), Alarm.class, siteId)
                .map(new ObservableMappers.UnmodifiableListMapper<Alarm>());
        subscriptionMap.put(siteId, listener, alarmsObservable);
    }

    /* package */ boolean removeListener(Light2 zone, Listener<List<Alarm>> listener) {
        // Returns what the subscription map reports for this id and listener.
        return subscriptionMap.remove(zone.getId(), listener);
    }

    /* package */ boolean removeListener(Site2 site, Listener<List<Alarm>> listener) {
        return subscriptionMap.remove(site.getId(), listener);
    }

    private String getAlarmsPath(String siteId) {
        return String.format(FIREBASE_ALARMS_FORMAT, siteId);
    }

    /* package */ void addAlarm(Site2 site, String name, int brightness, int color, boolean isOn,
                                int duration, Map<Weekday, Boolean> repeatsEvery, TimeOfDay time,
                                List<String> zoneIds, Callback<Alarm> callback) {
        Utils.managerCheck(true, site, name, time, zoneIds, callback);
        AlarmRequest request = new AlarmRequest(name, brightness, color, isOn, duration,
                repeatsEvery, time.toString(), zoneIds);
        alarmService.addAlarm(Account.getBearerToken(), site.getId(), request)
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    /* package */ void updateAlarm(Alarm toUpdate, Alarm.AlarmUpdate update, Callback<Alarm> callback) {
        Utils.managerCheck(true, toUpdate, update, callback);
        // The site and alarm ids in the path come from the alarm object itself, not from a
        // separate argument.
        alarmService.updateAlarm(Account.getBearerToken(), toUpdate.getSiteId(), toUpdate.getId(), update)
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    /* package */ void deleteAlarm(Alarm toDelete, Callback<Void> callback) {
        Utils.managerCheck(true, toDelete, callback);
        alarmService.deleteAlarm(Account.getBearerToken(), toDelete.getSiteId(), toDelete.getId())
                .enqueue(new ApiCallback.Passthrough<>(callback));
    }

    private interface AlarmService {

        @retrofit2.http.POST("/sites/{site_id}/alarms")
        retrofit2.Call<Alarm> addAlarm(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Body AlarmRequest request);

        @retrofit2.http.PUT("/sites/{site_id}/alarms/{alarm_id}")
        retrofit2.Call<Alarm> updateAlarm(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Path("alarm_id") String id,
                @retrofit2.http.Body Alarm.AlarmUpdate update);

        @retrofit2.http.DELETE("/sites/{site_id}/alarms/{alarm_id}")
        retrofit2.Call<Void> deleteAlarm(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Path("alarm_id") String id);
    }
}
