/*
 * Fragment counterpart of the site-zones activity. Its site and initial zones come from arguments
 * written by newArguments, and its zones come from saved state when recreated. Between onStart and
 * onStop a zones listener is registered with JalvaLixManager. Each update is copied, sorted
 * through ZonePreferenceDatabase and passed to onZonesLoaded.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * The type parameter named Listener hides com.jalvalix.model.Listener inside this class, which is
 * why the zonesListener field spells out the full name.
 */
public abstract class SiteZonesFragment<Listener> extends ListenerFragment<Listener> {

    private ZonePreferenceDatabase presenter;
    private com.jalvalix.model.Listener<List<Light2>> zonesListener;
    protected Site2 site;
    protected ArrayList<Light2> zones;

    /**
     * These keys must match the ones asserted and read in onCreate and written in onSaveInstanceState.
     */
    protected static void newArguments(android.support.v4.app.Fragment fragment, Site2 site, ArrayList<Light2> zones) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra_zones", zones);
        args.putParcelable("extra_site", site);
        fragment.setArguments(args);
    }

    private void onZonesChanged(List<Light2> find) {
        zones = new ArrayList<>();
        zones.addAll(find);
        presenter.sortZones(site, zones);
        onZonesLoaded(zones);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The zones are asserted only on first creation, but the site is asserted and read from
        // the arguments every time.
        if (savedInstanceState == null) {
            Assert.assertTrue(args.containsKey("extra_zones"));
            zones = args.getParcelableArrayList("extra_zones");
        } else {
            zones = savedInstanceState.getParcelableArrayList("extra_zones");
        }

        Assert.assertTrue(args.containsKey("extra_site"));
        site = args.getParcelable("extra_site");

        // getContext() is available here because onCreate runs after the fragment is attached.
        presenter = new ZonePreferenceDatabase(getContext());
        zonesListener = new NoOpValueListener<List<Light2>>() {
            @Override
            public void onValueChange(List<Light2> find) {
                onZonesChanged(find);
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes under the same key that onCreate reads on recreation, so the latest sorted list
        // survives.
        outState.putParcelableArrayList("extra_zones", zones);
    }

    @Override
    public void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(onAddZone());
    }

    private ListenerBundle onAddZone() {
        ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
        this.registerZonesListener(builder);
        return builder.build();
    }

    /**
     * Overridable hook shared by onStart and onStop. Anything a subclass adds here is removed with
     * the same rebuilt bundle.
     */
    protected void registerZonesListener(ListenerBundle.ListenerBundleBuilder builder) {
        builder.putZonesListener(site, zonesListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes a bundle rebuilt from the same site and zonesListener that onStart() added, so neither
        // may change in between.
        JalvaLixManager.removeListeners(onAddZone());
    }

    protected abstract void onZonesLoaded(List<Light2> zones);

}
