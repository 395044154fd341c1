/*
 * Handles a site's Nest integration through one lazily created shared instance. Retrofit REST
 * calls delete the integration, submit an authorization code and change settings, while a Firebase
 * listener streams the site's Nest data to registered listeners. Every REST call carries the
 * current account's bearer token in its Authorization header. Listeners sit in a subscription map
 * keyed by site id, and reset clears that map and drops the instance, so the next getInstance
 * builds a new one. After an update the Firebase data is read again, so the callback receives the
 * site as stored after the change.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class NestManager {

    // -------------------
    // Singleton
    // -------------------

    private static final long POST_UPDATE_DEBOUNCE_MS = 500L;

    private static NestManager instance;
    private final NestApi stackService;
    private final Firebase firebase;
    private final SubscriptionMap subscriptionMap;

    private NestManager(Firebase firebase, retrofit2.Retrofit retrofit) {
        this.firebase = firebase;
        // Retrofit generates the NestApi implementation from the annotated interface below.
        this.stackService = retrofit.create(NestApi.class);
        this.subscriptionMap = new SubscriptionMap<>();
    }

    static NestManager getInstance() {
        // Built on first use from the Firebase and Retrofit that AccountApi returns at that
        // moment, and this instance keeps them until reset.
        if (instance == null) {
            Firebase firebase = AccountApi.getFirebase();
            retrofit2.Retrofit retrofit = AccountApi.getRetrofit();
            instance = new NestManager(firebase, retrofit);
        }
        return instance;
    }

    static void reset() {
        if (instance != null) {
            // The old instance's subscription map is reset before the reference is cleared, since
            // nothing can reach that map afterwards.
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    // -------------------
    // Nest API
    // -------------------

    private interface NestApi {

        /**
         * Every endpoint sits under /sites/{site_id}/nest and takes the bearer token as the
         * Authorization header; this GET sends the Nest authorization code as the nest_auth_code
         * query parameter.
         */
        @retrofit2.http.GET( "/sites/{site_id}/nest" )
        retrofit2.Call<NestAuthResponse> updateAuthCode(@retrofit2.http.Header( "Authorization") String bearerToken,
                                             @retrofit2.http.Path("site_id") String siteId,
                                             @retrofit2.http.Query( "nest_auth_code" ) String code);

        /**
         * One endpoint serves both thermostat and structure selection; update sends a null
         * thermostat id when only a structure is chosen.
         */
        @retrofit2.http.POST( "/sites/{site_id}/nest" )
        rx.Observable<Void> updateSelectedStructureOrThermostat(@retrofit2.http.Header( "Authorization") String bearerToken,
                                                    @retrofit2.http.Path("site_id") String siteId,
                                                    @retrofit2.http.Body ThermostatSelection selection);

        @retrofit2.http.DELETE( "/sites/{site_id}/nest" )
        retrofit2.Call<Void> deleteNestIntegration(@retrofit2.http.Header("Authorization") String bearerToken,
                                        @retrofit2.http.Path("site_id") String siteId);

        /**
         * The three flag endpoints share FlagRequest, whose body is a single boolean value field.
         */
        @retrofit2.http.PUT( "/sites/{site_id}/nest/home_away_sync_on" )
        rx.Observable<Void> updateNestHomeAwaySync(@retrofit2.http.Header( "Authorization") String bearerToken,
                                         @retrofit2.http.Path("site_id") String siteId,
                                         @retrofit2.http.Body FlagRequest requestValue);

        @retrofit2.http.PUT( "/sites/{site_id}/nest/protect_alerts_on" )
        rx.Observable<Void> updateNestProtectAlerts(@retrofit2.http.Header( "Authorization") String bearerToken,
                                          @retrofit2.http.Path("site_id") String siteId,
                                          @retrofit2.http.Body FlagRequest requestValue);

        @retrofit2.http.PUT( "/sites/{site_id}/nest/temperature_variation_on" )
        rx.Observable<Void> updateNestTemperatureVariation(@retrofit2.http.Header( "Authorization") String bearerToken,
                                                  @retrofit2.http.Path("site_id") String siteId,
                                                  @retrofit2.http.Body FlagRequest requestValue);
    }

    // -------------------
    // Request Data
    // -------------------

    private static class NestAuthResponse {
        /**
         * Only the structures list of the response is read, and updateNestAuthCode passes it to
         * the caller.
         */
        @com.google.gson.annotations.SerializedName( "structures" )
        List<Site.Structure> structures;
    }

    private static class ThermostatSelection {
        ThermostatSelection(String thermostatId, String structureId) {
            this.thermostatId = thermostatId;
            this.structureId = structureId;
        }

        @com.google.gson.annotations.SerializedName( "thermostat_id" )
        String thermostatId;

        @com.google.gson.annotations.SerializedName( "structure_id" )
        String structureId;
    }

    private static class FlagRequest {
        FlagRequest(boolean value) {
            this.value = value;
        }

        @com.google.gson.annotations.SerializedName( "value" )
        boolean value;
    }

    // -------------------
    // Methods
    // -------------------

    void deleteNestIntegration(Site nestInfo, Callback<Void> jalvaLixCallback) {
        Utils.managerCheck(true, nestInfo, jalvaLixCallback);
        // enqueue runs the DELETE asynchronously, and its result reaches the caller's callback
        // through this wrapper.
        ApiCallback.Passthrough callback = new ApiCallback.Passthrough<>(jalvaLixCallback);
        String siteId = nestInfo.getSiteId();
        AccountApi.getCurrentAccount();
        String authToken = Account.getBearerToken();
        stackService.deleteNestIntegration(authToken, siteId).enqueue( callback );
    }

    // Sends the Nest authorization code for the site and passes on the structures that the
    // server returns.
    void updateNestAuthCode(Site2 site, String authCode, Callback<List<Site.Structure>> jalvaLixCallback) {
        Utils.managerCheck(true, site, authCode, jalvaLixCallback);
        ApiCallback<NestAuthResponse, List<Site.Structure>> callback =
                new ApiCallback<NestAuthResponse, List<Site.Structure>>(jalvaLixCallback) {
                    @Override
                    protected void onSuccess(NestAuthResponse response) {
                        // The caller gets the bare structure list rather than the response object;
                        // a response without structures gives null.
                        List<Site.Structure> structures = response.structures;
                        jalvaLixCallback.onSuccess(structures);
                    }
                };
        AccountApi.getCurrentAccount();
        String authToken = Account.getBearerToken();
        stackService.updateAuthCode(authToken, site.getId(), authCode).enqueue( callback );
    }

    private String getNestPath(Site2 site) {
        // A site id of s1 gives /sites/s1/integrations/nest.
        return String.format(FIREBASE_NEST_FORMAT, site.getId());
    }

    private static final String FIREBASE_NEST_FORMAT = "/sites/%s/integrations/nest";

    void addListener(Site2 site, Listener<Site> listener) {
        Utils.managerCheck(true, site, listener);
        rx.Observable<Site> observable = getNestInfoObservable(site);
        // Each listener is filed under the site id, so removeListener needs the same site and
        // listener to find it.
        subscriptionMap.put(site.getId(), listener, observable);
    }

    private rx.Observable<Site> getNestInfoObservable(Site2 site) {
        final String siteId = site.getId();
        String nestPath = getNestPath(site);
        // Each call builds a new chain over the Firebase node, which lets update read the data
        // afresh once its requests are done.
        return FirebaseObservables.observe(firebase.child(nestPath))
                .map( new ObservableMappers.SnapshotValueMapper(Site.class) )
                .doOnNext( new rx.functions.Action1<Site>() {
                    @Override
                    public void call(Site nestInfo) {
                        // Fills fields from context instead of from the snapshot: the site id on
                        // the site, and on each thermostat and protect the id taken from its map
                        // key; a null value passes on untouched.
                        if (nestInfo != null) {
                            // Set the site id on the nest info.
                            nestInfo.setSiteId(siteId);
                            String structureId = nestInfo.getStructure().getId();

                            // Thermostats and protects are keyed by id; copy each key into its
                            // object.
                            Map<String, Site.Thermostat> thermostats = nestInfo.thermostats;
                            if (thermostats != null) {
                                for (String thermId : thermostats.keySet()) {
                                    Site.Thermostat thermostat = thermostats.get(thermId);
                                    thermostat.setId(thermId);
                                    // Every thermostat also gets the site's structure id, which
                                    // update later sends along with the thermostat id in
                                    // ThermostatSelection.
                                    thermostat.setStructureId(structureId);
                                }
                            }

                            Map<String, Site.Protect> protects = nestInfo.protects;
                            if (protects != null) {
                                for (String protectId : protects.keySet()) {
                                    Site.Protect protect = protects.get(protectId);
                                    protect.setId(protectId);
                                }
                            }
                        }
                    }
                });
    }

    boolean removeListener(Site2 site, Listener<Site> listener) {
        final String siteId = site.getId();
        // Returns whatever the subscription map reports for the removal.
        return subscriptionMap.remove(siteId, listener);
    }

    void update(Site2 site, Site.SiteUpdate nestUpdate, Callback<Site> jalvaLixCallback) {
        Utils.managerCheck(true, site, nestUpdate, jalvaLixCallback);
        AccountApi.getCurrentAccount();
        String authToken = Account.getBearerToken();

        // Only fields set on the update, that is non-null, add a request, so an update with two
        // flags set sends exactly two PUTs.
        List<rx.Observable<Void>> observables = new LinkedList<>();
        String siteId = site.getId();
        if (nestUpdate.getHomeAwaySyncOn() != null) {
            FlagRequest request = new FlagRequest(nestUpdate.getHomeAwaySyncOn());
            observables.add(stackService.updateNestHomeAwaySync(authToken, siteId, request));
        }
        if (nestUpdate.getProtectAlertsOn() != null) {
            FlagRequest request = new FlagRequest(nestUpdate.getProtectAlertsOn());
            observables.add(stackService.updateNestProtectAlerts(authToken, siteId, request));
        }
        if (nestUpdate.getRoomTemperatureVariationOn() != null) {
            FlagRequest request = new FlagRequest(nestUpdate.getRoomTemperatureVariationOn());
            observables.add(stackService.updateNestTemperatureVariation(authToken, siteId, request));
        }
        // When both a thermostat and a structure are set, each one makes its own POST to the same
        // endpoint.
        if (nestUpdate.getThermostat() != null) {
            Site.Thermostat thermostat = nestUpdate.getThermostat();
            ThermostatSelection selection = new ThermostatSelection(thermostat.getId(), thermostat.getStructureId());
            observables.add(stackService.updateSelectedStructureOrThermostat(authToken, siteId, selection));
        }
        if (nestUpdate.getStructure() != null) {
            Site.Structure structure = nestUpdate.getStructure();
            ThermostatSelection selection = new ThermostatSelection(null, structure.getId());
            observables.add(stackService.updateSelectedStructureOrThermostat(authToken, siteId, selection));
        }
        // Each request emits once when it succeeds. Skipping all but the last emission means the
        // Firebase read starts only after every request has answered; for example, three requests
        // skip two. Debounce then waits until Firebase has been quiet for 500 ms, and first takes
        // that settled site and ends the stream. The work runs on the io scheduler, and the result
        // is delivered on the Android main thread.
        rx.Observable.merge(observables)
                .skip(observables.size() - 1)
                .flatMap(new rx.functions.Func1<Void, rx.Observable<Site>>() {
                        @Override
                        public rx.Observable<Site> call(Void aVoid) {
                            return getNestInfoObservable(site);
                        }
                    })
                .debounce(POST_UPDATE_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .first()
                .subscribeOn( rx.schedulers.Schedulers.io() )
                .observeOn( rx.android.schedulers.AndroidSchedulers.mainThread() )
                .subscribe( new CallbackSubscriber(jalvaLixCallback) );
    }

}
