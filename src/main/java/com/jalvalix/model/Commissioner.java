/*
 * Static entry points for commissioning that hold no state of their own. Device commissioning on a
 * hub goes to the HubCommissioner singleton. Hub discovery, hub info lookup, adding a hub to a
 * site and automatic hub commissioning go to the HubCommissionManager singleton. Each start call
 * has a matching stop call.
 */
package com.jalvalix.model;

import android.net.nsd.NsdServiceInfo;

import com.firebase.client.annotations.Nullable;

public final class Commissioner {

    /**
     * Private so the class cannot be instantiated.
     */
    private Commissioner() {
    }

    /**
     * commissionRequest may be null and is passed on unchanged.
     */
    public static void startDeviceCommission(Hub2 hub, @Nullable CommissionRequest commissionRequest,
                                             Callback<Void> callback) {
        HubCommissioner.getInstance().startDeviceCommission(hub, commissionRequest, callback);
    }

    public static void stopDeviceCommission(Hub2 hub, Callback<Void> callback) {
        HubCommissioner.getInstance().endDeviceCommission(hub, callback);
    }

    public static void startHubScan(Listener<NsdServiceInfo> valueListener) {
        HubCommissionManager.getInstance().beginHubScan(valueListener);
    }

    public static void stopHubScan() {
        HubCommissionManager.getInstance().endHubScan();
    }

    public static void getHubInfo(NsdServiceInfo serviceInfo, Callback<DiscoveredHub> callback) {
        HubCommissionManager.getInstance().checkCommissionable(serviceInfo, callback);
    }

    public static void commissionHub(Site2 site, DiscoveredHub hub, Callback<Void> callback) {
        HubCommissionManager.getInstance().addHub(site, hub, callback);
    }

    public static void startHubAutoCommission(Site2 site, Listener<CommissionResult> callback) {
        HubCommissionManager.getInstance().commissionHubs(site, callback);
    }

    public static void stopHubAutoCommission() {
        HubCommissionManager.getInstance().endHubCommission();
    }
}
