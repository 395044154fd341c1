/*
 * Discovers DNS-SD services of one type through Android's NsdManager and resolves those whose
 * names contain a given fragment. Found services wait in resolveQueue, and resolveNextItem starts
 * a resolve only when none is in flight. Each ResolveCallback outcome clears isResolving and pulls
 * the next entry. Resolved services are kept in resolvedServices, deduplicated by host, and posted
 * to every registered ResolveListener on the main thread. observe registers its listener before
 * start and, on unsubscribe, removes it and stops discovery.
 */
package com.jalvalix.model;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

class NsdResolver {
    private static final String TAG = "NsdResolver";

    private final NsdManager nsdManager;

    private final String serviceName;
    private final String serviceType;
    /**
     * True while a resolveService call is outstanding, so at most one resolve runs per resolver.
     */
    private boolean isResolving;
    /**
     * Makes repeated start or stop calls no-ops; the discovery listener clears it when starting
     * fails, so a later start can retry.
     */
    private boolean isRunning;

    private Queue<NsdServiceInfo> resolveQueue;
    private final List<NsdServiceInfo> resolvedServices;
    private final List<ResolveListener> resolveListeners;

    NsdResolver(final Context context, final String serviceType, final String serviceName) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceType = serviceType;
        this.serviceName = serviceName;

        this.resolveListeners = new LinkedList<>();
        this.resolvedServices = new LinkedList<>();
        this.resolveQueue = new LinkedList<>();
    }

    /**
     * Each subscription builds its own NsdResolver, so concurrent subscribers run separate
     * discoveries. Items are emitted from the main-thread post in ResolveCallback, one per newly
     * resolved host. The stream never completes or errors by itself and ends only on unsubscribe.
     */
    static Observable<NsdServiceInfo> observe(final Context context, final String serviceType, final String serviceName) {
        return Observable.create(new Observable.OnSubscribe<NsdServiceInfo>() {
            @Override
            public void call(final Subscriber<? super NsdServiceInfo> subscriber) {
                final NsdResolver nsdResolver = new NsdResolver(context, serviceType, serviceName);
                final ResolveListener onResolveListener = new ResolveListener() {
                    // The snapshot passed at registration is ignored; here it is taken before
                    // start, which clears the list anyway.
                    @Override
                    public void setServicesResolved(List<NsdServiceInfo> nsdServiceInfos) {
                    }

                    @Override
                    public void onServiceResolved(final NsdServiceInfo nsdServiceInfo) {
                        subscriber.onNext(nsdServiceInfo);
                    }
                };

                nsdResolver.addResolveListener(onResolveListener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        nsdResolver.removeResolveListener(onResolveListener);
                        nsdResolver.stop();
                    }
                }));
                nsdResolver.start();
            }
        });
    }

    interface ResolveListener {
        void setServicesResolved(List<NsdServiceInfo> nsdServiceInfos);

        void onServiceResolved(NsdServiceInfo nsdServiceInfo);
    }


    private void resolveNextItem() {
        // Example: three services found in quick succession; the first starts resolving and sets
        // isResolving, the other two stay queued until its callback clears the flag and calls back
        // here.
        if (!isResolving && !resolveQueue.isEmpty()) {
            NsdServiceInfo nextService = resolveQueue.remove();

            nsdManager.resolveService(nextService, new ResolveCallback());
            isResolving = true;
        }
    }


    void addResolveListener(ResolveListener resolveListener) {
        resolveListeners.add(resolveListener);

        // A listener added later gets an unmodifiable view of the services already resolved,
        // letting it catch up before further onServiceResolved calls.
        resolveListener.setServicesResolved(Collections.unmodifiableList(resolvedServices));
    }

    boolean removeResolveListener(ResolveListener resolveListener) {
        return resolveListeners.remove(resolveListener);
    }

    void start() {
        if (!isRunning) {
            // Restarting discards earlier results and pending entries, so services from a previous
            // run are resolved and reported again.
            resolvedServices.clear();
            resolveQueue.clear();

            isRunning = true;
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
    }

    void stop() {
        if (isRunning) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            isRunning = false;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    private NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            isRunning = false;
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            // A failed stop is retried by asking NsdManager once more to stop this same listener.
            nsdManager.stopServiceDiscovery(this);
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        @Override
        public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
            // Skip services that were already resolved
            for (NsdServiceInfo service : resolvedServices) {
                // Names are matched here but hosts after resolving; a name found again before its
                // first resolve finishes is queued twice and then dropped by hasResolved.
                if (nsdServiceInfo.getServiceName().equals(service.getServiceName())) {
                    Log.d(TAG, "Service already resolved: " + nsdServiceInfo.getServiceName());
                    return;
                }
            }

            // A substring match is enough, so any instance name containing serviceName is
            // resolved.
            if (nsdServiceInfo.getServiceName().contains(serviceName)) {
                Log.d(TAG, "onServiceFound: " + nsdServiceInfo.getServiceName());

                resolveQueue.add(nsdServiceInfo);
                resolveNextItem();
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        }
    };

    private class ResolveCallback implements NsdManager.ResolveListener {
        /**
         * Compares InetAddress values, so two service names resolving to one address count as one
         * service.
         */
        private boolean hasResolved(NsdServiceInfo nsdServiceInfo) {
            boolean found = false;

            for (NsdServiceInfo resolvedService : resolvedServices) {
                if (nsdServiceInfo.getHost().equals(resolvedService.getHost())) {
                    found = true;
                    break;
                }
            }

            return found;
        }

        @Override
        public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
            Log.d(TAG, String.format("Resolve failed: %s (%d)", nsdServiceInfo.getServiceName(), errorCode));
            // A failed service is not retried; clearing the flag first is what lets
            // resolveNextItem start the next one.
            isResolving = false;
            resolveNextItem();
        }

        @Override
        public void onServiceResolved(final NsdServiceInfo nsdServiceInfo) {
            isResolving = false;

            // After stop, late results are dropped and the queue is left untouched, since start
            // clears it.
            if (!isRunning || hasResolved(nsdServiceInfo)) {
                if (isRunning) {
                    resolveNextItem();
                }
                return;
            }

            Log.d(TAG, "onServiceResolved: " + nsdServiceInfo.getServiceName());
            resolvedServices.add(nsdServiceInfo);

            // Notify listeners on the main thread
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    for (ResolveListener listener : resolveListeners) {
                        listener.onServiceResolved(nsdServiceInfo);
                    }
                }
            });

            // A kept result moves on to the next queued service here; a result dropped while
            // running does so above before returning.
            resolveNextItem();
        }

    }
}
