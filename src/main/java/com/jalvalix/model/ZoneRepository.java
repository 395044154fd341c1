/*
 * A process-wide singleton that reads zones from Firebase and writes them through the REST API and
 * straight to each hub host known for the site. Listeners for a site's zone list or for a single
 * zone go into one SubscriptionMap, keyed by site id or zone id, so repeated listeners share one
 * Firebase subscription that ends when the last is removed. updateZone splits a LightUpdate into
 * up to two cloud requests, base fields and settings, plus per-hub lighting calls, and hands them
 * all to CompatUpdater with a locally built compat zone. getInstance takes Retrofit and Firebase
 * from AccountApi on first use; reset drops all subscriptions and the instance so the next call
 * rebuilds it.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Handles zone interaction with the REST API and Firebase.
 */
class ZoneRepository {

    /**
     * Filled with the site id and then the zone id; the zones path below takes only the site id.
     */
    private static final String FIREBASE_ZONE_FORMAT = "/sites/%s/zones/%s";
    private static final String FIREBASE_ZONES_FORMAT = "/sites/%s/zones";

    private final ZoneService zoneService;
    private final Firebase firebase;
    /**
     * Holds both the site-keyed zone-list subscriptions and the zone-keyed single-zone
     * subscriptions.
     */
    private final SubscriptionMap subscriptionMap;
    private static ZoneRepository instance;

    /**
     * Cloud endpoints: the Call methods are run here with enqueue, the Observable ones are handed
     * unsubscribed to CompatUpdater.
     */
    private interface ZoneService {

        @POST("/sites/{site_id}/zones")
        Call<Light2> createZone(@Header("Authorization") String authorization,
                                @Path("site_id") String siteId,
                                @Body ZoneCreateRequest zoneCreateRequest);

        /**
         * The two updateZone overloads differ only by body type, which picks the endpoint: a
         * ZoneUpdateRequest goes to the zone resource and returns the zone.
         */
        @PUT("/sites/{site_id}/zones/{zone_id}")
        Observable<Light2> updateZone(@Header("Authorization") String authorization,
                                      @Path("site_id") String siteId,
                                      @Path("zone_id") String zoneId,
                                      @Body ZoneUpdateRequest zoneUpdateRequest);

        /**
         * A SettingsRequest goes to the settings sub-resource and returns no body.
         */
        @PUT("/sites/{site_id}/zones/{zone_id}/settings")
        Observable<Void> updateZone(@Header("Authorization") String authorization,
                                    @Path("site_id") String siteId,
                                    @Path("zone_id") String zoneId,
                                    @Body SettingsRequest zoneUpdateRequest);

        @DELETE("/sites/{site_id}/zones/{zone_id}")
        Call<Void> deleteZone(@Header("Authorization") String authorization,
                              @Path("site_id") String siteId,
                              @Path("zone_id") String zoneId);
    }

    /**
     * Endpoints on a hub, created per hub host in getHubObservables; each call sends the hub
     * bearer token, the hub's offline token and the account id as headers.
     */
    private interface HubLightingService {

        @PUT("/sites/{site_id}/zones/{zone_id}/lighting")
        Observable<Void> updateLighting(
                @Header("Authorization") String authorization,
                @Header("Hub-Offline-Token") String offlineToken,
                @Header("account_id") String accountId,
                @Path("site_id") String siteId,
                @Path("zone_id") String zoneId,
                @Body LightingRequest lightingRequest);

        @PUT("/sites/{site_id}/zones/{zone_id}/lighting_mode")
        Observable<Void> updateLightingMode(
                @Header("Authorization") String authorization,
                @Header("Hub-Offline-Token") String offlineToken,
                @Header("account_id") String accountId,
                @Path("site_id") String siteId,
                @Path("zone_id") String zoneId,
                @Body LightingRequest lightingRequest);

    }

    static private class ZoneCreateRequest {

        @SerializedName("name")
        private final String name;

        @SerializedName("zone_type")
        private final String zoneType;

