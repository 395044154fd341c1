/*
 * Runs the home screen of a lighting app: it shows the current site's zones as a grid, a toolbar
 * mode picker, a side drawer and several overlays, and opens the setup, zone and settings screens.
 * HomePresenter pushes data through the HomeView callbacks (onSites, onSite, onZones, onHubs,
 * onConnectivity and others). Those callbacks store it in fields that then drive view visibility
 * and the extras handed to other activities. Mode, sleep and delete actions update the screen
 * before the server answers: lightingState and siteModeState override server state until two
 * seconds after a request ends, and deletedZones hides locally deleted zones until deletion is
 * confirmed. The presenter and account listeners are active only between onStart and onStop.
 */
package com.jalvalix.stackandroidapp.home;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Occupancy;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.BlurView;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.EdittextActivity;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.GcmRegistrationActivity;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SelectableItemAdapter;
import com.jalvalix.stackandroidapp.SelectionDialogBuilder;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.SupportActivity;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.ListUtils;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.add_room.AddZoneActivity;
import com.jalvalix.stackandroidapp.home_awareness.HomeAwarenessActivity;
import com.jalvalix.stackandroidapp.home_awareness.HomeAwarenessDatabase;
import com.jalvalix.stackandroidapp.hub_setup.HubSetupActivity;
import com.jalvalix.stackandroidapp.infi_commission.InfiCommissionActivity;
import com.jalvalix.stackandroidapp.integrations.IntegrationsActivity;
import com.jalvalix.stackandroidapp.intro.IntroActivity;
import com.jalvalix.stackandroidapp.intro.SignUpActivity;
import com.jalvalix.stackandroidapp.notifications.NotificationsActivity;
import com.jalvalix.stackandroidapp.settings.SettingsActivity;
import com.jalvalix.stackandroidapp.site_config.CreateSiteActivity;
import com.jalvalix.stackandroidapp.view.CustomToolbar;
import com.jalvalix.stackandroidapp.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;

/**
 * Besides the presenter's view callbacks, it implements the listener interfaces of its overlay
 * fragments, drawer and zone adapter, so those components call back into this activity.
 */
