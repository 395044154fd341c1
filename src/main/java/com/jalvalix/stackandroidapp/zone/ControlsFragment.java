/*
 * Drives manual control of a zone: a brightness slider, a color-temperature slider, mood controls
 * and a sleep action in the options menu. User slider moves and mood picks become a ZoneState, or
 * null for auto mode, that goes through a DelayedEmitter to applyState. applyState builds a
 * LightUpdate adjusted for whether the hubs and bulbs pass the hub-control version checks. Zone,
 * bulb and mood changes redraw the views, skipping whichever slider the user is dragging. The hub
 * list starts from the arguments and is then replaced by a hubs listener registered for the site.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.BulbsActivity;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;
import com.jalvalix.stackandroidapp.view.MoodControls;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class ControlsFragment extends BulbsActivity<ControlsFragment.ZoneCallbacks> implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.zone_control_selection_text)
    TextView selectionText;
    @BindView(R.id.zone_control_icon)
    ImageView zoneIcon;
    @BindView(R.id.zone_control_seek_brightness)
    SeekBar brightnessBar;
    @BindView(R.id.zone_control_seek_color)
    ColorSeekBar colorBar;
    @BindView(R.id.control_cur_brightness)
    TextView curBrightness;
    @BindView(R.id.control_cur_color)
    TextView curColor;
    @BindView(R.id.zone_control_color_limit)
    TextView colorLimit;
    @BindView(R.id.zone_mood_layout)
    MoodControls moodControls;

    private Site2 site;
    private List<Hub2> hubs;
    private List<Light> moods;

    private SeekBar activeSeekBar;
    private DelayedEmitter<ZoneState> stateDispatcher;

    private Listener<List<Hub2>> hubsListener;

    interface ZoneCallbacks {
        void onSleepRequested();
        void onSleepFailed();
    }

    /**
     * launch must leave an arguments bundle on the fragment, because site and hubs are written
     * into it next.
     */
    public static ControlsFragment newInstance(Site2 site, Light2 zone2, ArrayList<Fixture> bulbs, ArrayList<Hub2> hubs) {
        ControlsFragment fragment = new ControlsFragment();
        launch(fragment, zone2, bulbs);
        fragment.getArguments().putParcelable("extra_site", site);
        fragment.getArguments().putParcelableArrayList("extra_hubs", hubs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        site = getArguments().getParcelable("extra_site");
        // Hubs must have been supplied through newInstance; a missing key fails the assertion here
        // rather than later in isHubControlled.
        Assert.assertTrue(getArguments().containsKey("extra_hubs"));
        hubs = getArguments().getParcelableArrayList("extra_hubs");

        stateDispatcher = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<ZoneState>() {
            @Override
            public void accept(ZoneState state) {
                applyState(state);
            }
        });

        // Keeps hubs current once registerListeners has put this listener into the bundle for the
        // site.
        hubsListener = new NoOpValueListener<List<Hub2>>() {
            @Override
            public void onValueChange(List<Hub2> hubs) {
                ControlsFragment.this.hubs = hubs;
            }
        };

        // Mood results go through updateBulbs, whose refresh is skipped while no view exists.
        RxAdapters.subscribeMoods(new FailureReportingCallback<List<Light>>(R.string.error_load_moods_s) {
            @Override
            public void onSuccess(List<Light> moods) {
                updateBulbs(moods);
            }
        });
    }

    @Override
    protected void onBulbsChanged(List<Fixture> bulbs) {
        refreshControls();
        refreshDisplay();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_zone_control, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_sleep) {
            onAddClick();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Puts the zone into sleep mode and tells the listener at once, without waiting for the
     * result; if the request later fails, onSleepFailed is called provided a listener is still
     * attached.
     */
    private void onAddClick() {
        Light2.LightUpdate update = new Light2.LightUpdate.Builder().setLightingModeSleep().build();
        JalvaLixManager.update(zone, update, new FailureReportingCallback<Light2>(R.string.error_zone_sleep_s) {
            @Override
            public void onSuccess(Light2 zone) {
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                if (listener != null)
                    listener.onSleepFailed();
            }
        });
        listener.onSleepRequested();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zone_controls_fragment, container, false);
    }

    @Override
    protected void registerListeners(ListenerBundle.ListenerBundleBuilder bundleBuilder) {
        super.registerListeners(bundleBuilder);
        // Adds the site's hub listener to whatever the parent class registers.
        bundleBuilder.putHubsListener(site, hubsListener);
    }

    private void updateBulbs(List<Light> moods) {
        this.moods = moods;
        refreshControls();
    }

    @Override
    public void onZoneChanged(Light2 zone) {
        refreshControls();
        refreshDisplay();
    }

    /**
     * Callbacks such as the mood result can land when no view exists and the bound fields are
     * null, so both refresh methods check getView() first.
     */
    private void refreshControls() {
        if (getView() != null) { // If we are attached
            colorBar.setZone(zone, bulbs);
            moodControls.setState(zone, moods, bulbs, true);
        }
    }

    private void refreshDisplay() {
        if (getView() != null) { // If we are attached
            int icon = UiUtils.getRoomIcon(zone, site.isCommercial());
            zoneIcon.setImageResource(icon);

            // The slider being dragged is left alone so an incoming zone update does not pull the
            // thumb away from the finger; the other slider still follows the zone.
            if (activeSeekBar != brightnessBar) {
                // Zone brightness is a raw level; the slider works in percent.
                int percent = JalvaLixUtils.rawLevelToPercent(zone.getBrightness());
                brightnessBar.setProgress(percent);
            }

            if (activeSeekBar != colorBar) {
                colorBar.setColorTemperature(zone.getColor());
            }

            // The label reads the bar's progress, so it matches the slider even when the slider
            // was not updated above.
            curBrightness.setText(getString(R.string.brightness_format, brightnessBar.getProgress()));

            boolean scheduleOn = zone.getLightingMode() == Light2.LightingMode.SCHEDULE;
            moodControls.setScheduleEnabled(scheduleOn);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves are sent; setProgress calls from refreshDisplay report fromUser false
        // and so are not echoed back to the zone.
        if (fromUser) {
            // A manual slider change no longer matches a mood.
            moodControls.clearSelection();

            if (seekBar.getId() == R.id.zone_control_seek_brightness) {
                curBrightness.setText(getString(R.string.brightness_format, progress));
            }
            stateDispatcher.emit(currentState());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // activeSeekBar tells refreshDisplay which slider to leave untouched until
        // onStopTrackingTouch clears it.
        activeSeekBar = seekBar;

        if (seekBar.getId() == R.id.zone_control_seek_brightness) {
            // The brightness label is faded with true while dragging and back with false on
            // release, the state onViewCreated leaves it in.
            UiUtils.fadeView(curBrightness, true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activeSeekBar = null;

        if (seekBar.getId() == R.id.zone_control_seek_brightness
                && curBrightness != null) { // The views may already be unbound here
            UiUtils.fadeView(curBrightness, false);
        }

        if (moodControls != null) {
            moodControls.refresh(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moodControls.setSliders(brightnessBar, colorBar);
        moodControls.setSelectionText(selectionText);
        moodControls.setMoodListener(new MoodControls.MoodListener() {
            @Override
            public void onMoodSelected(Light mood) {
                // A null mood becomes a null state, which applyState turns into auto mode;
                // otherwise the sliders MoodControls was given are read into a ZoneState.
                stateDispatcher.emit(mood == null ? null : currentState());
            }
        });

        brightnessBar.setOnSeekBarChangeListener(this);
        colorBar.setOnSeekBarChangeListener(this);
        colorBar.setValueLabel(curColor, true);
        colorBar.setLimitView(colorLimit);

        // First redraw now that the views are bound, since zone or mood data may have arrived
        // while refreshes were skipped.
        refreshControls();
        refreshDisplay();
        UiUtils.fadeView(curBrightness, false);
        UiUtils.fadeView(curColor, false);
    }

    private ZoneState currentState() {
        int color = colorBar.getColorTemperature();
        // The slider's percent is converted to the raw level the zone uses.
        int brightness = JalvaLixUtils.percentToRawLevel(brightnessBar.getProgress());
        return new ZoneState(color, brightness);
    }

    /**
     * Hub control requires both the hub check and the bulb check against their minimum versions to
     * pass.
     */
    private boolean isHubControlled() {
        return JalvaLixUtils.allControllersSupport(hubs, JalvaLixUtils.HUB_CONTROL_MIN_HUB_VERSION) &&
                JalvaLixUtils.allBulbsSupport(bulbs, JalvaLixUtils.HUB_CONTROL_MIN_BULB_VERSION);
    }

    private void applyState(ZoneState state) {
        Light2.LightUpdate.Builder updateBuilder = new Light2.LightUpdate.Builder();
        if (state == null) { // Back to auto mode
            updateBuilder.setLightingModeAuto();
            boolean hubControlled = isHubControlled();
            // Under hub control, auto mode also switches the zone on explicitly.
            if (hubControlled) {
                updateBuilder.setIsOn(true);
            }
        } else {
            // Color is sent in every manual state.
            updateBuilder.setColor(state.color);
            boolean hubControlled = isHubControlled();
            if (hubControlled) {
                // Under hub control brightness 0 means off: a state with brightness 0 sends isOn
                // false and no brightness, while brightness 40 sends isOn true plus brightness 40.
                // Without hub control the raw level, 0 included, is sent as brightness.
                boolean on = state.brightness != 0;
                updateBuilder.setIsOn(on);
                if (on) {
                    updateBuilder.setBrightness(state.brightness);
                }
            } else {
                updateBuilder.setBrightness(state.brightness);
            }
        }
        Light2.LightUpdate update = updateBuilder.build();
        JalvaLixManager.update(zone, update, new FailureReportingCallback<Light2>(R.string.error_control_zone_s) {
            @Override
            public void onSuccess(Light2 zone) {
            }

            @Override
            public void onFailure(ApiError error) {
                // Partial update errors are ignored
                if (!"partial_update".equals(error.getCode())) {
                    // Other failures are reported, then refreshDisplay redraws the sliders from
                    // the zone so they stop showing the rejected values, except the one being
                    // dragged.
                    super.onFailure(error);
                    refreshDisplay();
                }
            }
        });
    }

    /**
     * Color temperature and raw brightness read from the sliders.
     */
    private static class ZoneState {
        private final int color;
        private final int brightness;

        public ZoneState(int color, int brightness) {
            this.color = color;
            this.brightness = brightness;
        }
    }
}
