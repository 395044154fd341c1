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

    private Site2 site;
    private rx.j commissionSubscription;
    private rx.j scanSubscription;

    private HubCommissionManager(d.m retrofit, Context applicationContext) {
        context = applicationContext;
        backendService = retrofit.a(HubCommissionManager.HubBackendService.class);
    }

    static void reset() {
        if (instance != null) {
            instance.endHubCommission();
            instance = null;
        }
    }

    static HubCommissionManager getInstance() {
        if (instance == null) {
            d.m retrofit = FirebaseProvider.getRetrofit();
            instance = new HubCommissionManager(retrofit, FirebaseProvider.getApplicationContext());
        }

        return instance;
    }

    void commissionHubs(final Site2 site, final Listener<CommissionResult> listener) {
        Utils.managerCheck(true, site, listener);

        if (this.site != null) {
            throw new RuntimeException("Only one hub commissioning can take place at a time");
        }

        this.site = site;
        commissionHubs(listener);
    }

    void endHubCommission() {
        if (commissionSubscription != null) {
            commissionSubscription.unsubscribe();
        }

        site = null;
    }

    void beginHubScan(Listener<NsdServiceInfo> listener) {
        if (scanSubscription != null) {
            throw new RuntimeException("Must call endHubScan before beginning a new hub scan");
        }

        scanSubscription = NsdDiscovery.observe(FirebaseProvider.getApplicationContext(), "_stack._tcp.", "stackhub")
                .b(new ListenerSubscriber<>(listener));
    }

    void endHubScan() {
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }
    }

    void commissionHubs(final Listener<CommissionResult> listener) {
        commissionSubscription = NsdDiscovery
                .observe(context, "_stack._tcp.", "stackhub")
                .b(new rx.c.e<NsdServiceInfo, rx.c_2<String>>() {
                    @Override
                    public rx.c_2<String> call(NsdServiceInfo nsdServiceInfo) {
                        final String hostName = NsdHelper.getHostAddress(nsdServiceInfo);
                        listener.onValueChange(new CommissionResult(CommissionResult.Status.ATTEMPTING, hostName));

                        final HubCommissionManager.HubApi hubService = RetrofitHelper
                                .createInsecureRxJavaCompat(context, hostName)
                                .a(HubCommissionManager.HubApi.class);

                        return hubService
                                .getMacAddress()
                                .a(new Operators.OnErrorForwarder<HubKeyResponse>(
                                        new rx.c.b_2<Throwable>() {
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
                                .b(new rx.c.e<HubKeyResponse, rx.c_2<HubCredentials>>() {
                                    @Override
                                    public rx.c_2<HubCredentials> call(HubKeyResponse response) {
                                        String token = Account.getBearerToken();

                                        if (token == null) {
                                            throw new RuntimeException("User logged out");
                                        }

                                        String siteId = HubCommissionManager.this.site.getId();
                                        HubCommissionManager.MacAddressRequest request = new HubCommissionManager.MacAddressRequest(response.getHubKey());

                                        return backendService.getHubCredentials(token, siteId, request);
                                    }
                                })
                                .b(new rx.c.e<HubCredentials, rx.c_2<String>>() {
                                    @Override
                                    public rx.c_2<String> call(HubCredentials credentials) {
                                        String siteId = site.getId();
                                        String timeZone = site.getTimeZone();
                                        String offlineToken = site.getOfflineToken();
                                        String token = String.format("Bearer %s", site.getHubAccessToken());
                                        CommissionRequest request = new CommissionRequest(credentials.getId(), credentials.getRegistrationToken(), offlineToken, siteId, timeZone);

                                        return hubService
                                                .commissionHub(token, request)
                                                .b(new rx.c.e<Void, rx.c_2<String>>() {
                                                    @Override
                                                    public rx.c_2<String> call(Void aVoid) {
                                                        return rx.c_2.a(hostName);
                                                    }
                                                });
                                    }
                                })
                                .b(rx.g.a_2.b());
                    }
                })
                .a(rx.a.b.a_2.a())
                .a(new rx.c.b_2<String>() {
                    @Override
                    public void call(String s) {
                        Log.d(TAG, s + " successfully commissioned");

                        SiteManager.getInstance().refreshSitesListener();
                        listener.onValueChange(new CommissionResult(CommissionResult.Status.SUCCESS, s));
                    }
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.d(TAG, String.format("Unable to commision: %s", e.toString()));
                        listener.onFailure(ApiError.from(e));
                    }
                });
    }

    void checkCommissionable(final NsdServiceInfo nsdServiceInfo, final Callback<CommissionCheck> callback) {
        String host = NsdHelper.getHostAddress(nsdServiceInfo);

        RetrofitHelper.createInsecureRxJavaCompat(context, host)
                .a(HubApi.class)
                .getMacAddress()
                .b(rx.g.a_2.b())
                .a(rx.a.b.a_2.a())
                .a(new rx.c.b_2<HubKeyResponse>() {
                    @Override
                    public void call(HubKeyResponse hubKeyResponse) {
                        CommissionCheck check = new CommissionCheck(nsdServiceInfo, hubKeyResponse.getHubKey());
                        callback.onSuccess(check);
                    }
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiError error = ApiError.from(throwable);

                        if (error.getCode().equals("network_error")) {
                            callback.onFailure(error);
                        } else {
                            CommissionCheck check = new CommissionCheck(nsdServiceInfo, null);
                            callback.onSuccess(check);
                        }
                    }
                });
    }

    void addHub(final Site2 site, final CommissionCheck commissionCheck, final Callback<Void> callback) {
        String token = Account.getBearerToken();
        MacAddressRequest request = new MacAddressRequest(commissionCheck.getHubKey());
        HubCommissionManager.HubBackendService service = backendService;

        service.getHubCredentials(token, site.getId(), request)
                .b(new rx.c.e<HubCredentials, rx.c_2<Void>>() {
                    @Override
                    public rx.c_2<Void> call(HubCredentials credentials) {
                        String siteId = site.getId();
                        String timeZone = site.getTimeZone();
                        String offlineToken = site.getOfflineToken();
                        String token = String.format("Bearer %s", site.getHubAccessToken());
                        CommissionRequest request = new CommissionRequest(credentials.getId(), credentials.getRegistrationToken(), offlineToken, siteId, timeZone);

                        String host = NsdHelper.getHostAddress(commissionCheck.getNsdServiceInfo());
                        HubApi hubService = RetrofitHelper.createInsecureRxJavaCompat(context, host)
                                .a(HubApi.class);

                        return hubService
                                .commissionHub(token, request);
                    }
                })
                .b(rx.g.a_2.b())
                .a(rx.a.b.a_2.a())
                .b(new CallbackSubscriber<>(callback));
    }


    private interface HubBackendService {
        @d.c.o(a = "/sites/{site_id}/hubs")
        rx.c_2<HubCredentials> getHubCredentials(
                @d.c.i(a = "Authorization") String authHeader,
                @d.c.s(a = "site_id") String siteId,
                @d.c.a_2 HubCommissionManager.MacAddressRequest macAddressRequest);
    }

    interface HubApi {
        @d.c.f(a = "/hub/key")
        rx.c_2<HubKeyResponse> getMacAddress();

        @d.c.o(a = "/hub")
        rx.c_2<Void> commissionHub(
                @d.c.i(a = "Authorization") String authHeader,
                @d.c.a_2 HubCommissionManager.CommissionRequest request);
    }

    private static class HubKeyResponse {
        @com.google.a.a.c_2(a = "hub_key")
        private String hubKey;

        String getHubKey() {
            return hubKey;
        }
    }

    private static class MacAddressRequest {
        @com.google.a.a.c_2(a = "mac_address")
        private String macAddress;

        MacAddressRequest(String macAddress) {
            this.macAddress = macAddress;
        }
    }

    private static class HubCredentials {
        @com.google.a.a.c_2(a = "id")
        private String id;

        @com.google.a.a.c_2(a = "hub_reg_token")
        private String registrationToken;

        public String getId() {
            return id;
        }

        String getRegistrationToken() {
            return registrationToken;
        }
    }

    private static class CommissionRequest {
        @com.google.a.a.c_2(a = "hub_id")
        private final String hubId;

        @com.google.a.a.c_2(a = "hub_reg_token")
        private final String registrationToken;

        @com.google.a.a.c_2(a = "offline_token")
        private final String offlineToken;

        @com.google.a.a.c_2(a = "site_id")
        private final String siteId;

        @com.google.a.a.c_2(a = "timezone")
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
