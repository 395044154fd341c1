/*
 * Activity base that takes a site and an optional hub list from its intent and keeps the list
 * current through a hubs listener registered with JalvaLixManager between onStart and onStop. Each
 * update replaces hubs and is passed to onHubsUpdated; listener failures are ignored.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;

import java.util.List;

import junit.framework.Assert;

public abstract class HubsListActivity extends CustomToolbarActivity {

    protected List<Hub2> hubs;
    protected Site2 site;
    private Listener<List<Hub2>> hubsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Assert.assertTrue(getIntent().hasExtra("extra_site"));
        site = getIntent().getParcelableExtra("extra_site");
        // null when the intent has no extra_hubs, unlike extra_site, whose presence is asserted.
        hubs = getIntent().getParcelableArrayListExtra("extra_hubs");

        hubsListener = new NoOpValueListener<List<Hub2>>() {
            @Override
            public void onValueChange(List<Hub2> items) {
                HubsListActivity.this.onHubsChanged(items);
            }
        };
    }

    private void onHubsChanged(List<Hub2> items) {
        hubs = items;
        onHubsUpdated(items);
    }

    protected abstract void onHubsUpdated(List<Hub2> items);

    @Override
    protected void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(createListeners());
    }

    private ListenerBundle createListeners() {
        ListenerBundle.ListenerBundleBuilder builder =
                new ListenerBundle.ListenerBundleBuilder();

        configureListeners(builder);

        return builder.build();
    }

    /**
     * Overrides can add more listeners to the same bundle; they must call super to keep the hubs
     * listener.
     */
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        builder.putHubsListener(site, hubsListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removal uses a newly built bundle holding the same site and listener instances, not the
        // object passed in onStart.
        JalvaLixManager.removeListeners(createListeners());
    }

}
