/*
 * Base activity for screens built on one zone's bulbs and fixtures. The zone and both lists come
 * from intent extras, and the lists come from saved state on recreation. Between onStart and
 * onStop two listeners for the zone are registered with JalvaLixManager. Each update replaces a
 * stored list's contents in place and then calls the matching abstract hook.
 */
package com.jalvalix.stackandroidapp;

import android.content.Intent;
import android.os.Bundle;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.JalvaLixManager;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class ZoneBulbsActivity extends CustomToolbarActivity {

    private Listener<List<Fixture>> bulbsListener;
    private Listener<List<Hub>> fixturesListener;
    protected Light2 zone;
    protected ArrayList<Fixture> bulbs;
    protected ArrayList<Hub> fixtures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Assert.assertTrue(intent.hasExtra("extra_zone"));
        zone = intent.getParcelableExtra("extra_zone");

        // Both lists are asserted and read from the intent only on first creation. Afterwards they
        // are read from the saved bundle, which onSaveInstanceState fills under the same keys.
        if (savedInstanceState == null) {
            Assert.assertTrue(intent.hasExtra("extra_bulbs"));
            bulbs = intent.getParcelableArrayListExtra("extra_bulbs");

            Assert.assertTrue(intent.hasExtra("extra_fixtures"));
            fixtures = intent.getParcelableArrayListExtra("extra_fixtures");
        } else {
            bulbs = savedInstanceState.getParcelableArrayList("extra_bulbs");
            fixtures = savedInstanceState.getParcelableArrayList("extra_fixtures");
        }

        bulbsListener = new NoOpValueListener<List<Fixture>>() {
            @Override
            public void onValueChange(List<Fixture> value) {
                onBulbsChanged(value);
            }
        };
        fixturesListener = new NoOpValueListener<List<Hub>>() {
            @Override
            public void onValueChange(List<Hub> value) {
                onFixturesChanged(value);
            }
        };
    }

    /**
     * Clearing and refilling keeps the same list object, so references the subclass already holds
     * see the new contents. The parameter hides the field, so onBulbsLoaded receives the incoming
     * list, not the stored one.
     */
    private void onBulbsChanged(List<Fixture> bulbs) {
        this.bulbs.clear();
        this.bulbs.addAll(bulbs);
        onBulbsLoaded(bulbs);
    }

    /**
     * Same in-place replacement as for bulbs. onFixturesLoaded is passed the incoming list.
     */
    private void onFixturesChanged(List<Hub> fixtures) {
        this.fixtures.clear();
        this.fixtures.addAll(fixtures);
        onFixturesLoaded(fixtures);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(onDone());
    }

    /**
     * A fresh bundle is built on each call. onStop removes one built from the same zone and
     * listener objects that onStart added.
     */
    private ListenerBundle onDone() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putBulbsListener(zone, bulbsListener)
                .putFixturesListener(zone, fixturesListener)
                .build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(onDone());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the lists that onBulbsChanged and onFixturesChanged kept current, under the keys
        // onCreate reads back.
        outState.putParcelableArrayList("extra_bulbs", bulbs);
        outState.putParcelableArrayList("extra_fixtures", fixtures);
    }

    protected abstract void onBulbsLoaded(List<Fixture> bulbs);
    protected abstract void onFixturesLoaded(List<Hub> fixtures);

}
