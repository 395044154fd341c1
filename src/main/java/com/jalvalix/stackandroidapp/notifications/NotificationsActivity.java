/*
 * Hosts the notification screens and holds the site, zones and zone types that the fragments
 * share. It starts with the notification list and swaps in detail or assignment fragments on
 * selection, acting as the host for each of them. Closing a screen pops the fragment back stack.
 * Every back stack change resets the toolbar title from the top entry's name.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Notification;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * Activity for handling notifications and zone assignments.
 * <p/>
 * Activity architecture:
 * -NotificationsActivity (container) - shows toolbar, back navigation and progress indicator.
 * -NotificationsFragment - notification list
 * -UnassignedLightsFragment - unassigned lights handling
 * -AssignLightsFragment - handles zone assignment - zone list
 * -NotificationFragment - used for viewing generic notification messages
 */
public class NotificationsActivity extends CustomToolbarActivity
        implements FragmentManager.OnBackStackChangedListener,
        AssignLightsFragment.ProgressHost,
        NotificationFragment.NotificationHost,
        NotificationSelectListener,
        UnassignedLightsHost {

    /**
     * Read from the launching intent on every creation, including recreation, and passed on to the
     * fragments the activity opens.
     */
    private Site2 site;
    private ArrayList<Light2> zones;
    private ArrayList<Site2.SiteOptions.ZoneType> zoneTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);
        ButterKnife.bind(this);

        setupToolbar();

        Intent intent = getIntent();
        // Each required extra is asserted, so launching without it fails at once with an
        // AssertionFailedError.
        Assert.assertTrue(intent.hasExtra("extra_site"));
        site = intent.getParcelableExtra("extra_site");
        Assert.assertTrue(intent.hasExtra("extra_zones"));
        zones = intent.getParcelableArrayListExtra("extra_zones");
        Assert.assertTrue(intent.hasExtra("extra_zone_types"));
        zoneTypes = intent.getParcelableArrayListExtra("extra_zone_types");

        // Runs only on a fresh start. After recreation the fragment manager restores the fragments
        // it had, so adding the list again would duplicate it.
        if (savedInstanceState == null) {
            Assert.assertTrue(intent.hasExtra("extra_notifications"));
            ArrayList<NotificationItem> notifications = intent.getParcelableArrayListExtra("extra_notifications");
            showFragment(NotificationsFragment.newInstance(site, notifications), null, false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Called once by hand so the title is set before any back stack change happens.
        onBackStackChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onNotificationSelected(NotificationItem notification) {
        Notification notif = notification.getNotification();

        // an item without a notification leads to the unassigned lights screen, otherwise to the notification details
        showFragmentWithSlide(notif == null
                ? UnassignedLightsFragment.newInstance(site)
                : NotificationFragment.newInstance(notif), null, true);
    }

    @Override
    public void popBackStack2() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it pops every back
        // stack entry, not just the top one.
        getSupportFragmentManager().popBackStack(null, 1);
    }

    @Override
    public void openAssignment() {
        // The title string becomes the back stack entry name, which onBackStackChanged shows in
        // the toolbar.
        showFragmentWithSlide(AssignLightsFragment.newInstance(site, zones, zoneTypes), getString(R.string.notifications_assign_lights_title), true);
    }

    @Override
    public void onLightsEmptied() {
        getSupportFragmentManager().popBackStack(null, 1);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // A visible progress state disables touches, and hiding it enables them again.
        setTouchEnabled(!visible);
    }

    @Override
    public void onBackStackChanged() {
        // also rely on back stack for title
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();

        // Entries added with a null name, like those from onNotificationSelected, fall back to the
        // default title.
        if (stackSize != 0 && getSupportFragmentManager().getBackStackEntryAt(stackSize - 1).getName() != null) {
            String title = getSupportFragmentManager().getBackStackEntryAt(stackSize - 1).getName();
            customToolbar.setTitle(title);
        } else {
            customToolbar.setTitle(R.string.notifications_title);
        }
    }

    @Override
    public void popBackStack() {
        getSupportFragmentManager().popBackStack(null, 1);
    }

    @Override
    public void setLoading(boolean loading) {
        setLoading2(loading);
    }
}
