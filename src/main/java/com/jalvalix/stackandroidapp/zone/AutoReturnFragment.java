/*
 * Edits a zone's return-to-auto switch and timeout. refreshViews() copies the zone into a switch
 * and an HourMinuteView; user changes to either are snapshotted into a ReturnState and handed to a
 * DelayedEmitter, whose consumer sends them through JalvaLixManager.update. The ignoreChanges flag
 * keeps the switch's own programmatic update from being sent back.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.jalvalix.model.Light2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.view.HourMinuteView;
import com.jalvalix.stackandroidapp.view.SwitchCompatFix;

import java.util.concurrent.TimeUnit;

public class AutoReturnFragment extends ZoneFragment implements HourMinuteView.TimeChangeListener {

    @BindView(R.id.auto_mode_hour_minute)
    HourMinuteView hourMinuteView;

    @BindView(R.id.auto_mode_switch)
    SwitchCompatFix autoModeSwitch;

    private DelayedEmitter<ReturnState> stateDispatcher;

    // Switch changes are only sent on while this is set
    private boolean ignoreChanges;

    public static AutoReturnFragment setZone2(Light2 zone2) {
        AutoReturnFragment fragment = new AutoReturnFragment();
        ZoneFragment.putZoneArgument(fragment, zone2);
        return fragment;
    }

    @Override
    protected void onZoneChanged(Light2 zone) {
        refreshViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_mode_return_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The allowed range is 15 minutes up to 43200 seconds, which is 12 hours.
        hourMinuteView.setMinimumTime(TimeUnit.MINUTES, 15);
        hourMinuteView.setMaximumHours(TimeUnit.SECONDS, 43200);
        hourMinuteView.setTimeChangeListener(this);

        // Created before refreshViews() so that any callback triggered while setting the views
        // finds a dispatcher.
        stateDispatcher = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<ReturnState>() {
            @Override
            public void accept(ReturnState state) {
                registerListeners(state);
            }
        });
        refreshViews();
    }

    /**
     * Snapshots the switch and the duration in seconds together, so each update carries both
     * values.
     */
    private ReturnState onAddClick() {
        return new ReturnState(autoModeSwitch.isChecked(),
                hourMinuteView.getDuration(TimeUnit.SECONDS));
    }

    @OnCheckedChanged(R.id.auto_mode_switch)
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // False only before the first refresh and while refreshViews() sets the switch from the
        // zone, so those programmatic changes are not sent back as user edits.
        if (ignoreChanges) {
            stateDispatcher.emit(onAddClick());
        }
    }

    private void refreshViews() {
        // Cleared around the switch update only; the time is set after sends are enabled again.
        ignoreChanges = false;
        autoModeSwitch.setCheckedDontAnimateFirst(zone.isReturnToAutoOn());
        ignoreChanges = true;
        hourMinuteView.setTime(TimeUnit.SECONDS, zone.getReturnToAutoTimeout(TimeUnit.SECONDS));
    }

    @Override
    public void onTimeChanged(TimeUnit unit, int value) {
        // Any time change emits the full state, including the current switch position.
        stateDispatcher.emit(onAddClick());
    }

    /**
     * Writes both the flag and the timeout in seconds; failures are reported with the
     * error_auto_mode_s message.
     */
    private void registerListeners(ReturnState state) {
        Light2.LightUpdate update = new Light2.LightUpdate.Builder()
                .setReturnToAutoOn(state.enabled)
                .setReturnToAutoTimeout(state.timeoutSeconds, TimeUnit.SECONDS)
                .build();
        JalvaLixManager.update(zone, update, new FailureReportingCallback<Light2>(R.string.error_auto_mode_s) {
            @Override
            public void onSuccess(Light2 zone) {
            }
        });
    }

    /**
     * Immutable pair of switch state and timeout in seconds.
     */
    private static class ReturnState {
        private final boolean enabled;
        private final long timeoutSeconds;

        public ReturnState(boolean enabled, long timeoutSeconds) {
            this.enabled = enabled;
            this.timeoutSeconds = timeoutSeconds;
        }
    }
}
