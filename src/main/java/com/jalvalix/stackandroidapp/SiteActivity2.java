/*
 * Adds a site to a zone screen. The Site2 comes from the launching intent's "extra_site" extra or
 * from saved state, and a listener stores each new value and calls onSiteChanged.
 * configureListeners appends that listener to the zone listener, so both are added on start and
 * removed on stop.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;

import junit.framework.Assert;

public abstract class SiteActivity2 extends ZoneActivity2 {
    private Listener<Site2> siteListener;
    protected Site2 site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Without the extra, the activity stops here with an assertion error instead of
            // running with a null site.
            Assert.assertTrue(getIntent().hasExtra("extra_site"));
            this.site = (Site2) getIntent().getParcelableExtra("extra_site");
        } else {
            this.site = (Site2) savedInstanceState.getParcelable("extra_site");
        }

        this.siteListener = new NoOpValueListener<Site2>() {
            @Override
            public void onValueChange(Site2 site2) {
                SiteActivity2.this.updateSite(site2);
            }
        };
    }

    private void updateSite(Site2 site) {
        this.site = site;
        onSiteChanged(site);
    }

    protected abstract void onSiteChanged(Site2 site);

    @Override
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        // super runs first, so the zone listener stays in the bundle alongside this one.
        builder.putSiteListener(site, siteListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_site", site);
    }
}