        /**
         * zoneType is the ZoneType's name string, as taken by addZone.
         */
        ZoneCreateRequest(String name, String zoneType) {
            this.name = name;
            this.zoneType = zoneType;
        }
    }

    static private class ZoneUpdateRequest {

        @SerializedName("name")
        String name;

        @SerializedName("return_to_auto_on")
        Boolean returnToAutoOn;

        @SerializedName("return_to_auto_timeout")
        Long returnToAutoTimeout;

        @SerializedName("respond_to_motion")
        LightMode respondToMotion;

        @SerializedName("auto_dim_on")
        Boolean alsAdjustOn;

        @SerializedName("temp_setting")
        Light2.TempSetting tempSetting;

        @SerializedName("nightlight_brightness")
        Integer nightlightBrightness;

        @SerializedName("nightlight_color")
        Integer nightlightColor;

        @SerializedName("nightlight_mode_on")
        Boolean nightlightModeOn;

        @SerializedName("nightlight_timeout")
        Long nightlightTimeout;

        @SerializedName("wakeup_times")
        Map<Weekday, String> wakeupTimeMap;

        @SerializedName("lighting_mode")
        Light2.LightingMode lightingMode;

        @SerializedName("auto_color_shift_on")
        Boolean autoColorShiftOn;

        @SerializedName("auto_brightness_shift_on")
        Boolean autoBrightnessShiftOn;

        /**
         * Copies the thirteen base fields one to one; isBaseUpdate tests exactly the same fields,
         * so a new field must be added to both.
         */
        ZoneUpdateRequest(Light2.LightUpdate lightUpdate) {
            this.returnToAutoOn = lightUpdate.returnToAutoOn;
            this.returnToAutoTimeout = lightUpdate.returnToAutoTimeout;
            this.respondToMotion = lightUpdate.respondToMotion;
            this.alsAdjustOn = lightUpdate.alsAdjustOn;
            this.tempSetting = lightUpdate.tempSetting;
            this.nightlightBrightness = lightUpdate.nightlightBrightness;
            this.nightlightColor = lightUpdate.nightlightColor;
            this.nightlightModeOn = lightUpdate.nightlightModeOn;
            this.nightlightTimeout = lightUpdate.nightlightTimeout;
            this.wakeupTimeMap = lightUpdate.wakeupTimeMap;
            this.lightingMode = lightUpdate.lightingMode;
            this.autoColorShiftOn = lightUpdate.autoColorShiftOn;
            this.autoBrightnessShiftOn = lightUpdate.autoBrightnessShiftOn;
        }

        /**
         * True when any base field is set; updateZone skips the base request when this is false.
         */
        static boolean isBaseUpdate(Light2.LightUpdate lightUpdate) {
            return lightUpdate.returnToAutoOn != null
                    || lightUpdate.returnToAutoTimeout != null
                    || lightUpdate.respondToMotion != null
                    || lightUpdate.alsAdjustOn != null
                    || lightUpdate.tempSetting != null
                    || lightUpdate.nightlightBrightness != null
                    || lightUpdate.nightlightColor != null
                    || lightUpdate.nightlightModeOn != null
                    || lightUpdate.nightlightTimeout != null
                    || lightUpdate.wakeupTimeMap != null
                    || lightUpdate.lightingMode != null
                    || lightUpdate.autoColorShiftOn != null
                    || lightUpdate.autoBrightnessShiftOn != null;
        }
    }

    private static class SettingsRequest {

        @SerializedName("color_temperature")
        Integer color;

        @SerializedName("brightness")
        Integer brightness;

        @SerializedName("motion_fall")
        Long motionFall;

        @SerializedName("motion_rise")
        Long motionRise;

        @SerializedName("motion_timeout")
        Long motionTimeout;

        @SerializedName("min_brightness")
        Integer minBrightness;

        @SerializedName("max_brightness")
        Integer maxBrightness;

        @SerializedName("auto_dim_on")
        Boolean alsAdjustOn;

        @SerializedName("is_on")
        Boolean isOn;

        @SerializedName("idle_brightness")
        Integer idleBrightness;

        @SerializedName("idle_min_brightness")
        Integer idleMinBrightness;

