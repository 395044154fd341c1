/*
 * Lets the user create or edit a scheduled alarm: its time, its zones, a gentle on/off flag, and
 * brightness and colour temperature set by sliders or by picking a mood. onCreate fills the
 * zone-id list from the alarm argument, or from the single zone argument if there is no alarm, and
 * starts loading moods. onViewCreated records every starting value as a baseline and pushes it
 * into the views. Saving reads the views back and hands the values to the presenter.
 * isModeChangeAllowed compares the current views with the baseline and reports whether anything
 * differs. The zone list is edited in place from the result of ZoneSelectionActivity.
 */
package com.jalvalix.stackandroidapp.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Alarm;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Light;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;
import com.jalvalix.stackandroidapp.SiteZonesFragment;
import com.jalvalix.stackandroidapp.ZoneSelectionActivity;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;
import com.jalvalix.stackandroidapp.view.MoodControls;
import com.jalvalix.stackandroidapp.view.TimeView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Fragment that lets a user create or edit an alarm
 */
public class ScheduleAlarmFragment extends SiteZonesFragment<ScheduleAlarmFragment.Presenter> implements ModeChangeListener {
    /**
     * Noon is the starting time shown when no alarm is passed in.
     */
    private static final TimeOfDay defaultTime = new TimeOfDay(12,0);

    /**
     * Callbacks to the host. saveAlarm receives raw levels and colour temperature, not slider
     * percentages, and a duration of 10 for gentle or 0 for not gentle.
     */
    interface Presenter {
        void saveAlarm(int brightness, int color, int duration, TimeOfDay time, List<String> zoneIds);
        boolean isSleeping();
    }

    /**
     * Copy of zoneIds taken in onCreate, so edits from the zone picker do not move the baseline
     * that isModeChangeAllowed compares against.
     */
    private List<String> originalZoneIds;
    /**
     * Kept as an ArrayList because it is put straight into the picker Intent as a String list
     * extra.
     */
    private ArrayList<String> zoneIds;
    private Light2 zone;
    private List<Light> moods;
    private List<Fixture> bulbs;

    @BindView(R.id.schedule_edit_alarm_time)
    TimeView alarmTimeView;
    @BindView(R.id.schedule_edit_location_alarm)
    ItemView alarmLocation;
    @BindView(R.id.schedule_edit_alarm_gentle)
    InfoItemView gentleView;

    @BindView(R.id.zone_control_seek_color)
    ColorSeekBar colorSeekBar;
    @BindView(R.id.control_cur_color)
    TextView label;
    @BindView(R.id.zone_control_color_limit)
    TextView colorLimit;
    @BindView(R.id.schedule_mood_controls)
    MoodControls moodControls;
    @BindView(R.id.control_cur_brightness)
    TextView curBrightness;
    @BindView(R.id.zone_control_seek_brightness)
    SeekBar brightnessBar;

    /**
     * Builds the argument bundle. alarm may be null to create a new alarm; zone and bulbs are
     * always read back and asserted present in onCreate.
     */
    public static ScheduleAlarmFragment newInstance(Site2 site, ArrayList<Light2> zones, Light2 zone, ArrayList<Fixture> bulbs, Alarm alarm) {
        ScheduleAlarmFragment fragment = new ScheduleAlarmFragment();
        newArguments(fragment, site, zones);
        fragment.getArguments().putParcelable("extra_alarm", alarm);
        fragment.getArguments().putParcelable("extra_zone", zone);
        fragment.getArguments().putParcelableArrayList("extra_bulbs", bulbs);
        return fragment;
    }

