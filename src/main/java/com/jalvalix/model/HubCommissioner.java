/*
 * Turns device detection on or off for a hub with a PUT request. While detection is on, it watches
 * Firebase for switches and bulbs that join that hub and assigns them to the zones the caller
 * asked for. The lazily created singleton keeps the Retrofit service, the Firebase reference and
 * two maps from hub to live subscription, one for bulbs and one for switches. Starting again for a
 * hub replaces its watchers, while endDeviceCommission or reset unsubscribes them. Each listener
 * receives the growing list of devices assigned so far on the Android main thread.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class HubCommissioner {
    /**
     * Quiet period for debounce: snapshots that arrive within 2 seconds of each other collapse
     * into the last one, so a burst of joins is handled as a single list.
     */
    private static final int COMMISSION_INTERVAL_SEC = 2;
    /**
     * Created on the first getInstance call and cleared by reset; the next getInstance then builds
     * a fresh one.
     */
    private static HubCommissioner instance;
    private final Firebase firebase;
    private final HubService stackDeviceService;
    /**
     * At most one bulb watcher per hub; lookups rely on Hub2's equals and hashCode as HashMap
     * keys.
     */
    private final HashMap<Hub2, rx.Subscription> bulbCommissionMap;
    private final HashMap<Hub2, rx.Subscription> switchCommissionMap;

    private HubCommissioner(retrofit2.Retrofit retrofit, Firebase firebase) {
        this.firebase = firebase;
        this.stackDeviceService = retrofit.create(HubService.class);
        this.bulbCommissionMap = new HashMap<>();
        this.switchCommissionMap = new HashMap<>();
    }

    /**
     * The first call builds the instance from AccountApi's Retrofit and Firebase objects, and
     * later calls return that same instance until reset.
     */
    static HubCommissioner getInstance() {
        if (instance == null) {
            retrofit2.Retrofit retrofit = AccountApi.getRetrofit();
            instance = new HubCommissioner(retrofit, AccountApi.getFirebase());
        }
        return instance;
    }

    /**
     * Unsubscribes every bulb and switch watcher before dropping the instance, so no pipeline
     * keeps assigning devices or calling listeners. The outgoing detect-on/off requests are not
     * tracked and are not cancelled here.
     */
    static void reset() {
        if (instance != null) {
            for (rx.Subscription subscription : instance.bulbCommissionMap.values()) {
                subscription.unsubscribe();
            }
            for (rx.Subscription subscription : instance.switchCommissionMap.values()) {
                subscription.unsubscribe();
            }
            instance = null;
        }
    }

    /**
     * The parameter type is written in full because the nested private CommissionRequest has the
     * same simple name. The detect-on request goes out first, and its result reaches the callback.
     * A null bulb zone or a null switch zone list leaves any existing watcher of that kind running
     * untouched.
     */
    void startDeviceCommission(Hub2 hub, com.jalvalix.model.CommissionRequest commission, final Callback<Void> callback) {
        Utils.managerCheck(true, hub, commission, callback);
        toggleDeviceCommission(hub, true, callback);
        if (commission.getBulbsZone() != null) {
            // The old watcher is taken out and cancelled before the new one is set up. If setup
            // then throws because of a site mismatch, the hub is left with no bulb watcher at all.
            rx.Subscription subscription = bulbCommissionMap.remove(hub);
            if (subscription != null) {
                subscription.unsubscribe();
            }
            setupBulbAssigner(hub, commission.getBulbsZone(), commission.getBulbCommissionListener());
        }
        if (commission.getSwitchesZones() != null) {
            rx.Subscription subscription = switchCommissionMap.remove(hub);
            if (subscription != null) {
                subscription.unsubscribe();
            }
            setupSwitchAssigner(hub, commission.getSwitchesZones(), commission.getSwitchCommissionListener());
        }
    }

    /**
     * Stops the watchers first so no more assignments happen, then sends the detect-off request;
     * the callback reports only that request.
     */
    void endDeviceCommission(Hub2 hub, Callback<Void> callback) {
        Utils.areNotNull(hub, callback);
        rx.Subscription bulbSubscription = bulbCommissionMap.get(hub);
        if (bulbSubscription != null) {
            bulbSubscription.unsubscribe();
            bulbCommissionMap.remove(hub);
        }
        rx.Subscription switchSubscription = switchCommissionMap.get(hub);
        if (switchSubscription != null) {
            switchSubscription.unsubscribe();
            switchCommissionMap.remove(hub);
        }
        toggleDeviceCommission(hub, false, callback);
    }

    /**
     * Every zone must share the hub's site id, otherwise an IllegalArgumentException is thrown
     * before anything subscribes. An empty zone list passes the check.
     */
    private void setupSwitchAssigner(final Hub2 hub, final List<Light2> zones, final Listener<List<Device>> listener) {
        final String hubId = hub.getId();
        final String siteId = hub.getSiteId();
        for (Light2 zone : zones) {
            if (!siteId.equals(zone.getSiteId())) {
                throw new IllegalArgumentException("Hub and zones must belong to the same site");
            }
        }
        // Commissioning start time: devices whose lastJoinedAt is earlier are dropped, while
        // devices with no lastJoinedAt are kept.
        final Date start = new Date();
        // One update, holding all requested zones, is built here and reused for every switch
        // found.
        final Device.DeviceUpdate update = new Device.DeviceUpdate.Builder()
                .setZones(zones)
                .build();
        String switchesQuery = LightSwitchManager.getSwitchesQuery(hub.getSiteId());
        // Pipeline order: snapshot to Device list, site id stamped on each device, debounce, prune
        // the list in place, drop empty lists, split into single switches, assign each, then
        // accumulate the results.
        rx.Subscription subscription = FirebaseObservables.observe(firebase.child(switchesQuery))
                .map(new ObservableMappers.SnapshotListMapper(Device.class))
                .doOnNext(new LightSwitchManager.SwitchSiteIdSetter(siteId))
                .debounce(COMMISSION_INTERVAL_SEC, TimeUnit.SECONDS)
                .doOnNext(new rx.functions.Action1<List<Device>>() {
                    @Override
                    public void call(List<Device> devices) {
                        // Keep only switches that joined this hub since commissioning started
                        // and are not yet assigned to the requested zones
                        Iterator<Device> iterator = devices.iterator();
                        while (iterator.hasNext()) {
                            Device device = iterator.next();
                            // Example: with start at 10:00:00, a switch of this hub that joined at
                            // 09:59 gives compareTo > 0 and is removed, while one that joined at
                            // 10:01 is kept unless its zone ids already equal the requested ids.
                            if (!hubId.equals(device.getHubId())
                                    || (device.getLastJoinedAt() != null
                                    && start.compareTo(device.getLastJoinedAt()) > 0)
                                    || Utils.toIds(zones).equals(device.getZoneIds())) {
                                iterator.remove();
                            }
                        }
                    }
                })
                .filter(new rx.functions.Func1<List<Device>, Boolean>() {
                    @Override
                    public Boolean call(List<Device> devices) {
                        // Empty lists stop here, so the listener is only called after something
                        // has actually been assigned.
                        return !devices.isEmpty();
                    }
                })
                .flatMap(new rx.functions.Func1<List<Device>, rx.Observable<Device>>() {
                    @Override
                    public rx.Observable<Device> call(List<Device> commissionableSwitches) {
                        return rx.Observable.from(commissionableSwitches);
                    }
                })
                .flatMap(new rx.functions.Func1<Device, rx.Observable<Device>>() {
                    @Override
                    public rx.Observable<Device> call(Device commissionableSwitch) {
                        // Each switch gets its own assign call. flatMap merges these calls, so
                        // results can arrive in any order.
                        return LightSwitchManager.getInstance().getAssignSwitchObservable(commissionableSwitch, update);
                    }
                })
                .map(new rx.functions.Func1<Device, List<Device>>() {
                    // Created once per setup and shared by every emission of this pipeline, so it
                    // grows for as long as the subscription lives.
                    List<Device> commissionedSwitches = new LinkedList<>();

                    @Override
                    public List<Device> call(Device newCommissionedSwitch) {
                        // Uses Device.equals, so a switch that a later snapshot re-reports and
                        // that is assigned again shows up only once.
                        if (!commissionedSwitches.contains(newCommissionedSwitch)) {
                            commissionedSwitches.add(newCommissionedSwitch);
                        }
                        return Collections.unmodifiableList(commissionedSwitches);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<Device>>() {
                    @Override
                    public void call(List<Device> assignedSwitches) {
                        // Runs on the main thread because of observeOn, while the Firebase work
                        // and the assign calls are subscribed on the io scheduler.
                        listener.onValueChange(assignedSwitches);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error is converted with ApiError.from and ends this stream, so no
                        // further switches are assigned until commissioning is started again.
                        ApiError error = ApiError.from(throwable);
                        listener.onFailure(error);
                    }
                });
        // Stored so that a repeated start, endDeviceCommission or reset can cancel it.
        switchCommissionMap.put(hub, subscription);
    }

    /**
     * Bulb counterpart of the switch assigner, for a single target zone; the Firebase path comes
     * from BulbManager.getBulbsQuery(zone).
     */
    private void setupBulbAssigner(final Hub2 hub, final Light2 zone, final Listener<List<Fixture>> listener) {
        final String hubId = hub.getId();
        if (!hub.getSiteId().equals(zone.getSiteId())) {
            throw new IllegalArgumentException("Hub and zone must be long to the same site");
        }
        final Date start = new Date();
        String bulbsQuery = BulbManager.getBulbsQuery(zone);
        // Here debounce comes before mapping, so only the last raw snapshot of a burst is
        // converted to Fixture objects.
        rx.Subscription subscription = FirebaseObservables.observe(firebase.child(bulbsQuery))
                .debounce(COMMISSION_INTERVAL_SEC, TimeUnit.SECONDS)
                .map(new ObservableMappers.SnapshotListMapper(Fixture.class))
                .map(new rx.functions.Func1<List<Fixture>, List<Fixture>>() {
                    @Override
                    public List<Fixture> call(List<Fixture> bulbs) {
                        // Keep only bulbs that joined this hub since commissioning started
                        // and are not yet assigned to the zone
                        Iterator<Fixture> iterator = bulbs.iterator();
                        while (iterator.hasNext()) {
                            Fixture bulb = iterator.next();
                            // The same pruning as for switches, except that a bulb is skipped when
                            // its single zone id already equals the target zone's id.
                            if (!hubId.equals(bulb.getHubId())
                                    || (bulb.getLastJoinedAt() != null
                                    && start.compareTo(bulb.getLastJoinedAt()) > 0)
                                    || zone.getId().equals(bulb.getZoneId())) {
                                iterator.remove();
                            }
                        }
                        return bulbs;
                    }
                })
                .filter(new rx.functions.Func1<List<Fixture>, Boolean>() {
                    @Override
                    public Boolean call(List<Fixture> commissionableBulbs) {
                        return !commissionableBulbs.isEmpty();
                    }
                })
                .flatMap(new rx.functions.Func1<List<Fixture>, rx.Observable<List<Fixture>>>() {
                    @Override
                    public rx.Observable<List<Fixture>> call(final List<Fixture> bulbs) {
                        // The whole pruned list is assigned in one batch call. Only when that call
                        // emits are the local copies given the zone id, so the list passed on
                        // shows the new assignment. If the batch call completes without emitting,
                        // nothing reaches the listener.
                        return BulbManager.getInstance().getBatchAssignBulbsObservable(bulbs, zone)
                                .map(new rx.functions.Func1<Void, List<Fixture>>() {
                                    @Override
                                    public List<Fixture> call(Void nothing) {
                                        String id = zone.getId();
                                        for (Fixture bulb : bulbs) {
                                            bulb.setZoneId(id);
                                        }
                                        return bulbs;
                                    }
                                });
                    }
                })
                .map(new rx.functions.Func1<List<Fixture>, List<Fixture>>() {
                    // Lives for the whole subscription and appends every batch without checking
                    // for repeats.
                    List<Fixture> commissionedBulbs = new LinkedList<>();

                    @Override
                    public List<Fixture> call(List<Fixture> newCommissionedBulbs) {
                        commissionedBulbs.addAll(newCommissionedBulbs);
                        return Collections.unmodifiableList(commissionedBulbs);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<Fixture>>() {
                    @Override
                    public void call(List<Fixture> assignedBulbs) {
                        listener.onValueChange(assignedBulbs);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiError error = ApiError.from(throwable);
                        listener.onFailure(error);
                    }
                });
        // Replaces any earlier entry for this hub; startDeviceCommission has already cancelled
        // that one.
        bulbCommissionMap.put(hub, subscription);
    }

    /**
     * Sends the PUT with body device_detect_on set to the given flag, using the bearer token read
     * at call time. The outcome goes to the callback through CallbackSubscriber. This subscription
     * is not stored, so neither end nor reset can cancel it.
     */
    private void toggleDeviceCommission(Hub2 hub, boolean commission, final Callback<Void> callback) {
        String bearerToken = Account.getBearerToken();
        CommissionRequest request = new CommissionRequest(commission);
        stackDeviceService.commissionHub(bearerToken, hub.getSiteId(), hub.getId(), request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber(callback));
    }

    /**
     * Retrofit turns this interface into the HTTP client; the site and hub ids fill the path
     * segments.
     */
    private interface HubService {
        @retrofit2.http.PUT("/sites/{site_id}/hubs/{hub_id}")
        rx.Observable<Void> commissionHub(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String id,
                @retrofit2.http.Path("hub_id") String hubId,
                @retrofit2.http.Body CommissionRequest request);
    }

    /**
     * Request body sent by toggleDeviceCommission, for example {"device_detect_on": true} to start
     * detection.
     */
    private static class CommissionRequest {
        @com.google.gson.annotations.SerializedName("device_detect_on")
        private boolean deviceDetectOn;

        CommissionRequest(boolean deviceDetectOn) {
            this.deviceDetectOn = deviceDetectOn;
        }
    }
}