        @SerializedName("min_als")
        Integer minAls;

        @SerializedName("max_als")
        Integer maxAls;

        @SerializedName("duration")
        Long duration;

        SettingsRequest(Light2.LightUpdate lightUpdate) {
            this.color = lightUpdate.color;
            this.brightness = lightUpdate.brightness;
            this.motionFall = lightUpdate.motionFall;
            this.motionRise = lightUpdate.motionRise;
            this.motionTimeout = lightUpdate.motionTimeout;
            this.minBrightness = lightUpdate.minBrightness;
            this.maxBrightness = lightUpdate.maxBrightness;
            // auto_dim_on here comes from currentAutoDimOn, whereas the base request fills its
            // auto_dim_on from alsAdjustOn.
            this.alsAdjustOn = lightUpdate.currentAutoDimOn;
            this.isOn = lightUpdate.isOn;
            this.idleBrightness = lightUpdate.idleBrightness;
            this.idleMinBrightness = lightUpdate.idleMinBrightness;
            this.minAls = lightUpdate.minAls;
            this.maxAls = lightUpdate.maxAls;
            this.duration = lightUpdate.duration;
        }

        /**
         * Mirrors the constructor's fourteen fields; true when any is set, else updateZone sends
         * no settings request.
         */
        static boolean isSettingsUpdate(Light2.LightUpdate lightUpdate) {
            return lightUpdate.color != null
                    || lightUpdate.brightness != null
                    || lightUpdate.motionFall != null
                    || lightUpdate.motionRise != null
                    || lightUpdate.motionTimeout != null
                    || lightUpdate.minBrightness != null
                    || lightUpdate.maxBrightness != null
                    || lightUpdate.currentAutoDimOn != null
                    || lightUpdate.isOn != null
                    || lightUpdate.idleBrightness != null
                    || lightUpdate.idleMinBrightness != null
                    || lightUpdate.minAls != null
                    || lightUpdate.maxAls != null
                    || lightUpdate.duration != null;
        }
    }

    /**
     * Hub lighting body; each constructor fills one group, brightness with color or the lighting
     * mode, and leaves the other null.
     */
    static private class LightingRequest {

        @SerializedName("brightness")
        private Integer brightness;

        @SerializedName("color_temperature")
        private Integer color;

        @SerializedName("lighting_mode")
        private Light2.LightingMode lightingMode;

        LightingRequest(Integer brightness, Integer color) {
            this.brightness = brightness;
            this.color = color;
        }

        LightingRequest(Light2.LightingMode lightingMode) {
            this.lightingMode = lightingMode;
        }
    }

    private ZoneRepository(Retrofit retrofit, Firebase firebase) {
        this.zoneService = retrofit.create(ZoneService.class);
        this.subscriptionMap = new SubscriptionMap();
        this.firebase = firebase;
    }

    /**
     * Gets the {@link ZoneRepository} instance, creating it if needed.
     *
     * @return The {@link ZoneRepository}
     */
    static ZoneRepository getInstance() {
        // The first call needs AccountApi's Retrofit and Firebase to be ready; later calls return
        // the same instance until reset.
        if (instance == null) {
            Retrofit retrofit = AccountApi.getRetrofit();
            Firebase firebase = AccountApi.getFirebase();

            instance = new ZoneRepository(retrofit, firebase);
        }

        return instance;
    }

