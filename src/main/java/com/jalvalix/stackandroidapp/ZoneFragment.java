/*
 * Fragment base that holds a zone and keeps it current while the fragment is started. The zone
 * comes from the arguments written by putZoneArgument or from saved state. A listener built in
 * onCreate replaces the zone and calls onZoneChanged on each update. onStart adds, and onStop
 * removes, the listeners that registerListeners puts into a bundle.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.JalvaLixManager;

import junit.framework.Assert;

/**
 * Base class for fragments that operate on a zone and keep it updated through a zone listener.
 * Sub-classes can override {@link #registerListeners(ListenerBundle.ListenerBundleBuilder)} to add their own listeners.
 */
public abstract class ZoneFragment<Listener> extends ListenerFragment<Listener> {
    protected Light2 zone;

    /**
     * Written with its full package name because the class's type parameter, Listener, hides the
     * model Listener type inside this class.
     */
    private com.jalvalix.model.Listener<Light2> zoneListener;

    protected abstract void onZoneChanged(Light2 zone);

    /**
     * Replaces any existing arguments on the fragment with a new bundle that holds only the zone.
     */
    public static <T extends android.support.v4.app.Fragment> void putZoneArgument(T fragment, Light2 zone) {
        Bundle args = new Bundle();
        args.putParcelable("extra_zone", zone);
        fragment.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // On first creation the zone argument is required; the assertion throws if
            // putZoneArgument was not used.
            Assert.assertTrue(getArguments().containsKey("extra_zone"));
            zone = getArguments().getParcelable("extra_zone");
        } else {
            zone = savedInstanceState.getParcelable("extra_zone");
        }
        zoneListener = new NoOpValueListener<Light2>() {
            @Override
            public void onValueChange(Light2 zone) {
                setZone2(zone);
            }


        };
    }


    private void setZone2(Light2 zone) {
        this.zone = zone;
        onZoneChanged(zone);
    }

    /**
     * Builds a new bundle on each call, from the zone and listener fields as they are at that
     * moment.
     */
    private ListenerBundle createListeners() {
        ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
        registerListeners(builder);
        return builder.build();
    }

    protected void registerListeners(ListenerBundle.ListenerBundleBuilder builder) {
        builder.putZoneListener(zone, zoneListener);
    }

    // Listeners are added here and removed again in onStop()
    @Override
    public void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(createListeners());
    }

    @Override
    public void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(createListeners());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_zone", zone);
    }
}
