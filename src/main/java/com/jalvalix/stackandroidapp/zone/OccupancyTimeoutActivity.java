/*
 * Lets the user choose how a zone reacts to motion (auto, manual or off) and, for manual, how long
 * the light stays on, then sends each change to the zone through JalvaLixManager. onCreate sets up
 * the time picker and a DelayedEmitter whose consumer turns a TimeoutSettings into a
 * Light2.LightUpdate. onZoneChanged copies the zone's current mode and timeout into the views.
 * Each option click or picker change builds a TimeoutSettings from the views alone, using the
 * activated option and the picker duration, and emits it. The views are therefore the only input
 * to what is sent.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.LightMode;
import com.jalvalix.model.Light2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.view.HourMinuteView;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.ZoneActivity2;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself with the picker in onCreate, so picker edits arrive in onTimeChanged.
 */
public class OccupancyTimeoutActivity extends ZoneActivity2 implements HourMinuteView.TimeChangeListener {
    @BindView(R.id.zone_occupancy_time)
    HourMinuteView hourMinuteView;
    @BindView(R.id.zone_occupancy_time_divider)
    View hourMinuteDivider;

    /**
     * Holds the three options in auto, manual, off order. selectOption and onReturnRequested both
     * walk this list.
     */
    @BindViews({R.id.zone_occupancy_auto, R.id.zone_occupancy_manual, R.id.zone_occupancy_off})
    List<View> occupancyOptions;

    /**
     * Receives every settings snapshot. Its consumer, built in onCreate, is the only caller of
     * saveTimeoutSettings.
     */
    private DelayedEmitter<TimeoutSettings> timeoutNotifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occupancy_timeout_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The picker range runs from 15 seconds up to 5 * 60 * 60 = 18000 seconds, which is five
        // hours.
        hourMinuteView.setMinimumTime(TimeUnit.SECONDS, 15);
        hourMinuteView.setMaximumHours(TimeUnit.SECONDS, 5 * 60 * 60);
        hourMinuteView.setTimeChangeListener(this);
        timeoutNotifier = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<TimeoutSettings>() {
            @Override
            public void accept(TimeoutSettings settings) {
                saveTimeoutSettings(settings);
            }
        });
        // Syncs the views with the zone held by the base class. This runs after the listener and
        // emitter exist.
        onZoneChanged(zone);
    }

    @Override
    protected void onZoneChanged(Light2 newZone) {
        int selectedView;
        // AUTO and OFF each have their own option. Any other mode, MANUAL included, selects the
        // manual option.
        switch (newZone.getRespondToMotion()) {
            case AUTO:
                selectedView = R.id.zone_occupancy_auto;
                break;
            case OFF:
                selectedView = R.id.zone_occupancy_off;
                break;
            default:
                selectedView = R.id.zone_occupancy_manual;
                break;
        }
        View selected = findViewById(selectedView);
        selectOption(selected);
        // The timeout is loaded even when the picker ends up hidden.
        hourMinuteView.setTime(TimeUnit.SECONDS, newZone.getMotionTimeout(TimeUnit.SECONDS));
    }

    private void selectOption(View view) {
        for (View option : occupancyOptions) {
            // Compares by reference, so only the passed view stays activated. onReturnRequested
            // later reads this flag to get the mode.
            option.setActivated(option == view);
        }
        // The picker and its divider show only for manual. For example, choosing off hides both.
        int visibility = view.getId() == R.id.zone_occupancy_manual ? View.VISIBLE: View.GONE;
        hourMinuteView.setVisibility(visibility);
        hourMinuteDivider.setVisibility(visibility);
    }

    @OnClick({R.id.zone_occupancy_auto, R.id.zone_occupancy_manual, R.id.zone_occupancy_off})
    public void onClick(View view) {
        selectOption(view);
        // The selection must be updated first, because currentSettings reads the mode from the
        // activated flag.
        timeoutNotifier.emit(currentSettings());
    }

    private void saveZone(Light2.LightUpdate update) {
        // Failures are reported with the occupancy-timeout error string. Success needs no action,
        // since the views already show the new state.
        JalvaLixManager.update(zone, update, new FailureReportingCallback<Light2>(R.string.error_occupancy_timeout_s) {
            @Override
            public void onSuccess(Light2 result) {
                // Nothing to do on success
            }
        });
    }

    private LightMode modeForViewId(int viewId) {
        switch (viewId) {
            case R.id.zone_occupancy_off:
                return LightMode.OFF;
            case R.id.zone_occupancy_auto:
                return LightMode.AUTO;
            case R.id.zone_occupancy_manual:
                return LightMode.MANUAL;
            default:
                // Only the three option ids map to a mode. Any other id throws.
                throw new RuntimeException("Unknown view id");
        }
    }

    /**
     * Returns the mode of the first activated option, or null when no option is activated.
     */
    private LightMode onReturnRequested() {
        for (View option : occupancyOptions) {
            if (option.isActivated()) {
                return modeForViewId(option.getId());
            }
        }
        return null;
    }

    @Override
    public void onTimeChanged(TimeUnit unit, int time) {
        timeoutNotifier.emit(currentSettings());
    }

    private TimeoutSettings currentSettings() {
        // The picker duration is sent even when the mode is auto or off.
        long duration = hourMinuteView.getDuration(TimeUnit.SECONDS);
        return new TimeoutSettings(duration, onReturnRequested());
    }

    private void saveTimeoutSettings(TimeoutSettings settings) {
        saveZone(new Light2.LightUpdate.Builder()
                .setMotionTimeout(settings.timeoutSeconds, TimeUnit.SECONDS)
                .setRespondToMotion(settings.mode)
                .build());
    }

    /**
     * Immutable snapshot of one emission: the timeout in seconds and the mode. The mode can be
     * null when no option was activated.
     */
    private static class TimeoutSettings {
        private final long timeoutSeconds;
        private final LightMode mode;

        public TimeoutSettings(long timeoutSeconds, LightMode mode) {
            this.timeoutSeconds = timeoutSeconds;
            this.mode = mode;
        }
    }
}
