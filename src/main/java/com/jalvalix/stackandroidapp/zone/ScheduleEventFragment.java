/*
 * Lets the user create or edit a timed schedule event for one zone: start and end times, whether
 * it responds to motion, ambient-light adjustment, minimum and maximum brightness, and colour
 * temperature. onCreate reads the zone, and onViewCreated finds the two brightness sliders, loads
 * the schedule or the defaults as a baseline and fills the views. A shared slider listener keeps
 * minimum at or below maximum and updates their labels. Saving first checks minimum against
 * maximum and then passes raw values to the presenter. isModeChangeAllowed reports whether any
 * view differs from the baseline. The ALS switch shows or hides the minimum-brightness rows.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Light2;
import com.jalvalix.model.LightMode;
import com.jalvalix.model.Schedule;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;
import com.jalvalix.stackandroidapp.view.TimeView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class ScheduleEventFragment extends ListenerFragment<ScheduleEventFragment.Presenter> implements ModeChangeListener {
    /**
     * A new event starts at 12:00 and ends at 13:00.
     */
    private static final TimeOfDay defaultStartTime = new TimeOfDay(12, 0);
    private static final TimeOfDay defaultEndTime = new TimeOfDay(13, 0);

    interface Presenter {
        /**
         * Receives raw brightness levels converted from slider percentages, a single zone id, and
         * the motion and ALS switch states.
         */
        void saveEvent(TimeOfDay startTime, TimeOfDay endTime, String zoneId, boolean respondToMotion, boolean alsAdjust, int minBrightness, int brightness, int color);
        boolean isSleeping();
    }

    @BindView(R.id.schedule_event_start)
    TimeView startTimeView;
    @BindView(R.id.schedule_event_end)
    TimeView endTimeView;
    @BindView(R.id.schedule_edit_occupancy)
    InfoItemView occupancyView;
    @BindView(R.id.schedule_edit_als)
    InfoItemView alsView;

    /**
     * The two sliders are found by hand in onViewCreated because both sit in included layouts
     * under the same inner id.
     */
    private SeekBar minBrightnessSlider;
    private SeekBar maxBrightnessSlider;
    @BindView(R.id.schedule_color)
    ItemView labelItemView;
    @BindView(R.id.schedule_control_seek_color)
    ColorSeekBar colorBar;

    @BindView(R.id.schedule_edit_location_event)
    ItemView eventLocation;
    @BindView(R.id.schedule_control_color_limit)
    TextView colorLimit;

    /**
     * The label, slider and divider for minimum brightness are shown or hidden together, depending
     * on the ALS switch.
     */
    @BindViews({R.id.schedule_min_brightness, R.id.schedule_min_brightness_slider, R.id.schedule_min_brightness_slider_divider})
    List<View> minBrightnessViews;
    @BindView(R.id.schedule_min_brightness)
    ItemView minBrightnessView;
    @BindView(R.id.schedule_max_brightness)
    ItemView maxBrightnessView;

    private Light2 zone;

    /**
     * Hold the baseline times; isModeChangeAllowed compares the time views against them.
     */
    private TimeOfDay startTime;
    private TimeOfDay endTime;

    private int originalMinBrightness;
    private int originalMaxBrightness;
    private int originalColorTemperature;
    private boolean originalRespondToMotion;
    private boolean originalAlsAdjust;

    /**
     * schedule may be null to create a new event; zone and bulbs are required and asserted in
     * onCreate and onViewCreated.
     */
    public static ScheduleEventFragment newInstance(Light2 zone,
                                                    ArrayList<Fixture> bulbs,
                                                    Schedule schedule) {
        Bundle args = new Bundle();
        args.putParcelable("extra_schedule", schedule);
        args.putParcelable("extra_zone", zone);
        args.putParcelableArrayList("extra_bulbs", bulbs);
        ScheduleEventFragment fragment = new ScheduleEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Don't allow saving when sleeping.
        if (!listener.isSleeping()) {
            inflater.inflate(R.menu.menu_save, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
        case R.id.action_save:
            onAddZone();
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }

    @Override
    public void onAddZone() {
        int minBrightness = JalvaLixUtils.percentToRawLevel(minBrightnessSlider.getProgress());
        int brightness = JalvaLixUtils.percentToRawLevel(maxBrightnessSlider.getProgress());
        // A minimum above the maximum shows an alert and saves nothing; otherwise all values are
        // read from the views and sent to the presenter.
        if (minBrightness > brightness) {
            new ConfirmDialogBuilder(getContext())
                    .withMessage(R.string.alert_schedule_edit_min_max_brightness_m)
                    .build()
                    .show();
        } else {
            TimeOfDay startTime = startTimeView.getTime();
            TimeOfDay endTime = endTimeView.getTime();
            int color = colorBar.getColorTemperature();

            listener.saveEvent(startTime, endTime, zone.getId(),
                    occupancyView.isActionChecked(), alsView.isActionChecked(),
                    minBrightness, brightness, color);
        }
    }

    @Override
    public boolean isModeChangeAllowed() {
        int minBrightness = JalvaLixUtils.percentToRawLevel(minBrightnessSlider.getProgress());
        int brightness = JalvaLixUtils.percentToRawLevel(maxBrightnessSlider.getProgress());
        TimeOfDay startTime = startTimeView.getTime();
        TimeOfDay endTime = endTimeView.getTime();
        int color = colorBar.getColorTemperature();
        boolean respondToMotion = occupancyView.isActionChecked();
        boolean alsAdjust = alsView.isActionChecked();

        return originalMinBrightness != minBrightness ||
                originalMaxBrightness != brightness ||
                !this.startTime.equals(startTime) ||
                !this.endTime.equals(endTime) ||
                (originalColorTemperature != color) ||
                (originalRespondToMotion != respondToMotion) ||
                (alsAdjust != originalAlsAdjust);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // The zone is required; a missing key fails the assertion.
        Assert.assertTrue(args.containsKey("extra_zone"));
        zone = args.getParcelable("extra_zone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_event_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        Assert.assertTrue(args.containsKey("extra_bulbs"));
        ArrayList<Fixture> bulbs = getArguments().getParcelableArrayList("extra_bulbs");

        minBrightnessSlider = (SeekBar) view.findViewById(R.id.schedule_min_brightness_slider)
                .findViewById(R.id.schedule_brightness_slider);
        maxBrightnessSlider = (SeekBar) view.findViewById(R.id.schedule_max_brightness_slider)
                .findViewById(R.id.schedule_brightness_slider);
        // Listeners go on before the initial setProgress calls, because they fire on any change;
        // that fills in the percentage labels and applies the min/max clamp to the loaded values.
        setupBrightnessListeners();

        int minBrightness;
        int brightness;
        int color;
        Schedule schedule = getArguments().getParcelable("extra_schedule");
        // With no schedule, defaults are raw minimum 400, maximum 2000, colour 3600, and both
        // motion and ALS switched on.
        if (schedule == null) {
            startTime = defaultStartTime;
            endTime = defaultEndTime;
            minBrightness = 400;
            brightness = 2000;
            originalRespondToMotion = true;
            originalAlsAdjust = true;
            color = 3600;
        } else {
            minBrightness = schedule.getMinBrightness();
            brightness = schedule.getMaxBrightness();
            startTime = schedule.getStartTime();
            endTime = schedule.getEndTime();
            // Any motion mode other than OFF counts as responding to motion.
            originalRespondToMotion = (schedule.getRespondToMotion() != LightMode.OFF);
            originalAlsAdjust = schedule.isAlsAdjustOn();
            color = schedule.getColor();
        }

        // round-trip through percent so the stored values match what the sliders report
        originalMinBrightness = JalvaLixUtils.percentToRawLevel(JalvaLixUtils.rawLevelToPercent(minBrightness));
        originalMaxBrightness = JalvaLixUtils.percentToRawLevel(JalvaLixUtils.rawLevelToPercent(brightness));
        ZonePreferenceDatabase database = new ZonePreferenceDatabase(getContext());
        boolean cooler = database.isCooler(zone);
        // Colour baseline gets the same round trip through the bulb list and the zone's cooler
        // preference, and the bar is set to that rounded value.
        originalColorTemperature = JalvaLixUtils.percentToColorTempForList(bulbs,
                JalvaLixUtils.colorTempToPercentForList(bulbs, color, cooler), cooler);

        // Order matters with the clamping listener. For a stored minimum of 30% and maximum of
        // 20%, setting the minimum first lifts the maximum to 30, and setting the maximum to 20
        // then pulls the minimum down to 20.
        minBrightnessSlider.setProgress(JalvaLixUtils.rawLevelToPercent(originalMinBrightness));
        maxBrightnessSlider.setProgress(JalvaLixUtils.rawLevelToPercent(originalMaxBrightness));
        startTimeView.setTime(startTime.getHour(), startTime.getMinute());
        startTimeView.setFragmentManager(getActivity().getFragmentManager());
        endTimeView.setFragmentManager(getActivity().getFragmentManager());
        endTimeView.setTime(endTime.getHour(), endTime.getMinute());
        occupancyView.setChecked(originalRespondToMotion);
        alsView.setChecked(originalAlsAdjust);
        // Applies the loaded ALS state once here; the listener below keeps it in step with later
        // toggles.
        updateBrightnessVisibility(originalAlsAdjust);

        // An event belongs to exactly one zone, so the location row just shows that zone's name.
        eventLocation.setActionText(zone.getName());
        colorBar.setZoneAndBulbs(zone, bulbs);
        colorBar.setLimitView(colorLimit);
        colorBar.setLabelText(labelItemView.getActionText(), false);
        colorBar.setColorTemperature(originalColorTemperature);

        alsView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateBrightnessVisibility(isChecked);
            }
        });
    }

    /**
     * With ALS adjustment on, the minimum rows are visible and the other slider is labelled as
     * maximum brightness; with it off, the minimum rows are gone and it is labelled plain
     * brightness.
     */
    private void updateBrightnessVisibility(boolean adjust) {
        int visible = (adjust) ? View.VISIBLE : View.GONE;
        for (View view : minBrightnessViews) {
            view.setVisibility(visible);
        }
        int labelId = (adjust) ? R.string.schedule_edit_schedule_max_brightness :
                R.string.schedule_edit_schedule_brightness;
        maxBrightnessView.setText(labelId);
    }

    private void setupBrightnessListeners() {
        // make sure min brightness never exceeds max brightness
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String progressText = getString(R.string.brightness_format, progress);
                if (seekBar == minBrightnessSlider) {
                    minBrightnessView.setActionText(progressText);
                    if (progress > maxBrightnessSlider.getProgress()) {
                        maxBrightnessSlider.setProgress(progress);
                    }
                } else {
                    maxBrightnessView.setActionText(progressText);
                    if (progress < minBrightnessSlider.getProgress()) {
                        minBrightnessSlider.setProgress(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        minBrightnessSlider.setOnSeekBarChangeListener(listener);
        maxBrightnessSlider.setOnSeekBarChangeListener(listener);
    }

    /**
     * The location cannot be changed here; tapping it only shows an explanatory dialog.
     */
    @OnClick(R.id.schedule_edit_location_event) public void onEventLocationClick() {
        // Show an informational dialog about the schedule's locations.
        new ConfirmDialogBuilder(getContext())
                .withMessage(R.string.schedule_edit_schedule_locations)
                .build()
                .show();
    }
}
