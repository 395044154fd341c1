/*
 * Finds hubs on the local network through NsdResolver and commissions them to a site in three
 * network steps. First it reads the hub's key from the hub itself, then it trades that key with
 * the backend for hub credentials under the site, and finally it posts those credentials with site
 * details back to the hub. commissionHubs runs these steps for each hub the discovery stream
 * reports and sends ATTEMPTING, FAILED and SUCCESS results to one listener. checkCommissionable
 * and addHub split the same steps for one chosen hub. A single lazily created instance holds the
 * current site and the scan and commission subscriptions, which reset tears down.
 */
package com.jalvalix.model;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Manager responsible for commissioning hubs.
 *
 * Hubs are discovered via network service discovery and
 * can be commissioned to a site.
 */
class HubCommissionManager {
    private static final String TAG = "HubCommissionManager";

    private static HubCommissionManager instance;

    private final Context context;
    private final HubCommissionManager.HubBackendService backendService;

    /**
     * Non-null while a commission started by commissionHubs(site, listener) is active; the
     * credential and commission steps read it when each hub's key arrives.
     */
    private Site2 site;
    /**
     * Kept so endHubCommission and endHubScan can unsubscribe from the discovery streams they
     * started.
     */
    private rx.Subscription commissionSubscription;
    private rx.Subscription scanSubscription;

    /**
     * Only the backend service is built once here; a hub-facing HubApi is built per host later.
     */
    private HubCommissionManager(retrofit2.Retrofit retrofit, Context applicationContext) {
        context = applicationContext;
        backendService = retrofit.create(HubCommissionManager.HubBackendService.class);
    }

    /**
     * Stops both streams before dropping the instance, so discovery and pending requests stop
     * reporting to old listeners.
     */
    static void reset() {
        if (instance != null) {
            instance.endHubCommission();
            instance.endHubScan();
            instance = null;
        }
    }

    static HubCommissionManager getInstance() {
        if (instance == null) {
            retrofit2.Retrofit retrofit = AccountApi.getRetrofit();
            instance = new HubCommissionManager(retrofit, AccountApi.getApplicationContext());
        }

        return instance;
    }

    /**
     * Records the site used by the later steps, then starts discovery; calling it twice without
     * endHubCommission in between throws, because the site field is still set.
     */
    void commissionHubs(final Site2 site, final Listener<CommissionResult> listener) {
        Utils.managerCheck(true, site, listener);

        if (this.site != null) {
            throw new RuntimeException("Only one hub commissioning can take place at a time");
        }

        this.site = site;
        commissionHubs(listener);
    }

    /**
     * Unsubscribing stops discovery and this chain's in-flight hub requests; clearing site lets
     * the next commissionHubs(site, listener) start.
     */
    void endHubCommission() {
        if (commissionSubscription != null) {
            commissionSubscription.unsubscribe();
        }

        site = null;
    }

    /**
     * Each resolved service goes to the listener; a second call before endHubScan throws because
     * scanSubscription is still set.
     */
    void beginHubScan(Listener<NsdServiceInfo> listener) {
        if (scanSubscription != null) {
            throw new RuntimeException("Must call endHubScan before beginning a new hub scan");
        }

        scanSubscription = NsdResolver.observe(AccountApi.getApplicationContext(), "_stack._tcp.", "stackhub")
                .subscribe(new ListenerSubscriber<>(listener));
    }

