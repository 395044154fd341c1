/*
 * Shows a zone's sleep screen: a slide control that returns the zone to auto lighting, and an info
 * line giving either the next wake up time or the next alarm, with set-alarm and edit buttons.
 * Site, alarms and hubs come from arguments read in onCreate. Registered listeners then replace
 * the alarm list and track site connectivity, and each alarm or zone change reruns onAddClick to
 * redraw the line. Times are projected from the current clock: each enabled alarm and each
 * weekday's wake up time is moved to its next occurrence, and the earliest one wins. Set-alarm and
 * edit act only while the site is ONLINE.
 */
package com.jalvalix.stackandroidapp.zone;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.model.Alarm;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.model.Weekday;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.SlideToUnlock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

public class SleepFragment extends ZoneFragment<SleepFragment.SleepCallbacks> {
  interface SleepCallbacks {
    /**
     * Called when the user wishes to show the alarms.
     */
    void openAlarms();

    /**
     * Called when the user clicks the Edit button and there is no upcoming alarm to edit.
     */
    void addAlarm();

    /**
     * Called when the user clicks the Edit button to make changes to an existing alarm.
     * @param alarm The alarm to edit.
     */
    void editAlarm(Alarm alarm);

    /**
     * Called after the user slid to unlock and the zone was asked to switch to auto lighting mode.
     */
    void onAutoLightingSet();

    /**
     * Called when switching the zone to auto lighting mode failed.
     */
    void onSleepFailed();
  }

