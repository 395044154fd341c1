/*
 * Collects listener registrations of many kinds in a builder, so they can be attached to or
 * detached from their managers and repositories as one unit. Each put method appends either a (key
 * object, listener) pair or a bare listener to a list that is created on its first use, so a kind
 * that is never put stays null. build() passes the builder's lists to Utils.hasNonNull and wraps
 * the builder itself, without copying it. add() walks each non-null list and registers every entry
 * with the singleton that serves its kind. remove() walks the same lists in the same order, undoes
 * each registration and ANDs the boolean results.
 */
package com.jalvalix.model;

import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

/**
 * Groups different types of {@link Listener}s so they can all be added or removed at once.
 */
public final class ListenerBundle {
    /**
     * Holds the builder itself, not a snapshot. add() and remove() read its lists at the moment
     * they run, so an entry put after build(), or between add() and remove(), is seen by whichever
     * of them runs next. Two bundles built from one builder share the same lists.
     */
    private ListenerBundleBuilder builder;

    private ListenerBundle(ListenerBundleBuilder builder) {
        this.builder = builder;
    }

    /**
     * Adds all {@link Listener}s in this {@link ListenerBundle} to their respective group objects.
     */
    void add() {
        // Every kind has a null check because its list exists only after at least one put of that
        // kind. A non-null list is never empty, since each put method creates the list and adds to
        // it in the same call.
        if (builder.databaseLiveListeners != null) {
            for (Listener<Boolean> listener : builder.databaseLiveListeners) {
                // Database-live listeners have no key object and go first in add(); remove() keeps
                // the same first-to-last order rather than reversing it.
                JalvaLixManager.getInstance().addDatabaseLiveListener(listener);
            }
        }

        if (builder.settingsListenerPairs != null) {
            for (Pair<Site2, Listener<Site2>> pair : builder.settingsListenerPairs) {
                // The singleton is fetched again for each entry, here and in every other loop, so
                // each call reaches whatever instance getInstance() returns at that moment.
                SiteManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.sitesListeners != null) {
            for (Listener<List<Site2>> listener : builder.sitesListeners) {
                SiteManager.getInstance().addListener(listener);
            }
        }

        if (builder.zonesListenerPairs != null) {
            // ZoneRepository's overload is chosen at compile time by the declared type of
            // pair.first. Site2 keys reach the overload that takes a List<Light2> listener, and
            // the Light2 keys in the next loop reach the single-zone one.
            for (Pair<Site2, Listener<List<Light2>>> pair : builder.zonesListenerPairs) {
                ZoneRepository.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.zoneListenerPairs != null) {
            for (Pair<Light2, Listener<Light2>> pair : builder.zoneListenerPairs) {
                ZoneRepository.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.siteBulbListenerPairs != null) {
            for (Pair<Site2, Listener<List<Fixture>>> pair : builder.siteBulbListenerPairs) {
                // BulbManager is reached through three loops with Site2, Light2 and Fixture keys,
                // and each picks its overload by the static type of pair.first.
                BulbManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.zoneBulbListenerPairs != null) {
            for (Pair<Light2, Listener<List<Fixture>>> pair : builder.zoneBulbListenerPairs) {
                BulbManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.bulbListenerPairs != null) {
            for (Pair<Fixture, Listener<Fixture>> pair : builder.bulbListenerPairs) {
                BulbManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.siteSwitchesListeners != null) {
            for (Pair<Site2, Listener<List<Device>>> pair : builder.siteSwitchesListeners) {
                // For LightSwitchManager, a Site2 pair is stored under the site's id and a Light2
                // pair under the zone's id. If LightSwitchManager.reset() runs between add() and
                // remove(), removal goes to a new instance that holds a new SubscriptionMap.
                LightSwitchManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.zoneSwitchesListeners != null) {
            for (Pair<Light2, Listener<List<Device>>> pair : builder.zoneSwitchesListeners) {
                LightSwitchManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.zoneFixturesListeners != null) {
            for (Pair<Light2, Listener<List<Hub>>> pair : builder.zoneFixturesListeners) {
                // This list pairs a Light2 key with a Listener<List<Hub>> and is handed to
                // FixtureManager.
                FixtureManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.hubsListenerPairs != null) {
            for (Pair<Site2, Listener<List<Hub2>>> pair : builder.hubsListenerPairs) {
                // HubRepository gets a Site2 key for the hub-list listeners here and a Hub2 key
                // for single-hub listeners in the next loop.
                HubRepository.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.hubListenerPairs != null) {
            for (Pair<Hub2, Listener<Hub2>> pair : builder.hubListenerPairs) {
                HubRepository.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.permissionPairs != null) {
            for (Pair<Site2, Listener<List<User>>> pair : builder.permissionPairs) {
                PermissionManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.scheduleListenerPairs != null) {
            for (Pair<Light2, Listener<List<Schedule>>> pair : builder.scheduleListenerPairs) {
                ScheduleManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.zoneAlarmListenerPairs != null) {
            for (Pair<Light2, Listener<List<Alarm>>> pair : builder.zoneAlarmListenerPairs) {
                // AlarmManager is given zone-keyed alarm listeners first and site-keyed ones
                // second, each through its own overload.
                AlarmManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.siteAlarmListenerPairs != null) {
            for (Pair<Site2, Listener<List<Alarm>>> pair : builder.siteAlarmListenerPairs) {
                AlarmManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.notificationListenerPairs != null) {
            for (Pair<Site2, Listener<List<Notification>>> pair : builder.notificationListenerPairs) {
                NotificationManager2.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.occupancyPairs != null) {
            for (Pair<Site2, Listener<List<Occupancy>>> pair : builder.occupancyPairs) {
                OccupancyManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.nestInfoPairs != null) {
            for (Pair<Site2, Listener<Site>> pair : builder.nestInfoPairs) {
                // The Nest listeners receive a Site value, not a Site2, keyed by a Site2.
                NestManager.getInstance().addListener(pair.first, pair.second);
            }
        }

        if (builder.accountListeners != null) {
            for (Listener<Account.AccountPermissions> listener : builder.accountListeners) {
                // Account listeners are bare listeners with no key object, added straight to
                // AccountManager.
                AccountManager.getInstance().addListener(listener);
            }
        }

        if (builder.connectivityListeners != null) {
            for (Pair<Site2, Listener<Site2.ConnectionMode>> pair : builder.connectivityListeners) {
                // Connectivity goes through SiteManager's separate
                // addSiteConnectivityStatusListener even though its key is a Site2, like the
                // settings pairs that use addListener.
                SiteManager.getInstance().addSiteConnectivityStatusListener(pair.first, pair.second);
            }
        }
    }

    /**
     * Removes all {@link Listener}s in this {@link ListenerBundle} from their respective group
     * objects.
     *
     * @return if all listeners have been removed.
     */
    boolean remove() {
        // Starts true and is ANDed with each removal result, so it ends true only if every remove
        // call that ran returned true.
        boolean result = true;
        if (builder.databaseLiveListeners != null) {
            for (Listener<Boolean> listener : builder.databaseLiveListeners) {
                // &= on booleans does not short-circuit, so later removals still run after one
                // fails. For example, results true, false, true leave result false, and all three
                // remove calls are made.
                result &= JalvaLixManager.getInstance().removeDatabaseLiveListener(listener);
            }
        }

        if (builder.settingsListenerPairs != null) {
            for (Pair<Site2, Listener<Site2>> pair : builder.settingsListenerPairs) {
                result &= SiteManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.sitesListeners != null) {
            for (Listener<List<Site2>> listener : builder.sitesListeners) {
                result &= SiteManager.getInstance().removeListener(listener);
            }
        }

        if (builder.zonesListenerPairs != null) {
            for (Pair<Site2, Listener<List<Light2>>> pair : builder.zonesListenerPairs) {
                // For removal to match, the key object must give the same identity to its manager
                // now as it did when add() ran, because the managers look entries up by it. For
                // LightSwitchManager, that is the id.
                result &= ZoneRepository.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.zoneListenerPairs != null) {
            for (Pair<Light2, Listener<Light2>> pair : builder.zoneListenerPairs) {
                result &= ZoneRepository.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.siteBulbListenerPairs != null) {
            for (Pair<Site2, Listener<List<Fixture>>> pair : builder.siteBulbListenerPairs) {
                result &= BulbManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.zoneBulbListenerPairs != null) {
            for (Pair<Light2, Listener<List<Fixture>>> pair : builder.zoneBulbListenerPairs) {
                result &= BulbManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.bulbListenerPairs != null) {
            for (Pair<Fixture, Listener<Fixture>> pair : builder.bulbListenerPairs) {
                result &= BulbManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.siteSwitchesListeners != null) {
            for (Pair<Site2, Listener<List<Device>>> pair : builder.siteSwitchesListeners) {
                // LightSwitchManager.removeListener looks up the site's id here and the zone's id
                // in the next loop, the same keys its addListener overloads stored.
                result &= LightSwitchManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.zoneSwitchesListeners != null) {
            for (Pair<Light2 , Listener<List<Device>>> pair : builder.zoneSwitchesListeners) {
                result &= LightSwitchManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.zoneFixturesListeners != null) {
            for (Pair<Light2 , Listener<List<Hub>>> pair : builder.zoneFixturesListeners) {
                result &= FixtureManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.hubsListenerPairs != null) {
            for (Pair<Site2, Listener<List<Hub2>>> pair : builder.hubsListenerPairs) {
                result &= HubRepository.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.hubListenerPairs != null) {
            for (Pair<Hub2, Listener<Hub2>> pair : builder.hubListenerPairs) {
                result &= HubRepository.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.permissionPairs != null) {
            for (Pair<Site2, Listener<List<User>>> pair : builder.permissionPairs) {
                result &= PermissionManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.scheduleListenerPairs != null) {
            for (Pair<Light2, Listener<List<Schedule>>> pair : builder.scheduleListenerPairs) {
                result &= ScheduleManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.zoneAlarmListenerPairs != null) {
            for (Pair<Light2, Listener<List<Alarm>>> pair : builder.zoneAlarmListenerPairs) {
                result &= AlarmManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.siteAlarmListenerPairs != null) {
            for (Pair<Site2, Listener<List<Alarm>>> pair : builder.siteAlarmListenerPairs) {
                result &= AlarmManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.notificationListenerPairs != null) {
            for (Pair<Site2, Listener<List<Notification>>> pair : builder.notificationListenerPairs) {
                result &= NotificationManager2.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.occupancyPairs != null) {
            for (Pair<Site2, Listener<List<Occupancy>>> pair : builder.occupancyPairs) {
                result &= OccupancyManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.nestInfoPairs != null) {
            for (Pair<Site2, Listener<Site>> pair : builder.nestInfoPairs) {
                result &= NestManager.getInstance().removeListener(pair.first, pair.second);
            }
        }

        if (builder.accountListeners != null) {
            for (Listener<Account.AccountPermissions> listener : builder.accountListeners) {
                result &= AccountManager.getInstance().removeListener(listener);
            }
        }

        if (builder.connectivityListeners != null) {
            for (Pair<Site2, Listener<Site2.ConnectionMode>> pair : builder.connectivityListeners) {
                // Uses SiteManager's connectivity-specific removal to match
                // addSiteConnectivityStatusListener in add().
                result &= SiteManager.getInstance().removeSiteConnectivityStatusListener(pair.first, pair.second);
            }
        }

        // False means at least one remove call returned false. The result does not tell which one,
        // and nothing is retried or re-added.
        return result;
    }

    /**
     * A builder object to aggregate {@link Listener}s.
     */
    public final static class ListenerBundleBuilder {
        /**
         * Each field below stays null until the first put of its kind and keeps its entries in
         * insertion order. Putting the same pair twice stores it twice, so add() registers it
         * twice and remove() removes it twice.
         */
        private List<Pair<Light2, Listener<Light2>>> zoneListenerPairs;
        private List<Pair<Site2, Listener<List<Light2>>>> zonesListenerPairs;
        private List<Pair<Fixture, Listener<Fixture>>> bulbListenerPairs;
        private List<Pair<Site2, Listener<Site2>>> settingsListenerPairs;
        private List<Pair<Light2, Listener<List<Schedule>>>> scheduleListenerPairs;
        private List<Pair<Hub2, Listener<Hub2>>> hubListenerPairs;
        private List<Pair<Site2, Listener<List<Hub2>>>> hubsListenerPairs;
        private List<Pair<Site2, Listener<List<Fixture>>>> siteBulbListenerPairs;
        private List<Pair<Light2, Listener<List<Fixture>>>> zoneBulbListenerPairs;
        /**
         * Pairs a Light2 key with a Listener<List<Hub>>; add() hands these to FixtureManager.
         */
        private List<Pair<Light2, Listener<List<Hub>>>> zoneFixturesListeners;
        private List<Pair<Site2, Listener<List<Device>>>> siteSwitchesListeners;
        private List<Pair<Light2, Listener<List<Device>>>> zoneSwitchesListeners;
        /**
         * This list, accountListeners and databaseLiveListeners hold bare listeners, because the
         * methods they reach take no key object.
         */
        private List<Listener<List<Site2>>> sitesListeners;
        private List<Pair<Site2, Listener<List<User>>>> permissionPairs;
        private List<Pair<Light2, Listener<List<Alarm>>>> zoneAlarmListenerPairs;
        private List<Pair<Site2, Listener<List<Alarm>>>> siteAlarmListenerPairs;
        private List<Pair<Site2, Listener<List<Notification>>>> notificationListenerPairs;
        private List<Pair<Site2, Listener<List<Occupancy>>>> occupancyPairs;
        /**
         * Listeners here receive a Site value, keyed by a Site2, and are routed to NestManager.
         */
        private List<Pair<Site2, Listener<Site>>> nestInfoPairs;
        private List<Listener<Account.AccountPermissions>> accountListeners;
        private List<Pair<Site2, Listener<Site2.ConnectionMode>>> connectivityListeners;
        private List<Listener<Boolean>> databaseLiveListeners;

        /*
         * CONNECTIVITY
         */

        public ListenerBundleBuilder putSiteConnectivityListener(Site2 site,
                                                                 Listener<Site2.ConnectionMode> listener) {
            // Utils.areNotNull is called before the list is touched, on the same arguments that
            // are stored.
            Utils.areNotNull(site, listener);

            if (connectivityListeners == null) {
                connectivityListeners = new LinkedList<>();
            }

            connectivityListeners.add(new Pair<>(site, listener));

            // Returns this builder so calls can chain, e.g.
            // builder.putSitesListener(a).putAccountListener(b).build().
            return this;
        }

        /*
         * PERMISSIONS
         */

        public ListenerBundleBuilder putPermissionsListener(Site2 site, Listener<List<User>> listener) {
            // PermissionManager later receives these Site2-keyed listeners for lists of User.
            Utils.areNotNull(site, listener);

            if (permissionPairs == null) {
                permissionPairs = new LinkedList<>();
            }

            permissionPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         * OCCUPANCY
         */

        public ListenerBundleBuilder putSiteOccupancyListener(
                Site2 site,
                Listener<List<Occupancy>> listener) {
            // Fills occupancyPairs, which add() and remove() route to OccupancyManager.
            Utils.areNotNull(site, listener);

            if (occupancyPairs == null) {
                occupancyPairs = new LinkedList<>();
            }

            occupancyPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         * ALARMS
         */

        public ListenerBundleBuilder putAlarmsListener(Light2 zone, Listener<List<Alarm>> listener) {
            // putAlarmsListener is overloaded by key type: a Light2 goes to zoneAlarmListenerPairs
            // and a Site2 to siteAlarmListenerPairs, and AlarmManager serves both.
            Utils.areNotNull(zone, listener);

            if (zoneAlarmListenerPairs == null) {
                zoneAlarmListenerPairs = new LinkedList<>();
            }

            zoneAlarmListenerPairs.add(new Pair<>(zone, listener));

            return this;
        }

        public ListenerBundleBuilder putAlarmsListener(Site2 site, Listener<List<Alarm>> listener) {
            Utils.areNotNull(site, listener);

            if (siteAlarmListenerPairs == null) {
                siteAlarmListenerPairs = new LinkedList<>();
            }

            siteAlarmListenerPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         * NOTIFICATIONS
         */

        public ListenerBundleBuilder putNotificationsListener(Site2 site,
                                                          Listener<List<Notification>> listener) {
            // Fills notificationListenerPairs, which is routed to NotificationManager2.
            Utils.areNotNull(site, listener);

            if (notificationListenerPairs == null) {
                notificationListenerPairs = new LinkedList<>();
            }

            notificationListenerPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         *  HUBS
         */

        public ListenerBundleBuilder putHubListener(Hub2 hub, Listener<Hub2> listener) {
            // A single Hub2 key goes here; putHubsListener below takes a Site2 for the whole list
            // of hubs.
            Utils.areNotNull(hub, listener);

            if (hubListenerPairs == null) {
                hubListenerPairs = new LinkedList<>();
            }

            hubListenerPairs.add(new Pair<>(hub, listener));

            return this;
        }

        public ListenerBundleBuilder putHubsListener(Site2 site, Listener<List<Hub2>> listener) {
            Utils.areNotNull(site, listener);

            if (hubsListenerPairs == null) {
                hubsListenerPairs = new LinkedList<>();
            }

            hubsListenerPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         * ZONES
         */

        public ListenerBundleBuilder putZoneListener(Light2 zone, Listener<Light2> listener) {
            // Single-zone listener, keyed by a Light2 and sent to ZoneRepository's Light2
            // overload; putZonesListener takes a Site2 instead.
            Utils.areNotNull(zone, listener);

            if (zoneListenerPairs == null) {
                zoneListenerPairs = new LinkedList<>();
            }

            zoneListenerPairs.add(new Pair<>(zone, listener));

            return this;
        }

        /*
         * SCHEDULES
         */

        public ListenerBundleBuilder putSchedulesListener(Light2 zone,
                                                      Listener<List<Schedule>> listener) {
            // ScheduleManager later receives these Light2-keyed schedule-list listeners.
            Utils.areNotNull(zone, listener);

            if (scheduleListenerPairs == null) {
                scheduleListenerPairs = new LinkedList<>();
            }

            scheduleListenerPairs.add(new Pair<>(zone, listener));

            return this;
        }

        /*
         * SITES
         */

        public ListenerBundleBuilder putSitesListener(Listener<List<Site2>> listener) {
            // Only the listener is checked and stored, since SiteManager's list-of-sites
            // registration takes no site.
            Utils.areNotNull(listener);

            if (sitesListeners == null) {
                sitesListeners = new LinkedList<>();
            }

            sitesListeners.add(listener);

            return this;
        }

        /*
         * ACCOUNT
         */

        public ListenerBundleBuilder putAccountListener(Listener<Account.AccountPermissions> listener) {
            Utils.areNotNull(listener);

            if (accountListeners == null) {
                accountListeners = new LinkedList<>();
            }

            accountListeners.add(listener);

            return this;
        }

        /*
         * BULBS
         */

        public ListenerBundleBuilder putBulbListener(Fixture fixture, Listener<Fixture> listener) {
            // Fixture-keyed bulb listener; the two putBulbsListener overloads cover the Site2 and
            // Light2 keys.
            Utils.areNotNull(fixture, listener);

            if (bulbListenerPairs == null) {
                bulbListenerPairs = new LinkedList<>();
            }

            bulbListenerPairs.add(new Pair<>(fixture, listener));

            return this;
        }

        /*
         * SETTINGS
         */

        public ListenerBundleBuilder putSiteListener(Site2 site, Listener<Site2> listener) {
            // Stored as settingsListenerPairs and sent to SiteManager.addListener(Site2,
            // Listener<Site2>).
            Utils.areNotNull(site, listener);

            if (settingsListenerPairs == null) {
                settingsListenerPairs = new LinkedList<>();
            }

            settingsListenerPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         * ZONES
         */

        public ListenerBundleBuilder putZonesListener(Site2 site, Listener<List<Light2>> listener) {
            Utils.areNotNull(site, listener);

            if (zonesListenerPairs == null) {
                zonesListenerPairs = new LinkedList<>();
            }

            zonesListenerPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         * BULBS
         */

        public ListenerBundleBuilder putBulbsListener(Site2 site, Listener<List<Fixture>> listener) {
            // Site2 key, so it goes to siteBulbListenerPairs; the Light2 overload further down
            // fills zoneBulbListenerPairs.
            Utils.areNotNull(site, listener);

            if (siteBulbListenerPairs == null) {
                siteBulbListenerPairs = new LinkedList<>();
            }

            siteBulbListenerPairs.add(new Pair<>(site, listener));

            return this;
        }

        /*
         * SWITCHES
         */

        public ListenerBundleBuilder putLightSwitchesListener(Light2 zone,
                                                        Listener<List<Device>> listener) {
            // Light2 overload of putLightSwitchesListener; the Site2 overload below fills
            // siteSwitchesListeners, and both reach LightSwitchManager.
            Utils.areNotNull(zone, listener);

            if (zoneSwitchesListeners == null) {
                zoneSwitchesListeners = new LinkedList<>();
            }

            zoneSwitchesListeners.add(new Pair<>(zone, listener));

            return this;
        }

        /*
         * FIXTURES
         */

        public ListenerBundleBuilder putFixturesListener(Light2 zone,
                                                        Listener<List<Hub>> listener) {
            Utils.areNotNull(zone, listener);

            if (zoneFixturesListeners == null) {
                zoneFixturesListeners = new LinkedList<>();
            }

            zoneFixturesListeners.add(new Pair<>(zone, listener));

            return this;
        }

        /*
         * BULBS
         */

        public ListenerBundleBuilder putBulbsListener(Light2 zone,
                                                    Listener<List<Fixture>> listener) {
            Utils.areNotNull(zone, listener);

            if (zoneBulbListenerPairs == null) {
                zoneBulbListenerPairs = new LinkedList<>();
            }

            zoneBulbListenerPairs.add(new Pair<>(zone, listener));

            return this;
        }

        /*
         * Nest integration
         */

        public ListenerBundleBuilder putNestIntegrationListener(Site2 site, Listener<Site> listener) {
            // Stored as nestInfoPairs and sent to NestManager.
            Utils.areNotNull(site, listener);

            if (nestInfoPairs == null) {
                nestInfoPairs = new LinkedList<>();
            }

            nestInfoPairs.add(new Pair<>(site, listener));

            return this;
        }

        /**
         * SWITCHES
         */

        public ListenerBundleBuilder putLightSwitchesListener(Site2 site,
                                                                 Listener<List<Device>> listener) {
            // Site2 overload: add() sends these to LightSwitchManager.addListener(Site2, …), which
            // keys them by the site's id.
            Utils.areNotNull(site, listener);

            if (siteSwitchesListeners == null) {
                siteSwitchesListeners = new LinkedList<>();
            }

            siteSwitchesListeners.add(new Pair<>(site, listener));

            return this;
        }

        /**
         * Database live listener.
         */

        public ListenerBundleBuilder putDatabaseLiveListener(Listener<Boolean> listener) {
            // Takes no key object; handed to JalvaLixManager as a database-live listener.
            Utils.areNotNull(listener);

            // Bare listener list, like sitesListeners and accountListeners.
            if (databaseLiveListeners == null) {
                databaseLiveListeners = new LinkedList<>();
            }

            databaseLiveListeners.add(listener);

            return this;
        }

        /**
         * Saves the given parameters in this builder so they may be added to a
         * {@link ListenerBundle} instance.
         *
         * @return the listeners in this builder grouped into a {@link ListenerBundle} object.
         */
        public ListenerBundle build() {
            // Every one of the builder's 22 lists is passed along with a message for the empty
            // case. If nothing was put, every list is still null. build() makes no other check
            // before wrapping the builder.
            Utils.hasNonNull("Listener bundle cannot be empty",
                    scheduleListenerPairs, zoneListenerPairs, sitesListeners, bulbListenerPairs,
                    zonesListenerPairs, siteBulbListenerPairs, zoneBulbListenerPairs,
                    settingsListenerPairs, hubsListenerPairs, hubListenerPairs, zoneAlarmListenerPairs,
                    notificationListenerPairs, occupancyPairs, nestInfoPairs, permissionPairs,
                    accountListeners, zoneSwitchesListeners, siteSwitchesListeners,
                    zoneFixturesListeners, connectivityListeners, databaseLiveListeners,
                    siteAlarmListenerPairs);

            // Each call makes a new bundle over this same builder, so bundles from repeated
            // build() calls share its lists.
            return new ListenerBundle(this);
        }
    }
}
