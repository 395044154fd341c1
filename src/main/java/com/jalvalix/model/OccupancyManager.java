/*
 * Polls each site's zone occupancy over REST and hands changed results to the listeners registered
 * for that site. One shared instance keeps, per site, a poll subscription, the listener list and
 * the last delivered list. addListener starts a poll on first use, removeListener cancels it when
 * the last listener leaves, and reset cancels them all. Each poll turns the zone-keyed response
 * into a list, passes it through a change filter, caches it and delivers it on the main thread.
 */
package com.jalvalix.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class OccupancyManager {
    /**
     * Seconds between polls; the first request goes out immediately because interval starts at 0.
     */
    private static final int OCCUPANCY_POLL_INTERVAL = 15; // seconds
    private static OccupancyManager instance;

    private final Map<Site2, Subscription> subscriptionMap;
    private final Map<Site2, List<Listener<List<Occupancy>>>> jalvaLixListenerMap;

    private OccupancyService occupancyService;
    private final Map<Site2, List<Occupancy>> lastValueMap = new HashMap<>();

    private OccupancyManager(retrofit2.Retrofit retrofit) {
        this.occupancyService = retrofit.create(OccupancyService.class);

        this.subscriptionMap = new HashMap<>();
        this.jalvaLixListenerMap = new HashMap<>();
    }

    /**
     * Built lazily from AccountApi's Retrofit; later calls return the same instance until reset
     * clears it.
     */
    static OccupancyManager getInstance() {
        if (instance == null) {
            retrofit2.Retrofit retrofit = AccountApi.getRetrofit();
            instance = new OccupancyManager(retrofit);
        }

        return instance;
    }

    static void reset() {
        if (instance != null) {
            for (Subscription subscription : instance.subscriptionMap.values()) {
                subscription.unsubscribe();
            }

            // Dropping the instance discards all maps, so the next getInstance starts without
            // listeners or cached values.
            instance = null;
        }
    }


    private void setupOccupancyPoll(final Site2 site) {
        // A new poll starts only when the site has none or its subscription is already
        // unsubscribed, so a second listener reuses the running poll.
        if (!subscriptionMap.containsKey(site) || subscriptionMap.get(site).isUnsubscribed()) {
            // The same list object that addListener appends to is handed to ListenerSubscriber
            // below.
            final List<Listener<List<Occupancy>>> listeners = jalvaLixListenerMap.get(site);
            final String siteId = site.getId();
            // The bearer token is read once here, and every poll of this subscription sends that
            // value.
            final String bearerToken = Account.getBearerToken();

            Subscription subscription = Observable.interval(0, OCCUPANCY_POLL_INTERVAL, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<Map<String, Occupancy>>>() {
                        @Override
                        public Observable<Map<String, Occupancy>> call(Long aLong) {
                            return occupancyService.getOccupancyInfo(bearerToken, siteId);
                        }
                    })
                    .map(new Func1<Map<String, Occupancy>, List<Occupancy>>() {
                        @Override
                        public List<Occupancy> call(Map<String, Occupancy> stringOccupancyMap) {
                            List<Occupancy> occupancyList = new ArrayList<>();

                            for (String zoneId : stringOccupancyMap.keySet()) {
                                final Occupancy o = stringOccupancyMap.get(zoneId);
                                // Zone ids come only from the map keys: a response keyed z1 and z2
                                // yields two Occupancy objects whose zoneId is z1 and z2.
                                o.setZoneId(zoneId);
                                occupancyList.add(o);
                            }

                            return occupancyList;
                        }
                    }).filter(new ObservableMappers.DistinctListFilter<>(new ObservableMappers.DifferenceComparator<Occupancy>() {
                        @Override
                        public boolean isDifferent(Occupancy old, Occupancy newValue) {
                            // Two entries count as different exactly when Occupancy.equals says
                            // they are not equal, which covers flag, change time and zone id.
                            return !old.equals(newValue);
                        }
                    }))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<List<Occupancy>>() {
                        @Override
                        public void call(final List<Occupancy> occupancyList) {
                            // The cache is written after observeOn, on the main thread, and is
                            // what addListener replays to newcomers.
                            lastValueMap.put(site, occupancyList);
                        }
                    })
                    .map(new ObservableMappers.UnmodifiableListMapper<Occupancy>())
                    .subscribe(new ListenerSubscriber(listeners));

            subscriptionMap.put(site, subscription);
        }
    }

    void addListener(Site2 site, Listener<List<Occupancy>> listener) {
        Utils.managerCheck(true, site, listener);

        List<Listener<List<Occupancy>>> listenerList = jalvaLixListenerMap.get(site);

        if (listenerList == null) {
            listenerList = new LinkedList<>();
            jalvaLixListenerMap.put(site, listenerList);
        }

        listenerList.add(listener);
        setupOccupancyPoll(site);

        // Unchanged polls are filtered out, so a listener joining a running poll would otherwise
        // wait for the next change; the cached list is posted to it instead.
        final List<Occupancy> siteValue = lastValueMap.get(site);
        if (siteValue != null) {
            final Listener<List<Occupancy>> finalListener = listener;

            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    finalListener.onValueChange(Collections.unmodifiableList(siteValue));
                }
            });
        }
    }

    boolean removeListener(Site2 site, Listener<List<Occupancy>> listener) {
        List<Listener<List<Occupancy>>> listenerList = jalvaLixListenerMap.get(site);
        boolean retValue = false;

        if (listenerList != null) {
            retValue = listenerList.remove(listener);

            // When the last listener leaves, the poll is cancelled and the cache dropped; the
            // empty list stays mapped and a later addListener reuses it and starts a fresh poll.
            if (listenerList.isEmpty()) {
                subscriptionMap.get(site).unsubscribe();
                subscriptionMap.remove(site);
                lastValueMap.remove(site);
            }
        }

        return retValue;
    }

    private interface OccupancyService {
        @retrofit2.http.GET("/sites/{site_id}/occupancy")
        Observable<Map<String, Occupancy>> getOccupancyInfo(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId
        );
    }
}
