/*
 * Keeps the site's zone list current for subclasses. onCreate reads the list from extra_zones in
 * the intent or saved state, and builds a listener that configureListeners attaches to the
 * inherited site. Each update is copied, passed through the zone preference database's sortZones
 * for the site and then handed to onZonesChanged. onSaveInstanceState stores the latest list.
 */
package com.jalvalix.stackandroidapp;

import android.content.Intent;
import android.os.Bundle;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class ZoneListActivity extends SiteActivity {
    protected ArrayList<Light2> zones;

    private Listener<List<Light2>> zonesListener;
    private ZonePreferenceDatabase summary;

    protected abstract void onZonesChanged(ArrayList<Light2> zones);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (savedInstanceState == null) {
            // On first creation the caller must supply extra_zones, or the assertion throws.
            Assert.assertTrue(intent.hasExtra("extra_zones"));
            zones = intent.getParcelableArrayListExtra("extra_zones");
        } else {
            zones = savedInstanceState.getParcelableArrayList("extra_zones");
        }

        summary = new ZonePreferenceDatabase(this);

        zonesListener = new NoOpValueListener<List<Light2>>() {
            @Override
            public void onValueChange(List<Light2> zones) {
                updateZones(zones);
            }

        };
    }

    private void updateZones(List<Light2> zones) {
        // The fresh copy, not the delivered list, is what gets passed to sortZones and then to
        // subclasses.
        this.zones = new ArrayList<>();
        this.zones.addAll(zones);
        summary.sortZones(site, this.zones);
        onZonesChanged(this.zones);
    }

    @Override
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        builder.putZonesListener(site, zonesListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelableArrayList("extra_zones", zones);
    }
}
