package com.jalvalix.model;

import com.firebase.client.DataSnapshot;
import com.firebase.client.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Public entry point for adding listeners to and creating, updating and deleting
 * sites, zones, bulbs and related objects.
 */
public final class JalvaLixManager {

    /**
     * Passed with TimeUnit.SECONDS on the connected stream, so 1L means one second.
     */
    private static final long LIVE_DEBOUNCE_SECONDS = 1L;
    private static JalvaLixManager instance;
    /**
     * The only key this class puts in the map is ".info/connected".
     */
    private final SubscriptionMap subscriptionMap;

    /**
     * The subscription map is the only instance state. Every public method is static and delegates
     * to another manager's getInstance().
     */
    private JalvaLixManager() {
        this.subscriptionMap = new SubscriptionMap<>();
    }

    /**
     * Obtain a singleton instance of the API.
     */
    static JalvaLixManager getInstance() {
        // Not created until first use. After reset() the next call starts with an empty
        // subscription map.
        if (instance == null) {
            instance = new JalvaLixManager();
        }
        return instance;
    }

    /**
     * Clears all subscriptions and drops the singleton instance.
     */
    static void reset() {
        if (instance != null) {
            // Subscriptions are cleared first, so listeners stop before the instance is dropped.
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    /**
     * Adds all of the listeners in the bundle.
     *
     * @param bundle a ListenerBundle
     */
    public static void addListeners(ListenerBundle bundle) {
        // Adding and removing are both left to the bundle itself.
        bundle.add();
    }

    /**
     * Removes all listeners currently registered in the bundle.
     *
     * @param bundle a ListenerBundle
     * @return the result of removing the bundle's listeners
     */
    public static boolean removeListeners(ListenerBundle bundle) {
        return bundle.remove();
    }

    /**
     * Updates the notification preferences for the account.
     * <p/>
     * @param motionAlertsUpdate  settings to apply to the account
     * @param callback            executed on call success or failure
     */
    public static void update(Account.MotionAlertsUpdate motionAlertsUpdate,
                              Callback<Void> callback) {
        AccountManager.getInstance().update(motionAlertsUpdate, callback);
    }

    /**
     * Updates the site settings
     * <p/>
     * @param site          the existing Site
     * @param siteUpdate    object containing the update
     * @param callback      executed on call success or failure
     */
    public static void update(Site2 site, Site2.SiteUpdate siteUpdate,
                              Callback<Site2> callback) {
        SiteManager.getInstance().updateSite(site, siteUpdate, callback);
    }

    /**
     * Updates the notification settings
     * <p/>
     * @param notification       existing Notification
     * @param notificationUpdate object containing the update
     * @param callback           executed on call success or failure
     */
    public static void update(Notification notification,
                              Notification.NotificationUpdate notificationUpdate,
                              Callback<Notification> callback) {
        NotificationManager2.getInstance().update(notification, notificationUpdate, callback);
    }

    /**
     * Updates zone options.
     * <p/>
     * @param zone          existing FixtureScope
     * @param lightUpdate   object containing the zone update
     * @param callback      executed on call success or failure
     */
    public static void update(Light2 zone, Light2.LightUpdate lightUpdate,
                              Callback<Light2> callback) {
        ZoneRepository.getInstance().updateZone(zone, lightUpdate, callback);
    }

    /**
     * Update bulb settings.
     * <p/>
     * @param bulb     existing bulb
     * @param update   validated settings update
     * @param callback callback
     */
    public static void update(Fixture bulb, Fixture.ValidatedSettings update,
                              Callback<Fixture> callback) {
        // BulbManager takes the site and bulb ids from the bulb passed in.
        BulbManager.getInstance().updateBulb(bulb, update, callback);
    }

    /**
     * Update the Nest integration of a site.
     * <p/>
     * @param site         an existing Site
     * @param nestUpdate   object containing the update
     * @param callback     executed on call success or failure
     */
    public static void update(Site2 site, Site.SiteUpdate nestUpdate,
                              Callback<Site> callback) {
        NestManager.getInstance().update(site, nestUpdate, callback);
    }


    /**
     * Updates user settings
     * <p/>
     * @param user       existing User
     * @param userUpdate user update object
     * @param callback   executed on call success or failure
     */
    public static void update(User user, User.UserUpdate userUpdate,
                              Callback<User> callback) {
        PermissionManager.getInstance().updatePermission(user, userUpdate, callback);
    }

    /**
     * Update a schedule.
     * <p/>
     * @param schedule       existing Schedule
     * @param update         the schedule update
     * @param callback       executed on call success or failure
     */
    public static void update(Schedule schedule, Schedule.ScheduleUpdate update,
                              Callback<Schedule> callback) {
        ScheduleManager.getInstance().updateSchedule(schedule, update, callback);
    }

    /**
     * Update fixture settings.
     * <p/>
     * @param lightSettings the existing fixture
     * @param settings      the Settings object containing the update
     * @param callback      executed on call success or failure
     */
    public static void update(Hub lightSettings, Hub.HubUpdate settings,
                              Callback<Hub> callback) {
        FixtureManager.getInstance().updateFixture(lightSettings, settings, callback);
    }

    /**
     * Update alarm settings.
     * <p/>
     * @param existingAlarm    the existing Alarm
     * @param update           the update object
     * @param callback         executed on call success or failure
     */
    public static void update(Alarm existingAlarm,
                              Alarm.AlarmUpdate update, Callback<Alarm> callback) {
        AlarmManager.getInstance().updateAlarm(existingAlarm, update, callback);
    }

    /**
     * Update a light switch
     * <p/>
     * @param toUpdate the existing light switch
     * @param existing object that contains the update
     * @param callback executed on call success or failure
     */
    public static void update(Device toUpdate, Device.DeviceUpdate existing,
                              Callback<Device> callback) {
        // The second argument carries the changes and is passed on as given.
        LightSwitchManager.getInstance().updateSwitch(toUpdate, existing, callback);
    }


    /**
     * Update a site with the authorization code for Nest.
     * <p/>
     * @param site         a site to integrate Nest
     * @param pin          the authorization code
     * @param callback     executes either onFailure or onSuccess with a list of Nest structures
     */
    public static void updateNestAuthCode(Site2 site, String pin,
                                          Callback<List<Site.Structure>> callback) {
        // Only forwards; NestManager handles the authorization code.
        NestManager.getInstance().updateNestAuthCode(site, pin, callback);
    }

    /**
     * Deletes a zone.
     * <p/>
     * @param zone          existing zone to delete
     * @param callback      executed on call success or failure
     */
    public static void delete(Light2 zone, Callback<Void> callback) {
        ZoneRepository.getInstance().deleteZone(zone, callback);
    }

    /**
     * Deletes a fixture
     * <p/>
     * @param existing an existing fixture
     * @param callback executed on call success or failure
     */
    public static void delete(Hub existing, Callback<Void> callback) {
        FixtureManager.getInstance().deleteFixture(existing, callback);
    }

    /**
     * Delete an existing Hub
     * <p/>
     * @param hub      existing Hub
     * @param callback callback
     */
    public static void delete(Hub2 hub, Callback<Void> callback) {
        // Hub deletion and hub log uploads go through NsdHelper, not through a repository.
        HubRepository.getInstance().delete(hub, callback);
    }

    /**
     * Delete an alarm
     * <p/>
     * @param existing    the existing Alarm
     * @param callback    executed on call success or failure
     */
    public static void delete(Alarm existing, final Callback<Void> callback) {
        AlarmManager.getInstance().deleteAlarm(existing, callback);
    }

    /**
     * Delete a light switch
     * <p/>
     * @param switchToRemove the existing light switch
     * @param callback       executed on call success or failure
     */
    public static void delete(Device switchToRemove, Callback<Void> callback) {
        LightSwitchManager.getInstance().deleteLightSwitch(switchToRemove, callback);
    }

    /**
     * Delete a notification.
     * <p/>
     * @param existingNotification an existing Notification
     * @param callback             the callback
     */
    public static void delete(Notification existingNotification,
                              Callback<Void> callback) {
        NotificationManager2.getInstance().deleteNotification(existingNotification, callback);
    }

    /**
     * Deletes a User
     * <p/>
     * @param user          user to delete
     * @param callback      executed on call success or failure
     */
    public static void delete(User user, Callback<Void> callback) {
        PermissionManager.getInstance().deletePermission(user, callback);
    }

    /**
     * Delete a schedule.
     * <p/>
     * @param schedule       an existing Schedule
     * @param callback       callback
     */
    public static void delete(Schedule schedule, Callback<Void> callback) {
        ScheduleManager.getInstance().deleteSchedule(schedule, callback);
    }

    /**
     * Delete a list of bulbs.
     * <p/>
     * @param bulbsToAssign list of bulbs to delete, bulbs must belong to the same site
     * @param callback      callback on success or failure
     */
    public static void delete(List<Fixture> bulbsToAssign, Callback<Void> callback) {
        // bulbsToAssign holds the bulbs to delete, and an empty list throws
        // IllegalArgumentException. Requests go out in batches of at most 50 ids, and bulbs of
        // different sites within one batch throw IllegalArgumentException. The callback fires
        // once, after all batches finish.
        BulbManager.getInstance().deleteBulbs(bulbsToAssign, callback);
    }

    /**
     * Delete a site.
     * <p/>
     * @param site     existing Site
     * @param callback callback
     */
    public static void delete(Site2 site, Callback<Void> callback) {
        SiteManager.getInstance().deleteSite(site, callback);
    }

    /**
     * Delete a Nest integration.
     * <p/>
     * @param structureIntegration existing Nest integration
     * @param callback             callback called on either success or failure.
     */
    public static void delete(Site structureIntegration,
                              Callback<Void> callback) {
        NestManager.getInstance().deleteNestIntegration(structureIntegration, callback);
    }

    /**
     * Creates a fixture in the zone.
     * <p/>
     * @param zone                  a previously created zone
     * @param listLabels            labels of the fixture
     * @param callback              executed on call success or failure
     */
    public static void createFixture(Light2 zone, List<String> listLabels,
                                     Callback<Hub> callback) {
        FixtureManager.getInstance().addFixture(zone, listLabels, callback);
    }

    /**
     * Create a site.
     * <p/>
     * @param siteName name of the site
     * @param address  address of site
     * @param timeZone timezone
     * @param siteOption site option, optional
     * @param callback executed on call success or failure
     */
    public static void createSite(String siteName, String address, String timeZone,
                                  @Nullable Site2.SiteOptions.SiteOption siteOption,
                                  Callback<Site2> callback) {
        SiteManager.getInstance().createSite(siteName, address, timeZone, siteOption, callback);
    }

    /**
     * Create a zone.
     * <p/>
     * @param siteRef       existing Site to add the zone to
     * @param zoneName      name of the zone
     * @param zoneType      type of the zone
     * @param callback      executed on call success or failure
     */
    public static void createZone(Site2 siteRef,
                                  String zoneName, Site2.SiteOptions.ZoneType zoneType,
                                  Callback<Light2> callback) {
        ZoneRepository.getInstance().addZone(siteRef, zoneName, zoneType, callback);
    }

    /**
     * Create a new alarm
     * <p/>
     * @param siteId                parent site
     * @param applyTo               who the alarm applies to
     * @param alarmName             the name of the alarm
     * @param isEnabled             enable/disable
     * @param startTime             the start time
     * @param rule                  days the alarm is on
     * @param callback              executed on call success or failure
     */
    public static void createAlarm(Site2 siteId,
                                   List<String> applyTo,
                                   String alarmName,
                                   boolean isEnabled,
                                   TimeOfDay startTime,
                                   Map<Weekday, Boolean> rule,
                                   int r,
                                   int g,
                                   int b,
                                   Callback<Alarm> callback) {
        // addAlarm takes these values in its own parameter order, not this method's. Match by
        // addAlarm's parameter list when editing the call.
        AlarmManager.getInstance().addAlarm(siteId, alarmName,
                g, r, isEnabled, b, rule, startTime, applyTo, callback);
    }

    /**
     * Create a schedule.
     * <p/>
     * @param siteId                the parent site
     * @param name                  the schedule name
     * @param isEnabled             true for enabled, false for disabled
     * @param startTime             the start time
     * @param endTime               the end time
     * @param repeatRule            days the schedule is on
     * @param callback              executed with the results of the call
     */
    public static void createSchedule(Site2 siteId, String name, String applyTo,
                                      boolean isEnabled, TimeOfDay startTime, TimeOfDay endTime,
                                      Map<Weekday, Boolean> repeatRule, int r, int g, int b,
                                      LightMode scheduleMode,
                                      boolean modeValue, boolean motion,
                                      Callback<Schedule> callback) {

        // The arguments are reordered here too, following addSchedule's parameter list. applyTo is
        // a single String here, unlike the list in createAlarm.
        ScheduleManager.getInstance().addSchedule(siteId, applyTo, modeValue, b,
                endTime, isEnabled, g, r, scheduleMode, startTime, name,
                repeatRule, motion, callback);
    }

    /**
     * Create an admin for the site.
     * <p/>
     * @param site     Site to add admin to
     * @param email    email address of the admin
     * @param callback executed after the call to the server either succeeds or fails
     */
    public static void createPermissionAdmin(Site2 site, String email,
                                             Callback<User> callback) {
        PermissionManager.getInstance().addPermissionAdmin(site, email, callback);
    }

    /**
     * Adds a user permission to a site.
     * <p/>
     * @param site               a site to add permission to
     * @param email              the email address of the user to add permission for
     * @param permissionOptions  permission properties
     * @param callback           executed after the call to the server either succeeds or fails
     */
    public static void createPermissionUser(Site2 site, String email,
                                            List<String> permissionOptions,
                                            Callback<User> callback) {
        PermissionManager.getInstance().addPermissionUser(site, email, permissionOptions, callback);
    }


    /**
     * Upload hub logs for troubleshooting.
     * <p/>
     * @param site     a connected Site
     * @param callback callback to notify on success or failure
     */
    public static void uploadHubLogs(Site2 site, Callback<Void> callback) {
        HubRepository.getInstance().uploadLogs(site, callback);
    }

    /**
     * Strobe the zone
     * <p/>
     * @param strobeCommand    object containing the strobe setup
     * @param callback         called on success or failure
     */
    public static void strobe(Strobe strobeCommand, Callback<Void> callback) {
        StrobeManager.getInstance().strobe(strobeCommand, callback);
    }

    /**
     * Assign a list of bulbs to a zone.
     * <p/>
     * @param bulbs    list of bulbs to assign
     * @param zone     zone to assign the bulbs to, or null to unassign them
     * @param callback callback
     */
    public static void assignBulbs(List<Fixture> bulbs,
                                   @Nullable Light2 zone, Callback<Void> callback) {
        // An empty list throws IllegalArgumentException, and a null zone sends an empty zone id.
        // All bulbs must share the first bulb's site, or IllegalArgumentException is thrown.
        BulbManager.getInstance().assignBulbs(bulbs, zone, callback);
    }


    /**
     * Look up a site by site ID
     * <p/>
     * @param siteId a site ID
     * @return the Site, or null
     */
    @Nullable
    public static Site2 lookupSite(String siteId) {
        // Reads Database directly; no listener is registered.
        return Database.querySite(siteId);
    }

    /**
     * Retrieve the zone types of a site.
     * <p/>
     * @param site     an existing Site
     * @param callback callback to execute
     */
    public static void getZoneTypes(Site2 site,
                                    Callback<List<Site2.SiteOptions.ZoneType>> callback) {
        SiteManager.getInstance().getZoneOptions(site, callback);
    }

    /**
     * Retrieve the site configuration.
     * <p/>
     * @param callback callback
     */
    public static void getSiteConfig(Callback<Site2.SiteOptions> callback) {
        SiteManager.getInstance().getSiteConfig(callback);
    }

    /**
     * Listens on the database's ".info/connected" value for connectivity to Firebase.
     * <p/>
     * @param valueListener the valueListener to get new values from
     */
    void addDatabaseLiveListener(final Listener<Boolean> valueListener) {
        // DataSnapshot.getValue(Boolean.class) gives null when the node has no value, so the
        // mapped stream can carry null as well as true and false.
        rx.Observable observable = FirebaseObservables.observe(AccountApi.getFirebase()
                .child(".info/connected"))
                .map(new rx.functions.Func1<DataSnapshot, Boolean>() {
                    @Override
                    public Boolean call(DataSnapshot dataSnapshot) {
                        return dataSnapshot.getValue(Boolean.class);
                    }
                })
                .debounce(LIVE_DEBOUNCE_SECONDS, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        // Keyed by the path string, and removeDatabaseLiveListener must use the same key.
        this.subscriptionMap.put(".info/connected", valueListener, observable);
    }

    /**
     * Returns the subscription map's result, as BulbManager's removeListener methods do.
     */
    boolean removeDatabaseLiveListener(Listener<Boolean> valueListener) {
        return this.subscriptionMap.remove(".info/connected", valueListener);
    }
}
