/*
 * Keeps one shared object that streams a site's light-switch devices from Firebase to listeners
 * and sends switch updates and deletions through a Retrofit REST service. Both addListener
 * overloads build a Firebase reference at the site's switches path, run each emitted list through
 * SwitchSiteIdSetter and then an unmodifiable-list mapper, and store the stream in a
 * SubscriptionMap keyed by zone id or site id. The matching removeListener must find the same key.
 * reset() clears the map and drops the instance, so the next getInstance() builds a fresh one.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.List;

class LightSwitchManager {
    /**
     * Filled in by getSwitchesQuery: site id "s1" gives "/sites/s1/switches", and a null id gives
     * "/sites/null/switches" because String.format prints null as text.
     */
    private static final String FIREBASE_SWITCHES_FORMAT = "/sites/%s/switches";
    private static LightSwitchManager instance;

    private final Firebase firebase;
    private final SwitchService switchService;
    /**
     * Zone streams and site streams share this one map, keyed by the zone's id or the site's id.
     */
    private final SubscriptionMap<List<Device>> subscriptionMap;

    /**
     * Retrofit turns these annotated methods into HTTP calls, with the ids filling the path and
     * the token sent as the Authorization header.
     */
    private interface SwitchService {
        @retrofit2.http.PUT("/sites/{site_id}/switches/{switch_id}")
        rx.Observable<Device> updateSwitch(@retrofit2.http.Header("Authorization") String bearerToken,
                                    @retrofit2.http.Path("site_id") String siteId,
                                    @retrofit2.http.Path("switch_id") String switchId,
                                    @retrofit2.http.Body Device.DeviceUpdate deviceUpdate);

        @retrofit2.http.DELETE("/sites/{site_id}/switches/{switch_id}")
        retrofit2.Call<Void> deleteSwitch(@retrofit2.http.Header("Authorization") String bearerToken,
                                 @retrofit2.http.Path("site_id") String siteId,
                                 @retrofit2.http.Path("switch_id") String switchId);
    }

    private LightSwitchManager(Firebase firebase, retrofit2.Retrofit retrofit) {
        this.firebase = firebase;
        this.switchService = retrofit.create(SwitchService.class);
        this.subscriptionMap = new SubscriptionMap<>();
    }

    /**
     * Built on first call from AccountApi's Firebase and Retrofit objects; later calls return that
     * same object until reset() nulls it.
     */
    static LightSwitchManager getInstance() {
        if (instance == null) {
            Firebase firebase = AccountApi.getFirebase();
            retrofit2.Retrofit retrofit = AccountApi.getRetrofit();

            instance = new LightSwitchManager(firebase, retrofit);
        }

        return instance;
    }

    static void reset() {
        if (instance == null) {
            return;
        }

        // The map is reset while the old instance is still reachable; once the field is nulled,
        // nothing here can reach it again.
        instance.subscriptionMap.reset();

        instance = null;
    }

    static String getSwitchesQuery(String siteId) {
        return String.format(FIREBASE_SWITCHES_FORMAT, siteId);
    }

    void addListener(Light2 zone, Listener<List<Device>> listener) {
        Utils.managerCheck(true, zone, listener);

        String siteId = zone.getSiteId();
        String zoneId = zone.getId();
        String endPoint = LightSwitchManager.getSwitchesQuery(siteId);
        Firebase firebase = this.firebase.child(endPoint);

        // doOnNext runs before map, so each Device in the original list gets its site id before
        // the list is wrapped and handed on.
        rx.Observable<List<Device>> observable =
                PermissionObservables.observeList(firebase, Device.class, siteId, zoneId)
                .doOnNext(new SwitchSiteIdSetter(siteId))
                .map(new ObservableMappers.UnmodifiableListMapper<Device>());

        subscriptionMap.put(zoneId, listener, observable);
    }

    void addListener(Site2 site, Listener<List<Device>> listener) {
        Utils.managerCheck(true, site, listener);

        String siteId = site.getId();
        String endPoint = LightSwitchManager.getSwitchesQuery(siteId);
        Firebase firebase = this.firebase.child(endPoint);

        rx.Observable<List<Device>> observable =
                PermissionObservables.observeList(firebase, Device.class, siteId)
                .doOnNext(new SwitchSiteIdSetter(siteId))
                .map(new ObservableMappers.UnmodifiableListMapper<Device>());

        subscriptionMap.put(siteId, listener, observable);
    }

    boolean removeListener(Light2 zone, Listener<List<Device>> listener) {
        String zoneId = zone.getId();
        return subscriptionMap.remove(zoneId, listener);
    }

    boolean removeListener(Site2 site, Listener<List<Device>> listener) {
        String siteId = site.getId();
        return subscriptionMap.remove(siteId, listener);
    }

    void updateSwitch(Device device, Device.DeviceUpdate update, Callback<Device> callback) {
        Utils.managerCheck(true, device, callback);

        String bearerToken = Account.getBearerToken();
        String siteId = device.getSiteId();

        // The PUT runs on the io scheduler and the callback gets its result on the Android main
        // thread. The returned Device has the request's site id written onto it first.
        switchService.updateSwitch(bearerToken, siteId, device.getId(), update)
                .doOnNext(new rx.functions.Action1<Device>() {

                    @Override
                    public void call(Device switchDevice) {
                        switchDevice.setSiteId(siteId);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<Device>(callback));
    }

    /**
     * Makes no argument check and does not stamp the site id. No request is sent until the caller
     * subscribes.
     */
    rx.Observable<Device> getAssignSwitchObservable(Device device, Device.DeviceUpdate update) {
        String siteId = device.getSiteId();
        String bearerToken = Account.getBearerToken();

        return switchService.updateSwitch(bearerToken, siteId, device.getId(), update)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    void deleteLightSwitch(Device device, Callback<Void> callback) {
        Utils.managerCheck(true, device, callback);

        String bearerToken = Account.getBearerToken();

        // Uses Retrofit's Call.enqueue instead of Rx, and ApiCallback.Passthrough receives the
        // outcome.
        switchService.deleteSwitch(bearerToken, device.getSiteId(), device.getId())
                .enqueue(new ApiCallback.Passthrough<Void>(callback));
    }

    /**
     * Changes each Device of the emitted list in place; an empty list changes nothing.
     */
    static class SwitchSiteIdSetter implements rx.functions.Action1<List<Device>> {
        private final String siteId;

        public SwitchSiteIdSetter(String siteId) {
            this.siteId = siteId;
        }

        @Override
        public void call(List<Device> list) {
            for (Device device : list) {
                device.setSiteId(siteId);
            }
        }
    }
}
