/*
 * Fragment base that keeps a site, from its arguments or saved state, current through a
 * JalvaLixManager site listener while started, passing each update to onSiteUpdated and saving the
 * latest site for recreation.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;

import junit.framework.Assert;

public abstract class SiteFragment<Listener> extends ListenerFragment<Listener> {

    protected Site2 site;
    private com.jalvalix.model.Listener<Site2> siteListener;

    /**
     * Only attaches an argument bundle holding extra_site to the caller's fragment; it creates and
     * returns nothing.
     */
    public static <T extends android.support.v4.app.Fragment> void newInstance(T fragment, Site2 site) {
        Bundle args = new Bundle();
        args.putParcelable("extra_site", site);
        fragment.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start needs extra_site in getArguments(); recreation reads the value saved by
        // onSaveInstanceState, which may be null.
        if (savedInstanceState == null) {
            Assert.assertTrue(getArguments().containsKey("extra_site"));
            site = getArguments().getParcelable("extra_site");
        } else {
            site = savedInstanceState.getParcelable("extra_site");
        }

        // A NoOpValueListener, so failures of the site listener are dropped.
        siteListener = new NoOpValueListener<Site2>() {
            @Override
            public void onValueChange(Site2 value) {
                SiteFragment.this.onSiteChanged(value);
            }
        };
    }

    private ListenerBundle createListeners() {
        ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
        configureListeners(builder);
        return builder.build();
    }

    /**
     * Subclasses override to add listeners; this base implementation is the only place the site
     * listener is put.
     */
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        builder.putSiteListener(site, siteListener);
    }

    private void onSiteChanged(Site2 value) {
        site = value;
        onSiteUpdated(value);
    }

    protected abstract void onSiteUpdated(Site2 site);

    @Override
    public void onStart() {
        super.onStart();

        // A null site, possible after recreation, means no listener is registered; onStop makes
        // the same check.
        if (site != null) {
            JalvaLixManager.addListeners(createListeners());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (site != null) {
            JalvaLixManager.removeListeners(createListeners());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the latest site, as updated by onSiteChanged, under the key onCreate restores
        // from.
        outState.putParcelable("extra_site", site);
    }
}
