/*
 * Hosts the troubleshooting flow: on a fresh start it shows the list of troubleshooting types,
 * then swaps in a detail screen for the chosen entry. It serves as the TroubleshootListener for
 * both fragments. List taps arrive in onTroubleshootSelected, and detail buttons arrive in
 * onTryAgain or onConfigureProxy. The site read from the launching intent goes into each detail
 * screen and back to hub setup on retry.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.R;

public class TroubleshootActivity extends CustomToolbarActivity implements TroubleshootSelectFragment.TroubleshootSelectAdapter.TroubleshootListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troubleshoot_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on first creation. After a restore, the fragments come back on their own, so
        // adding the list here again would duplicate it.
        if(savedInstanceState == null) {
            showFragment(new TroubleshootSelectFragment(), null, false);
        }

        // site is null when the intent has no extra_site. The detail screen then hides its
        // try-again button.
        site = getIntent().getParcelableExtra("extra_site");
    }

    private Site2 site;

    @Override
    public void onTroubleshootSelected(TroubleshootSelectFragment.TroubleshootType type) {
        // Maps each type to its own detail layout, for example PINK gives
        // troubleshoot_pink_fragment. A constant added to the enum without a case here falls to
        // the default and throws.
        int layoutId;
        switch(type) {
            case BLUE:
                layoutId = R.layout.troubleshoot_blue_fragment;
                break;
            case NONE:
                layoutId = R.layout.troubleshoot_none_fragment;
                break;
            case WHITE:
                layoutId = R.layout.troubleshoot_white_fragment;
                break;
            case YELLOW:
                layoutId = R.layout.troubleshoot_yellow_fragment;
                break;
            case PINK:
                layoutId = R.layout.troubleshoot_pink_fragment;
                break;
            case RED:
                layoutId = R.layout.troubleshoot_red_fragment;
                break;
            case GREEN:
                layoutId = R.layout.troubleshoot_green_fragment;
                break;
            default:
                throw new RuntimeException("Unknown troubleshooting item");
        }

        // The layout id and site travel in the fragment's arguments, so the detail screen can
        // rebuild itself from them.
        showFragment(TroubleshootItemFragment.newInstance(layoutId, site), null, true);
    }

    @Override
    public void onTryAgain() {
        // CLEAR_TOP brings back an existing HubSetupActivity in the task and removes the
        // activities above it. finish() ends this screen even when no such activity exists.
        Intent intent = new Intent(this, HubSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same site is sent back with extra_skip_instructions set to true.
        intent.putExtra("extra_site", site);
        intent.putExtra("extra_skip_instructions", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigureProxy() {
        // Opens proxy configuration on top without finishing, so going back returns here.
        Intent intent = new Intent(this, HubProxyActivity.class);
        startActivity(intent);
    }
}
