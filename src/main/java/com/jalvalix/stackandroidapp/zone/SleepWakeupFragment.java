/*
 * Shows and edits a zone's wake-up time for each weekday, with one TimeView per day. onViewCreated
 * gives each TimeView the activity's fragment manager and a listener that saves that view's day,
 * then fills every view from the zone. onZoneChanged refills them. Each save sends a map holding a
 * time for every Weekday value: the edited day's new time, and the zone's current time for the
 * rest.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindViews;

import com.jalvalix.model.Light2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.model.Weekday;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.view.TimeView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for viewing and editing wake up time.
 */
public class SleepWakeupFragment extends ZoneFragment {

  /**
   * Create a fragment for viewing a light zone's wake up time.
   * @param zone Zone for this view.
   * @return New fragment wrapping the given light zone.
   */
  public static SleepWakeupFragment setZone2(Light2 zone) {
    SleepWakeupFragment fragment = new SleepWakeupFragment();
    putZoneArgument(fragment, zone);
    return fragment;
  }

  /**
   * The loops pair list index i with Weekday.values()[i], so the enum must declare its constants
   * in this same order, Sunday first, or views would show and save the wrong day.
   */
  @BindViews({R.id.sleep_wakeup_sunday, R.id.sleep_wakeup_monday, R.id.sleep_wakeup_tuesday,
      R.id.sleep_wakeup_wednesday, R.id.sleep_wakeup_thursday, R.id.sleep_wakeup_friday,
      R.id.sleep_wakeup_saturday})
  List<TimeView> wakeupViews;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sleep_wakeup_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Views are ordered the same as the weekdays
    Weekday[] days = Weekday.values();
    // Weekday must have at least as many values as there are views, or days[index] throws.
    for (int index=0; index < wakeupViews.size(); index++) {
      TimeView timeView = wakeupViews.get(index);
      timeView.setFragmentManager(getActivity().getFragmentManager());
      // A final copy per iteration lets each listener save its own day rather than a shared loop
      // variable.
      final Weekday day = days[index];
      timeView.setTimeChangeListener(new TimeView.TimeChangeListener() {
        @Override
        public void onTimeSet(int hourOfDay, int minuteOfDay) {
          saveWakeupTime(day, new TimeOfDay(hourOfDay, minuteOfDay));
        }
      });
    }
    onAddClick();
  }

  private void onAddClick() {
    Weekday[] days = Weekday.values();
    for (int index=0; index < wakeupViews.size(); index++) {
      TimeView timeView = wakeupViews.get(index);
      Weekday day = days[index];
      // Each view is set from the zone's stored time for its paired day, split into hour and
      // minute.
      TimeOfDay timeOfDay = zone.getWakeupTime(day);
      timeView.setTime(timeOfDay.getHour(), timeOfDay.getMinute());
    }
  }

  @Override
  public void onZoneChanged(Light2 zone) {
    onAddClick();
  }

  private void saveWakeupTime(Weekday day, TimeOfDay timeOfDay) {
    // The map is rebuilt in full because the update replaces all wake-up times; editing Tuesday to
    // 7:30 sends 7:30 for Tuesday and the zone's stored times for every other day.
    Map<Weekday, TimeOfDay> currentWakeupTimes = new EnumMap<>(Weekday.class);
    for (Weekday zoneDay : Weekday.values()) {
      if (zoneDay == day) {
        currentWakeupTimes.put(zoneDay, timeOfDay);
      }
      else {
        currentWakeupTimes.put(zoneDay, zone.getWakeupTime(zoneDay));
      }
    }
    Light2.LightUpdate update = new Light2.LightUpdate.Builder()
        .setWakeupTimes(currentWakeupTimes)
        .build();
    // Failures are reported with error_wakeup_times_s, and success needs no action because the
    // edited view already shows the new time.
    JalvaLixManager.update(zone, update, new FailureReportingCallback<Light2>(R.string.error_wakeup_times_s) {
      @Override
      public void onSuccess(Light2 light) {
        // Nothing to do on success
      }
    });
  }
}
