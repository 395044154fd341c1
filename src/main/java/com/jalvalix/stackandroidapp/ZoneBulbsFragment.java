/*
 * Fragment counterpart of the zone-bulbs activity. newArguments writes the zone, bulbs and
 * fixtures into the arguments, and onCreate reads them back, taking the lists from saved state on
 * recreation. Between onStart and onStop, listeners for the zone's bulbs and fixtures are
 * registered with JalvaLixManager. Each update refills a stored list in place and then calls
 * onBulbsLoaded or onFixturesLoaded.
 */
package com.jalvalix.stackandroidapp;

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

public abstract class ZoneBulbsFragment<T> extends ListenerFragment<T> {

    private Listener<List<Fixture>> bulbsListener;
    private Listener<List<Hub>> fixturesListener;
    protected Light2 zone;
    protected ArrayList<Fixture> bulbs;
    protected ArrayList<Hub> fixtures;

    /**
     * These keys must match the ones asserted and read in onCreate and written in onSaveInstanceState.
     */
    protected static void newArguments(android.support.v4.app.Fragment fragment, Light2 zone, ArrayList<Fixture> zoneBulbs, ArrayList<Hub> zoneFixtures) {
        Bundle args = new Bundle();
        args.putParcelable("extra_zone", zone);
        args.putParcelableArrayList("extra_bulbs", zoneBulbs);
        args.putParcelableArrayList("extra_fixtures", zoneFixtures);
        fragment.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The zone is always taken from the arguments. Only the two lists are restored from saved
        // state.
        Bundle args = getArguments();
        Assert.assertTrue(args.containsKey("extra_zone"));
        zone = args.getParcelable("extra_zone");

        // The assertions run only on first creation, when the lists must be present in the
        // arguments written by newArguments.
        if (savedInstanceState == null) {
            Assert.assertTrue(args.containsKey("extra_bulbs"));
            bulbs = args.getParcelableArrayList("extra_bulbs");

            Assert.assertTrue(args.containsKey("extra_fixtures"));
            fixtures = args.getParcelableArrayList("extra_fixtures");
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
     * The same list object is refilled, so adapters or views holding it see the update. The
     * parameter hides the field, so the hook receives the incoming list.
     */
    private void onBulbsChanged(List<Fixture> bulbs) {
        this.bulbs.clear();
        this.bulbs.addAll(bulbs);
        onBulbsLoaded(bulbs);
    }

    /**
     * Same in-place refill for fixtures, followed by the subclass hook with the incoming list.
     */
    private void onFixturesChanged(List<Hub> fixtures) {
        this.fixtures.clear();
        this.fixtures.addAll(fixtures);
        onFixturesLoaded(fixtures);
    }

    @Override
    public void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(buildListeners());
    }

    /**
     * Builds a new bundle each time. Registration and removal match only while zone and both
     * listeners stay the same objects between onStart and onStop.
     */
    private ListenerBundle buildListeners() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putBulbsListener(zone, bulbsListener)
                .putFixturesListener(zone, fixturesListener)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes a bundle built from the same zone and listeners that onStart() added.
        JalvaLixManager.removeListeners(buildListeners());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are written under the keys onCreate reads when savedInstanceState is
        // non-null, so the latest refilled contents survive recreation.
        outState.putParcelableArrayList("extra_bulbs", bulbs);
        outState.putParcelableArrayList("extra_fixtures", fixtures);
    }

    protected abstract void onBulbsLoaded(List<Fixture> bulbs);
    protected abstract void onFixturesLoaded(List<Hub> fixtures);

}
