/*
 * Support screen with four actions bound to click handlers. Two open support web pages tinted with
 * the toolbar color, one opens the phone dialer with the support number, and one starts the hub
 * troubleshooting screen.
 */
package com.jalvalix.stackandroidapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.hub_setup.TroubleshootActivity;
import com.jalvalix.stackandroidapp.util.AppUtils;

public class SupportActivity extends CustomToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.support_submit_request)
    public void onRequestClick() {
        // The URL and the tint both come from resources, so pointing this button at another page
        // needs no code change.
        AppUtils.openUrlWithColor(this, getString(R.string.url_support), getResources().getColor(R.color.toolbar));
    }

    @OnClick(R.id.support_call_support)
    public void onCallClick() {
        // ACTION_DIAL puts the number into the dialer without placing the call, so no call
        // permission is needed.
        Intent intentCall = new Intent(Intent.ACTION_DIAL);
        String uri = "tel:" + getString(R.string.support_phone);
        intentCall.setData(Uri.parse(uri));
        startActivity(intentCall);
    }

    @OnClick(R.id.support_faq)
    public void onFaqClick() {
        AppUtils.openUrlWithColor(this, getString(R.string.url_help_bulbs), getResources().getColor(R.color.toolbar));
    }

    @OnClick(R.id.support_hub_troubleshooting)
    public void onHubClick() {
        startActivity(new Intent(this, TroubleshootActivity.class));
    }
}
