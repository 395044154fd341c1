/*
 * Base activity for screens built on one site's zones. It reads the site, and the zones on first
 * launch, from intent extras, or the zones from saved state on recreation. Between onStart and
 * onStop it keeps a zones listener registered with JalvaLixManager. Each update is copied, sorted
 * through ZonePreferenceDatabase and handed to the subclass's onZonesLoaded.
 */
package com.jalvalix.stackandroidapp;

import android.content.Intent;
import android.os.Bundle;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class SiteZonesActivity extends CustomToolbarActivity {

    private ZonePreferenceDatabase presenter;
    private Listener<List<Light2>> zonesListener;
    protected Site2 site;
    protected ArrayList<Light2> zones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra fails the assertion. The site is always read from the intent, because
        // only the zones are saved.
        Assert.assertTrue(intent.hasExtra("extra_site"));
        site = intent.getParcelableExtra("extra_site");

        // Saved state wins over the intent, so a recreated activity keeps the latest list rather
        // than the one it was launched with.
        if (savedInstanceState == null) {
            Assert.assertTrue(intent.hasExtra("extra_zones"));
            zones = intent.getParcelableArrayListExtra("extra_zones");
        } else {
            zones = savedInstanceState.getParcelableArrayList("extra_zones");
        }

        presenter = new ZonePreferenceDatabase(this);
        zonesListener = new NoOpValueListener<List<Light2>>() {
            @Override
            public void onValueChange(List<Light2> find) {
                onZonesChanged(find);
            }
        };
    }

    private void onZonesChanged(List<Light2> find) {
        // A fresh list is built each time, so the incoming list itself is never passed to
        // sortZones or to the subclass.
        zones = new ArrayList<>();
        zones.addAll(find);
        presenter.sortZones(site, zones);
        onZonesLoaded(zones);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(onRoomVariationRequested());
    }

    private ListenerBundle onRoomVariationRequested() {
        ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
        registerZonesListener(builder);
        return builder.build();
    }

    /**
     * Used for both adding and removing, so an override that adds more listeners to the builder is
     * registered and unregistered symmetrically.
     */
    protected void registerZonesListener(ListenerBundle.ListenerBundleBuilder builder) {
        builder.putZonesListener(site, zonesListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(onRoomVariationRequested());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("extra_zones", zones);
    }

    protected abstract void onZonesLoaded(ArrayList<Light2> zones);

}
