/*
 * Screen for one zone, with four tabs (controls, schedule, devices, settings) whose content is a
 * fragment shown in a single container. onCreate reads hubs, zones and the admin flag from the
 * intent, inflates a normal or sleep layout from the zone's lighting mode, and then selects or
 * restores a tab. Listeners registered in configureListeners copy alarms, schedules, switches,
 * fixtures and hubs into fields, and later fragments and launched activities receive those fields.
 * Tabs other than controls open only while the site is ONLINE. Changes into or out of sleep
 * reinflate the layout, keep the selected tab, swap the controls fragment and notify registered
 * SleepModeListeners.
 */
package com.jalvalix.stackandroidapp.zone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Schedule;
import com.jalvalix.model.Site2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Alarm;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Hub2;
import com.jalvalix.stackandroidapp.EdittextActivity;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.BulbListActivity;
import com.jalvalix.stackandroidapp.devices.AddBulbActivity;
import com.jalvalix.stackandroidapp.devices.AddSwitchActivity;
import com.jalvalix.stackandroidapp.devices.FixtureCreateActivity;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class ZoneActivity extends BulbListActivity implements ControlsFragment.ZoneCallbacks, DevicesFragment.DevicesAssignListener, SchedulesFragment.Host, SettingsFragment.Actions, SleepFragment.SleepCallbacks {

    /**
     * Matched in onActivityResult to recognise the result of the rename screen that onNameSelected
     * opens.
     */
    private static final int REQUEST_CODE_ZONE_NAME = 777;

    /**
     * Last applied mode, kept apart from the zone so that onZoneChanged can compare an incoming
     * mode against what the screen currently shows.
     */
    private Light2.LightingMode lightingMode;
    private boolean isAdmin;
    private ArrayList<Hub2> hubs;
    /**
     * These lists stay null until their listener first fires, and each callback replaces the field
     * with a copy, so a fragment built before that receives null.
     */
    private ArrayList<Alarm> alarms;
    private ArrayList<Schedule> schedules;
    private ArrayList<com.jalvalix.model.Device> lightSwitches;
    private ArrayList<Hub> fixtures;
    /**
     * Null until the first connectivity update, and onTabClick treats that the same as being
     * offline.
     */
    private Site2.ConnectionMode siteConnectivity;
    private ArrayList<Light2> zones;
    /**
     * Label typeface captured in onCreate before any bolding, used as the base for both normal and
     * bold labels.
     */
    private Typeface tabTypeface;
    private Listener<List<Alarm>> alarmsListener;
    private Listener<List<Schedule>> schedulesListener;
    private Listener<List<com.jalvalix.model.Device>> lightSwitchesListener;
    private Listener<List<Hub>> fixturesListener;
    private Listener<Site2.ConnectionMode> siteConnectivityListener;
    private Listener<List<Hub2>> hubsListener;
    @BindViews({R.id.zone_tab_schedule, R.id.zone_tab_bulbs, R.id.zone_tab_settings})
    List<View> onlineOnlyViews;
    /**
     * roomTabViews and roomTabTextViews are bound in the same order, so an index into one finds
     * the matching entry in the other.
     */
    @BindViews({R.id.zone_tab_controls, R.id.zone_tab_schedule, R.id.zone_tab_bulbs, R.id.zone_tab_settings})
    List<View> roomTabViews;
    @BindViews({R.id.zone_tab_controls_content, R.id.zone_tab_schedule_content, R.id.zone_tab_bulbs_content, R.id.zone_tab_settings_content})
    List<TextView> roomTabTextViews;
    /**
     * Every entry is called from setLightingMode; entries are added and removed through
     * addSleepModeListener and removeSleepModeListener.
     */
    private List<SleepModeListener> sleepModeListeners;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sleepModeListeners = new LinkedList<>();
        // zone must already be set by super.onCreate, because its mode is read here and again in
        // inflateInitialLayout.
        lightingMode = zone.getLightingMode();
        // A saved state means the screen is being recreated, so the saved tab is restored instead
        // of the first tab being selected.
        boolean initialTabSelected = savedInstanceState != null;

        Intent intent = getIntent();
        // Each required extra is asserted, so a missing one fails with an AssertionFailedError
        // instead of leaving the field null.
        Assert.assertTrue(intent.hasExtra("extra_hubs"));
        hubs = intent.getParcelableArrayListExtra("extra_hubs");
        Assert.assertTrue(intent.hasExtra("extra_zones"));
        zones = intent.getParcelableArrayListExtra("extra_zones");
        Assert.assertTrue(intent.hasExtra("extra_is_admin"));
        isAdmin = intent.getBooleanExtra("extra_is_admin", false);
        // Binds the tab lists; the typeface and tab calls below need them.
        inflateInitialLayout();
        tabTypeface = roomTabTextViews.get(0).getTypeface();
        if (!initialTabSelected) {
            // First start: activate the controls tab and build its fragment.
            selectTab(roomTabViews.get(0));
        } else {
            // Recreation: this only marks and bolds the saved tab and creates no fragment.
            restoreTab(savedInstanceState.getInt("extra_tab_id"));
        }
        // Each listener below copies the delivered list, so later changes to the source list do
        // not reach the stored field; a null value would throw.
        alarmsListener = new NoOpValueListener<List<Alarm>>() {
            @Override
            public void onValueChange(List<Alarm> value) {
                onAlarmsChanged(value);
            }

            protected void onAlarmsChanged(List<Alarm> value) {
                alarms = new ArrayList<>(value);
            }
        };
        schedulesListener = new NoOpValueListener<List<Schedule>>() {
            @Override
            public void onValueChange(List<Schedule> value) {
                onSchedulesChanged(value);
            }

            protected void onSchedulesChanged(List<Schedule> value) {
                schedules = new ArrayList<>(value);
            }
        };
        lightSwitchesListener = new NoOpValueListener<List<com.jalvalix.model.Device>>() {
            @Override
            public void onValueChange(List<com.jalvalix.model.Device> value) {
                onLightSwitchesChanged(value);
            }

            protected void onLightSwitchesChanged(List<com.jalvalix.model.Device> value) {
                lightSwitches = new ArrayList<>(value);
            }
        };
        fixturesListener = new NoOpValueListener<List<Hub>>() {
            @Override
            public void onValueChange(List<Hub> value) {
                onFixturesChanged(value);
            }

            protected void onFixturesChanged(List<Hub> value) {
                fixtures = new ArrayList<>(value);
            }
        };
        siteConnectivityListener = new NoOpValueListener<Site2.ConnectionMode>() {
            @Override
            public void onValueChange(Site2.ConnectionMode value) {
                onConnectivity(value);
            }

            void onConnectivity(Site2.ConnectionMode value) {
                // Qualified with ZoneActivity.this because an unqualified call would resolve to
                // this inner method and recurse forever.
                ZoneActivity.this.onConnectivity(value);
            }
        };
        hubsListener = new NoOpValueListener<List<Hub2>>() {
            @Override
            public void onValueChange(List<Hub2> value) {
                onHubsChanged(value);
            }

            protected void onHubsChanged(List<Hub2> value) {
                updateHubs(value);
            }
        };

        // Adding bulbs is offered only on a fresh start, so recreating the screen does not launch
        // AddBulbActivity again.
        if (savedInstanceState == null) {
            if (intent.getBooleanExtra("extra_prompt_bulbs", false)) {
                promptAddBulb(zone);
            }
        }
    }

    /**
     * Every change is applied, so the tabs follow the site going offline and coming back.
     */
    private void onConnectivity(Site2.ConnectionMode value) {
        if (value != siteConnectivity) {
            siteConnectivity = value;
            // The away-site check runs on each change into ONLINE, including the very first
            // update.
            if (siteConnectivity == Site2.ConnectionMode.ONLINE) {
                rememberAwaySite();
            }
            JalvaLixUtils.setViewsAvailability(onlineOnlyViews, siteConnectivity);
        }
    }

    private void promptAddBulb(Light2 zone) {
        Intent intent = new Intent(this, AddBulbActivity.class);
        intent.putExtra("extra_zone", zone);
        intent.putExtra("extra_site", site);
        startActivity(intent);
    }

    private void updateHubs(List<Hub2> value) {
        hubs = new ArrayList<>(value);
    }

    private void inflateInitialLayout() {
        // Both layouts must contain every bound tab id, or the required-view lookups in the
        // binding fail.
        int layout = zone.getLightingMode() == Light2.LightingMode.SLEEP ? R.layout.zone_activity_sleep : R.layout.zone_activity;
        inflateLayout(layout);
    }

    private void inflateLayout(int newLayout) {
        // Read before setContentView from the views of the outgoing layout; it is 0 when nothing
        // has been bound yet, as on the first call from onCreate.
        int selectedTabId = getSelectedTabId();
        setContentView(newLayout);
        // Rebinds the tab lists and the click handlers to the new layout's views.
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customToolbar.setTitle(zone.getName());
        // Keeps the same tab marked across a layout swap; the fragment is not rebuilt here.
        if (selectedTabId != 0) {
            restoreTab(selectedTabId);
        }
        // Reapplied because the freshly inflated tabs start in their layout defaults.
        JalvaLixUtils.setViewsAvailability(onlineOnlyViews, siteConnectivity);
    }

    private void restoreTab(int viewId) {
        // viewId must be a tab in the current layout; otherwise findViewById returns null and this
        // throws.
        View selectedView = findViewById(viewId);
        selectedView.setActivated(true);
        int index = roomTabViews.indexOf(selectedView);
        // Only bolds the chosen label; both callers run this on freshly inflated views whose
        // labels are not yet bold.
        roomTabTextViews.get(index).setTypeface(tabTypeface, Typeface.BOLD);
    }

    @Override
    protected void onSiteChanged(final Site2 site1) {

    }

    /**
     * Stores the site id while the site is AWAY and null otherwise, so the dialog shows once per
     * away period. Example: site S is away and nothing is stored, so the dialog shows and S is
     * stored; the next online update finds S and shows nothing; once S is home, null is stored.
     */
    private void rememberAwaySite() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean awayMode = site.getMode() == Site2.SiteMode.AWAY;
        String lastAwaySitedId = null;
        if (awayMode) {
            String rememberedAwaySite = sharedPreferences.getString("pref_last_away_site", null);
            // Also true when nothing is stored, since equals(null) is false.
            if (!site.getId().equals(rememberedAwaySite)) {
                showStillAwayDialog();
            }
            lastAwaySitedId = site.getId();
        }
        sharedPreferences.edit().putString("pref_last_away_site", lastAwaySitedId).apply();
    }

    private void showStillAwayDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.zone_still_away_header, null, false);
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this);
        // Not cancelable, so the user must choose yes, which switches the site to HOME, or no,
        // which leaves it AWAY.
        confirmDialogBuilder
                .withNegativeText(R.string.zone_still_away_no)
                .withPositiveText(R.string.zone_still_away_yes)
                .withTitle(R.string.zone_still_away_t)
                .withMessage(R.string.zone_still_away_m)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSiteModeHome();
                    }
                })
                .withHeader(headerView)
                .withCancelable(false)
                .build()
                .show();
    }

    private void setSiteModeHome() {
        Site2.SiteUpdate update = new Site2.SiteUpdate.SiteUpdateBuilder().setMode(Site2.SiteMode.HOME).build();
        JalvaLixManager.update(site, update, new FailureReportingCallback<Site2>(R.string.error_site_mode_home_s) {
            @Override
            public void onSuccess(final Site2 value) {
                onSiteUpdated(value);
            }

            // Clearing the stored id after the switch to HOME means a later AWAY period prompts
            // again.
            protected void onSiteUpdated(final Site2 site) {
                PreferenceManager.getDefaultSharedPreferences(ZoneActivity.this).edit()
                        .putString("pref_last_away_site", null).apply();
            }
        });
    }

    private void updateTitle() {
        customToolbar.setTitle(zone.getName());
    }

    /**
     * Marks only activatedView, updates the label weights, then builds the tab's fragment from the
     * current fields, passing any list that is still null as null.
     */
    private void selectTab(View activatedView) {
        ZoneFragment zoneFragment;
        for (View view : roomTabViews) {
            view.setActivated(view == activatedView);
        }
        for (TextView tv : roomTabTextViews) {
            tv.setTypeface(tabTypeface, tv.isActivated() ? Typeface.BOLD : Typeface.NORMAL);
        }
        switch (activatedView.getId()) {
            case R.id.zone_tab_controls:
                // Uses this screen's lightingMode and does not re-read the zone's mode.
                if (lightingMode == Light2.LightingMode.SLEEP) {
                    zoneFragment = SleepFragment.newInstance(site, zone, alarms, hubs);
                } else {
                    zoneFragment = ControlsFragment.newInstance(site, zone, bulbs, hubs);
                }
                break;
            case R.id.zone_tab_schedule:
                zoneFragment = SchedulesFragment.newInstance(site, zones, zone, alarms, schedules);
                break;
            case R.id.zone_tab_bulbs:
                zoneFragment = DevicesFragment.newInstance(site, zone, bulbs, lightSwitches, fixtures, isAdmin);
                break;
            case R.id.zone_tab_settings:
                boolean hasBasicBulb = JalvaLixUtils.anyBasicBulb(bulbs);
                zoneFragment = SettingsFragment.newInstance(zone, hubs, hasBasicBulb, isAdmin);
                break;
            default:
                // Reached only for a view that is not one of the four tabs.
                throw new RuntimeException("Unknown tab: " + activatedView.getId());
        }
        showFragment(zoneFragment, null, false);
    }

    @OnClick({R.id.zone_tab_controls, R.id.zone_tab_schedule, R.id.zone_tab_bulbs, R.id.zone_tab_settings})
    public void onTabClick(View tabView) {
        // A click on the already selected tab does nothing, so its fragment is not rebuilt.
        if (tabView.getId() != getSelectedTabId()) {
            // Controls stays reachable offline; the other tabs need ONLINE, so before the first
            // connectivity update they show the online-required dialog.
            if (siteConnectivity == Site2.ConnectionMode.ONLINE || tabView.getId() == R.id.zone_tab_controls) {
                selectTab(tabView);
            } else {
                DialogHelper.showOnlineRequiredDialog(this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and passed to restoreTab.
        outState.putInt("extra_tab_id", getSelectedTabId());
    }

    /**
     * Returns 0 before the first bind, the activated tab's id otherwise, and the controls tab's id
     * when no tab is activated.
     */
    private int getSelectedTabId() {
        if (roomTabViews != null) {
            for (View tabView : roomTabViews) {
                if (tabView.isActivated()) {
                    return tabView.getId();
                }
            }
        } else {
            return 0;
        }
        return roomTabViews.get(0).getId();
    }

    @Override
    protected void onZoneChanged(final Light2 value) {
        updateTitle();
        // isSleepTransition compares the last applied mode with the new one; when it reports a
        // transition, the layout and controls fragment follow the zone.
        if (JalvaLixUtils.isSleepTransition(lightingMode, value.getLightingMode())) {
            applyLightingMode();
        }
    }

    /**
     * Each listener gets true only for SLEEP and false for any other mode, even if the mode did
     * not change.
     */
    private void setLightingMode(Light2.LightingMode mode) {
        lightingMode = mode;
        for (SleepModeListener sleepModeListener : sleepModeListeners) {
            sleepModeListener.onSleepModeChanged(lightingMode == Light2.LightingMode.SLEEP);
        }
    }

    @Override
    public void onSleepRequested() {
        // The layout is always swapped, but the mode update and fragment replacement happen only
        // when the controls tab shows something other than SleepFragment.
        inflateLayout(R.layout.zone_activity_sleep);
        if (isFragmentSwapNeeded(true)) {
            setLightingMode(Light2.LightingMode.SLEEP);
            showFragment(SleepFragment.newInstance(site, zone, alarms, hubs), null, false);
        }
    }

    @Override
    public void onAutoLightingSet() {
        inflateLayout(R.layout.zone_activity);
        if (isFragmentSwapNeeded(false)) {
            setLightingMode(Light2.LightingMode.MANUAL);
            showFragment(ControlsFragment.newInstance(site, zone, bulbs, hubs), null, false);
        }
    }

    @Override
    public void openAlarms() {
        openScheduleEditor(null, null);
    }

    @Override
    public void addAlarm() {
        Intent intent = new Intent(this, SleepActivity.class);
        intent.putExtra("extra_only_wakeup", true);
        intent.putExtra("extra_zone", zone);
        startActivity(intent);
    }

    @Override
    public void editAlarm(Alarm alarm) {
        openScheduleEditor(alarm, null);
    }

    /**
     * True only when the controls tab is selected and the container holds another kind of
     * fragment. Example: controls shows a ControlsFragment and sleep is true, so this returns
     * true. On other tabs it returns false and selectTab builds the fragment later.
     */
    private boolean isFragmentSwapNeeded(boolean sleep) {
        if (getSelectedTabId() == R.id.zone_tab_controls) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (sleep) {
                return !(fragment instanceof SleepFragment);
            } else {
                return !(fragment instanceof ControlsFragment);
            }
        }
        return false;
    }

    @Override
    public void addLights() {
        Intent addBulbIntent = new Intent(this, AddBulbActivity.class);
        addBulbIntent.putExtra("extra_zone", zone);
        addBulbIntent.putExtra("extra_hubs", hubs);
        addBulbIntent.putExtra("extra_site", site);
        startActivity(addBulbIntent);
    }

    @Override
    public void addSwitches() {
        Intent addBulbIntent = new Intent(this, AddSwitchActivity.class);
        addBulbIntent.putExtra("extra_zone", zone);
        addBulbIntent.putExtra("extra_hubs", hubs);
        addBulbIntent.putExtra("extra_site", site);
        startActivity(addBulbIntent);
    }

    /**
     * fixtures is passed as stored and may still be null if its listener has not fired.
     */
    @Override
    public void addDevices(final ArrayList<Hub> selectedFixturesArg, final ArrayList<Fixture> selectedA19s) {
        Intent intent = new Intent(this, FixtureCreateActivity.class);
        intent.putExtra("extra_is_forced", false);
        intent.putParcelableArrayListExtra("extra_bulbs", bulbs);
        intent.putParcelableArrayListExtra("extra_selected_a19s", selectedA19s);
        intent.putParcelableArrayListExtra("extra_selected_fixtures", selectedFixturesArg);
        intent.putExtra("extra_zone", zone);
        intent.putParcelableArrayListExtra("extra_fixtures", fixtures);
        intent.putExtra("extra_site", site);
        startActivity(intent);
    }

    @Override
    public void onNameSelected() {
        Intent intent = new Intent(this, EdittextActivity.class);
        intent.putExtra("extra_text_hint", getString(R.string.zone_settings_name));
        intent.putExtra("extra_title", getString(R.string.zone_settings_name));
        intent.putExtra("extra_starting_text", zone.getName());
        startActivityForResult(intent, REQUEST_CODE_ZONE_NAME);
    }

    @Override
    public void onAutoSelected() {
        Intent intent = new Intent(this, AutoActivity.class);
        intent.putExtra("extra_zone", zone);
        startActivity(intent);
    }

    @Override
    public void onSleepSelected() {
        Intent intent = new Intent(this, SleepActivity.class);
        intent.putExtra("extra_zone", zone);
        startActivity(intent);
    }

    @Override
    public void onSleepFailed() {
        // Falls back to whatever mode the zone currently reports.
        applyLightingMode();
    }

    /**
     * Unlike onSleepRequested, this follows the zone's reported mode and always rebuilds the
     * controls fragment when that tab is selected.
     */
    private void applyLightingMode() {
        setLightingMode(zone.getLightingMode());
        int layout = lightingMode == Light2.LightingMode.SLEEP ? R.layout.zone_activity_sleep : R.layout.zone_activity;
        inflateLayout(layout);
        // The tab id is read after inflateLayout has restored it on the new views.
        if (getSelectedTabId() == R.id.zone_tab_controls) {
            ZoneFragment fragment;
            if (zone.getLightingMode() == Light2.LightingMode.SLEEP) {
                fragment = SleepFragment.newInstance(site, zone, alarms, hubs);
            } else {
                fragment = ControlsFragment.newInstance(site, zone, bulbs, hubs);
            }
            showFragment(fragment, null, false);
        }
    }

    @Override
    public void onOccupancySelected() {
        Intent intent = new Intent(this, OccupancyTimeoutActivity.class);
        intent.putExtra("extra_zone", zone);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes, and a rename that did not return RESULT_OK, go to the superclass.
        if (requestCode == REQUEST_CODE_ZONE_NAME && resultCode == RESULT_OK) {
            String newName = data.getStringExtra("extra_text_submitted");
            renameZone(newName);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void renameZone(final String newName) {
        Light2.LightUpdate zoneUpdate = new Light2.LightUpdate.Builder().setName(newName).build();
        JalvaLixManager.update(zone, zoneUpdate, new FailureReportingCallback<Light2>(R.string.error_zone_name_s) {
            @Override
            public void onSuccess(final Light2 value) {
                onZoneChanged(value);
            }

            protected void onZoneChanged(final Light2 value) {

            }
        });
    }

    @Override
    protected void onBulbsChanged(final List<Fixture> value) {

    }

    @Override
    public void onAddClick() {
        openScheduleEditor(null, null);
    }

    /**
     * alarm and schedule may both be null, which is how openAlarms and onAddClick open the editor
     * without an existing item; editing passes one of them and leaves the other null.
     */
    private void openScheduleEditor(Alarm alarm, Schedule schedule) {
        Intent alarmIntent = new Intent(this, ScheduleActivity.class);
        alarmIntent.putParcelableArrayListExtra("extra_zones", zones);
        alarmIntent.putExtra("extra_site", site);
        alarmIntent.putExtra("extra_zone", zone);
        alarmIntent.putExtra("extra_alarm", alarm);
        alarmIntent.putExtra("extra_schedule", schedule);
        alarmIntent.putParcelableArrayListExtra("extra_bulbs", bulbs);
        startActivity(alarmIntent);
    }

    @Override
    public void onItemClick(Alarm alarm) {
        openScheduleEditor(alarm, null);
    }

    @Override
    public void onItemClick(Schedule schedule) {
        openScheduleEditor(null, schedule);
    }

    @Override
    protected void configureListeners(final ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        builder
                .putAlarmsListener(zone, alarmsListener)
                .putSchedulesListener(zone, schedulesListener)
                .putLightSwitchesListener(zone, lightSwitchesListener)
                .putFixturesListener(zone, fixturesListener)
                .putHubsListener(site, hubsListener)
                .putSiteConnectivityListener(site, siteConnectivityListener);
    }

    @Override
    public boolean isSleepMode() {
        // Reports the last applied mode, which can differ from the zone's until onZoneChanged or
        // onSleepFailed applies the new mode.
        return lightingMode == Light2.LightingMode.SLEEP;
    }

    @Override
    public void addSleepModeListener(final SleepModeListener sleepModeListener) {
        sleepModeListeners.add(sleepModeListener);
    }

    @Override
    public boolean removeSleepModeListener(final SleepModeListener sleepModeListener) {
        // Returns false when the listener was not registered.
        return sleepModeListeners.remove(sleepModeListener);
    }

}
