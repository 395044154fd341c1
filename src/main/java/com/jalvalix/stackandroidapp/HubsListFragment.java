/*
 * Fragment base that reads its site and hub list from the arguments set by newInstance, keeps the
 * list current through a JalvaLixManager hubs listener while started, and saves the latest list
 * for recreation. Failures of that listener go to ErrorManager under error_hubs_s, marked
 * retryable, with consecutive repeats skipped.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * The type parameter named Listener shadows com.jalvalix.model.Listener, so the hubs listener
 * field uses the full name.
 */
public abstract class HubsListFragment<Listener> extends ListenerFragment<Listener> {

    protected ArrayList<Hub2> hubs;
    protected Site2 site;
    private com.jalvalix.model.Listener<List<Hub2>> hubsListener;

    /**
     * Only fills in arguments on a fragment the caller created and returns nothing; onCreate later
     * asserts extra_site is there.
     */
    public static void newInstance(android.support.v4.app.Fragment fragment, Site2 site, ArrayList<Hub2> hubs) {
        Bundle args = new Bundle();
        args.putParcelable("extra_site", site);
        args.putParcelableArrayList("extra_hubs", hubs);
        fragment.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        Assert.assertTrue(bundle.containsKey("extra_site"));
        // The site is read from the arguments even on recreation, since onSaveInstanceState saves
        // only hubs.
        site = bundle.getParcelable("extra_site");

        // A fresh start takes hubs from the arguments; recreation takes the list saved by
        // onSaveInstanceState, which may be newer.
        if (savedInstanceState == null) {
            Assert.assertTrue(bundle.containsKey("extra_hubs"));
            hubs = bundle.getParcelableArrayList("extra_hubs");
        } else {
            hubs = savedInstanceState.getParcelableArrayList("extra_hubs");
        }

        hubsListener = new DedupingErrorListener<List<Hub2>>(R.string.error_hubs_s) {
            @Override
            public void onValueChange(List<Hub2> items) {
                setHubs(items);
            }
        };
    }

    private void setHubs(List<Hub2> items) {
        // Copied into an ArrayList because putParcelableArrayList needs one, and so later changes
        // to items do not reach hubs.
        hubs = new ArrayList<>(items);
        onHubsUpdated(hubs);
    }

    protected abstract void onHubsUpdated(List<Hub2> items);

    @Override
    public void onStart() {
        super.onStart();
        JalvaLixManager.addListeners(createListeners());
    }

    private ListenerBundle createListeners() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putHubsListener(site, hubsListener)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal builds a new bundle from the same site and listener.
        JalvaLixManager.removeListeners(createListeners());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the extra_hubs key that onCreate reads from savedInstanceState.
        outState.putParcelableArrayList("extra_hubs", hubs);
    }
}
