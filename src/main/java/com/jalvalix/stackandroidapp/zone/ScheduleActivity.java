/*
 * Edits or creates one timed item for a zone. The item is either an alarm or a schedule, which the
 * event tab and fragment handle. Two tabs swap ScheduleAlarmFragment and ScheduleEventFragment in
 * one container. The activity owns the shared name and repeat days, and the fragments call
 * saveAlarm or saveEvent as their Presenter with everything else. Between onStart and onStop it
 * listens for the zone's schedules and the site's alarms, so that saves can be checked for
 * overlaps. Switching an existing item to the other kind deletes it first and creates the new one
 * only after that delete succeeds. Each successful save or delete finishes the activity.
 */
package com.jalvalix.stackandroidapp.zone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Alarm;
import com.jalvalix.model.LightMode;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Light2;
import com.jalvalix.model.OverlapChecker;
import com.jalvalix.model.Schedule;
import com.jalvalix.model.Site2;
import com.jalvalix.model.SiteEvent;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Weekday;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.DaySelectionActivity;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.util.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class ScheduleActivity extends CustomToolbarActivity implements ScheduleAlarmFragment.Presenter, ScheduleEventFragment.Presenter {
    @BindView(R.id.schedule_edit_name)
    EditText nameEdit;

    @BindView(R.id.schedule_edit_alarm_tab)
    View alarmTab;

    @BindView(R.id.schedule_edit_event_tab)
    View eventTab;

    /**
     * Day views in Sunday-to-Saturday order. refreshDays pairs position i here with
     * selectedDays[i].
     */
    @BindViews({R.id.zone_schedule_sunday, R.id.zone_schedule_monday, R.id.zone_schedule_tuesday, R.id.zone_schedule_wednesday, R.id.zone_schedule_thursday, R.id.zone_schedule_friday, R.id.zone_schedule_saturday})
    List<TextView> dayViews;

    @BindView(R.id.zone_schedule_one_time)
    TextView oneTime;

    /**
     * The delete button and its two dividers, shown or hidden together.
     */
    @BindViews({R.id.schedule_edit_delete, R.id.schedule_edit_delete_divider, R.id.schedule_edit_delete_divider_2})
    List<View> deleteViews;

    private Site2 site;
    /**
     * The zone being edited. It is the target of schedule listening and supplies the current
     * motion mode in saveEvent.
     */
    private Light2 zone;
    /**
     * The full zone list, passed to the alarm fragment and to the alarm overlap dialog.
     */
    private ArrayList<Light2> zones;
    /**
     * The alarm being edited, if any. When both this and schedule are null, a new item is being
     * created.
     */
    private Alarm alarm;
    /**
     * The schedule being edited, if any. saveAlarm deletes it before creating an alarm in its
     * place.
     */
    private Schedule schedule;

    /**
     * Typeface of the first day view. refreshDays reuses it so that selecting a day only changes
     * the weight, not the family.
     */
    private Typeface dayTypeface;
    /**
     * Latest schedule list from schedulesListener. It stays null until the first delivery.
     */
    private List<Schedule> schedules;
    /**
     * Latest alarm list, copied by alarmsListener. It stays null until the first delivery.
     */
    private List<Alarm> alarms;
    /**
     * One flag per Weekday.values() entry when built by daysFromAlarm. After DaySelectionActivity
     * returns, it holds whatever array that activity sent back.
     */
    private boolean[] selectedDays;
    /**
     * The days at start, compared against selectedDays in hasChanges.
     */
    private boolean[] originalDays;

    private Listener<List<Schedule>> schedulesListener;
    private Listener<List<Alarm>> alarmsListener;
    /**
     * The name at start, compared against the edit text in hasChanges.
     */
    private String originalName;

    @Override
    protected void onCreate(Bundle onSaveInstanceState) {
        super.onCreate(onSaveInstanceState);
        setContentView(R.layout.schedule_edit_activity);
        ButterKnife.bind(this);
        setupToolbar();
        Intent i = getIntent();
        // junit Assert throws when an extra is missing. That makes the site, zone and zone list
        // required, and the bulbs required on first creation. The alarm and schedule extras are
        // optional.
        Assert.assertTrue(i.hasExtra("extra_site"));
        site = i.getParcelableExtra("extra_site");
        Assert.assertTrue(i.hasExtra("extra_zone"));
        zone = i.getParcelableExtra("extra_zone");
        alarm = i.getParcelableExtra("extra_alarm");
        schedule = i.getParcelableExtra("extra_schedule");
        // An alarm takes precedence over a schedule as the source of days. With neither, every day
        // starts unselected.
        selectedDays = alarm == null ? daysFromAlarm(schedule) : daysFromAlarm(alarm);
        // Both fields point at one array. In this class selectedDays is only ever replaced, never
        // written element by element. So Arrays.equals in hasChanges compares the array returned
        // by DaySelectionActivity against the starting days.
        originalDays = selectedDays;
        Assert.assertTrue(i.hasExtra("extra_zones"));
        zones = i.getParcelableArrayListExtra("extra_zones");

        final boolean wasAlarmTabActive;
        // The fragments are created only on first start. After recreation the fragment manager
        // restores them, and only the tab flag is read back from the bundle.
        if (onSaveInstanceState == null) {
            wasAlarmTabActive = schedule == null;
            Assert.assertTrue(i.hasExtra("extra_bulbs"));
            ArrayList bulbs = i.getParcelableArrayListExtra("extra_bulbs");
            ScheduleAlarmFragment alarmFragment = ScheduleAlarmFragment.newInstance(site, zones, zone, bulbs, alarm);
            ScheduleEventFragment eventFragment = ScheduleEventFragment.newInstance(zone, bulbs, schedule);

            // The fragment that is not shown first gets detached. With no schedule the alarm tab
            // starts active, so the event fragment is detached. With a schedule it is the other
            // way round.
            ListenerFragment initial = schedule == null ? eventFragment : alarmFragment;
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, alarmFragment, "alarm")
                  .add(R.id.fragment, eventFragment, "event")
                  .detach(initial)
                  .commit();
        } else wasAlarmTabActive = onSaveInstanceState.getBoolean("extra_is_alarm_tab_active");
        // The tab views must match the attached fragment, since later switching and saving read
        // these flags.
        setTabActive(alarmTab, wasAlarmTabActive);
        setTabActive(eventTab, !wasAlarmTabActive);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        oneTime.setText(R.string.schedule_edit_once);
        for (View deleteView: deleteViews) {
            // The delete controls appear only when an existing alarm or schedule is being edited.
            deleteView.setVisibility(alarm == null && schedule == null? View.GONE : View.VISIBLE);
        }
        dayTypeface = dayViews.get(0).getTypeface();
        // The name comes from the alarm if present, otherwise from the schedule, otherwise it is
        // empty.
        originalName = alarm == null? (schedule == null? "": schedule.getName()) : alarm.getName();
        nameEdit.setText(originalName);
        // Puts the cursor after the existing name.
        nameEdit.setSelection(originalName.length());
        refreshDays();
        // Schedules arrive through a NoOpValueListener that stores the list as given. Alarms
        // arrive through a DedupingErrorListener given the schedules error string, which stores a
        // copy.
        schedulesListener = new NoOpValueListener<List<Schedule>>() {
            @Override
            public void onValueChange(List<Schedule> result) {
                setSchedules(result);
            }

            public void setSchedules(List<Schedule> result) {
                schedules = result;
            }
        };

        alarmsListener = new DedupingErrorListener<List<Alarm>>(R.string.error_schedules_s) {
            @Override
            public void onValueChange(List<Alarm> result) {
                setAlarms(result);
            }

            public void setAlarms(List<Alarm> result) {
                alarms = new ArrayList<>(result);
            }
        };
    }

    /**
     * Returns whichever fragment is in the container, which is the attached tab, cast to
     * ModeChangeListener.
     */
    private ModeChangeListener currentFragment() {
        return (ModeChangeListener) (getSupportFragmentManager().findFragmentById(R.id.fragment));
    }

    private boolean hasChanges() {
        boolean isAlarmSelected = (currentFragment() instanceof ScheduleAlarmFragment);
        // hasEvent is true when the open tab is not the kind being edited. For example, editing an
        // alarm with the event tab open counts as a change, as does editing a schedule with the
        // alarm tab open.
        boolean hasEvent = alarm != null && !isAlarmSelected || schedule != null && isAlarmSelected;
        String newName = nameEdit.getText().toString();
        return hasEvent || !newName.equals(originalName) || !Arrays.equals(selectedDays, originalDays);
    }

    /**
     * True while a save or delete is in progress; the fragments hide Save and no save prompt shows.
     */
    @Override
    public boolean isSleeping() {
        return isLoading();
    }

    @Override
    public void onBackPressed() {
        final ModeChangeListener modeListener = currentFragment();
        // While loading, back always leaves. Otherwise the save prompt appears when the name, days
        // or kind changed, or when the current fragment allows a mode change. The prompt's action
        // calls onAddZone on that fragment.
        if (!isSleeping() && (hasChanges() || modeListener.isModeChangeAllowed())) {
            DialogHelper.showSaveChangesDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeListener.onAddZone();
                }
            });
        } else super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers listeners each time the activity becomes visible, which keeps schedules and
        // alarms current for the overlap checks.
        JalvaLixManager.addListeners(buildListeners());
    }

    /**
     * Builds a new bundle on each call but always from the same two listener objects. This is how
     * onStop removes exactly what onStart added.
     */
    private ListenerBundle buildListeners() {
        return new ListenerBundle.ListenerBundleBuilder()
              .putSchedulesListener(zone, schedulesListener)
              .putAlarmsListener(site, alarmsListener)
              .build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(buildListeners());
    }

    /**
     * Attaches the chosen tab's fragment and detaches the other by tag. Only one stays in the
     * container for currentFragment to find.
     */
    private void showFragment(boolean isAlarm) {
        Fragment toShow = getSupportFragmentManager().findFragmentByTag(isAlarm ? "alarm" : "event");
        Fragment toHide = getSupportFragmentManager().findFragmentByTag(isAlarm ? "event" : "alarm");
        getSupportFragmentManager().beginTransaction().attach(toShow).detach(toHide).commit();
    }

    private void refreshDays() {
        boolean hasRepeatDay = false;
        // Position i in dayViews reads selectedDays[i], which daysFromAlarm fills in
        // Weekday.values() order. The two orders must agree.
        for (int i = 0; i < dayViews.size(); i++) {
            boolean isSelected = selectedDays[i];
            hasRepeatDay |= isSelected;
            TextView dayView = dayViews.get(i);
            dayView.setActivated(isSelected);
            dayView.setTypeface(dayTypeface, isSelected? Typeface.BOLD: Typeface.NORMAL);
        }
        // With no day selected, only the "once" label shows. With any day selected, for example
        // just Monday, all seven day views show and the label hides.
        oneTime.setVisibility(hasRepeatDay? View.GONE : View.VISIBLE);
        for (View dayView: dayViews) {
            dayView.setVisibility(hasRepeatDay ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back to choose the active tab after recreation.
        outState.putBoolean("extra_is_alarm_tab_active", alarmTab.isActivated());
    }

    private void switchTab(boolean showAlarm) {
        showFragment(showAlarm);
        setTabActive(alarmTab, showAlarm);
        setTabActive(eventTab, !showAlarm);
    }

    private void setTabActive(View tabView, boolean active) {
        tabView.setActivated(active);
        // Active and inactive tabs differ only in their activated state and padding.
        int paddingResId = active? R.dimen.schedule_edit_tab_padding_activated: R.dimen.schedule_edit_tab_padding_deactivated;
        int padding = getResources().getDimensionPixelSize(paddingResId);
        tabView.setPadding(padding, padding, padding, padding);
    }

    @OnClick(R.id.schedule_edit_repeats)
    public void onRepeatsClick() {
        Intent i = new Intent(this, DaySelectionActivity.class);
        i.putExtra("extra_selected_days", selectedDays);
        i.putExtra("extra_title", getString(R.string.schedule_edit_repeats));
        // Request code 357 is the one onActivityResult checks for.
        startActivityForResult(i, 357);
    }

    /**
     * Takes any SiteEvent, so it serves both alarms and schedules. A null event gives all false.
     */
    private boolean[] daysFromAlarm(SiteEvent event) {
        Weekday[] allWeekdays = Weekday.values();
        boolean[] selectedDays = new boolean[allWeekdays.length];
        for (int i = 0; i < allWeekdays.length; i++) {
            Weekday weekday = allWeekdays[i];
            selectedDays[i] = event != null && event.occurs(weekday);
        }
        return selectedDays;
    }

    @OnClick(R.id.schedule_edit_alarm_tab)
    public void onAlarmTabClick() {
        switchTab(true);
    }

    @OnClick(R.id.schedule_edit_event_tab)
    public void onEventTabClick() {
        switchTab(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results leave the current days unchanged.
        if (requestCode == 357 && Activity.RESULT_OK == resultCode) {
            selectedDays = data.getBooleanArrayExtra("extra_selected_days");
            refreshDays();
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.schedule_edit_delete)
    public void deleteSchedule() {
        // Touch stays disabled until the request ends, whether it succeeds or fails.
        setTouchEnabled(false);
        FailureReportingCallback<Void> callback = new FailureReportingCallback<Void>(R.string.error_schedule_delete_s) {
            @Override
            public void onSuccess(Void result) {
                finish();
                setTouchEnabled(true);
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                setTouchEnabled(true);
            }
        };
        // Deletes the schedule when one is being edited, otherwise the alarm. The delete button
        // only shows when one of them exists.
        if (schedule == null) {
            JalvaLixManager.delete(alarm, callback);
        } else {
            JalvaLixManager.delete(schedule, callback);
        }
    }

    @Override
    public void saveAlarm(int brightness, int hue, int onTime, TimeOfDay time, List<String> zoneIds) {
        // Nothing happens unless the name check passes.
        if (validateName()) {
            Map<Weekday, Boolean> repeatsEvery = selectedDaysMap();
            // Only alarms on the chosen zones are checked. The edited alarm is passed alongside
            // them.
            List<Alarm> checkAlarms = SchedulesFragment.alarmsForZones(alarms, zoneIds);
            Alarm overlappingAlarm = OverlapChecker.getOverlappingAlarm(site, checkAlarms, alarm, repeatsEvery, time);
            // Any overlap shows a dialog instead, and nothing is sent.
            if (overlappingAlarm == null) {
                final String name = nameEdit.getText().toString();
                // Loading stays on until a callback ends the flow. Success finishes the activity
                // and failure clears loading.
                setLoading2(true);
                // Three cases. A new item creates an alarm. An existing alarm is updated in place.
                // An existing schedule is deleted and an alarm created.
                if (schedule == null) {
                    if (alarm == null) {
                        //neither alarm nor schedule exist, need to create alarm
                        createAlarm(name, brightness, hue, true, onTime, repeatsEvery, time, zoneIds);
                    } else {
                        //Alarm exists, can update
                        Alarm.AlarmUpdate update = new Alarm.AlarmUpdate.AlarmUpdateBuilder()
                                .setName(name)
                                .setRepeatsEvery(repeatsEvery)
                                .setBrightness(brightness)
                                .setColor(hue)
                                .setDuration(onTime)
                                .setTime(time)
                                .setZoneIds(zoneIds)
                                .build();
                        // Failure reports the alarm update error and clears loading. The activity
                        // stays open for another try.
                        JalvaLixManager.update(alarm, update, new FailureReportingCallback<Alarm>(R.string.error_alarm_update_s) {
                            @Override
                            public void onSuccess(Alarm result) {
                                onAlarmUpdated(result);
                            }

                            public void onAlarmUpdated(Alarm result) {
                                finish();
                                setLoading2(false);
                            }

                            @Override
                            public void onFailure(ApiError error) {
                                super.onFailure(error);
                                setLoading2(false);
                            }
                        });
                    }
                } else {
                    //schedule exists, delete it and create the alarm
                    JalvaLixManager.delete(schedule, new FailureReportingCallback<Void>(R.string.error_schedule_edit_s) {
                        @Override
                        public void onSuccess(Void result) {
                            onDeleted(result);
                        }

                        // createAlarm runs only after the delete succeeds. A failed delete keeps
                        // the schedule and clears loading.
                        public void onDeleted(Void result) {
                            createAlarm(name, brightness, hue, true, onTime, repeatsEvery, time, zoneIds);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            super.onFailure(error);
                            setLoading2(false);
                        }
                    });
                }
            } else DialogHelper.showAlarmOverlapDialog(this, zones, overlappingAlarm);
        }
    }

    /**
     * Always receives true for enabled from its callers. Success finishes the activity, and
     * failure reports and clears loading.
     */
    private void createAlarm(String name, int brightness, int hue, boolean enabled, int onTime, Map<Weekday, Boolean> repeatsEvery, TimeOfDay time, List<String> zoneIds) {
        // Also covers the path that reaches this method from a delete callback.
        setLoading2(true);
        JalvaLixManager.createAlarm(site, zoneIds, name, enabled, time, repeatsEvery, hue, brightness, onTime,
                new FailureReportingCallback<Alarm>(R.string.error_alarm_create_s) {
                    @Override
                    public void onSuccess(Alarm result) {
                        onAlarmCreated(result);
                    }

                    public void onAlarmCreated(Alarm result) {
                        finish();
                        setLoading2(false);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        super.onFailure(error);
                        setLoading2(false);
                    }
                });
    }

    /**
     * Saving proceeds only when UiUtils.checkEmptyFields returns false for the single name field
     * and its label.
     */
    private boolean validateName() {
        return !UiUtils.checkEmptyFields(this,
                Collections.<EditText>singletonList(nameEdit),
                Collections.singletonList(getString(R.string.schedule_edit_name)));
    }

    /**
     * Maps Weekday.values()[i] to selectedDays[i], so every weekday gets an entry. For example, if
     * only selectedDays[1] is true, the second weekday maps to true and all others to false.
     */
    private Map<Weekday, Boolean> selectedDaysMap() {
        Map<Weekday, Boolean> repeatsEvery = new EnumMap<>(Weekday.class);
        Weekday[] allWeekdays = Weekday.values();
        for (int i = 0; i < allWeekdays.length; i++) repeatsEvery.put(allWeekdays[i], selectedDays[i]);
        return repeatsEvery;
    }

    @Override
    public void saveEvent(final TimeOfDay startTime, final TimeOfDay endTime, String zoneId, boolean respondToMotion, boolean als, int minBrightness, int maxBrightness, int hue) {
        if (validateName()) {
            final Map<Weekday, Boolean> repeatsEvery = selectedDaysMap();
            // Checked against the zone's schedules from the listener, with the edited schedule
            // passed alongside.
            Schedule overlappingSchedule = OverlapChecker.getOverlappingSchedule(site, schedules, schedule, repeatsEvery, startTime, endTime);
            if (overlappingSchedule == null) {
                final String name = nameEdit.getText().toString();
                setLoading2(true);
                final boolean enabled = true;
                // Without an alarm, respondToMotion true keeps MANUAL when the zone is currently
                // MANUAL and gives AUTO otherwise, and false gives OFF. For example, a MANUAL zone
                // with respondToMotion true gets MANUAL.
                if (alarm == null) {
                    //alarm for zone doesn't exist
                    LightMode respondToMode = respondToMotion ?
                            (zone.getRespondToMotion() == LightMode.MANUAL ? LightMode.MANUAL : LightMode.AUTO) : LightMode.OFF;
                    // No existing schedule means create one. Otherwise the existing schedule is
                    // updated with the same values.
                    if (schedule == null) {
                        //alarm doesn't exist, schedule doesn't exist, create event
                        createSchedule(name, als, hue, endTime, enabled, maxBrightness, minBrightness, respondToMode, startTime, zoneId, repeatsEvery, false);
                    } else {
                        //alarm doesn't exist, event does, can update
                        Schedule.ScheduleUpdate scheduleUpdate = new Schedule.ScheduleUpdate.ScheduleUpdateBuilder()
                                .setStartTime(startTime)
                                .setEndTime(endTime)
                                .setRespondToMotion(respondToMode)
                                .setAlsAdjustOn(als)
                                .setMinBrightness(minBrightness)
                                .setMaxBrightness(maxBrightness)
                                .setColor(hue)
                                .setName(name)
                                .setRepeatsEvery(repeatsEvery)
                                .build();
                        // Failure reports the event update error and clears loading. Success
                        // finishes the activity.
                        JalvaLixManager.update(schedule, scheduleUpdate, new FailureReportingCallback<Schedule>(R.string.error_event_update_s) {
                            @Override
                            public void onSuccess(Schedule result) {
                                onScheduleUpdated(result);
                            }

                            public void onScheduleUpdated(Schedule result) {
                                finish();
                                setLoading2(false);
                            }

                            @Override
                            public void onFailure(ApiError error) {
                                super.onFailure(error);
                                setLoading2(false);
                            }
                        });
                    }

                } else {
                    //alarm exists, delete it and create the event
                    JalvaLixManager.delete(alarm, new FailureReportingCallback<Void>(R.string.error_schedule_edit_s) {

                        @Override
                        public void onSuccess(Void result) {
                            onDeleted(result);
                        }

                        // After the alarm is deleted, the mode is only AUTO or OFF, regardless of
                        // the zone's current mode. For example, a MANUAL zone with respondToMotion
                        // true gets AUTO here but MANUAL on the path above.
                        public void onDeleted(Void value) {
                            LightMode blockRespondToMode = respondToMotion ? LightMode.AUTO : LightMode.OFF;
                            createSchedule(name, als, hue, endTime, enabled, maxBrightness, minBrightness, blockRespondToMode, startTime, zoneId, repeatsEvery, false);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            super.onFailure(error);
                            setLoading2(false);
                        }
                    });
                }
            } else DialogHelper.showScheduleOverlapDialog(this, overlappingSchedule, startTime, endTime);
        }
    }

    /**
     * Passes mustSequence through unchanged. Both callers pass false and enabled true.
     */
    private void createSchedule(String name, boolean als, int hue, final TimeOfDay endTime, final boolean enabled,
                                int maxBrightness, int minBrightness, LightMode blockRespondToMode, final TimeOfDay startTime, String zoneId, final Map<Weekday, Boolean> repeatsEvery, boolean mustSequence) {
        setLoading2(true);
        JalvaLixManager.createSchedule(site, zoneId, name, enabled, startTime, endTime, repeatsEvery, minBrightness, maxBrightness, hue, blockRespondToMode, als, mustSequence,
                new FailureReportingCallback<Schedule>(R.string.error_event_create_s) {
                    @Override
                    public void onSuccess(Schedule result) {
                        onScheduleCreated(result);
                    }

                    public void onScheduleCreated(Schedule result) {
                        finish();
                        setLoading2(false);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        super.onFailure(error);
                        setLoading2(false);
                    }
                });
    }
}
