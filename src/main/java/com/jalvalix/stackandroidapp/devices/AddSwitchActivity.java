/*
 * Runs a screen that adds light switches to the zone from the "extra_zone" intent extra. The first
 * hub update after creation starts a commission request that assigns switches to that zone. Its
 * callback stores the reported switches, shows the done views and stops commissioning. Once
 * ignoreUpdates is cleared, one second after commission completion, a later hub update offers help
 * if isAnyDeviceDetectOn is false and no switch was reported. A commission failure, a yes in the
 * help dialog or the done button finishes the screen.
 */
package com.jalvalix.stackandroidapp.devices;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.CommissionRequest;
import com.jalvalix.model.Device;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.view.DeviceProgressBar;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class AddSwitchActivity extends BaseCommissionFragment {

    @BindView(R.id.switch_progress_bar) DeviceProgressBar deviceProgressBar;
    @BindView(R.id.add_switch_info) TextView completeInfo;
    @BindViews({R.id.add_switch_instructions, R.id.add_switch_arrow_top, R.id.add_switch_arrow_bottom})
    List<View> commissioningViews;
    @BindViews({R.id.add_switch_done, R.id.add_switch_complete})
    List<View> doneViews;

    private List<Device> switches;
    /**
     * Set at the end of onCreate; the first onHubsUpdated clears it and starts commissioning, so
     * the request is made only once.
     */
    private boolean awaitingStart;
    /**
     * Hides hub updates from the commission start until one second after onCommissionComplete.
     */
    private boolean ignoreUpdates;

    private Light2 zone;

    private Listener<List<Device>> switchCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_switch_activity);
        ButterKnife.bind(this);

        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Assert.assertTrue(getIntent().hasExtra("extra_zone"));
        zone = getIntent().getParcelableExtra("extra_zone");

        String title = getString(R.string.add_switch_title_format, zone.getName());
        customToolbar.setTitle(title);

        completeInfo.setText(getString(R.string.add_device_complete_info_format, zone.getName()));

        // The countdown starts half a second after creation, posted on the progress bar itself.
        deviceProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceProgressBar.startCountdown(null);
            }
        }, 500);

        switches = new LinkedList<>();
        switchCallback = new DedupingErrorListener<List<Device>>(R.string.error_commission_switch_s, false) {
            @Override
            public void onValueChange(List<Device> value) {
                onHubsChanged(value);
            }

            @Override
            public void onFailure(ApiError error) {
                // createListeners finishes this screen, so any commission failure closes it before
                // the superclass error handling.
                createListeners();

                super.onFailure(error);
            }
        };

        awaitingStart = true;
    }

    /**
     * Any reported list, even an empty one, shows the done views and stops commissioning.
     */
    private void onHubsChanged(List<Device> hubs) {
        switches = hubs;

        showDoneViews();
    }

    @Override
    protected void createListeners() {
        // Replaces the superclass behavior with finishing; onFailure relies on this to close the
        // screen.
        finish();
    }

    @Override
    protected void onCommissionComplete() {
        super.onCommissionComplete();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreUpdates = false;
            }
        }, 1000);
    }

    @Override
    protected void onHubsUpdated(List<Hub2> hubs) {
        if (awaitingStart) {
            awaitingStart = false;
            ignoreUpdates = true;
            startCommission(new CommissionRequest.Builder()
                    .assignLightSwitches(Collections.singletonList(zone), switchCallback)
                    .build());
        } else if (!ignoreUpdates) {
            // Help appears only when detection has stopped without any switch reported.
            if (!isAnyDeviceDetectOn() && switches.isEmpty()) {
                showHelpDialog();
            }
        }
    }

    /**
     * Not cancelable, so the user must choose: yes finishes the screen, no opens the switch help
     * page tinted with the toolbar color.
     */
    private void showHelpDialog() {
        new ConfirmDialogBuilder(this)
                .withTitle(R.string.add_switch_help_t)
                .withMessage(R.string.add_switch_help_m)
                .withPositiveText(R.string.add_device_help_yes)
                .withNegativeText(R.string.add_device_help_no)
                .withPositiveListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }
                })
                .withNegativeListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        int toolbarColor = getResources().getColor(R.color.toolbar);
                        String url = getString(R.string.url_help_switches);
                        AppUtils.openUrlWithColor(AddSwitchActivity.this, url, toolbarColor);
                    }
                })
                .withCancelable(false)
                .build()
                .show();
    }

    /**
     * Swaps the instruction and arrow views for the done button and completion text, then stops
     * commissioning.
     */
    private void showDoneViews() {
        deviceProgressBar.stopCountdown();
        for (View view : commissioningViews) {
            view.setVisibility(View.GONE);
        }
        for (View view : doneViews) {
            view.setVisibility(View.VISIBLE);
        }

        stopCommission();
    }

    @OnClick(R.id.add_switch_done) public void onDoneClick() {
        finish();
    }
}
