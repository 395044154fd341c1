/*
 * Shows a zone's automatic brightness-shift and color-shift toggles plus its return-to-auto
 * timeout, and writes toggle changes back to the zone. Each toggle change snapshots both switches
 * into a ShiftState and hands it to a DelayedEmitter, whose consumer sends it through
 * JalvaLixManager.update; zone changes rerun refresh() to redraw. Clicking the return row asks the
 * hosting ReturnListener to open the timeout screen.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Light2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import java.util.concurrent.TimeUnit;

public class AutoEditFragment extends ZoneFragment<AutoEditFragment.ReturnListener> {

    @BindView(R.id.auto_circadian_brightness)
    InfoItemView brightnessView;
    @BindView(R.id.auto_circadian_color)
    InfoItemView colorView;
    @BindView(R.id.auto_return)
    InfoItemView returnView;

    private DelayedEmitter<ShiftState> stateDispatcher;

    public static AutoEditFragment setZone2(Light2 zone2) {
        AutoEditFragment fragment = new AutoEditFragment();
        ZoneFragment.putZoneArgument(fragment, zone2);
        return fragment;
    }

    public interface ReturnListener {
        void onReturnRequested();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_mode_fragment, container, false);
    }

    /**
     * Reads both toggles together, so every update carries the full pair even when only one toggle
     * changed.
     */
    private ShiftState onAddClick() {
        return new ShiftState(brightnessView.isActionChecked(),
                colorView.isActionChecked());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback reads stateDispatcher at call time, so it relies on the assignment below
        // having run before the first toggle change.
        brightnessView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                stateDispatcher.emit(onAddClick());
            }
        });

        colorView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                stateDispatcher.emit(onAddClick());
            }
        });

        // Created before refresh() so that any check-change callback triggered by setting the
        // toggles finds a dispatcher.
        stateDispatcher = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<ShiftState>() {
            @Override
            public void accept(ShiftState state) {
                registerListeners(state);
            }
        });

        refresh();
    }

    @OnClick(R.id.auto_return)
    public void onReturnClick() {
        // listener is the host typed by ZoneFragment's ReturnListener parameter; in AutoActivity
        // this pushes AutoReturnFragment.
        listener.onReturnRequested();
    }

    private void refresh() {
        brightnessView.setChecked(zone.isAutoBrightnessShiftOn());
        colorView.setChecked(zone.isAutoColorShiftOn());

        // When return-to-auto is on, the row shows the timeout formatted from seconds; otherwise
        // it shows the off label.
        if (zone.isReturnToAutoOn()) {
            long timeout = zone.getReturnToAutoTimeout(TimeUnit.SECONDS);
            String duration = UiUtils.formatDuration(getContext(), TimeUnit.SECONDS, timeout);
            returnView.setActionText(duration);
        } else {
            returnView.setActionText(R.string.return_to_auto_off);
        }
    }

    /**
     * Sends only the two shift flags; failures are reported by FailureReportingCallback with the
     * error_auto_mode_s message, and success does nothing here.
     */
    private void registerListeners(ShiftState state) {
        Light2.LightUpdate update = new Light2.LightUpdate.Builder()
                .setAutoBrightnessShiftOn(state.brightnessShift)
                .setAutoColorShiftOn(state.colorShift)
                .build();
        JalvaLixManager.update(zone, update, new FailureReportingCallback<Light2>(R.string.error_auto_mode_s) {
            @Override
            public void onSuccess(Light2 zone) {
            }
        });
    }

    @Override
    protected void onZoneChanged(Light2 zone) {
        refresh();
    }

    /**
     * Immutable snapshot of the two toggles, passed from the views to the emitter.
     */
    private static class ShiftState {
        final boolean brightnessShift;
        final boolean colorShift;

        public ShiftState(boolean brightnessShift, boolean colorShift) {
            this.brightnessShift = brightnessShift;
            this.colorShift = colorShift;
        }
    }
}
