/*
 * Base activity for screens tied to one zone, with the Light2 taken from the intent's "extra_zone"
 * extra on first creation and from saved state afterwards. While the activity is started, a
 * ListenerBundle built through configureListeners is registered with JalvaLixManager. On stop, a
 * newly built bundle is passed for removal. Zone updates replace the field and call onZoneChanged,
 * and subclasses add their own listeners by overriding configureListeners and calling super.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.JalvaLixManager;

import junit.framework.Assert;

public abstract class ZoneActivity2 extends CustomToolbarActivity {
    private Listener<Light2> zoneListener;
    protected Light2 zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Assert.assertTrue(getIntent().hasExtra("extra_zone"));
            this.zone = (Light2) getIntent().getParcelableExtra("extra_zone");
        } else {
            this.zone = (Light2) savedInstanceState.getParcelable("extra_zone");
        }

        this.zoneListener = new NoOpValueListener<Light2>() {
            @Override
            public void onValueChange(Light2 light) {
                ZoneActivity2.this.updateZone(light);
            }
        };
    }

    private void updateZone(Light2 zone) {
        this.zone = zone;
        onZoneChanged(zone);
    }

    protected abstract void onZoneChanged(Light2 light);

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate, so zone and zoneListener are already set when the bundle is built.
        JalvaLixManager.addListeners(onReturnRequested());
    }

    @Override
    protected void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(onReturnRequested());
    }

    /**
     * Each call builds a new bundle from the current fields and the same listener objects;
     * subclass overrides add theirs through the builder.
     */
    private ListenerBundle onReturnRequested() {
        ListenerBundle.ListenerBundleBuilder listenerBundleBuilder = new ListenerBundle.ListenerBundleBuilder();
        configureListeners(listenerBundleBuilder);
        return listenerBundleBuilder.build();
    }

    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        builder.putZoneListener(zone, zoneListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_zone", zone);
    }
}
