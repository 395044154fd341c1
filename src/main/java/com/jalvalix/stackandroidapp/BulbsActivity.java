/*
 * Holds a zone fragment's list of fixtures. On first creation the list comes from the fragment
 * arguments set by launch, and on recreation it comes from saved state. While registered, a
 * listener for the zone replaces the list and calls onBulbsChanged so subclasses can redraw.
 * onSaveInstanceState writes back the latest list, so updates received before a rotation are kept.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class BulbsActivity<L> extends ZoneFragment<L> {
    private Listener<List<Fixture>> bulbsListener;
    protected ArrayList<Fixture> bulbs;

    /**
     * The bulbs are stored under "extra_bulbs", the same key onCreate reads and
     * onSaveInstanceState writes. The three must stay in sync.
     */
    public static <T extends android.support.v4.app.Fragment> void launch(T fragment, Light2 zone, ArrayList<Fixture> bulbs) {
        // The next line needs getArguments() to be non-null once putZoneArgument has run.
        putZoneArgument(fragment, zone);
        fragment.getArguments().putParcelableArrayList("extra_bulbs", bulbs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Fails with an assertion error when the fragment was not set up through launch.
            Assert.assertTrue(getArguments().containsKey("extra_bulbs"));
            this.bulbs = getArguments().getParcelableArrayList("extra_bulbs");
        } else {
            this.bulbs = savedInstanceState.getParcelableArrayList("extra_bulbs");
        }

        // The listener is built in onCreate, so it is still null if registerListeners runs before
        // onCreate.
        this.bulbsListener = new NoOpValueListener<List<Fixture>>() {
            @Override
            public void onValueChange(List<Fixture> list) {
                BulbsActivity.this.updateBulbs(list);
            }
        };
    }

    protected abstract void onBulbsChanged(List<Fixture> list);

    private void updateBulbs(List<Fixture> list) {
        // Copied into an ArrayList because the field must be one for putParcelableArrayList; the
        // subclass is given the list as it was passed in.
        this.bulbs = new ArrayList<Fixture>(list);
        onBulbsChanged(list);
    }

    @Override
    protected void registerListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.registerListeners(builder);
        builder.putBulbsListener(zone, bulbsListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("extra_bulbs", bulbs);
    }
}
