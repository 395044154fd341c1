package com.jalvalix.stackandroidapp.integrations;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.Site;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.SiteZonesFragment;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * Base for Nest screens. It keeps the site and the latest Nest info, and listens for Nest
 * integration updates between onStart() and onStop().
 */
public abstract class NestFragment<T> extends SiteZonesFragment<T> {
    private static final String EXTRA_NEST_INFO = "nest_info";
    protected Site2 siteInfo;
    protected Site nestInfo;
    private Listener<Site> nestInfoObserver;

    protected static void newArguments(Fragment fragment, Site2 site, Site nestInfo,
                                       ArrayList<Light2> lightTiers) {
        newArguments(fragment, site, lightTiers);
        // Keys written here must match those read in onCreate(Bundle). "extra_site" is always asserted
        // there, and EXTRA_NEST_INFO is asserted when there is no saved state.
        Bundle bundle = fragment.getArguments();
        bundle.putParcelable(EXTRA_NEST_INFO, nestInfo);
        bundle.putParcelable("extra_site", site);
        fragment.setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Assert.assertTrue(arguments.containsKey("extra_site"));
        siteInfo = arguments.getParcelable("extra_site");
        // On a fresh start the Nest info comes from the arguments. After recreation the value
        // saved in onSaveInstanceState(Bundle) is used instead, since it may be newer.
        if (savedInstanceState == null) {
            // initial arguments
            Assert.assertTrue(arguments.containsKey(EXTRA_NEST_INFO));
            nestInfo = arguments.getParcelable(EXTRA_NEST_INFO);
        } else {
            // retained state
            nestInfo = savedInstanceState.getParcelable(EXTRA_NEST_INFO);
        }
        // Created once here. The add and remove calls below both use this same instance, so the
        // removal names the listener that was added.
        nestInfoObserver = new NoOpValueListener<Site>() {
            @Override
            public void onValueChange(Site nestInfo) {
                onNestInfoChanged(nestInfo);
            }

            public void onNestInfoChanged(Site nestInfo) {
                updateNestInfo(nestInfo);
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the latest value set by updateNestInfo, which onCreate(Bundle) reads back.
        outState.putParcelable(EXTRA_NEST_INFO, nestInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(listenerBundle());
    }

    @Override
    public void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(listenerBundle());
    }

    private ListenerBundle listenerBundle() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putNestIntegrationListener(siteInfo, nestInfoObserver)
                .build();
    }

    private void updateNestInfo(Site nestInfo) {
        // Stored before binding, so a later save keeps what is on screen.
        this.nestInfo = nestInfo;
        bindNestInfo(nestInfo);
    }

    protected abstract void bindNestInfo(Site nestInfo);
}
