/*
 * Lists the available integrations for a site, reading the site, hubs, zones and admin flag from
 * the launching intent. While the site is non-null, it registers a nestInfo listener and a
 * connectivity listener with JalvaLixManager in onCreate and removes the same pair in onDestroy. A
 * tap on the nest tile opens NestSettingsActivity for an admin whose site is integrated and
 * online, and otherwise opens NestActivity. Results from those two screens either open settings or
 * clear the stored nestInfo.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class IntegrationsActivity extends CustomToolbarActivity {

    /**
     * Holds only the nest tile; onConnectivity enables or disables it to match the connection
     * mode.
     */
    @BindViews({R.id.integrations_nest})
    List<View> onlineOnlyViews;

    private Site2 site;
    private ArrayList<Hub2> hubs;
    private ArrayList<Light2> zones;
    private boolean isAdmin;
    /**
     * The latest value from the listener. Null means there is no integration yet, or that settings
     * returned 915.
     */
    private Site nestInfo;
    private Listener<Site> nestInfoListener;
    private Listener<Site2.ConnectionMode> siteConnectivityListener;
    /**
     * Null until the first connectivity callback, so a nest tap before then falls into the
     * online-required dialog.
     */
    private Site2.ConnectionMode siteConnectivity;
    /**
     * Combined with nestInfo to decide whether the site counts as integrated. After settings
     * returns 915 it stays false until the next nest tap or a 999 result, so a nestInfo value
     * arriving in between is not treated as integrated.
     */
    private boolean nestReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integrations_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Intent intent = getIntent();

        Assert.assertTrue(intent.hasExtra("extra_site"));
        this.site = intent.getParcelableExtra("extra_site");

        Assert.assertTrue(intent.hasExtra("extra_hubs"));
        hubs = intent.getParcelableArrayListExtra("extra_hubs");

        Assert.assertTrue(intent.hasExtra("extra_zones"));
        zones = intent.getParcelableArrayListExtra("extra_zones");

        Assert.assertTrue(intent.hasExtra("extra_is_admin"));
        isAdmin = intent.getBooleanExtra("extra_is_admin", false);

        //listener to update model
        nestInfoListener = new DedupingErrorListener<Site>(R.string.error_nest_integrated_s) {
            @Override
            public void onValueChange(final Site nestInfo) {
                IntegrationsActivity.this.setNestInfo(nestInfo);
            }
        };

        siteConnectivityListener = new NoOpValueListener<Site2.ConnectionMode>() {
            @Override
            public void onValueChange(final Site2.ConnectionMode connectivity) {
                IntegrationsActivity.this.onConnectivity(connectivity);
            }
        };

        // Listeners are keyed by site, so nothing registers for a null site; onDestroy repeats the
        // same check.
        if (site != null) {
            JalvaLixManager.addListeners(buildListeners());
        }

        nestReady = true;
    }

    /**
     * Always records the mode, but only admins with nestInfo get the online-only views toggled.
     * For everyone else the views keep their current state.
     */
    private void onConnectivity(final Site2.ConnectionMode connectivity) {
        siteConnectivity = connectivity;

        if (isAdmin && nestInfo != null) {
            JalvaLixUtils.setViewsAvailability(onlineOnlyViews, connectivity);
        }
    }

    private void setNestInfo(final Site nestInfo) {
        this.nestInfo = nestInfo;
    }

    /**
     * Called from both onCreate and onDestroy. It always pairs the same site with the same two
     * listener objects, so the removal names exactly what registration added.
     */
    private ListenerBundle buildListeners() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putNestIntegrationListener(site, nestInfoListener)
                .putSiteConnectivityListener(site, siteConnectivityListener)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (site != null) {
            JalvaLixManager.removeListeners(buildListeners());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @OnClick(R.id.integrations_nest)
    public void onNestClick() {
        // Example: with nestInfo present but nestReady false, integrated is false and the tap goes
        // to NestActivity instead of settings.
        final boolean integrated = nestInfo != null && nestReady;

        if (site != null && isAdmin && integrated) {
            // A null or non-ONLINE mode shows the online-required dialog instead of opening
            // settings.
            if (siteConnectivity == Site2.ConnectionMode.ONLINE) {
                startNestSettings(false);
            } else {
                DialogHelper.showOnlineRequiredDialog(this);
            }
            return;
        }

        // Set again before the connect flow, so any nestInfo that arrives afterwards counts as
        // integrated.
        nestReady = true;
        final Intent intent = new Intent(this, NestActivity.class);
        intent.putParcelableArrayListExtra("extra_hubs", hubs);
        intent.putExtra("extra_site", site);
        intent.putExtra("is_integrated", integrated);
        intent.putExtra("extra_is_admin", isAdmin);
        // onActivityResult checks request code 444 for the NestActivity result.
        startActivityForResult(intent, 444);
    }

    /**
     * nestFirst is true only when settings opens straight after NestActivity reports 999, and
     * false when it opens from a tile tap.
     */
    private void startNestSettings(boolean nestFirst) {
        Intent intent = new Intent(this, NestSettingsActivity.class);
        intent.putExtra("extra_site", site);
        intent.putExtra("extra_nest_info", nestInfo);
        intent.putExtra("extra_zones", zones);
        intent.putExtra("extra_nest_first", nestFirst);
        // onActivityResult checks request code 519 for the settings result.
        startActivityForResult(intent, 519);
    }

    @OnClick(R.id.integrations_ifttt)
    public void onIftttClick() {
        // The same setup guard AmazonActivity uses: a null site, a null hub list or an empty hub
        // list blocks the link.
        if (site == null || hubs == null || hubs.isEmpty()) {
            DialogHelper.showSetupRequiredDialog(this);
            return;
        }

        AppUtils.openUrlWithColor(this, getString(R.string.integrations_ifttt_url),
                getResources().getColor(R.color.toolbar));
    }

    @OnClick(R.id.integrations_amazon)
    public void onAmazonClick() {
        // Opens without a guard, because AmazonActivity checks site and hubs itself when connect
        // is pressed.
        final Intent intent = new Intent(this, AmazonActivity.class);
        intent.putExtra("extra_site", site);
        intent.putParcelableArrayListExtra("extra_hubs", hubs);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 444 with result 999 (from NestActivity's finishIntegration) opens settings with
        // nestFirst true. Request 519 with result 915 clears nestInfo and nestReady. Every other
        // pair falls through to super.
        if (requestCode == 444) {
            if (resultCode == 999) {
                nestReady = true;
                startNestSettings(true);
                return;
            }
        } else if (requestCode == 519) {
            if (resultCode == 915) {
                setNestInfo(null);
                nestReady = false;
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
