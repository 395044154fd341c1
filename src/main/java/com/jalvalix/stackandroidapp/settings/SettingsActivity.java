/*
 * Hosts the settings screens as a back stack of fragments inside one activity and serves as the
 * callback target for each of them, opening the next fragment, another activity or a dialog on
 * request. On first creation it shows either the away settings or the main settings list, as
 * chosen by an intent extra. Two observers added in configureListeners keep copies of the site's
 * hubs and users, and the users and hub screens show a dialog instead of opening until a copy has
 * arrived. The toolbar title follows the top back stack entry. Observer failures and connectivity
 * errors are muted once the site is deleted or the user signs out.
 */
package com.jalvalix.stackandroidapp.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneListActivity;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.hub_setup.TroubleshootActivity;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class SettingsActivity extends ZoneListActivity implements FragmentManager.OnBackStackChangedListener, AccountSettingsFragment.AccountSettingsHost, AwaySettingsFragment.AwaySettingsHost, HubSettingsFragment.Callbacks,
        PasswordFragment.PasswordListener, PermissionsFragment.PermissionsCallbacks, SettingsFragment.SettingsNavigator, SiteSettingsFragment.SiteSettingsNavigator, AddPermissionListener {
    /**
     * Null until permissionsObserver first delivers. openUsers checks it before opening the users
     * list.
     */
    private ArrayList<User> permissions;
    private Listener<List<User>> permissionsObserver;
    private boolean openAwaySettings;
    /**
     * Read once from the required intent extra and passed on to each screen that can edit.
     */
    private boolean isAdmin;

    /**
     * Null until hubsObserver first delivers. openHub checks it before opening the hub screen.
     */
    private ArrayList<Hub2> hubs;
    private Listener<List<Hub2>> hubsObserver;

    /**
     * Each flag is only ever set to true. Once either is set, shouldReportErrors returns false for
     * the rest of this activity's life.
     */
    private boolean siteDeleted, signedOut;


    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        openAwaySettings = intent.getBooleanExtra("extra_open_away_settings", false);
        Assert.assertTrue(intent.hasExtra("extra_is_admin"));
        isAdmin = intent.getBooleanExtra("extra_is_admin", false);

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragments and back stack itself, so adding one here would show a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = openAwaySettings ? AwaySettingsFragment.newInstance(site, isAdmin): SettingsFragment.newInstance(site);
            showFragment(fragment, null, false);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Called directly because an empty back stack produces no change event, and the title
        // still has to be set.
        onBackStackChanged();

        // Failures go to the base listener only while shouldReportErrors holds, so errors for the
        // deleted site or the old session stay hidden.
        hubsObserver = new DedupingErrorListener(R.string.error_site_settings_s) {
            @Override
            public void onValueChange(Object object) {
                onHubsLoaded((List<Hub2>) object);
            }

            public void onHubsLoaded(List<Hub2> newHubs) {
                updateZones(newHubs);
            }

            @Override
            public void onFailure(ApiError exception) {
                if (shouldReportErrors()) {
                    super.onFailure(exception);
                }
            }
        };
        permissionsObserver = new DedupingErrorListener(R.string.error_site_settings_s) {
            @Override
            public void onValueChange(Object object) {
                onPermissionsLoaded((List<User>) object);
            }

            public void onPermissionsLoaded(List<User> newPermissions) {
                setPermissions(newPermissions);
            }

            @Override
            public void onFailure(ApiError exception) {
                if (shouldReportErrors()) {
                    super.onFailure(exception);
                }
            }
        };
    }

    private boolean shouldReportErrors() {
        return !siteDeleted && !signedOut;
    }

    /**
     * Keeps its own copy, so openHub, openSleep and onHubClick see the list as it was delivered.
     */
    private void updateZones(List<Hub2> hubs) {
        this.hubs = new ArrayList<>(hubs);
    }

    private void setPermissions(List<User> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    @Override
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        builder.putHubsListener(site, hubsObserver)
                .putPermissionsListener(site, permissionsObserver);
    }

    @Override
    protected void onZonesChanged(ArrayList<Light2> zones) {
    }

    @Override
    protected void onSiteUpdated(Site2 site) {
        // The site settings title includes the site name, so a site update rebuilds the title.
        onBackStackChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the back stack listener added in onCreate, so the fragment manager stops calling
        // into this activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void openAccountSettings() {
        AccountSettingsFragment accountFragment = new AccountSettingsFragment();
        String title = getString(R.string.settings_account_settings);
        showFragmentWithSlide(accountFragment, title, true);
    }

    @Override
    public void openHomeSettings() {
        // Without a site there is nothing to configure, so the setup-required dialog is shown
        // instead.
        if (site == null) {
            DialogHelper.showSetupRequiredDialog(this);
        } else {
            SiteSettingsFragment fragment = SiteSettingsFragment.newInstance(site, isAdmin);
            // Passes the name "tag_site_name" instead of a display title. onBackStackChanged
            // matches that name and builds the title from the site's current name.
            showFragmentWithSlide(fragment, "tag_site_name", true);
        }
    }

    @Override
    public void openAddLocation() {
        Intent openHome = new Intent(this, HomeActivity.class);
        openHome.putExtra("extra_create_site", true);
        // CLEAR_TOP reuses a HomeActivity already in the task and closes this activity and
        // anything above it.
        openHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(openHome);
    }

    @Override
    public void navigateToChangePassword() {
        PasswordFragment passwordFragment = new PasswordFragment();
        String title = getString(R.string.settings_account_password);
        showFragmentWithSlide(passwordFragment, title, true);
    }

    @Override
    public void navigateToLegal() {
        LegalFragment legalFragment = new LegalFragment();
        String title = getString(R.string.settings_account_legal);
        showFragmentWithSlide(legalFragment, title, true);
    }

    @Override
    public void navigateToLogin() {
        // Set before leaving, so failures from requests still running after sign-out are not
        // shown.
        signedOut = true;
        UiUtils.startIntro(SettingsActivity.this);
    }

    @Override
    public void setBusy2(boolean busy) {
        setTouchEnabled(!busy);
    }

    @Override
    public void onBackStackChanged() {
        // Example: if the top entry is "tag_site_name" and the site is named Home, the title is
        // settings_site_settings_format filled with "Home". If the top entry is any other name,
        // that name is the title. With no entries, the title is the away or main one, matching the
        // fragment chosen in onCreate.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        String actionBarTitle;
        if (backStackCount > 0) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1);
            String name = backStackEntry.getName();
            if ("tag_site_name".equals(name)) {
                actionBarTitle = getString(R.string.settings_site_settings_format, site.getName());
            } else {
                actionBarTitle = backStackEntry.getName();
            }
        } else {
            actionBarTitle = getString(
                    openAwaySettings ? R.string.settings_away_title : R.string.settings_title);
        }
        customToolbar.setTitle(actionBarTitle);
    }

    @Override
    public void clearFields() {
        String accountFragmentTitle = getString(R.string.settings_account_settings);
        // With flags 0, popBackStack removes every entry above the one named by the account
        // settings title and keeps that entry, which returns the user to the account screen.
        getSupportFragmentManager().popBackStack(accountFragmentTitle, 0);
    }

    @Override
    public void setLoading4(boolean showLoading) {
        setLoading2(showLoading);
    }

    @Override
    public void openUsers() {
        // The users screen needs the observer's list. Until one arrives, an error dialog is shown
        // instead.
        if (permissions == null) {
            new ConfirmDialogBuilder(this)
                    .withTitle(R.string.error_settings_load_permissions_t)
                    .withMessage(R.string.error_settings_load_m)
                    .build()
                    .show();
        } else {
            PermissionsFragment fragment = PermissionsFragment.newInstance(site, permissions, isAdmin);
            showFragmentWithSlide(fragment, getString(R.string.settings_permissions_title), true);
        }
    }

    @Override
    public void openHub() {
        // The hub screen needs the observer's list. Until one arrives, an error dialog is shown
        // instead.
        if (hubs == null) {
            new ConfirmDialogBuilder(this)
                    .withTitle(R.string.error_settings_load_hubs_t)
                    .withMessage(R.string.error_settings_load_m)
                    .build()
                    .show();
        } else {
            HubSettingsFragment fragment = HubSettingsFragment.newInstance(site, hubs, isAdmin);
            showFragmentWithSlide(fragment, getString(R.string.settings_hub_title), true);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        if (current instanceof PermissionFragment) {
            PermissionFragment fragment = (PermissionFragment) current;
            // PermissionFragment gets the first chance to handle back. When it declines, or while
            // isLoading(), normal back handling runs.
            if (!isLoading() && fragment.onAddZone()) {
                fragment.promptSaveChanges();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void openSleep() {
        // With no zones there is nothing to set a nightlight on, so the setup-required dialog is
        // shown.
        if (zones.isEmpty()) {
            DialogHelper.showSetupRequiredDialog(this);
        } else {
            NightlightFragment fragment = NightlightFragment.newInstance(site, zones, hubs);
            showFragmentWithSlide(fragment, getString(R.string.sleep_edit_nightlight), true);
        }
    }

    @Override
    public void openAway() {
        AwaySettingsFragment fragment = AwaySettingsFragment.newInstance(site, isAdmin);
        showFragmentWithSlide(fragment, getString(R.string.settings_away_title), true);
    }

    @Override
    public void onSiteDeleted() {
        // The flag is set first so that failures for the deleted site are muted, and then the app
        // leaves for a fresh home screen.
        siteDeleted = true;
        markTime();
        navigateHome();
    }

    private void navigateHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the current task, this activity included, and
        // leaves HomeActivity as its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void setLoading3(boolean showLoading) {
        setTouchEnabled(!showLoading);
    }

    @Override
    public void onHubClick(Hub2 hub) {
        // Example: with two hubs showResetAppNetwork is true, and with one hub it is false.
        boolean showResetAppNetwork = hubs.size() > 1;
        showFragmentWithSlide(
                HubFragment.newInstance(site, hubs, hub, showResetAppNetwork),
                UiUtils.unknownHubMessage(hubs, hub, this), true
        );
    }

    @Override
    public void openTroubleshoot() {
        startActivity(new Intent(this, TroubleshootActivity.class));
    }

    @Override
    public void openHomeForHubs() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("extra_hub", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onPermissionAddRequested() {
        // The add screen gets the current zones and users, plus isAdmin.
        showFragmentWithSlide(AddPermissionFragment.newInstance(site, zones, permissions, isAdmin),
                getString(R.string.settings_users_add), true);
    }

    @Override
    public void onPermissionClick(User permission) {
        Account currentAccount = AccountApi.getCurrentAccount();

        // Admins can edit any user. Everyone else can edit only the entry whose account id matches
        // the signed-in account; other rows show the feature-unavailable dialog.
        if (isAdmin || currentAccount.getId().equals(permission.getAccountId())) {
            showFragmentWithSlide(EditPermissionFragment.newInstance(site, zones, permission, permissions, isAdmin),
                    getString(R.string.settings_users_edit), true);
        } else {
            DialogHelper.showFeatureUnavailableDialog(this);
        }
    }

    @Override
    public void discardChanges() {
        showPermissionsTitle();
    }

    @Override
    public void onPermissionSaved(User user) {
        Account currentAccount = AccountApi.getCurrentAccount();
        // Saving the signed-in account's own entry restarts at HomeActivity in a new task. Saving
        // any other user returns to the users list.
        if (currentAccount.getId().equals(user.getAccountId())) {
            navigateHome();
        } else {
            showPermissionsTitle();
        }
    }

    @Override
    public void setBusy(boolean showBusy) {
        setTouchEnabled(!showBusy);
    }

    private void showPermissionsTitle() {
        String permissionsTitle = getString(R.string.settings_permissions_title);
        // Pops back to the entry named by the users list title and keeps it, closing any add or
        // edit screen opened above it.
        getSupportFragmentManager().popBackStack(permissionsTitle, 0);
    }

    @Override
    public void setLoading(boolean showLoading) {
        setLoading2(showLoading);
    }

    @Override
    public void onMotionAlertsEnableRequested() {
        super.onMotionAlertsEnableRequested();
    }

    @Override
    public void onConnectivity(ErrorManager.ErrorEvent error) {
        // Connectivity errors are dropped after site deletion or sign-out.
        if (shouldReportErrors()) {
            super.onConnectivity(error);
        }
    }
}