    /**
     * Nulling the field lets beginHubScan run again; with no scan running it does nothing.
     */
    void endHubScan() {
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }
    }

    /**
     * flatMap merges every discovered hub's chain into one stream, so a hub found later is handled
     * alongside earlier ones instead of waiting for them.
     */
    void commissionHubs(final Listener<CommissionResult> listener) {
        commissionSubscription = NsdResolver
                .observe(context, "_stack._tcp.", "stackhub")
                .flatMap(new rx.functions.Func1<NsdServiceInfo, rx.Observable<String>>() {
                    @Override
                    public rx.Observable<String> call(NsdServiceInfo nsdServiceInfo) {
                        final String hostName = HubRepository.getHostAddress(nsdServiceInfo);
                        // ATTEMPTING goes out before any request, so the listener sees every
                        // discovered hub, even one that fails at the first step.
                        listener.onValueChange(new CommissionResult(CommissionResult.Status.ATTEMPTING, hostName));

                        // One client per discovered host, since each hub is addressed directly at
                        // its own host address.
                        final HubCommissionManager.HubApi hubService = RetrofitHelper
                                .createInsecureRxJavaCompat(context, hostName)
                                .create(HubCommissionManager.HubApi.class);

                        return hubService
                                .getMacAddress()
                                .lift(new ObservableMappers.OnErrorForwarder<HubKeyResponse>(
                                        new rx.functions.Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable e) {
                                                final ApiError error = ApiError.from(e);

                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listener.onValueChange(new CommissionResult(CommissionResult.Status.FAILED, hostName, error.getMessage()));
                                                    }
                                                });

                                                Log.d(TAG, String.format("Unable to commision (%s): %s", hostName, e.toString()));
                                            }
                                        }))
                                .flatMap(new rx.functions.Func1<HubKeyResponse, rx.Observable<HubCredentials>>() {
                                    @Override
                                    public rx.Observable<HubCredentials> call(HubKeyResponse response) {
                                        String token = Account.getBearerToken();

                                        // Checked when the hub key arrives; a null token ends the
                                        // chain with an error.
                                        if (token == null) {
                                            throw new RuntimeException("User logged out");
                                        }

                                        // Reads the manager's current site instead of a captured
                                        // value, so the site must still be set when a hub's key
                                        // arrives.
                                        String siteId = HubCommissionManager.this.site.getId();
                                        HubCommissionManager.MacAddressRequest request = new HubCommissionManager.MacAddressRequest(response.getHubKey());

                                        return backendService.getHubCredentials(token, siteId, request);
                                    }
                                })
                                .flatMap(new rx.functions.Func1<HubCredentials, rx.Observable<String>>() {
                                    @Override
                                    public rx.Observable<String> call(HubCredentials credentials) {
                                        String siteId = site.getId();
                                        String timeZone = site.getTimeZone();
                                        String offlineToken = site.getOfflineToken();
                                        // The hub call authenticates with the site's hub access
                                        // token, not the user's; e.g. a hub token "t1" becomes
                                        // "Bearer t1".
                                        String token = String.format("Bearer %s", site.getHubAccessToken());
                                        // Combines the backend-issued ID and registration token
                                        // with the site's ID, time zone and offline token.
                                        CommissionRequest request = new CommissionRequest(credentials.getId(), credentials.getRegistrationToken(), offlineToken, siteId, timeZone);

                                        return hubService
                                                .commissionHub(token, request)
                                                .flatMap(new rx.functions.Func1<Void, rx.Observable<String>>() {
                                                    @Override
                                                    public rx.Observable<String> call(Void aVoid) {
                                                        return rx.Observable.just(hostName);
                                                    }
                                                });
                                    }
                                })
                                .subscribeOn(rx.schedulers.Schedulers.io());
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.d(TAG, s + " successfully commissioned");

                        // Asks SiteManager to refresh its sites listener first, then reports
                        // SUCCESS for that host.
                        SiteManager.getInstance().refreshSitesListener();
                        listener.onValueChange(new CommissionResult(CommissionResult.Status.SUCCESS, s));
                    }
                }, new rx.functions.Action1<Throwable>() {
                    // In RxJava an error from any hub's inner chain ends the merged stream, so
                    // discovery stops for every hub and the listener gets onFailure with the
                    // mapped ApiError.
                    @Override
                    public void call(Throwable e) {
                        Log.d(TAG, String.format("Unable to commision: %s", e.toString()));
                        listener.onFailure(ApiError.from(e));
                    }
                });
    }

    /**
     * Asks one discovered hub for its key and hands back a DiscoveredHub holding the service info
     * and that key; this is the first half of the manual flow that addHub finishes.
     */
    void checkCommissionable(final NsdServiceInfo nsdServiceInfo, final Callback<DiscoveredHub> callback) {
        String host = HubRepository.getHostAddress(nsdServiceInfo);

        RetrofitHelper.createInsecureRxJavaCompat(context, host)
                .create(HubApi.class)
                .getMacAddress()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<HubKeyResponse>() {
                    @Override
                    public void call(HubKeyResponse hubKeyResponse) {
                        DiscoveredHub check = new DiscoveredHub(nsdServiceInfo, hubKeyResponse.getHubKey());
                        callback.onSuccess(check);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiError error = ApiError.from(throwable);

                        // Only a "network_error" code fails the callback; any other error still
                        // succeeds with a DiscoveredHub whose key is null.
                        if ("network_error".equals(error.getCode())) {
                            callback.onFailure(error);
                        } else {
                            DiscoveredHub check = new DiscoveredHub(nsdServiceInfo, null);
                            callback.onSuccess(check);
                        }
                    }
                });
    }

    /**
     * Uses the key found by checkCommissionable to get backend credentials for the given site,
     * then commissions the hub at the host from its NsdServiceInfo. The callback is told when this
     * completes or gets the first error. The request matches the one in commissionHubs, but the
     * site comes from the argument, not the field.
     */
    void addHub(final Site2 site, final DiscoveredHub commissionCheck, final Callback<Void> callback) {
        String token = Account.getBearerToken();
        MacAddressRequest request = new MacAddressRequest(commissionCheck.getHubKey());
        HubCommissionManager.HubBackendService service = backendService;

        service.getHubCredentials(token, site.getId(), request)
                .flatMap(new rx.functions.Func1<HubCredentials, rx.Observable<Void>>() {
                    @Override
                    public rx.Observable<Void> call(HubCredentials credentials) {
                        String siteId = site.getId();
                        String timeZone = site.getTimeZone();
                        String offlineToken = site.getOfflineToken();
                        String token = String.format("Bearer %s", site.getHubAccessToken());
                        CommissionRequest request = new CommissionRequest(credentials.getId(), credentials.getRegistrationToken(), offlineToken, siteId, timeZone);

                        String host = HubRepository.getHostAddress(commissionCheck.getNsdServiceInfo());
                        // The client is built inside flatMap, so it is only made after the backend
                        // has returned credentials.
                        HubApi hubService = RetrofitHelper.createInsecureRxJavaCompat(context, host)
                                .create(HubApi.class);

                        return hubService
                                .commissionHub(token, request);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(callback));
    }


    /**
     * Backend endpoint: posting the hub key as mac_address under a site returns the ID and
     * registration token that go into the CommissionRequest.
     */
    private interface HubBackendService {
        @retrofit2.http.POST("/sites/{site_id}/hubs")
        rx.Observable<HubCredentials> getHubCredentials(
                @retrofit2.http.Header("Authorization") String authHeader,
                @retrofit2.http.Path("site_id") String siteId,
                @retrofit2.http.Body HubCommissionManager.MacAddressRequest macAddressRequest);
    }

    /**
     * Endpoints served by the hub itself, at the host each client was built for.
     */
    interface HubApi {
        @retrofit2.http.GET("/hub/key")
        rx.Observable<HubKeyResponse> getMacAddress();

        @retrofit2.http.POST("/hub")
        rx.Observable<Void> commissionHub(
                @retrofit2.http.Header("Authorization") String authHeader,
                @retrofit2.http.Body HubCommissionManager.CommissionRequest request);
    }

    /**
     * Gson reply of GET /hub/key; the key is sent on to the backend as the mac_address field.
     */
    private static class HubKeyResponse {
        @com.google.gson.annotations.SerializedName("hub_key")
        private String hubKey;

        String getHubKey() {
            return hubKey;
        }
    }

    private static class MacAddressRequest {
        @com.google.gson.annotations.SerializedName("mac_address")
        private String macAddress;

        MacAddressRequest(String macAddress) {
            this.macAddress = macAddress;
        }
    }

    /**
     * Backend reply; hub_reg_token fills registrationToken, which is later sent to the hub under
     * the same JSON name.
     */
    private static class HubCredentials {
        @com.google.gson.annotations.SerializedName("id")
        private String id;

        @com.google.gson.annotations.SerializedName("hub_reg_token")
        private String registrationToken;

        public String getId() {
            return id;
        }

        String getRegistrationToken() {
            return registrationToken;
        }
    }

    /**
     * JSON body posted to the hub; all five values are fixed at construction.
     */
    private static class CommissionRequest {
        @com.google.gson.annotations.SerializedName("hub_id")
        private final String hubId;

        @com.google.gson.annotations.SerializedName("hub_reg_token")
        private final String registrationToken;

        @com.google.gson.annotations.SerializedName("offline_token")
        private final String offlineToken;

        @com.google.gson.annotations.SerializedName("site_id")
        private final String siteId;

        @com.google.gson.annotations.SerializedName("timezone")
        private final String timeZone;

        CommissionRequest(String hubId, String registrationToken, String offlineToken, String siteId, String timeZone) {
            this.hubId = hubId;
            this.registrationToken = registrationToken;
            this.offlineToken = offlineToken;
            this.siteId = siteId;
            this.timeZone = timeZone;
        }
    }
}
