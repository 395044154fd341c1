/*
 * Activity base that holds a site, taken from its intent on first creation or from saved state on
 * recreation, and keeps it current through a site listener registered with JalvaLixManager between
 * onStart and onStop. Each update replaces site, is passed to onSiteUpdated and is what
 * onSaveInstanceState stores.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;

import junit.framework.Assert;

public abstract class SiteActivity extends CustomToolbarActivity {

    protected Site2 site;
    private Listener<Site2> siteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Assert.assertTrue(getIntent().hasExtra("extra_site"));
            site = getIntent().getParcelableExtra("extra_site");
        } else {
            // May be null if the saved site was null; onStart and onStop then skip listener
            // registration.
            site = savedInstanceState.getParcelable("extra_site");
        }

        siteListener = new NoOpValueListener<Site2>() {
            @Override
            public void onValueChange(Site2 value) {
                SiteActivity.this.onSiteChanged(value);
            }
        };
    }

    private void onSiteChanged(Site2 value) {
        site = value;
        onSiteUpdated(value);
    }

    protected abstract void onSiteUpdated(Site2 site);

    @Override
    protected void onStart() {
        super.onStart();

        if (site != null) {
            JalvaLixManager.addListeners(createListeners());
        }
    }

    private ListenerBundle createListeners() {
        ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
        configureListeners(builder);
        return builder.build();
    }

    /**
     * Overrides can add more listeners; calling super keeps the site listener in the bundle.
     */
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        builder.putSiteListener(site, siteListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (site != null) {
            // Rebuilt from the current site field and the same listener instance.
            JalvaLixManager.removeListeners(createListeners());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("extra_site", site);
    }
}
