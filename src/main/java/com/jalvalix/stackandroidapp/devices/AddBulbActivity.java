/*
 * Runs a screen that adds bulbs to the one zone passed in the "extra_zone" intent extra. A bulbs
 * listener added in configureListeners feeds prepareCallback, which stores every reported fixture
 * and shows their total. Pressing start does one of two things. If any hub lacks VERSION_1_1_0
 * support, it turns bulb detection on at each hub. Otherwise it starts a commission request, and
 * assignCallback reports the added bulbs. Once a hub update arrives with detection off, an empty
 * session resets and offers help; otherwise onAddBulbDone shows a finalizing view and, after a
 * delay, launchFixtureCreate may open FixtureCreateActivity. The commissioning and ignoreUpdates
 * flags decide which hub updates act.
 */
package com.jalvalix.stackandroidapp.devices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.CommissionRequest;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.stackandroidapp.AccountService;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.DeviceProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class AddBulbActivity extends BaseCommissionFragment {

    @BindView(R.id.bulb_progress_bar) DeviceProgressBar deviceProgressBar;
    @BindView(R.id.add_bulb_start_layout) View startLayout;
    @BindView(R.id.add_bulb_options) View addBulbOptions;
    @BindView(R.id.add_bulb_instructions) View addBulbInstructions;
    @BindView(R.id.add_bulb_finalizing) View addBulbFinalizing;
    @BindView(R.id.add_bulb_info) View addBulbInfo;
    @BindView(R.id.add_bulb_group) LinearLayout addBulbGroup;
    @BindView(R.id.add_bulb_commission_count) TextView countText;
    @BindView(R.id.add_bulb_total_count) TextView totalText;
    @BindView(R.id.scrollView) ScrollView scrollView;

    /**
     * Never null after onCreate. It starts as an empty list and is replaced by values from
     * assignCallback, or on hubs before VERSION_1_1_0 by the zone's recently joined bulbs.
     */
    private List<Fixture> addedBulbs;
    /**
     * Set in onStartAddBulb and cleared by resetToStart, createListeners and onAddBulbDone;
     * onHubsUpdated and onHubsChanged act only while it is true.
     */
    private boolean commissioning;
    /**
     * Copy of the last fixture list from prepareCallback, null until the first value arrives; kept
     * as an ArrayList because launchFixtureCreate passes it as a parcelable array list extra.
     */
    private ArrayList<Fixture> foundBulbs;
    /**
     * Set on start so the first hub updates after starting are skipped; onCommissionComplete
     * clears it one second later and createListeners clears it at once.
     */
    private boolean ignoreUpdates;

    private Light2 zone;

    private Listener<List<Fixture>> prepareCallback;
    private Listener<List<Fixture>> assignCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bulb_activity);
        ButterKnife.bind(this);

        setupToolbar();

        // The zone extra is required; the assertion fails before zone is read and dereferenced for
        // the title.
        Assert.assertTrue(getIntent().hasExtra("extra_zone"));
        zone = getIntent().getParcelableExtra("extra_zone");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getString(R.string.add_bulb_title, zone.getName());
        customToolbar.setTitle(title);

        prepareCallback = new DedupingErrorListener<List<Fixture>>(R.string.error_prepare_add_bulbs_s) {
            @Override
            public void onValueChange(List<Fixture> value) {
                onHubsChanged(value);
            }

            @Override
            public void onFailure(ApiError error) {
                // Finishing comes before the superclass error handling, so any prepare failure
                // ends the screen.
                finish();

                super.onFailure(error);
            }
        };

        // Also shows 0 in countText before any callback reports bulbs.
        setAddedBulbs(new LinkedList<Fixture>());
        assignCallback = new DedupingErrorListener<List<Fixture>>(R.string.error_add_bulbs_s) {
            @Override
            public void onValueChange(List<Fixture> value) {
                setAddedBulbs(value);
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                // With nothing added yet the screen returns to its start state so the user can try
                // again; once bulbs were added the commission is stopped and the added bulbs are
                // kept.
                if (addedBulbs.isEmpty()) {
                    createListeners();
                } else {
                    stopCommission();
                }
            }
        };
    }

    /**
     * Updates the total count from every reported fixture; on hubs without VERSION_1_1_0 support,
     * no assign request runs, so while commissioning the added count is recomputed from join
     * times.
     */
    private void onHubsChanged(List<Fixture> hubs) {
        foundBulbs = new ArrayList<>(hubs);

        final int totalCount = hubs.size();
        totalText.setText(String.valueOf(totalCount));
        if (commissioning && hasPendingBulbs()) {
            setAddedBulbs(getRecentBulbs());
        }
    }

    /**
     * Keeps fixtures of this zone that joined at or after startTime; e.g. with startTime 10:00,
     * bulbs joined at 10:00 or 10:05 count, while one joined at 9:59 or with no join time does
     * not. Returns an empty list until both fixtures and startTime are known.
     */
    private List<Fixture> getRecentBulbs() {
        List<Fixture> recentBulbs = new LinkedList<>();
        if (foundBulbs != null && startTime != null) {
            for (Fixture hub : foundBulbs) {
                Date lastJoinedAt = hub.getLastJoinedAt();
                if (lastJoinedAt != null) {
                    if ((startTime.compareTo(lastJoinedAt) <= 0) &&
                            zone.getId().equals(hub.getZoneId()))
                    {
                        recentBulbs.add(hub);
                    }
                }
            }
        }
        return recentBulbs;
    }

    /**
     * Stores the given list reference without copying it and refreshes the added-count label.
     */
    private void setAddedBulbs(List<Fixture> bulbs) {
        addedBulbs = bulbs;

        final int bulbCount = bulbs.size();
        countText.setText(String.valueOf(bulbCount));
    }

    /**
     * Returns the UI to its start state; unlike resetToStart it also clears ignoreUpdates.
     */
    @Override
    protected void createListeners() {
        deviceProgressBar.stopCountdown();

        addBulbOptions.setVisibility(View.GONE);
        startLayout.setVisibility(View.VISIBLE);
        addBulbInfo.setVisibility(View.GONE);
        commissioning = false;
        ignoreUpdates = false;
    }

    @Override
    protected void onCommissionComplete() {
        super.onCommissionComplete();

        // ignoreUpdates stays set for one more second after completion, so hub updates arriving
        // right then are still skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreUpdates = false;
            }
        }, 1000);
    }

    @Override
    protected void onHubsUpdated(List<Hub2> hubs) {
        // Acts only while commissioning, once updates are no longer ignored and
        // isAnyDeviceDetectOn reports false. With no added bulbs it resets and shows help that
        // keeps the screen open; otherwise it moves on to finishing.
        if (!ignoreUpdates && !isAnyDeviceDetectOn() && commissioning) {
            if (addedBulbs.isEmpty()) {
                resetToStart();
                showHelpDialog(false);
            } else {
                onAddBulbDone();
            }
        }
    }

    @Override
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        // Adds this zone's bulbs listener on top of the superclass listeners, feeding
        // prepareCallback.
        builder.putBulbsListener(zone, prepareCallback);
    }

    @OnClick(R.id.add_bulb_start) public void onStartAddBulb() {
        // Does nothing until the inherited hubs list is known.
        if (hubs != null) {
            deviceProgressBar.startCountdown(null);

            addBulbOptions.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
            addBulbInfo.setVisibility(View.VISIBLE);

            scrollToBottom();

            // Both flags are set before detection or commissioning starts, so the first updates
            // this causes are ignored.
            commissioning = true;
            ignoreUpdates = true;

            // For hubs without VERSION_1_1_0 support, record startTime for getRecentBulbs and turn
            // on detection for this zone at each hub. Otherwise a commission request assigns bulbs
            // and reports them through assignCallback.
            if (hasPendingBulbs()) {
                startTime = new Date();
                for (Hub2 hub : hubs) {
                    AccountService.getInstance().updateBulbDetect(hub, zone.getId(), true);
                }
            } else {
                startCommission(new CommissionRequest.Builder()
                        .assignBulbs(zone, assignCallback)
                        .build());
            }
        }
    }

    // True when not every hub supports VERSION_1_1_0; bulb detection is then toggled on each hub directly.
    private boolean hasPendingBulbs() {
        return !JalvaLixUtils.allControllersSupport(hubs, JalvaLixUtils.VERSION_1_1_0);
    }

    private void scrollToBottom() {
        // Posting the scroll with a delay lets the newly shown views be laid out first, so
        // scrolling reaches the real bottom.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 250);
    }

    private void resetToStart() {
        deviceProgressBar.stopCountdown();
        addBulbOptions.setVisibility(View.GONE);
        startLayout.setVisibility(View.VISIBLE);
        addBulbInfo.setVisibility(View.GONE);
        commissioning = false;
    }

    /**
     * Reached from the Done button or from onHubsUpdated. With nothing added, the help dialog
     * finishes the screen on yes. Otherwise navigation and touch are disabled, the finalizing view
     * is shown, and launchFixtureCreate runs after a delay.
     */
    @OnClick(R.id.add_bulb_done) public void onAddBulbDone() {
        commissioning = false;
        stopCommission();
        if (addedBulbs.isEmpty()) {
            showHelpDialog(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            setTouchEnabled(false);
            addBulbOptions.setVisibility(View.GONE);
            addBulbInstructions.setVisibility(View.GONE);
            addBulbFinalizing.setVisibility(View.VISIBLE);
            addBulbGroup.setGravity(Gravity.CENTER);
            // 7.5 s plus 2 s per added bulb; e.g. 3 bulbs wait 7500 + 3 × 2000 = 13500 ms.
            final int workingDelay = 7500 + (addedBulbs.size() * 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchFixtureCreate();
                }
            }, workingDelay);
        }
    }

    /**
     * Counts fixtures that isTunableWhiteBulb accepts; an empty list gives 0.
     */
    private int countSupportedBulbs(List<Fixture> hubs) {
        int count = 0;
        for (Fixture hub : hubs) {
            count += (JalvaLixUtils.isTunableWhiteBulb(hub) ? 1 : 0);
        }
        return count;
    }

    /**
     * Recomputes recent bulbs from join times instead of using addedBulbs. Opens
     * FixtureCreateActivity, marked forced, only when at least two supported bulbs are in the
     * found list and at least one supported bulb joined this session; e.g. found 3 and added 1
     * opens it, found 1 and added 1 does not. The screen finishes either way.
     */
    private void launchFixtureCreate() {
        int addedCount = countSupportedBulbs(getRecentBulbs());
        int foundCount = countSupportedBulbs(foundBulbs);
        if (foundCount >= 2 && addedCount > 0) {
            Intent intent = new Intent(this, FixtureCreateActivity.class);
            intent.putExtra("extra_is_forced", true);
            intent.putParcelableArrayListExtra("extra_bulbs", foundBulbs);
            intent.putExtra("extra_zone", zone);
            intent.putExtra("extra_site", site);
            // An empty fixture list is passed alongside the found bulbs.
            intent.putParcelableArrayListExtra("extra_fixtures", new ArrayList<>());
            startActivity(intent);
        }
        finish();
    }

    @OnClick(R.id.add_bulb_help) public void onAddBulbHelp() {
        showHelpDialog(false);
    }

    /**
     * finishOnYes decides whether the positive button ends the screen; the negative button opens
     * the bulb help page tinted with the toolbar color.
     */
    private void showHelpDialog(final boolean finishOnYes) {
        new ConfirmDialogBuilder(this)
                .withTitle(R.string.add_bulb_help_t)
                .withMessage(R.string.add_bulb_help_m)
                .withPositiveText(R.string.add_device_help_yes)
                .withNegativeText(R.string.add_device_help_no)
                .withPositiveListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (finishOnYes) {
                            finish();
                        }
                    }
                })
                .withNegativeListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        int toolbarColor = getResources().getColor(R.color.toolbar);
                        String url = getString(R.string.url_help_bulbs);
                        AppUtils.openUrlWithColor(AddBulbActivity.this, url, toolbarColor);
                    }
                })
                .build()
                .show();
    }

    @Override
    protected void stopCommission() {
        // On hubs without VERSION_1_1_0 support, detection was turned on directly, so it is turned
        // off on each known hub; otherwise the superclass stops the commission request.
        if (hasPendingBulbs()) {
            if (hubs != null) {
                for (Hub2 hub : hubs) {
                    AccountService.getInstance().updateBulbDetect(hub, null, false);
                }
            }
        } else {
            super.stopCommission();
        }
    }
}
