/*
 * Stand-in for the host's network service discovery (NsdManager) under Robolectric, which finds
 * nothing on its own: discovery of type _stack._tcp. reports one service, the hub stand-in of
 * stubs/server, named "stackhub-standin", and resolving it gives the address and port of the
 * settings Servers.HUB_HOST / Servers.HUB_PORT. Callbacks arrive on the main looper.
 * Not the real service. A test whose phone is on the hub's LAN names it in
 * {@code @Config(shadows = HubNsdManager.class)} and calls Servers.trustHub(); as there is one hub
 * stand-in, such a test frees it at the end (deletes the hub or its site).
 */
package com.jalvalix.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.jalvalix.Servers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Implements(NsdManager.class)
public class HubNsdManager extends ShadowNsdManager {

    public static final String SERVICE_TYPE = "_stack._tcp.";
    public static final String SERVICE_NAME = "stackhub-standin";

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static NsdServiceInfo service() {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(SERVICE_NAME);
        info.setServiceType(SERVICE_TYPE);
        return info;
    }

    @Implementation
    protected void discoverServices(final String type, int protocol, final NsdManager.DiscoveryListener listener) {
        post(() -> {
            listener.onDiscoveryStarted(type);
            if (SERVICE_TYPE.equals(type)) listener.onServiceFound(service());
        });
    }

    @Implementation
    protected void stopServiceDiscovery(final NsdManager.DiscoveryListener listener) {
        post(() -> listener.onDiscoveryStopped(SERVICE_TYPE));
    }

    @Implementation
    protected void resolveService(final NsdServiceInfo info, final NsdManager.ResolveListener listener) {
        post(() -> {
            if (!SERVICE_NAME.equals(info.getServiceName())) {
                listener.onResolveFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
                return;
            }
            NsdServiceInfo resolved = service();
            try {
                resolved.setHost(InetAddress.getByName(Servers.HUB_HOST));
            } catch (UnknownHostException e) {
                listener.onResolveFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
                return;
            }
            resolved.setPort(Servers.HUB_PORT);
            listener.onServiceResolved(resolved);
        });
    }
}
