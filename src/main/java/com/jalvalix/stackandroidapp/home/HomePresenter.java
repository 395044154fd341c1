/*
 * Holds the home screen's loaded data and fans it out to registered HomeView listeners. Data
 * arrives through Listener and Callback objects created once in initListeners: a sites listener
 * registered with JalvaLixManager for the whole session, plus a per-site bundle (site, zones,
 * hubs, connectivity, occupancy, bulbs) and the NotificationsManager for the current site. Each
 * setter caches its value and then calls every view, and addListener replays the cached values to
 * a newly added view. Choosing a site resets all per-site state, remembers the site id in shared
 * preferences, requests zone types and re-registers the site listeners, with the listening flag
 * keeping registration and removal paired.
 */
package com.jalvalix.stackandroidapp.home;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Occupancy;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.NotificationsManager;
import com.jalvalix.stackandroidapp.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomePresenter {

    private final ZonePreferenceDatabase zonePreferences;
    private List<Fixture> bulbs;
    private List<Light2> zones;

    /**
     * initListeners must run before NotificationsManager is given notificationsListener; otherwise
     * a null listener would be registered.
     */
    public HomePresenter(Context context) {
        this.context = context;
        this.zonePreferences = new ZonePreferenceDatabase(context);

        listeners = new LinkedList<HomeView>();
        initListeners();
        connection = new NotificationsManager(context);

        connection.addListener(notificationsListener);
    }

    public void addListener(HomeView listener) {
        // New views are inserted at the front, so the most recently added view is notified first.
        // Only cached values that are non-null are replayed, in the order below.
        listeners.add(0, listener);
        if(sites != null) {
            listener.onSites(sites);
        }
        if(site != null) {
            listener.onSite(site);
        }
        if(hubs != null) {
            listener.onHubs(hubs);
        }
        if(notifications != null) {
            listener.onNotifications(notifications);
        }
        if(connectivity != null) {
            listener.onConnectivity(connectivity);
        }
        if(zoneTypes != null) {
            listener.onZoneTypes(zoneTypes);
        }
        if(zones != null) {
            listener.onZones(zones);
        }
        if(occupancy != null) {
            listener.onOccupancy(occupancy);
        }
        if(error != null) {
            listener.onError2(error, errorTarget);
        }
        if(bulbs != null) {
            listener.onBulbs(bulbs);
        }
    }

    public boolean removeListener(HomeView obj) {
        return listeners.remove(obj);
    }

    public void startListening() {
        // A missing network is reported with target ALL, but registration still proceeds.
        if(!AppUtils.isNetworkAvailable(context)) {
            notifyError(new ApiError("network_error", null), LoadTarget.ALL);
        }
        JalvaLixManager.addListeners(buildListeners());
        // Site listeners are only registered here when a site is already chosen; otherwise setSite
        // registers them once sites arrive.
        if(site != null) {
            registerSiteListeners();
        }
    }

    public void stopListening() {
        // A fresh bundle is built, holding the same sitesListener instance that startListening
        // added.
        JalvaLixManager.removeListeners(buildListeners());
        if(site != null) {
            unregisterSiteListeners();
        }
    }

    private ListenerBundle buildListeners() {
        return new ListenerBundle.ListenerBundleBuilder().putSitesListener(sitesListener).build();
    }

    private void initListeners() {
        bulbsListener = new NoOpValueListener<List<Fixture>>() {
            @Override
            public void onValueChange(List<Fixture> list) {
                HomePresenter.this.setBulbs(list);
            }
        };

        sitesListener = new Listener<List<Site2>>() {
            @Override
            public void onValueChange(List<Site2> list) {
                HomePresenter.this.setSites(list);
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.SITES);
            }
        };
        siteListener = new Listener<Site2>() {
            @Override
            public void onValueChange(Site2 obj) {
                // A null site value is turned into a fatal_error failure so views receive it as a
                // SITE error instead of a null site.
                if (obj == null) {
                    onFailure(new ApiError("fatal_error", "Unable to load site from Firebase"));
                } else {
                    HomePresenter.this.setSite(obj);
                }
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.SITE);
            }
        };
        zonesListener = new Listener<List<Light2>>() {
            @Override
            public void onValueChange(List<Light2> obj) {
                HomePresenter.this.setZones(obj);
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.ZONES);
            }
        };
        hubsListener = new Listener<List<Hub2>>() {
            @Override
            public void onValueChange(List<Hub2> list) {
                HomePresenter.this.setHubs(list);
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.HUBS);
            }
        };
        notificationsListener = new Listener<List<NotificationItem>>() {
            @Override
            public void onValueChange(List<NotificationItem> list) {
                HomePresenter.this.setNotifications(list);
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.NOTIFICATIONS);
            }
        };
        zoneTypesListener = new Callback<List<Site2.SiteOptions.ZoneType>>() {
            @Override
            public void onSuccess(List<Site2.SiteOptions.ZoneType> zoneTypes) {
                // Zone types are copied into an ArrayList because setZoneTypes and HomeView take
                // that concrete type.
                ArrayList<Site2.SiteOptions.ZoneType> newList = new ArrayList<Site2.SiteOptions.ZoneType>();
                newList.addAll(zoneTypes);

                HomePresenter.this.setZoneTypes(newList);
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.ZONE_TYPES);
            }
        };
        connectivityListener = new Listener<Site2.ConnectionMode>() {
            @Override
            public void onValueChange(Site2.ConnectionMode connectionMode) {
                HomePresenter.this.setConnectivity(connectionMode);
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.CONNECTIVITY_STATUS);
            }
        };
        occupancyListener = new Listener<List<Occupancy>>() {
            @Override
            public void onValueChange(List<Occupancy> list) {
                HomePresenter.this.setOccupancy(list);
            }

            @Override
            public void onFailure(ApiError apiError) {
                HomePresenter.this.notifyError(apiError, LoadTarget.OCCUPANCY_INFO);
            }
        };

    }
    /**
     * setSites(null) goes through setSite(null), which unregisters the site listeners and resets
     * all cached per-site data. By the time stopListening runs, site is null, so only the sites
     * listener is removed there.
     */
    public void clear() {
        notifyError(null, null);
        setSites(null);
        stopListening();
    }

    public void updateZones(List<Light2> zones) {
        // Positions are saved before setZones, which re-sorts by the stored positions, so the list
        // keeps the given order. Example: [C, A, B] is saved as positions 0, 1, 2 and sorts back
        // to C, A, B.
        zonePreferences.saveZones(site, zones);
        setZones(zones);
    }

    private void setBulbs(List<Fixture> bulbs) {
        this.bulbs = bulbs;
        for(HomeView listener : listeners) {
            listener.onBulbs(bulbs);
        }
    }

    /**
     * setSite runs before onSites is delivered, so views receive onSite ahead of onSites. A null
     * or empty list selects no site.
     */
    private void setSites(List<Site2> sites) {
        this.sites = sites;
        Site2 site;
        if(sites == null) {
            site = null;
        } else {
            site = findLastSite(sites);
        }
        setSite(site);
        for(HomeView listener : listeners) {
            listener.onSites(sites);
        }
    }

    private void setHubs(List<Hub2> hubs) {
        this.hubs = hubs;
        for(HomeView listener : listeners) {
            listener.onHubs(hubs);
        }
    }

    // set zones and sort by preference
    private void setZones(List<Light2> zones) {
        // Views always get a non-null list: null input becomes an empty list, and non-null input
        // is copied before sorting so the caller's list is not reordered.
        this.zones = new ArrayList<Light2>();
        if(zones != null) {
            this.zones.addAll(zones);
            zonePreferences.sortZones(site, this.zones);
        }
        for(HomeView listener : listeners) {
            listener.onZones(this.zones);
        }
    }

    /**
     * Each listener is bound to the current site field, so this must be built while site still
     * matches the registered site; setSite unregisters before reassigning site for that reason.
     */
    private ListenerBundle buildSiteListeners() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putSiteListener(site, siteListener)
                .putZonesListener(site, zonesListener)
                .putHubsListener(site, hubsListener)
                .putSiteConnectivityListener(site, connectivityListener)
                .putSiteOccupancyListener(site, occupancyListener)
                .putBulbsListener(site, bulbsListener)
                .build();

    }

    private void setOccupancy(List<Occupancy> occupancy) {
        this.occupancy = occupancy;
        for(HomeView listener : listeners) {
            listener.onOccupancy(occupancy);
        }
    }

    public void setSite(Site2 newSite) {
        // The reset runs when the site changes or when no site is set yet, including setSite(null)
        // with no current site. Views are told onSite in every case, even when the site is
        // unchanged.
        if(site == null || !site.equals(newSite)) {
            if(site != null) {
                unregisterSiteListeners();
            }
            // With no new site, zones and hubs become empty lists, so views show nothing. With a
            // new site, hubs become null until loaded; setZones turns both cases into an empty
            // list.
            setZones(newSite == null ? new LinkedList<Light2>() : null);
            setZoneTypes(null);
            setHubs(newSite == null ? new LinkedList<Hub2>() : null);
            setBulbs(null);
            setNotifications(null);
            setOccupancy(null);
            setConnectivity(null);
            notifyError(null, null);
            site = newSite;
            if(site != null) {
                // The chosen id is remembered so that findLastSite can restore the same site the
                // next time the sites list arrives.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_last_site_id", newSite.getId()).apply();

                // Zone types are fetched once through a Callback, not kept as a registered
                // listener, so they are not re-sent on later changes.
                JalvaLixManager.getZoneTypes(newSite, zoneTypesListener);
                registerSiteListeners();
            }
        }
        for (HomeView listener : listeners) {
            listener.onSite(newSite);
        }
    }
    /**
     * Returns the site whose id matches the stored id, otherwise the first site, and null for an
     * empty list. Example: stored "b" with [a, b] gives b; stored "z" or nothing gives a.
     */
    private Site2 findLastSite(List<Site2> sites) {
        Site2 site = null;

        String siteId = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_last_site_id", null);
        if(!sites.isEmpty()) {
            if(siteId != null) {
                for(Site2 potentialSite : sites) {
                    if(siteId.equals(potentialSite.getId())) {
                        site = potentialSite;
                        break;
                    }
                }
                if(site == null) { // site no longer exists
                    site = sites.get(0);
                }
            } else {
                site = sites.get(0);
            }
        }
        return site;
    }

    private void setZoneTypes(ArrayList<Site2.SiteOptions.ZoneType> zoneTypes) {
        this.zoneTypes = zoneTypes;
        for(HomeView listener : listeners) {
            listener.onZoneTypes(zoneTypes);
        }
    }

    private void notifyError(ApiError apiError, LoadTarget target) {
        // Passing nulls clears the error. addListener replays the stored error only when it is
        // non-null.
        error = apiError;
        errorTarget = target;
        for(HomeView listener : listeners) {
            listener.onError2(apiError, target);
        }
    }

    private void setNotifications(List<NotificationItem> notifications) {
        this.notifications = notifications;
        for(HomeView listener : listeners) {
            listener.onNotifications(notifications);
        }
    }

    private void unregisterSiteListeners() {
        // The flag makes unregistering a no-op when nothing is registered, and
        // registerSiteListeners a no-op when already registered, so start and stop calls on
        // NotificationsManager and JalvaLixManager stay paired.
        if(listening) {
            listening = false;
            connection.stopListening();
            JalvaLixManager.removeListeners(buildSiteListeners());
        }
    }

    private void registerSiteListeners() {
        if(!listening) {
            listening = true;
            connection.startListening(site);
            JalvaLixManager.addListeners(buildSiteListeners());
        }
    }

    private void setConnectivity(Site2.ConnectionMode connectivity) {
        this.connectivity = connectivity;
        for(HomeView listener : listeners) {
            listener.onConnectivity(connectivity);
        }
    }

    /**
     * Receives every cached value as it changes. Any argument may be null except the zones list,
     * and onSite receives null when no site is selected.
     */
    interface HomeView {
        void onSites(List<Site2> list);
        void onSite(Site2 list);

        void onHubs(List<Hub2> list);
        void onZones(List<Light2> zones);
        void onBulbs(List<Fixture> bulbs);

        void onZoneTypes(ArrayList<Site2.SiteOptions.ZoneType> list);
        void onNotifications(List<NotificationItem> list);
        void onConnectivity(Site2.ConnectionMode connectionMode);
        void onOccupancy(List<Occupancy> occupancy);
        void onError2(ApiError apiError, HomePresenter.LoadTarget target);
    }

    /**
     * Names which load an error came from. ALL is used for the network check in startListening.
     */
    enum LoadTarget {
        ALL,
        BULBS,
        ZONES,
        SITES,
        SITE,
        HUBS,
        CONNECTIVITY_STATUS,
        NOTIFICATIONS,
        OCCUPANCY_INFO,
        ZONE_TYPES
    };


    private NotificationsManager connection;
    private ArrayList<Site2.SiteOptions.ZoneType> zoneTypes;
    private Site2.ConnectionMode connectivity;
    private final List<HomeView> listeners;
    private List<NotificationItem> notifications;
    private List<Occupancy> occupancy;
    private List<Site2> sites;
    private Site2 site;
    private List<Hub2> hubs;
    private Callback<List<Site2.SiteOptions.ZoneType>> zoneTypesListener;
    private Listener<List<Occupancy>> occupancyListener;
    private Listener<Site2.ConnectionMode> connectivityListener;
    private Listener<List<NotificationItem>> notificationsListener;
    private Listener<List<Hub2>> hubsListener;
    private Listener<List<Light2>> zonesListener;
    private Listener<Site2> siteListener;
    private Listener<List<Site2>> sitesListener;
    private Listener<List<Fixture>> bulbsListener;
    private final Context context;
    /**
     * True between registerSiteListeners and unregisterSiteListeners.
     */
    private boolean listening;
    /**
     * The last reported error and its target, kept so addListener can replay them.
     */
    private ApiError error;
    private LoadTarget errorTarget;
}