  /**
   * One day in milliseconds, 86,400,000; with hubs, an alarm further away than this is not shown.
   */
  private static final long MILLIS_PER_DAY = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.DAYS);

  private Site2 site;
  /**
   * Starts as the argument list and is replaced by the alarms listener; when it is null nothing is
   * drawn and no alarm is found.
   */
  private List<Alarm> alarms;
  /**
   * Holds whether JalvaLixUtils.allControllersSupport accepts the hub list; wake up times are
   * considered only when it is true.
   */
  private boolean hasHubs;
  /**
   * Null until the connectivity listener first reports, and null is not ONLINE, so alarm and edit
   * clicks show the online-required dialog until then.
   */
  private Site2.ConnectionMode connectivity;

  private Listener<List<Alarm>> alarmsListener;
  private Listener<Site2.ConnectionMode> connectivityListener;

  @BindView(R.id.zone_sleep_slide_to_wake) SlideToUnlock slideToUnlock;
  @BindView(R.id.zone_control_icon) ImageView icon;
  @BindView(R.id.zone_sleep_set_an_alarm) View alarmView;
  @BindView(R.id.zone_sleep_edit) View editButton;
  @BindView(R.id.zone_sleep_info) TextView infoText;
  @BindView(R.id.sleep_info_group) ViewGroup sleepInfoGroup;
  /**
   * Both buttons that need a connection; applyConnectivity sets their availability from the
   * current mode.
   */
  @BindViews({R.id.zone_sleep_set_an_alarm, R.id.zone_sleep_edit}) List<View> onlineOnlyViews;

  /**
   * All three extras are required, and onCreate asserts each key.
   */
  public static SleepFragment newInstance(Site2 site,
                                          Light2 zone,
                                          ArrayList<Alarm> alarms,
                                          ArrayList<Hub2> hubs) {
    SleepFragment fragment = new SleepFragment();
    putZoneArgument(fragment, zone);
    fragment.getArguments().putParcelable("extra_site", site);
    fragment.getArguments().putParcelableArrayList("extra_alarms", alarms);
    fragment.getArguments().putParcelableArrayList("extra_hubs", hubs);
    return fragment;
  }

  private static String formatTime(Calendar c) {
    // Formats in the default locale with hour, minutes and a meridiem marker, so 19:05 becomes
    // 7:05 PM before UiUtils.lowercaseMeridiem processes it.
    return UiUtils.lowercaseMeridiem(new SimpleDateFormat("h:mm a").format(c.getTime()));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // assertTrue throws AssertionFailedError on a missing key, so a fragment not built through
    // newInstance fails at creation instead of with a later null.
    Assert.assertTrue(getArguments().containsKey("extra_site"));
    site = getArguments().getParcelable("extra_site");
    Assert.assertTrue(getArguments().containsKey("extra_alarms"));
    alarms = getArguments().getParcelableArrayList("extra_alarms");
    Assert.assertTrue(getArguments().containsKey("extra_hubs"));
    hasHubs = JalvaLixUtils.allControllersSupport(getArguments().getParcelableArrayList("extra_hubs"),
        JalvaLixUtils.VERSION_1_0_4);

    // Both listeners cast the untyped value and forward it to the fragment's own setAlarms and
    // applyConnectivity.
    alarmsListener = new DedupingErrorListener(R.string.error_sleep_load_alarms_s) {
      @Override
      public void onValueChange(Object value) {
        setAlarms((List) value);
      }

      public void setAlarms(List<Alarm> value) {
        SleepFragment.this.setAlarms(value);
      }
    };

    connectivityListener = new NoOpValueListener() {
      @Override
      public void onValueChange(Object value) {
        applyConnectivity((Site2.ConnectionMode) value);
      }

      public void applyConnectivity(Site2.ConnectionMode connectivity) {
        SleepFragment.this.applyConnectivity(connectivity);
      }
    };
  }

  private void applyConnectivity(Site2.ConnectionMode mode) {
    connectivity = mode;
    JalvaLixUtils.setViewsAvailability(onlineOnlyViews, mode);
  }

  @Override
  protected void registerListeners(ListenerBundle.ListenerBundleBuilder lb) {
    super.registerListeners(lb);
    lb.putAlarmsListener(zone, alarmsListener);

    lb.putSiteConnectivityListener(site, connectivityListener);
  }

  private void setAlarms(List<Alarm> alarms) {
    this.alarms = alarms;
    // Replacing the list redraws the info line at once.
    onAddClick();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.zone_sleep_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The zone is read here from the same arguments to pick the room icon, which also depends on
    // whether the site is commercial.
    Assert.assertTrue(getArguments().containsKey("extra_zone"));

    final Light2 zone = getArguments().getParcelable("extra_zone");
    icon.setImageResource(UiUtils.getRoomIcon(zone, site.isCommercial()));

    slideToUnlock.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
      @Override
      public void onUnlock() {
        enableAutoLighting();
      }
    });

    // The first draw uses the argument alarms; the layout transition is installed afterwards, so
    // later visibility changes animate but this one does not.
    onAddClick();
    sleepInfoGroup.setLayoutTransition(new LayoutTransition());
  }

  @Override
  protected void onZoneChanged(final Light2 zone) {
    onAddClick();
  }

  // Shows either the next wake up time or the next alarm, depending on which comes first.
  private void onAddClick() {
    // Without an alarm list the views keep their layout state.
    if (alarms == null) {
      return;
    }
    // Wake up branch: with qualifying hubs and no alarm before the earliest wake up, the wake up
    // time is shown. For example, a wake up tomorrow at 07:00 and an alarm tomorrow at 08:00 make
    // isNextAlarmPassed false, so the line reads 07:00.
    if (!isNextAlarmPassed() && hasHubs) {
      final String wakeupTimeStr = getString(R.string.zone_sleep_info_wakeup_format,
          new Object[]{formatTime(findEarliestWakeup())});
      infoText.setText(wakeupTimeStr);
      editButton.setVisibility(View.VISIBLE);
      alarmView.setVisibility(View.VISIBLE);
      infoText.setVisibility(View.VISIBLE);
      return;
    }

    final Calendar next = findNextAlarm().second;
    // No alarm at all, or, with hubs, one more than a day away, hides the edit button and text and
    // leaves only set-an-alarm; an alarm 30 hours off is hidden with hubs but shown without them.
    if (next == null ||
        (hasHubs && next.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() >
            MILLIS_PER_DAY)) {
      editButton.setVisibility(View.GONE);
      // INVISIBLE keeps the text's space in the layout, whereas GONE removes the edit button from
      // it.
      infoText.setVisibility(View.INVISIBLE);
      alarmView.setVisibility(View.VISIBLE);
    } else {
      final String nextStr = getString(R.string.zone_sleep_info_alarm_format, new Object[]{formatTime(next)});
      infoText.setText(nextStr);
      editButton.setVisibility(View.VISIBLE);
      alarmView.setVisibility(View.INVISIBLE);
      infoText.setVisibility(View.VISIBLE);
    }
  }

  private boolean isNextAlarmPassed() {
    // With hubs, true only when an enabled alarm comes strictly before the earliest wake up, so a
    // tie shows the wake up; without hubs, true whenever any enabled alarm exists.
    final Calendar nextAlarm = findNextAlarm().second;
    if (hasHubs){
      final Calendar nextWakeup = findEarliestWakeup();
      return nextAlarm != null && nextAlarm.getTimeInMillis() < nextWakeup.getTimeInMillis();
    } else {
      return nextAlarm == null ? false : true;
    }
  }

  private Pair<Alarm, Calendar> findNextAlarm() {
    if (alarms == null) {
      return new Pair<Alarm, Calendar>(null, null);
    }
    // Scans every occurrence of every enabled alarm and keeps the earliest together with its
    // alarm; the strict comparison keeps the first one found on a tie. Both stay null when no
    // alarm is on.
    Alarm minAlarm = null;
    Calendar minTime = null;
    for (Alarm alarm : alarms) {
      if (alarm.isOn()) {
        for (Calendar occurrence : getOccurrences(alarm)) {
          if (minTime == null || minTime.getTimeInMillis() > occurrence.getTimeInMillis()) {
            minAlarm = alarm;
            minTime = occurrence;
          }
        }
      }
    }
    return new Pair<>(minAlarm, minTime);
  }

  private Calendar toCalendar(TimeOfDay tod) {
    // Today's date at the given hour and minute with seconds zeroed; milliseconds keep the current
    // clock's value.
    final Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, tod.getHour());
    cal.set(Calendar.MINUTE, tod.getMinute());
    cal.set(Calendar.SECOND, 0);
    return cal;
  }

  /**
   * Calculates the upcoming occurrences of an Alarm within the next week. A one-time alarm yields a
   * single occurrence.
   * @param alarm The alarm to calculate occurrences for.
   * @return A List of occurrences.
   */
  private List<Calendar> getOccurrences(Alarm alarm) {
    final TimeOfDay time = alarm.getTime();

    final List<Calendar> occurrences = new LinkedList<>();

    if (alarm.isOneTime()) {
      final Calendar now = Calendar.getInstance();
      final Calendar occurrence = toCalendar(time);
      // A one-time alarm whose time today has passed, or is exactly now, moves to tomorrow; at
      // 22:00 an alarm for 07:00 becomes tomorrow at 07:00.
      if (now.getTimeInMillis() >= occurrence.getTimeInMillis()) {
        occurrence.add(Calendar.DAY_OF_WEEK, 1);
      }
      occurrences.add(occurrence);
    } else {
      for (Weekday day : Weekday.values()) {
        if (!alarm.occurs(day)) {
          continue;
        }
        final Calendar occurrence = toCalendar(time);
        // Setting DAY_OF_WEEK stays within the current calendar week, so the day may fall in the
        // past and is then pushed a week on; on a Wednesday, a Monday alarm becomes next Monday.
        occurrence.set(Calendar.DAY_OF_WEEK, dayToCalendarDay(day));
        if (Calendar.getInstance().getTimeInMillis() > occurrence.getTimeInMillis()) {
          occurrence.add(Calendar.DAY_OF_MONTH, 7);
        }
        occurrences.add(occurrence);
      }
    }

    return occurrences;
  }

  /**
   * Projects each weekday's wake up time to its next occurrence and keeps the earliest; the result
   * is non-null because Weekday has constants.
   */
  private Calendar findEarliestWakeup() {
    Calendar earliest = null;
    for (Weekday day : Weekday.values()) {
      final TimeOfDay tod = zone.getWakeupTime(day);
      final Calendar wakeupCalendar = wakeupCalendar(day, tod);
      if (earliest == null || earliest.getTimeInMillis() > wakeupCalendar.getTimeInMillis()) {
        earliest = wakeupCalendar;
      }
    }
    return earliest;
  }

  private int dayToCalendarDay(Weekday day) {
    int calendarDay;
    // Any Weekday not named here, SATURDAY included, maps to Calendar.SATURDAY through the
    // default.
    switch (day) {
      case SUNDAY:
        calendarDay = Calendar.SUNDAY;
        break;
      case MONDAY:
        calendarDay = Calendar.MONDAY;
        break;
      case TUESDAY:
        calendarDay = Calendar.TUESDAY;
        break;
      case WEDNESDAY:
        calendarDay = Calendar.WEDNESDAY;
        break;
      case THURSDAY:
        calendarDay = Calendar.THURSDAY;
        break;
      case FRIDAY:
        calendarDay = Calendar.FRIDAY;
        break;
      default:
        calendarDay = Calendar.SATURDAY;
        break;
    }
    return calendarDay;
  }

  private Calendar wakeupCalendar(Weekday day, TimeOfDay tod) {
    final Calendar cal = Calendar.getInstance();
    cal.set(Calendar.DAY_OF_WEEK, dayToCalendarDay(day));
    cal.set(Calendar.HOUR_OF_DAY, tod.getHour());
    cal.set(Calendar.MINUTE, tod.getMinute());
    cal.set(Calendar.SECOND, 0);

    // Same projection as for repeating alarms in getOccurrences: a time already past moves seven
    // days on, so the result lies within the coming week.
    if (Calendar.getInstance().getTimeInMillis() > cal.getTimeInMillis()){
      cal.add(Calendar.DAY_OF_MONTH, 7);
    }
    return cal;
  }

  private void enableAutoLighting() {
    // Sends only the auto lighting mode; onAutoLightingSet at the end runs right after the request
    // is made, without waiting on this callback.
    final Light2.LightUpdate update = new Light2.LightUpdate.Builder()
        .setLightingModeAuto()
        .build();
    JalvaLixManager.update(zone, update, new FailureReportingCallback(R.string.error_zone_wake_up_s) {
      @Override
      public void onSuccess(Object value) {
        onZoneUpdated((Light2) value);
      }

      // A successful update needs no further handling here.
      public void onZoneUpdated(Light2 updatedZone) {}

      @Override
      public void onFailure(ApiError error) {
        super.onFailure(error);
        // A failure reports the error first, then tells the listener if one is set when the reply
        // arrives.
        if (listener != null) {
          listener.onSleepFailed();
        }
      }
    });
    listener.onAutoLightingSet();
  }

  @OnClick(R.id.zone_sleep_set_an_alarm)
  public void onAlarmClick() {
    if (connectivity == Site2.ConnectionMode.ONLINE) {
      listener.openAlarms();
    } else {
      DialogHelper.showOnlineRequiredDialog(getContext());
    }
  }

  @OnClick(R.id.zone_sleep_edit)
  public void onEditClick() {
    if (connectivity == Site2.ConnectionMode.ONLINE) {

      // Edit opens the alarm chosen as coming first; when the wake up time is shown instead, it
      // starts a new alarm.
      if (isNextAlarmPassed()) {
        final Alarm alarm = findNextAlarm().first;
        listener.editAlarm(alarm);
      } else {
        listener.addAlarm();
      }
    } else {
      DialogHelper.showOnlineRequiredDialog(getContext());
    }
  }
}
