/*
 * Keeps a fixture list for the inherited zone. onCreate restores the list from the intent or from
 * saved state under extra_bulbs, and builds a listener that configureListeners attaches to that
 * zone. Each update replaces the field and reaches the subclass through onBulbsChanged, and
 * onSaveInstanceState writes the field back under the same key.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the zone's bulb list current through a listener registered in configureListeners.
 */
public abstract class BulbListActivity extends SiteActivity2 {
    protected ArrayList<Fixture> bulbs;

    private Listener<List<Fixture>> bulbsListener;

    protected abstract void onBulbsChanged(List<Fixture> bulbs);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            bulbs = getIntent().getParcelableArrayListExtra("extra_bulbs");
        } else {
            bulbs = savedInstanceState.getParcelableArrayList("extra_bulbs");
        }

        bulbsListener = new NoOpValueListener<List<Fixture>>() {
            @Override
            public void onValueChange(List<Fixture> bulbs) {
                updateBulbs(bulbs);

            }


        };
    }

    private void updateBulbs(List<Fixture> bulbs) {
        // The field gets its own ArrayList copy, which is the type putParcelableArrayList needs,
        // while onBulbsChanged receives the list as delivered.
        this.bulbs = new ArrayList<>(bulbs);
        onBulbsChanged(bulbs);
    }

    @Override
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        builder.putBulbsListener(zone, bulbsListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelableArrayList("extra_bulbs", bulbs);
    }
}