    /**
     * Unsubscribes all listeners and clears the instance.
     */
    static void reset() {
        // Ends every tracked subscription before dropping the instance, so the next getInstance
        // starts with an empty map.
        if (instance != null) {
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    /**
     * Adds a listener to the zones of a site.
     * After adding a listener for an id, you must subsequently remove the exact same
     * listener for the id or it will remain attached.
     *
     * @param site     The site
     * @param listener The listener to be added
     */
    void addListener(Site2 site, Listener<List<Light2>> listener) {
        // Throws if logged out or if an argument is null.
        Utils.managerCheck(true, site, listener);
        String siteId = site.getId();
        String siteZonePath = getZonePath(site);
        Firebase siteZonesFirebase = firebase.child(siteZonePath);
        // Each emission is the site's full zone list, passed through UnmodifiableListMapper before
        // reaching listeners.
        Observable<List<Light2>> zonesObservable = PermissionObservables
                .observeList(siteZonesFirebase, Light2.class, siteId)
                .map(new ObservableMappers.UnmodifiableListMapper<Light2>());
        // When the site already has a subscriber, this observable is never subscribed and the
        // listener joins the existing one.
        subscriptionMap.put(siteId, listener, zonesObservable);
    }

    private String getZonePath(Site2 site) {
        return String.format(FIREBASE_ZONES_FORMAT, site.getId());
    }

    /**
     * Removes the site listener.
     *
     * @param site     The site.
     * @param listener The Listener to remove
     * @return Whether the listener was removed
     */
    boolean removeListener(Site2 site, Listener<List<Light2>> listener) {
        // Unlike addListener this does no login check; an unknown site id logs a warning and
        // returns false.
        String siteId = site.getId();
        return subscriptionMap.remove(siteId, listener);
    }

    /**
     * Adds a listener to a <code>Light2</code>.
     *
     * @param zone    The zone to listen on
     * @param listener The listener to add
     */
    void addListener(Light2 zone, Listener<Light2> listener) {
        Utils.managerCheck(true, zone, listener);
        String siteId = zone.getSiteId();
        String zoneId = zone.getId();
        String zoneFirebasePath = getZonePath(zone);
        Firebase zoneFirebase = firebase.child(zoneFirebasePath);
        // Emits the single zone at its Firebase path, built from the zone's site id and zone id.
        Observable<Light2> zoneObservable = PermissionObservables
                .observeItem(zoneFirebase, Light2.class,
                        siteId, zoneId);

        // Keyed by zone id, so every listener on this zone shares one subscription.
        subscriptionMap.put(zoneId, listener, zoneObservable);
    }

    private String getZonePath(Light2 zone) {
        return String.format(FIREBASE_ZONE_FORMAT, zone.getSiteId(), zone.getId());
    }

    /**
     * Removes the listener for the zone
     *
     * @param zone     The zone
     * @param listener The <code>Listener</code> to remove
     * @return Whether any event Listeners were removed
     */
    boolean removeListener(Light2 zone, Listener<Light2> listener) {
        String zoneId = zone.getId();
        // The subscription ends only once the last listener for this zone id is gone.
        return subscriptionMap.remove(zoneId, listener);
    }

    /**
     * Creates a zone.  The callback will be invoked.
     *
     * @param site     The site of the zone.
     * @param name     The name of the new zone.
     * @param zoneType The zone type for the new zone.
     */
    void addZone(Site2 site, String name, Site2.SiteOptions.ZoneType zoneType,
                 Callback<Light2> callback) {
        Utils.managerCheck(true, site, name, zoneType, callback);
        // The bearer token is read when the call is made.
        String token = Account.getBearerToken();
        String zoneTypeName = zoneType.getName();
        ZoneCreateRequest zoneCreateRequest = new ZoneCreateRequest(name, zoneTypeName);
        String siteId = site.getId();
        // enqueue runs the request asynchronously; Passthrough forwards the created zone or the
        // failure to the callback.
        zoneService
                .createZone(token, siteId, zoneCreateRequest)
                .enqueue(new ApiCallback.Passthrough<Light2>(callback));
    }

    /**
     * Deletes a zone.
     *
     * @param zone The Zone
     * @param callback The callback to invoke
     */
    void deleteZone(Light2 zone, Callback<Void> callback) {
        Utils.managerCheck(true, zone, callback);
        String token = Account.getBearerToken();
        // The zone's site id and zone id fill the delete path.
        zoneService.deleteZone(token, zone.getSiteId(), zone.getId())
                .enqueue(new ApiCallback.Passthrough<Void>(callback));
    }

    /**
     * Updates a Zone.
     */
    void updateZone(Light2 zone, Light2.LightUpdate lightUpdate, Callback<Light2> callback) {
        Utils.managerCheck(true, zone, lightUpdate, callback);
        String token = Account.getBearerToken();
        String siteId = zone.getSiteId();
        String zoneId = zone.getId();

        // Runs before any request is built, using the Firebase reference and the unchanged zone.
        ZoneUpdateHelper.checkNameUpdate(firebase, zone, lightUpdate);

        // Stays null when no base field is set; e.g. an update with only brightness leaves this
        // null, builds the settings request and adds one lighting call per known hub.
        Observable<Light2> updateSubscriber = null;

        if (ZoneUpdateRequest.isBaseUpdate(lightUpdate)) {
            ZoneUpdateRequest zoneUpdateRequest = new ZoneUpdateRequest(lightUpdate);
            updateSubscriber = zoneService.updateZone(token, siteId, zoneId, zoneUpdateRequest);
        }

        Observable<Void> settingsSubscriber = null;

        if (SettingsRequest.isSettingsUpdate(lightUpdate)) {
            SettingsRequest settingsRequest = new SettingsRequest(lightUpdate);
            settingsSubscriber = zoneService.updateZone(token, siteId, zoneId, settingsRequest);
        }

        // Hub calls are built on every update; with no known hubs the list is empty.
        List<Observable<Void>> hubSubscribers = getHubObservables(zone, lightUpdate);

        // All parts go to CompatUpdater together with a compat zone built from the current zone
        // plus the update, and the update's compat flag.
        CompatUpdater.updateCompat(updateSubscriber, settingsSubscriber, hubSubscribers,
                siteId, callback, ZoneUpdateHelper.buildCompatZone(zone, lightUpdate),
                lightUpdate.isCompatUpdate());
    }

    private List<Observable<Void>> getHubObservables(Light2 zone, Light2.LightUpdate lightUpdate) {
        String siteId = zone.getSiteId();
        String zoneId = zone.getId();
        // updateZone's managerCheck has already required a logged-in account, so the current
        // account is present here.
        String accountId = AccountApi.getCurrentAccount().getId();
        // One credential per hub known for the site; with none, the loop adds nothing.
        List<OfflineManager.PingCredential> hostCredentials =
                OfflineManager.getInstance().getKnownCredentials(siteId);

        List<Observable<Void>> hubObservables = new LinkedList<>();

        for (OfflineManager.PingCredential credential : hostCredentials) {
            String offlineToken = credential.getOfflineToken();
            // Each hub gets its own access token as the bearer header, separate from the cloud
            // token.
            String token = String.format("Bearer %s", credential.getHubAccessToken());
            String hostName = credential.getHostName();
            // A new Retrofit client is built for every credential on every update.
            Retrofit retrofit = RetrofitHelper.createInsecureRxJavaCompat(
                        AccountApi.getApplicationContext(), hostName);
            HubLightingService hubLightingServiceCall = retrofit.create(HubLightingService.class);

            Integer brightness = lightUpdate.brightness;
            Integer color = lightUpdate.color;

            // The hub needs both values, so the unset one comes from the zone: brightness 50 with
            // no color sends 50 and getCompatColor(); with both set both are sent; with neither no
            // lighting call is made.
            if (brightness != null || color != null) {
                if (brightness == null) {
                    brightness = zone.getCompatBrightness();
                } else if (color == null) {
                    color = zone.getCompatColor();
                }

                Observable<Void> setLightingCall = hubLightingServiceCall.updateLighting(token, offlineToken, accountId, siteId, zoneId, new LightingRequest(brightness, color));
                hubObservables.add(setLightingCall);
            }

            // The mode call is independent of the lighting call, so one hub can get both.
            Light2.LightingMode lightingMode = lightUpdate.getLightingMode();

            if (lightingMode != null) {
                Observable<Void> setLightingMode = hubLightingServiceCall.updateLightingMode(token, offlineToken, accountId, siteId, zoneId, new LightingRequest(lightingMode));
                hubObservables.add(setLightingMode);
            }
        }

        // Holds at most two calls per hub, none of them subscribed yet.
        return hubObservables;
    }
}
