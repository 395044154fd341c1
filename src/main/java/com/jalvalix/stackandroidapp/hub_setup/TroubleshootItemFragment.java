/*
 * Shows one troubleshooting detail screen whose layout the caller chooses. newInstance stores the
 * layout id and site in the arguments, onCreate takes the hosting activity as the listener and
 * reads the site, and onCreateView inflates the given layout. The try-again and proxy buttons may
 * or may not exist in a given layout, and each forwards to the listener. Try-again is hidden when
 * no site was supplied.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.ButterKnifeFragment;
import com.jalvalix.stackandroidapp.R;

import junit.framework.Assert;

public class TroubleshootItemFragment extends ButterKnifeFragment {

    @BindView(R.id.troubleshoot_try_again)
    View tryAgain;

    /**
     * Cast from the activity in onCreate, so the host must implement TroubleshootListener or a
     * ClassCastException follows.
     */
    private TroubleshootSelectFragment.TroubleshootSelectAdapter.TroubleshootListener listener;

    public static TroubleshootItemFragment newInstance(int layoutId, Site2 site) {
        Bundle args = new Bundle();
        args.putInt("extra_layout_id", layoutId);
        args.putParcelable("extra_site", site);
        TroubleshootItemFragment fragment = new TroubleshootItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Site2 site;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = (TroubleshootSelectFragment.TroubleshootSelectAdapter.TroubleshootListener) getActivity();
        site = getArguments().getParcelable("extra_site");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fails early when the fragment was built without newInstance. Otherwise getInt would
        // quietly give 0 and inflation would fail on that id.
        Assert.assertTrue(getArguments().containsKey("extra_layout_id"));
        int id = getArguments().getInt("extra_layout_id");
        return inflater.inflate(id, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tryAgain is null for layouts without the button. With no site, onTryAgain would send hub
        // setup a null site, so the button is hidden instead.
        if(tryAgain != null && site == null) {
            tryAgain.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.troubleshoot_try_again)
    @Optional
    public void onTryAgain() {
        listener.onTryAgain();
    }

    @OnClick(R.id.troubleshoot_proxy)
    @Optional
    public void onConfigureProxy() {
        listener.onConfigureProxy();
    }
}