    @Override
    protected void onZonesLoaded(List<Light2> zones) {
        // do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // An existing alarm supplies its own zone ids; otherwise the alarm starts on the single
        // zone passed in, which must then be present.
        zoneIds = new ArrayList<>();
        Bundle args = getArguments();
        Alarm alarm = args.getParcelable("extra_alarm");
        if (alarm != null) {
            zoneIds.addAll(alarm.getZoneIds());
        } else {
            Assert.assertTrue(args.containsKey("extra_zone"));
            Light2 zone = args.getParcelable("extra_zone");
            zoneIds.add(zone.getId());
        }
        originalZoneIds = new ArrayList<>(zoneIds);

        // extra_zone is required in both cases, because it is also the zone the colour bar and
        // mood controls are set up for.
        Assert.assertTrue(args.containsKey("extra_zone"));
        zone = args.getParcelable("extra_zone");
        Assert.assertTrue(args.containsKey("extra_bulbs"));
        bulbs = args.getParcelableArrayList("extra_bulbs");
        // Moods may arrive before or after the view exists, so onZonesChanged keeps them and
        // onViewCreated applies them if they came first.
        RxAdapters.subscribeMoods(new FailureReportingCallback<List<Light>>(R.string.error_alarm_moods_s) {
            @Override
            public void onSuccess(List<Light> moods) {
                onZonesChanged(moods);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Don't allow saving when sleeping.
        if (!listener.isSleeping()) {
            inflater.inflate(R.menu.menu_save, menu);
        }
    }

    private int originalBrightness;
    private int originalColorTemperature;
    private boolean originalGentle;
    private TimeOfDay originalTime;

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
        // Slider progress is a percentage, so it is turned back into a raw level before saving.
        int brightness = JalvaLixUtils.percentToRawLevel(brightnessBar.getProgress());
        int colorTemperature = colorSeekBar.getColorTemperature();
        // The gentle switch maps to a duration of 10 when checked and 0 otherwise; onViewCreated
        // reads any non-zero duration back as checked.
        int duration = gentleView.isActionChecked() ? 10 : 0;
        TimeOfDay time = alarmTimeView.getTime();
        listener.saveAlarm(brightness, colorTemperature, duration, time, zoneIds);
    }

    @Override
    public boolean isModeChangeAllowed() {
        int brightness = JalvaLixUtils.percentToRawLevel(brightnessBar.getProgress());
        int colorTemperature = colorSeekBar.getColorTemperature();
        boolean gentle = gentleView.isActionChecked();
        TimeOfDay time = alarmTimeView.getTime();
        return !originalZoneIds.equals(zoneIds) ||
                (brightness != originalBrightness) || (colorTemperature != originalColorTemperature) ||
                (gentle != originalGentle) || !originalTime.equals(time);
    }


    /**
     * Stores the moods and applies them only if the view is bound; before onCreateView
     * moodControls is still null.
     */
    private void onZonesChanged(List<Light> moods) {
        this.moods = moods;
        if (moodControls != null) {
            moodControls.setState(zone, moods, bulbs, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_alarm_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Alarm alarm = getArguments().getParcelable("extra_alarm");
        // Baseline values fall back to noon, not gentle, raw brightness 1000 and colour 3600 when
        // there is no alarm.
        originalTime = (alarm == null) ? defaultTime : alarm.getTime();
        alarmTimeView.setTime(originalTime.getHour(), originalTime.getMinute());
        alarmTimeView.setFragmentManager(getActivity().getFragmentManager());
        originalGentle = (alarm == null) ? false : alarm.getDuration() != 0;
        gentleView.setChecked(originalGentle);

        // round-trip through percent so the stored value matches what the slider reports
        originalBrightness = JalvaLixUtils.percentToRawLevel(JalvaLixUtils.rawLevelToPercent(
            (alarm == null) ? 1000 : alarm.getBrightness()));
        // Because originalBrightness already went through percent and back, the slider shows
        // exactly the value that isModeChangeAllowed will compute from it, so an untouched slider
        // does not count as a change.
        brightnessBar.setProgress(JalvaLixUtils.rawLevelToPercent(originalBrightness));

        colorSeekBar.setLimitView(colorLimit);
        colorSeekBar.setLabel(label, true);
        colorSeekBar.setZoneAndBulbs(zone, bulbs);
        ZonePreferenceDatabase database = new ZonePreferenceDatabase(getContext());
        // Colour baseline goes through the same percent round trip, using the zone's cooler
        // preference and the bulb list, so it matches what the colour bar reports back.
        boolean cooler = database.isCooler(zone);
        int colorTemperature = (alarm == null) ? 3600 : alarm.getColor();
        originalColorTemperature = JalvaLixUtils.percentToColorTempForList(bulbs,
                JalvaLixUtils.colorTempToPercentForList(bulbs, colorTemperature, cooler), cooler);
        colorSeekBar.setColorTemperature(colorTemperature);
        moodControls.setSliders(brightnessBar, colorSeekBar);
        if (moods != null) {
            moodControls.setState(zone, moods, bulbs, false);
        }

        // The listeners are attached after the initial values are set, so those calls do not clear
        // any mood selection.
        updateLocationText();
        setupBrightnessListeners();
    }

    /**
     * One listener serves both sliders. Only changes made by the user update the brightness text
     * and clear the selected mood; programmatic updates, such as a mood applying its values, leave
     * the selection alone.
     */
    private void setupBrightnessListeners() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (seekBar == brightnessBar) {
                        curBrightness.setText(getString(R.string.brightness_format, progress));
                    }
                    moodControls.clearSelection();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar == brightnessBar) {
                    UiUtils.fadeView(curBrightness, true);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == brightnessBar && curBrightness != null) {
                    UiUtils.fadeView(curBrightness, false);
                }
                // The null checks cover a touch that ends after the views were unbound.
                if (moodControls != null) {
                    moodControls.refresh(true);
                }
            }
        };
        brightnessBar.setOnSeekBarChangeListener(listener);
        colorSeekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Opens the zone picker with the current selection. site and zones come from the base class,
     * and 938 is the request code matched in onActivityResult.
     */
    @OnClick(R.id.schedule_edit_location_alarm) public void onLocationClick() {
        // Allow the user to change the zones where the alarm is applied.
        Intent intent = new Intent(getContext(), ZoneSelectionActivity.class);
        intent.putStringArrayListExtra("extra_selected", zoneIds);
        intent.putExtra("extra_title", getString(R.string.schedule_edit_location));
        intent.putExtra("extra_site", site);
        intent.putExtra("extra_zones", zones);
        intent.putExtra("extra_quick_buttons", false);
        intent.putExtra("extra_require_room", true);
        startActivityForResult(intent, 938);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 938: {
                // On OK the picker returns Light2 objects; only their ids are kept, and they
                // replace the list in place. A cancel or other result goes to the superclass
                // unchanged.
                if (Activity.RESULT_OK == resultCode) {
                    // update the list of affected zones.
                    List<Light2> zones = data.getParcelableArrayListExtra("extra_selected");
                    zoneIds.clear();
                    for (Light2 zone : zones) {
                        zoneIds.add(zone.getId());
                    }
                    updateLocationText();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Summarises the selected ids against the loaded zones as the text on the location row.
     */
    private void updateLocationText() {
        String location = UiUtils.describeRooms(zones, zoneIds);
        alarmLocation.setActionText(location);
    }
}