public class HomeActivity extends GcmRegistrationActivity implements AddZoneFragment.AddZoneListener,
        AwayOverlayFragment.AwayOverlayListener, DrawerFragment.DrawerListener, LoadingFragment.HomeProvider,
        SiteSelectFragment.SiteSelectListener, ZoneAdapter.ZoneActionListener, HomePresenter.HomeView,
        HomeModeState {
    private static final String TAG = "HomeActivity";

    /**
     * Request codes tell the returning screens apart in onActivityResult; each must stay distinct.
     */
    private static final int REQUEST_CODE_CREATE_SITE = 777;
    private static final int REQUEST_CODE_CREATE_ZONE = 888;
    private static final int REQUEST_CODE_HUB_SETUP = 999;
    private static final int REQUEST_CODE_EDIT_TEXT_SITE_CREATION = 858;

    /**
     * Back-stack tags, used both when an overlay fragment is shown and when it is popped by name.
     */
    private static final String OVERLAY_ADD_ZONE = "fragment_tag_add_zone";
    private static final String OVERLAY_SITE_SELECT = "fragment_tag_site_select";
    private static final String OVERLAY_AWAY = "fragment_tag_first_away";

    /**
     * Keys in the default SharedPreferences holding the one-shot flags and timestamps that decide
     * when onboarding overlays and dialogs appear.
     */
    private static final String PREF_FIRST_AWAY = "pref_first_away";
    private static final String PREF_HEADING_OUT = "pref_heading_out";
    private static final String PREF_HAS_LOGGED_IN = "pref_has_logged_in";
    private static final String PREF_SIGN_UP_TIME = "pref_sign_up_time";
    private static final String PREF_INTRODUCING_HOME_AWARENESS = "pref_introducing_home_awareness";

    @BindView(R.id.toolbar_icon) ImageView toolbarIcon;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.home) ImageView home;
    @BindView(R.id.home_add_hub) View homeAddHub;
    @BindView(R.id.home_notification_indicator_layout) View notificationLayout;
    @BindView(R.id.home_notification_indicator) TextView notificationText;

    /**
     * Views given status bar padding in onCreate, only on Lollipop and later.
     */
    @BindViews({R.id.custom_toolbar, R.id.drawer, R.id.home_notification_indicator_layout, R.id.fragment})
    List<View> padViews;
    @BindViews({R.id.toolbar_icon, R.id.home_notification_indicator_layout}) List<View> drawerFadeViews;
    /**
     * Shown while isOffline() is true; onlineViews are hidden at the same time.
     */
    @BindViews({R.id.home_hub_offline_button, R.id.home_hub_offline_fade, R.id.home_hub_offline_text})
    List<View> offlineViews;
    @BindViews({R.id.home_zone_list, R.id.home_add_hub, R.id.toolbar_icon})
    List<View> onlineViews;
    /**
     * Enabled or disabled from the connection mode in onConnectivity.
     */
    @BindViews({R.id.drawer_home_awareness}) List<View> onlineOnlyViews;

    @BindView(R.id.blur_view) BlurView blurView;
    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.home_bg) ImageSwitcher homeBackground;
    @BindView(R.id.home_clouds_left) View leftClouds;
    @BindView(R.id.home_clouds_right) View rightClouds;
    @BindView(R.id.custom_toolbar) CustomToolbar customToolbar;

    @BindView(R.id.home_zone_list) RecyclerView zoneRecyclerView;

    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private HomePanelListener homeAnimator;

    private ZoneAdapter zoneAdapter;

    /**
     * Null until the presenter or saved state delivers it; many methods read null as "not loaded
     * yet" and do nothing or take a setup path.
     */
    private Site2 site;
    private List<Site2> sites;
    private ArrayList<Light2> zones;
    /**
     * Zones deleted locally whose delete request has not finished; onZones filters them out of
     * every incoming list so a refresh cannot bring them back.
     */
    private List<Light2> deletedZones;
    /**
     * Every fixture of the site; openZone keeps only those whose zone id matches the opened zone.
     */
    private List<Fixture> zoneBulbs;
    private ArrayList<Hub2> hubs;
    private ArrayList<NotificationItem> notifications;
    private ArrayList<Site2.SiteOptions.ZoneType> zoneTypes;
    /**
     * Account permissions from the account listener; isAdmin returns false until they arrive.
     */
    private Account.AccountPermissions accountApi;
    /**
     * Null until onConnectivity first runs; a null state fails the ONLINE checks, so online-only
     * actions show the online-required dialog.
     */
    private Site2.ConnectionMode connectionState;

    /**
     * Temporary override of the zones' own sleep modes: NONE defers to the zones, SLEEP or AWAKE
     * holds from the request until two seconds after it ends.
     */
    private SleepMode lightingState;
    /**
     * Temporary override of the site's mode, working like lightingState: NONE defers to
     * site.getMode().
     */
    private HomeMode siteModeState;

    /**
     * Lets onSites run its onboarding checks only on the first non-null sites list.
     */
    private boolean firstLaunch;
    /**
     * Set when hub setup returns OK; onPostResume consumes it to show the add-zone overlay once
     * fragment transactions are allowed again.
     */
    private boolean needsRefresh;

    private HomePresenter homePresenter;

    private Listener<Account.AccountPermissions> accountListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout is set and views are bound, so every field stays unset when no
        // one is logged in.
        if (!AccountApi.isLoggedIn()) {
            UiUtils.startIntro(this);
            return;
        }
        // getCallingActivity is non-null only when this activity was started for a result, so a
        // plain launch records nothing.
        recordSignUpOutcome();

        setContentView(R.layout.home_activity);
        ButterKnife.bind(this);
        setSupportActionBar(customToolbar.getToolbar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must exist before any onZones call, including the saved-state replay below, because
        // onZones reads it.
        deletedZones = new LinkedList<>();

        lightingState = SleepMode.NONE;
        siteModeState = HomeMode.NONE;

        firstLaunch = true;

        // Padding is applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (View view : padViews) {
                UiUtils.applyStatusBarPadding(this, view);
            }
        }

        setupDrawer();

        initHomeAnimator();

        // The adapter and homeAnimator must exist before the presenter is created and the saved
        // lists are replayed, since those callbacks write into both.
        setupZoneRecycler();

        homePresenter = new HomePresenter(this);
        homePresenter.addListener(this);

        // Runs before any data has arrived, so with extra_create_zone, site is still null here and
        // the create-site screen opens.
        handleIntent(getIntent());

        // Forwards permission changes to setAccountInfo; it is registered in onStart and removed
        // in onStop.
        accountListener = new NoOpValueListener<Account.AccountPermissions>() {
            @Override
            public void onValueChange(Account.AccountPermissions value) {
                onAccountChanged(value);
            }

            public void onAccountChanged(Account.AccountPermissions accountPermissions) {
                setAccountInfo(accountPermissions);
            }
        };

        // Replays the saved lists through the presenter's own callbacks; hubs go first because
        // onZones ends in updateOfflineViews, which reads hubs.
        if (savedInstanceState != null) {
            onHubs(savedInstanceState.getParcelableArrayList("extra_hubs"));
            onZones(savedInstanceState.getParcelableArrayList("extra_zones"));
            onZoneTypes(savedInstanceState.getParcelableArrayList("extra_zone_types"));
            onNotifications(savedInstanceState.getParcelableArrayList("extra_notifications"));
        }
    }

    /**
     * Stores the loaded lists so onCreate can replay them after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_site", site);
        outState.putParcelableArrayList("extra_zones", zones);
        outState.putParcelableArrayList("extra_hubs", hubs);
        outState.putParcelableArrayList("extra_zone_types", zoneTypes);
        outState.putParcelableArrayList("extra_notifications", notifications);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The flags are checked in a fixed order. For extra_create_zone it opens the first missing
     * prerequisite: no site leads to site creation, loaded but empty hubs to hub setup, loaded but
     * empty zones to adding a zone. A list that is still null leads to nothing. "action_app"
     * switches to the site in the extras, or only dismisses overlays if none is given.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("extra_create_site", false)) {
            openCreateSite();
        } else if (intent.getBooleanExtra("extra_hub", false)) {
            openHubSetup();
        } else if (intent.getBooleanExtra("extra_create_zone", false)) {
            if (site == null) {
                openCreateSite();
            } else if (hubs != null && hubs.isEmpty()) {
                openHubSetup();
            } else if (zones != null && zones.isEmpty()) {
                onAddZone();
            }
        } else if ("action_app".equals(intent.getAction())) {
            onSiteSelected((Site2)intent.getParcelableExtra("extra_site"));
        }
    }

    /**
     * Returning from sign-up marks the user as new and stores the sign-up time that starts
     * showIntroIfNeeded's three-day wait; returning from the intro marks a returning login, so the
     * home awareness intro can show on the next sites load. commit writes synchronously, before
     * the sites can arrive.
     */
    private void recordSignUpOutcome() {
        if (getCallingActivity() != null) {
            String callingClass = getCallingActivity().getClassName();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (SignUpActivity.class.getName().equals(callingClass)) {
                preferences.edit()
                        .putBoolean(PREF_HAS_LOGGED_IN, false)
                        .putLong(PREF_SIGN_UP_TIME, System.currentTimeMillis())
                        .commit();
            } else if (IntroActivity.class.getName().equals(callingClass)) {
                preferences.edit()
                        .putBoolean(PREF_HAS_LOGGED_IN, true)
                        .commit();
            }
        }
    }

    /**
     * Also registered as a drawer listener; its updateBackground is called whenever the site, the
     * zones or the mode state change.
     */
    private void initHomeAnimator() {
      homeAnimator = new HomePanelListener(homeBackground, leftClouds, rightClouds, toolbarTitle,
              toolbarIcon, home, this, drawerFadeViews);
      drawer.addDrawerListener(homeAnimator);
    }

    private void setupDrawer() {
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, customToolbar.getToolbar(),
                R.string.drawer_open_cd, R.string.drawer_close_cd);
        drawer.addDrawerListener(drawerToggle);

        // Posted so the close runs after the first layout pass, leaving the drawer closed when the
        // screen opens.
        drawer.post(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawers();
            }
        });

        blurView.setDrawerLayout(drawer);
        blurView.setBelowView(customToolbar);
        // The blur view follows drawer movement as a third drawer listener, beside the toggle and
        // the home animator.
        drawer.addDrawerListener((DrawerLayout.DrawerListener) blurView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Synced once restored state is in place, so the toolbar indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    /**
     * Long-press dragging is off, and drags are allowed only in edit mode; the helper is handed to
     * ZoneAdapter, which must start drags itself.
     */
    private void setupZoneRecycler() {
        android.support.v7.widget.helper.ItemTouchHelper.Callback callback =
                new android.support.v7.widget.helper.ItemTouchHelper.Callback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Drag in all four directions while editing, no swiping
                        return makeMovementFlags(zoneAdapter.isEditMode() ? 15 : 0, 0);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                     RecyclerView.ViewHolder target) {
                        // The same move is applied to the zones field and the adapter, so the
                        // order closeOverlays sends to the presenter matches the screen; adapter
                        // positions are used as indexes into zones.
                        int from = viewHolder.getAdapterPosition();
                        int to = target.getAdapterPosition();
                        ListUtils.moveItem(zones, from ,to);
                        zoneAdapter.moveItem(from ,to);
                        return zoneAdapter.isEditMode();
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // Swiping is disabled, so nothing to do here
                    }
                };

        android.support.v7.widget.helper.ItemTouchHelper touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(zoneRecyclerView);
        zoneAdapter = new ZoneAdapter(this, this, touchHelper);
        UiUtils.setupZoneGrid(zoneRecyclerView, zoneAdapter);
        zoneRecyclerView.setAdapter(zoneAdapter);
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up again instead of using the bound field; both refer to the
        // drawer_layout view.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (!closeOverlays()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Presenter updates and account changes are received only while started; onStop undoes
        // both.
        homePresenter.startListening();
        JalvaLixManager.addListeners(buildAccountListener());
    }

    /**
     * The zone grid shows occupancy only when the local home awareness database holds an enabled
     * record for the current site.
     */
    private void updateAwarenessState() {
        boolean isHomeAwarenessActive = isHomeAwarenessActive(site);
        zoneAdapter.setOccupancyEnabled(isHomeAwarenessActive);
    }

    private boolean isHomeAwarenessActive(Site2 site) {
        boolean isEnabled = false;
        if (site != null) {
            // A new database object is created on each call; with no site the result is false.
            HomeAwarenessDatabase homeAwarenessDatabase = new HomeAwarenessDatabase(this);
            HomeAwarenessDatabase.HomeAwarenessRecord awarenessRecord =
                    homeAwarenessDatabase.getRecord(site.getId());
            isEnabled = awarenessRecord != null && awarenessRecord.isEnabled();
        }
        return isEnabled;
    }

    @Override
    protected void onStop() {
        super.onStop();

        homePresenter.stopListening();
        JalvaLixManager.removeListeners(buildAccountListener());
    }

    /**
     * Any id without a case throws, so a new drawer item needs a case here; the drawer closes
     * after each handled item.
     */
    @Override
    public void onDrawerItemSelected(int id) {
        switch (id) {
            case R.id.drawer_notification:
                openNotifications();
                break;
            case R.id.drawer_home_awareness:
                openHomeAwareness();
                break;
            case R.id.drawer_integrations:
                openIntegrations();
                break;
            case R.id.drawer_store:
                AppUtils.openUrlWithColor(this, "http://shop.example/products",
                        getResources().getColor(R.color.toolbar));
                break;
            case R.id.drawer_support:
                openSupport();
                break;
            case R.id.drawer_settings:
                openSettings(false);
                break;
            default:
                throw new RuntimeException("Unknown drawer item: " + id);
        }
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * With openNotifications true, settings is asked to open its away section directly; onAwayYes
     * uses this.
     */
    private void openSettings(boolean openNotifications) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("extra_site", site);
        intent.putExtra("extra_zones", zones);
        intent.putExtra("extra_is_admin", isAdmin());
        if (openNotifications) {
            intent.putExtra("extra_open_away_settings", true);
        }
        startActivity(intent);
    }

    private void openIntegrations() {
        Intent intent = new Intent(this, IntegrationsActivity.class);
        intent.putExtra("extra_site", site);
        intent.putExtra("extra_hubs", hubs);
        intent.putExtra("extra_zones", zones);
        intent.putExtra("extra_is_admin", isAdmin());
        startActivity(intent);
    }

    private void openNotifications() {
        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putParcelableArrayListExtra("extra_zones", zones);
        intent.putParcelableArrayListExtra("extra_notifications", notifications);
        intent.putParcelableArrayListExtra("extra_zone_types", zoneTypes);
        intent.putExtra("extra_site", site);
        startActivity(intent);
    }

    /**
     * Needs a site and a connection; a direct offline connection (OFFLINE_DIRECT) is refused like
     * no network.
     */
    private void openHomeAwareness() {
        if (site == null) {
            DialogHelper.showSetupRequiredDialog(this);
        } else if (isOffline() || Site2.ConnectionMode.OFFLINE_DIRECT == connectionState) {
            DialogHelper.showOnlineRequiredDialog(this);
        } else {
            Intent intent = new Intent(this, HomeAwarenessActivity.class);
            intent.putExtra("extra_zones", zones);
            intent.putExtra("extra_site", site);
            intent.putExtra("extra_is_admin", isAdmin());
            startActivity(intent);
        }
    }

    private void openSupport() {
        startActivity(new Intent(this, SupportActivity.class));
    }

    /**
     * Nothing happens before a site loads, and changing modes needs an ONLINE connection. A
     * sleeping site gets the site_modes_sleeping list. The current mode's label is looked up in
     * the shown list to preselect it; a label not in the list gives -1 and nothing is preselected.
     */
    @OnClick(R.id.toolbar_icon)
    public void onSiteModeClick() {
        if (site != null) {
            if (connectionState == Site2.ConnectionMode.ONLINE) {
                boolean sleeping = isSleeping();
                final String[] modes = getResources().getStringArray(sleeping ?
                        R.array.site_modes_sleeping : R.array.site_modes);
                int currentMode = sleeping ? R.string.site_mode_sleep
                        : (isHome() ? R.string.site_mode_home : R.string.site_mode_away);
                int index = Arrays.asList(modes).indexOf(getString(currentMode));
                new SelectionDialogBuilder(this, modes, index,
                        new SelectableItemAdapter.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                String selection = modes[position];
                                if (selection.equals(getString(R.string.site_mode_sleep))) {
                                    // Sleep is applied per zone, not through the site mode.
                                    setAllZonesSleeping(true);
                                } else {
                                    if (selection.equals(getString(R.string.site_mode_away))) {
                                        setSiteMode(Site2.SiteMode.AWAY);
                                        // The first time Away is picked, an explanatory overlay
                                        // may appear.
                                        showFirstAwayIfNeeded();
                                    } else {
                                        setSiteMode(Site2.SiteMode.HOME);
                                    }

                                    // Picking Home or Away while asleep also wakes all zones.
                                    if (isSleeping()) {
                                        setAllZonesSleeping(false);
                                    }
                                }
                            }
                        })
                        .withTitle(R.string.home_site_status_title).build().show();
            } else {
                DialogHelper.showOnlineRequiredDialog(this);
            }
        }
    }

    /**
     * All per-zone requests run as one merged stream. lightingState shows the target state at once
     * and is reset to NONE two seconds after the stream ends; on error the failure is reported and
     * the same delayed reset follows, after which the zones' own modes decide again.
     */
    private void setAllZonesSleeping(boolean isSleeping) {
        if (zones == null) {
            Log.e(TAG, "Zones still need to be set");
        }
        rx.Observable.merge(AppUtils.updateLightingMode(zones, isSleeping))
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onZoneUpdated((Light2) o);
                    }

                    public void onZoneUpdated(Light2 zone) {
                        // Nothing to do per zone; the state is reset once all requests finish
                    }

                    @Override
                    public void onCompleted() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setLightingState(SleepMode.NONE);
                            }
                        }, 2000L);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiError error = ApiError.from(e);
                        ErrorManager.ErrorEvent event = new ErrorManager.ErrorEvent(
                                R.string.error_sleep_all_s, error, false);
                        ErrorManager.getInstance().report(event);
                        onCompleted();
                    }
                });

        // Set after subscribing, but since the reset is posted two seconds later, it still follows
        // this even if the requests finish synchronously.
        setLightingState(isSleeping ? SleepMode.SLEEP : SleepMode.AWAKE);
    }

    /**
     * The full refresh lets each zone cell redraw from isZoneCooled under the new state.
     */
    private void setLightingState(SleepMode state) {
        lightingState = state;
        homeAnimator.updateBackground();
        zoneAdapter.notifyDataSetChanged();
    }

    private void setSiteModeState(HomeMode state) {
        siteModeState = state;
        homeAnimator.updateBackground();
    }

    /**
     * Sends an update carrying only the mode. The error message matches the requested mode.
     * siteModeState shows the requested mode until two seconds after success or failure; failure
     * is still reported through super.onFailure first.
     */
    private void setSiteMode(Site2.SiteMode mode) {
        Site2.SiteUpdate update = new Site2.SiteUpdate.SiteUpdateBuilder().setMode(mode).build();
        int error = mode == Site2.SiteMode.HOME ?
                R.string.error_site_mode_home_s : R.string.error_site_mode_away_s;
        JalvaLixManager.update(site, update, new FailureReportingCallback<Site2>(error) {
            @Override
            public void onSuccess(Site2 site) {
                onSiteUpdated(site);
            }

            public void onSiteUpdated(Site2 site) {
                resetSiteModeState();
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                resetSiteModeState();
            }

            private void resetSiteModeState() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSiteModeState(HomeMode.NONE);
                    }
                }, 2000L);
            }
        });

        setSiteModeState(mode == Site2.SiteMode.AWAY ? HomeMode.AWAY : HomeMode.HOME);
    }

    /**
     * False when zones are not loaded or empty.
     */
    private boolean isAnyZoneSleeping() {
        if (zones != null) {
            for (Light2 zone : zones) {
                if (zone.getLightingMode() == Light2.LightingMode.SLEEP) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onZoneClick(Light2 zone) {
        closeOverlays();
        openZone(zone, false);
    }

    /**
     * openBulbSelection is true only right after a zone was created, so the zone screen prompts
     * for bulbs.
     */
    private void openZone(Light2 zone, boolean openBulbSelection) {
        ArrayList<Fixture> sublist = new ArrayList<>();
        if (zoneBulbs != null) {
            for (Fixture bulb : zoneBulbs) {
                if (zone.getId().equals(bulb.getZoneId())) {
                    sublist.add(bulb);
                }
            }
        }
        Intent intent = new Intent(this, ZoneActivity.class);
        intent.putExtra("extra_zone", zone);
        intent.putExtra("extra_site", site);
        intent.putParcelableArrayListExtra("extra_bulbs", sublist);
        intent.putParcelableArrayListExtra("extra_zones", zones);
        intent.putExtra("extra_prompt_bulbs", openBulbSelection);
        intent.putParcelableArrayListExtra("extra_hubs", hubs);
        intent.putExtra("extra_is_admin", isAdmin());
        startActivity(intent);
    }

    /**
     * Deleting needs an ONLINE connection and a confirmation before anything changes.
     */
    @Override
    public void onZoneDelete(final Light2 zone) {
        if (connectionState == Site2.ConnectionMode.ONLINE) {
            new ConfirmDialogBuilder(this)
                    .withTitle(R.string.home_zone_delete_t)
                    .withMessage(getString(R.string.home_zone_delete_m_format, zone.getName()))
                    .withNegativeText(R.string.home_zone_delete_no)
                    .withPositiveText(R.string.home_zone_delete_yes)
                    .withPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteZone(zone);
                        }
                    })
                    .build().show();
        } else {
            DialogHelper.showOnlineRequiredDialog(this);
        }
    }

    /**
     * Removes the zone from the list and grid before the server answers, and keeps it in
     * deletedZones until the request ends. On failure it is added back at the end of the list, so
     * its earlier position is lost. Deleting the last zone also leaves edit mode.
     */
    private void deleteZone(final Light2 zone) {
        if (zones != null) {
            zones.remove(zone);
            if (zones.isEmpty()) {
                closeOverlays();
            }
        }
        zoneAdapter.removeZone(zone);
        deletedZones.add(zone);
        homeAnimator.updateBackground();
        JalvaLixManager.delete(zone, new FailureReportingCallback<Void>(R.string.error_zone_delete_s) {
            @Override
            public void onSuccess(Void item) {
                onZoneDeleted(item);
            }

            public void onZoneDeleted(Void ignored) {
                deletedZones.remove(zone);
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                deletedZones.remove(zone);
                if (zones != null) {
                    zones.add(zone);
                    zoneAdapter.setZones(zones);
                }
            }
        });
    }

    /**
     * Edit mode ends through closeOverlays: back press, a touch above the list or a touch on the
     * list.
     */
    @Override
    public void onZoneLongClick(Light2 zone) {
        zoneAdapter.setEditMode(true);
    }

    /**
     * Needs an ONLINE connection; with zone types, site or zones not yet loaded it does nothing at
     * all. On success the add-zone overlay is popped along with any overlays stacked above it.
     */
    @Override
    public void onAddZone() {
        if (connectionState == Site2.ConnectionMode.ONLINE) {
            if (zoneTypes != null && site != null && zones != null) {
                Intent intent = new Intent(this, AddZoneActivity.class);
                intent.putExtra("extra_site", site);
                intent.putExtra("extra_zone_types", zoneTypes);
                intent.putExtra("extra_zones", zones);
                startActivityForResult(intent, REQUEST_CODE_CREATE_ZONE);
                // 1 pops the tagged entry inclusively
                getSupportFragmentManager().popBackStack(OVERLAY_ADD_ZONE, 1);
            }
        } else {
            DialogHelper.showOnlineRequiredDialog(this);
        }
    }

    /**
     * SLEEP gives true and AWAKE gives false whatever the zones say; with NONE, one sleeping zone
     * is enough.
     */
    @Override
    public boolean isSleeping() {
        return lightingState == SleepMode.SLEEP
                || (SleepMode.AWAKE != lightingState && isAnyZoneSleeping());
    }

    /**
     * Same override rules as isSleeping, applied to a single zone.
     */
    @Override
    public boolean isZoneCooled(Light2 zone) {
        return lightingState == SleepMode.SLEEP
               || (SleepMode.AWAKE != lightingState && zone.getLightingMode() == Light2.LightingMode.SLEEP);
    }

    /**
     * HOME gives true and AWAY gives false; with NONE, the stored site mode decides, and a missing
     * site counts as home.
     */
    @Override
    public boolean isHome() {
        return HomeMode.HOME == siteModeState || (HomeMode.AWAY != siteModeState && (site == null
                || site.getMode() == Site2.SiteMode.HOME));
    }

    /**
     * While any overlay is on the back stack, a title tap dismisses it instead. With more than one
     * site it opens the site picker, hiding the mode icon and badge and disabling the drawer
     * indicator until onDismissRequested restores them.
     */
    @OnClick(R.id.toolbar_title)
    public void onSiteNameClick() {
        if (sites != null && site != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onSiteSelected(null);
            } else if (sites.size() > 1) {
                // Manually hide icon and disable it
                drawerToggle.setDrawerIndicatorEnabled(false);
                showFragment(SiteSelectFragment.newInstance(sites, site), OVERLAY_SITE_SELECT,
                        true, R.id.fragment_site_select, R.anim.home_overlay_in,
                        R.anim.home_overlay_out);
                toolbarIcon.setVisibility(View.INVISIBLE);
                notificationLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A null site only dismisses; a real one is passed to the presenter, which then delivers its
     * data.
     */
    @Override
    public void onSiteSelected(Site2 site) {
        if (site != null) {
            homePresenter.setSite(site);
        }
        onDismissRequested();
        getSupportFragmentManager().popBackStack(OVERLAY_SITE_SELECT, 1);
    }

    @Override
    public void onDismissRequested() {
        // Manually restore icon and (re)enable it
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Restoring goes through updateSiteIcon and updateNotificationBadge, so the icon and badge
        // return only if their own conditions still hold.
        updateSiteIcon();
        updateNotificationBadge();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is still dispatched normally after edit mode ends. The list's top is taken in
        // window coordinates, as the event's are.
        int[] listLocation = new int[2];
        zoneRecyclerView.getLocationInWindow(listLocation);
        // Only the initial press of a gesture is checked, so drags starting inside the list are
        // unaffected.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() < listLocation[1]) {
            // Touched above the zone list -- close overlays
            closeOverlays();
        }
        return super.dispatchTouchEvent(ev);
    }

    @OnTouch(R.id.home_zone_list)
    public boolean onNonZoneTouch(MotionEvent ev) {
        // Child bounds and the event are both in the list's own coordinates here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int childCount = zoneRecyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Leave edit mode when the touch falls outside a zone view
                View child = zoneRecyclerView.getChildAt(i);
                if (!(child.getTop() < ev.getY() && child.getBottom() > ev.getY() &&
                        child.getLeft() < ev.getX() && child.getRight() > ev.getX())) {
                    closeOverlays();
                    return false;
                }
            }
        }
        // Always returns false, so the list and its touch helper still receive the touch.
        return false;
    }

    /**
     * Only zone edit mode counts as an overlay here; leaving it sends the current zone order to
     * the presenter. The result tells onBackPressed whether the press was used.
     */
    private boolean closeOverlays() {
        boolean changed = false;
        if (zoneAdapter.isEditMode()) {
            zoneAdapter.setEditMode(false);
            homePresenter.updateZones(zones);
            changed = true;
        }
        return changed;
    }

    /**
     * The site indicator shows, and the title is clickable, only with more than one site. On the
     * first non-null list, no sites opens site creation; otherwise the onboarding checks run. A
     * null list leaves firstLaunch set.
     */
    @Override
    public void onSites(List<Site2> sites) {
        this.sites = sites;
        if (sites != null) {
            boolean showIcon = sites.size() > 1;
            int icon = showIcon ? R.drawable.home_site_indicator : 0;
            toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            toolbarTitle.setClickable(showIcon);
            if (firstLaunch) {
                if (sites.isEmpty()) {
                    openCreateSite();
                } else {
                    showIntroIfNeeded();
                    showHeadingOutIfDue();
                }
            }
            firstLaunch = false;
        }
        // Runs on every delivery, because motion alerts need both the sites and the permissions,
        // which can arrive in either order.
        updateMotionAlerts();
    }

    private void openCreateSite() {
        openCreateSiteWithCountry(null);
    }

    /**
     * The normal path passes null; only the dev country input supplies a code.
     */
    private void openCreateSiteWithCountry(String countryCode) {
        Intent intent = new Intent(this, CreateSiteActivity.class);
        intent.putExtra("extra_country", countryCode);
        startActivityForResult(intent, REQUEST_CODE_CREATE_SITE);
    }

    /**
     * False until both the site and the account permissions are loaded.
     */
    private boolean isAdmin() {
        return site != null
                && accountApi != null
                && accountApi.isAdmin(site);
    }

    /**
     * The site is also given to the application object. A null site clears the title but keeps the
     * previous commercial icon settings.
     */
    @Override
    public void onSite(Site2 site) {
        this.site = site;
        ((JalvaLixApplication)getApplication()).setAppComponent(site);
        String title = site == null ? null : site.getName();
        customToolbar.setTitle(title);
        if (site != null) {
            homeAnimator.setCommercial(site.isCommercial());
            zoneAdapter.setShowIcons(site.isCommercial());
            zoneAdapter.setAddButtonEnabled(isAdmin());
        }
        homeAnimator.updateBackground();
        updateAwarenessState();
    }

    private ListenerBundle buildAccountListener() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putAccountListener(accountListener)
                .build();
    }

    /**
     * Copies the list, so later local moves and removals do not change the presenter's list.
     */
    @Override
    public void onZones(List<Light2> zones) {
        if (zones != null) {
            this.zones = new ArrayList<>();
            this.zones.addAll(zones);

        } else {
            this.zones = null;
        }
        updateSiteIcon();
        if (this.zones != null) {
            // Don't flip a deleted zone back on
            for (Light2 zone : this.zones) {
                int index = deletedZones.indexOf(zone);
                if(index >= 0) {
                    deletedZones.set(index, zone);
                }
            }
            this.zones.removeAll(deletedZones);
        }
        zoneAdapter.setZones(this.zones);
        homeAnimator.updateBackground();
        updateOfflineViews();
    }

    /**
     * The mode icon needs at least one hub and one zone; any null or empty list hides it.
     */
    private void updateSiteIcon() {
        boolean visible = this.hubs != null
                       && !this.hubs.isEmpty()
                       && this.zones != null
                       && !this.zones.isEmpty();
        toolbarIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onZoneTypes(ArrayList<Site2.SiteOptions.ZoneType> zoneTypes) {
        this.zoneTypes = zoneTypes;
    }

    @Override
    public void onHubs(List<Hub2> hubs) {
        // Stores a copy; null stays null, which isOffline treats as not loaded.
        this.hubs = hubs == null ? null : new ArrayList<>(hubs);
        updateOfflineViews();
    }

    /**
     * A null error is ignored. Occupancy errors are reported only when home awareness is active
     * for the site. Without a network nothing is reported and the offline views are shown instead.
     */
    @Override
    public void onError2(ApiError error, HomePresenter.LoadTarget target) {
        if (error != null) {
            if (AppUtils.isNetworkAvailable(this)) {
                if (target != HomePresenter.LoadTarget.OCCUPANCY_INFO || isHomeAwarenessActive(site)) {
                    ErrorManager.ErrorEvent event = new ErrorManager.ErrorEvent(
                            R.string.error_home_load_s, error, true);
                    ErrorManager.getInstance().report(event);
                }
            } else {
                updateOfflineViews();
            }
        }
    }

    /**
     * With no hubs the zone list is hidden, and the add-hub button shows to admins, or to anyone
     * when no site exists yet so a new user can start setup.
     */
    private void updateZoneVisibility() {
        if (hubs == null || hubs.isEmpty()) {
            zoneRecyclerView.setVisibility(View.INVISIBLE);
            boolean isAdmin = site == null || isAdmin();
            homeAddHub.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        } else {
            homeAddHub.setVisibility(View.GONE);
            zoneRecyclerView.setVisibility(View.VISIBLE);
        }
        updateSiteIcon();
    }

    /**
     * True without a network, while any of sites, hubs or zones is not yet loaded, or when the
     * site has hubs and the connection is OFFLINE; a null connectionState alone does not count.
     */
    private boolean isOffline() {
        return !AppUtils.isNetworkAvailable(this) || sites == null || hubs == null || zones == null
                || (!sites.isEmpty() && !hubs.isEmpty() && connectionState == Site2.ConnectionMode.OFFLINE);
    }

    /**
     * Offline hides the online views outright; online hands visibility to updateZoneVisibility,
     * which also decides the add-hub button.
     */
    private void updateOfflineViews() {
        boolean isOffline = isOffline();
        for (View view : offlineViews) {
            view.setVisibility(isOffline ? View.VISIBLE : View.GONE);
        }
        if (isOffline) {
            for (View view : onlineViews) {
                view.setVisibility(View.GONE);
            }
        } else {
            updateZoneVisibility();
        }
    }

    /**
     * The drawer text gets the raw list; the badge shows the count of offline devices in it and
     * hides at zero.
     */
    @Override
    public void onNotifications(List<NotificationItem> notifications) {
        DrawerFragment drawerFragment = (DrawerFragment)getSupportFragmentManager().findFragmentById(R.id.drawer);
        drawerFragment.updateNotificationText(notifications);
        this.notifications = notifications == null ? null : new ArrayList<>(notifications);
        updateNotificationBadge();
    }

    private void updateNotificationBadge() {
        int count = JalvaLixUtils.countOfflineDevices(notifications);
        notificationLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        notificationText.setText(String.valueOf(count));
    }

    @Override
    public void onOccupancy(List<Occupancy> occupancies) {
        if (occupancies != null) {
            zoneAdapter.setSensors(occupancies);
        }
    }

    /**
     * Visibility is recomputed, and online-only drawer items are enabled or disabled for the new
     * mode.
     */
    @Override
    public void onConnectivity(Site2.ConnectionMode mode) {
        connectionState = mode;
        updateZoneVisibility();
        updateOfflineViews();
        JalvaLixUtils.setViewsAvailability(onlineOnlyViews, mode);
    }

    /**
     * Kept as given; openZone filters it per zone.
     */
    @Override
    public void onBulbs(List<Fixture> bulbs) {
        zoneBulbs = bulbs;
    }

    @Override
    public HomePresenter getHomePresenter() {
        return homePresenter;
    }

    /**
     * With no sites, setup starts from site creation; with a site, from hub setup; with sites
     * still loading, nothing happens.
     */
    @OnClick(R.id.home_add_hub)
    public void onAddHubClick() {
        if (sites != null && sites.isEmpty()) {
            openCreateSite();
        } else if (site != null) {
            openHubSetup();
        }
    }

    private void openHubSetup() {
        Intent intent = new Intent(this, HubSetupActivity.class);
        intent.putExtra("extra_site", site);
        startActivityForResult(intent, REQUEST_CODE_HUB_SETUP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null when onCreate returned early for a logged-out user.
        if(homePresenter != null) {
            homePresenter.removeListener(this);
        }
    }

    /**
     * Clears the presenter's state before it starts listening again.
     */
    private void retryLoad() {
        homePresenter.clear();
        homePresenter.startListening();
    }

    @OnClick(R.id.home_hub_offline_button)
    public void onOfflineRetryClick() {
        retryLoad();
    }

    @Override
    public void onAwayNo() {
        getSupportFragmentManager().popBackStack(OVERLAY_AWAY, 1);
    }

    /**
     * Opens settings at the away section, then pops the overlay.
     */
    @Override
    public void onAwayYes() {
        openSettings(true);
        onAwayNo();
    }

    /**
     * Shown once per install: the flag is cleared before the overlay appears.
     */
    private void showFirstAwayIfNeeded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstAway = preferences.getBoolean(PREF_FIRST_AWAY, true);
        if (isFirstAway) {
            preferences.edit().putBoolean(PREF_FIRST_AWAY, false).apply();
            showFirstAwayOverlay();
        }
    }

    private void showFirstAwayOverlay() {
        showFragment(AwayOverlayFragment.newInstance(true), OVERLAY_AWAY,
                true, R.id.fragment, R.anim.home_overlay_in, R.anim.home_overlay_out);
    }

    /**
     * Due one day after the home awareness intro was stored. With no stored time the default is
     * now, giving zero days, so it never shows before the intro. It is shown once.
     */
    private void showHeadingOutIfDue() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long now = System.currentTimeMillis();
        long introTime = preferences.getLong(PREF_INTRODUCING_HOME_AWARENESS, now);
        if (TimeUnit.MILLISECONDS.toDays(now - introTime) >= 1 &&
                preferences.getBoolean(PREF_HEADING_OUT, true)) {
            preferences.edit().putBoolean(PREF_HEADING_OUT, false).apply();
            showHeadingOutOverlay();
        }
    }

    private void showHeadingOutOverlay() {
        showFragment(AwayOverlayFragment.newInstance(false), OVERLAY_AWAY, true, R.id.fragment,
                R.anim.home_overlay_in, R.anim.home_overlay_out);
    }

    /**
     * Shows the intro once, when no intro time is stored and the user either logged in through the
     * intro or signed up at least three days ago. A missing sign-up time defaults to now and gives
     * zero days. Example: signing up on day 0 stores the time, and the first sites load on day 3
     * or later shows it. The stored time also starts the heading-out clock.
     */
    private void showIntroIfNeeded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasLoggedIn = preferences.getBoolean(PREF_HAS_LOGGED_IN, false);
        long now = System.currentTimeMillis();
        long signUpTime = preferences.getLong(PREF_SIGN_UP_TIME, now);
        boolean hasBeenAWhile = TimeUnit.MILLISECONDS.toDays(now - signUpTime) >= 3;
        boolean hasSeenHomeAwareness = preferences.getLong(
                PREF_INTRODUCING_HOME_AWARENESS, 0) != 0;
        if (!hasSeenHomeAwareness && (hasLoggedIn || hasBeenAWhile)) {
            preferences.edit().putLong(PREF_INTRODUCING_HOME_AWARENESS, now).apply();
            showHomeAwarenessIntro();
        }
    }

    /**
     * The header pulse starts before the dialog shows. The dialog cannot be cancelled, and its
     * positive button follows the drawer's home awareness path, which also closes the drawer.
     */
    private void showHomeAwarenessIntro() {
        View header = LayoutInflater.from(this)
                .inflate(R.layout.home_home_awareness_header, null, false);

        View pulse = header.findViewById(R.id.home_home_awareness_pulse);
        ObjectAnimator pulseAnimator = (ObjectAnimator)AnimatorInflater
                .loadAnimator(this, R.animator.home_zone_pulse_animator);
        pulseAnimator.setTarget(pulse);
        pulseAnimator.start();

        new ConfirmDialogBuilder(this)
                .withNegativeText(R.string.home_home_awareness_no)
                .withPositiveText(R.string.home_home_awareness_yes)
                .withTitle(R.string.home_home_awareness_t)
                .withMessage(R.string.home_home_awareness_m)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDrawerItemSelected(R.id.drawer_home_awareness);
                    }
                })
                .withHeader(header)
                .withCancelable(false)
                .build().show();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (needsRefresh) {
            needsRefresh = false;
            showAddZoneOverlay();
        }
    }

    /**
     * A new site is selected and hub setup follows straight away. A new zone opens with the bulb
     * prompt. Hub setup only sets a flag for onPostResume. A country entry opens site creation
     * with that code. Anything else, including non-OK results, goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CREATE_SITE && resultCode == RESULT_OK) {
            Site2 site = data.getParcelableExtra("extra_site");
            homePresenter.setSite(site);
            openHubSetup();
        } else if (requestCode == REQUEST_CODE_CREATE_ZONE && resultCode == RESULT_OK) {
            Light2 zone = data.getParcelableExtra("extra_zone");
            openZone(zone, true);
        } else if (requestCode == REQUEST_CODE_HUB_SETUP && resultCode == RESULT_OK) {
            needsRefresh = true;
        } else if(requestCode == REQUEST_CODE_EDIT_TEXT_SITE_CREATION && resultCode == RESULT_OK) {
            String countryCode = data.getStringExtra("extra_text_submitted");
            openCreateSiteWithCountry(countryCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showAddZoneOverlay() {
        showFragment(new AddZoneFragment(), OVERLAY_ADD_ZONE, true);
    }

    /**
     * Returns false, so the long press is not consumed.
     */
    @OnLongClick(R.id.home_bg)
    public boolean onHomeLongClick() {
        if (JalvaLixApplication.isDevelopment()) {
            showDevOptions();
        }
        return false;
    }

    /**
     * List positions map to the switch cases below, so an entry added or moved here needs its case
     * changed to match; positions 4 and 5 share a case and differ only in the flag passed.
     */
    private void showDevOptions() {
        final String[] options = new String[] {
                "Add zone overlay",
                "First away overlay",
                "Heading out overlay",
                "Home Awareness dialog",
                "Email network log",
                "Email raw log",
                "Email site/hub info",
                "Create site w/ country",
                "Infi-commission",
                "Test unauth",
        };
        new SelectionDialogBuilder(this, options, -1,
                new SelectableItemAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                showAddZoneOverlay();
                                break;

                            case 1:
                                showFirstAwayOverlay();
                                break;

                            case 2:
                                showHeadingOutOverlay();
                                break;

                            case 3:
                                showHomeAwarenessIntro();
                                break;

                            case 4:
                            case 5:
                                Log.d(TAG, "Uploading logs manually");
                                String email = getString(R.string.support_email);
                                AppUtils.sendErrorReport(HomeActivity.this, email, position == 4);
                                break;

                            case 6:
                                emailDebugInfo();
                                break;

                            case 7:
                                openCountryInput();
                                break;

                            case 8:
                                openInfiCommission();
                                break;

                            case 9:
                                AccountApi.unAuth();
                                break;

                            default:
                                break;
                        }
                    }
                }).withTitle("Dev Options").build().show();
    }

    private void openInfiCommission() {
        startActivity(new Intent(this, InfiCommissionActivity.class));
    }

    private void openCountryInput() {
        Intent intent = new Intent(this, EdittextActivity.class);
        intent.putExtra("extra_title", "Specify Site's Country");
        intent.putExtra("extra_text_hint", "e.g. Russia");
        startActivityForResult(intent, REQUEST_CODE_EDIT_TEXT_SITE_CREATION);
    }

    /**
     * Builds a plain-text summary of the endpoint, the site id and each hub id and description. It
     * sends it as a mailto: intent that starts only if an app can take it; without a site and hubs
     * it shows a toast instead.
     */
    private void emailDebugInfo() {
        if (site != null && hubs != null) {
            StringBuilder msg = new StringBuilder();
            msg.append("Endpoint: ").append(AccountApi.getLibraryBaseUrl()).append("\n\n");
            msg.append("Site ID: ").append(site.getId()).append("\n\n");
            for (Hub2 hub : hubs) {
                msg.append("Hub ID: ").append(hub.getId()).append("\n");
                msg.append(hub.toString()).append("\n\n");
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.debug_email_title,
                    "1.6.3.10"));
            intent.putExtra(Intent.EXTRA_TEXT, msg.toString());
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, "No site and hub info available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Permission changes can alter the add button, the add-hub button and motion alerts, so all
     * three are refreshed.
     */
    private void setAccountInfo(Account.AccountPermissions account) {
        this.accountApi = account;
        zoneAdapter.setAddButtonEnabled(isAdmin());
        updateOfflineViews();
        updateMotionAlerts();
    }

    /**
     * One site with motion alerts on is enough to request enabling them; the loop stops there.
     */
    private void updateMotionAlerts() {
        if (sites != null && accountApi != null) {
            for (Site2 site : sites) {
                if (accountApi.isMotionAlertsOn(site)) {
                    onMotionAlertsEnableRequested();
                    break;
                }
            }
        }
    }
}
