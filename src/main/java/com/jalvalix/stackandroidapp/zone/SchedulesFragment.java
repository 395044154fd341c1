/*
 * Shows a zone's schedules and alarms in one list, keeps that list current from model listeners,
 * and lets the user switch items on or off. Data starts from the fragment arguments or the saved
 * state, and then each listener update replaces the stored list, refreshes the adapter and the
 * empty-state views. A toggle is checked for overlaps before it is sent: schedules against this
 * zone's own on/off snapshot, alarms against every site alarm that shares one of the edited
 * alarm's zones. The snapshot maps are changed as soon as the user toggles, then rebuilt from the
 * last received lists if the server update fails. The layout and menu depend on sleep mode, and
 * the fragment detaches and reattaches itself whenever that mode flips.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.BindViews;

import com.jalvalix.model.Alarm;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.OverlapChecker;
import com.jalvalix.model.Schedule;
import com.jalvalix.model.Site2;
import com.jalvalix.model.SiteEvent;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class SchedulesFragment extends ZoneFragment<SchedulesFragment.Host>
    implements ScheduleAdapter.OnToggleListener, SleepModeListener {

  // Views
  @BindView(R.id.zone_sleep_schedule_list)
  RecyclerView scheduleList;
  /**
   * The arrow and text shown only when the zone has no alarms and no schedules; updateEmptyViews
   * sets both together.
   */
  @BindViews({R.id.empty_arrow, R.id.empty_text})
  List<View> emptyViews;

  // Extras
  private static final String EXTRA_ALARMS = "extra_alarms";
  private static final String EXTRA_SCHEDULES = "extra_schedules";

  private static final String EXTRA_SITE = "extra_site";
  private static final String EXTRA_ZONES = "extra_zones";

  // Data
  private boolean sleepMode;
  /**
   * These two lists are the data shown in the list and the only data written to the saved state.
   * They are replaced on each listener update.
   */
  private ArrayList<Alarm> alarms;
  private ArrayList<Schedule> schedules;
  private ScheduleAdapter adapter;
  private Site2 site;

  // For overlap checking
  private HashMap<Schedule, Boolean> scheduleOnStates;
  private HashMap<Alarm, Boolean> alarmOnStates;
  /**
   * Every alarm in the site, not just this zone's. It stays null until the site-wide listener
   * first reports.
   */
  private ArrayList<Alarm> allAlarms;
  private ArrayList<Light2> zones;


  // Listeners
  private Listener<List<Schedule>> schedulesListener;
  private Listener<List<Alarm>> alarmsListener;

  private Listener<List<Alarm>> allAlarmsListener;

  /**
   * Site, zone list and the initial data all travel in the arguments. putZoneArgument must leave
   * an arguments Bundle in place, because the lines that follow write into getArguments()
   * directly.
   */
  public static SchedulesFragment newInstance(Site2 site, ArrayList<Light2> zones, Light2 zone,
                                              ArrayList<Alarm> alarms,
                                              ArrayList<Schedule> schedules) {
    SchedulesFragment fragment = new SchedulesFragment();
    ZoneFragment.putZoneArgument(fragment, zone);
    fragment.getArguments().putParcelable(EXTRA_SITE, site);
    fragment.getArguments().putParcelableArrayList(EXTRA_ALARMS, alarms);
    fragment.getArguments().putParcelableArrayList(EXTRA_SCHEDULES, schedules);
    fragment.getArguments().putParcelableArrayList(EXTRA_ZONES, zones);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Restore instance data
    Bundle restore = savedInstanceState;
    Bundle fragmentBundle = getArguments();
    // The junit assertions throw when the site or zone list is missing, so the fragment cannot be
    // built without going through newInstance.
    Assert.assertTrue(fragmentBundle.containsKey(EXTRA_SITE));
    site = getArguments().getParcelable(EXTRA_SITE);
    Assert.assertTrue(fragmentBundle.containsKey(EXTRA_ZONES));

    zones = fragmentBundle.getParcelableArrayList(EXTRA_ZONES);
    // Saved state wins over the arguments so that lists received from listeners before recreation
    // are not replaced by the older construction-time data; site and zones always come from the
    // arguments.
    if (restore == null) {
      // No data was saved, default to the fragment arguments
      alarms = fragmentBundle.getParcelableArrayList(EXTRA_ALARMS);
      schedules = fragmentBundle.getParcelableArrayList(EXTRA_SCHEDULES);
    } else {
      // Restore data
      alarms = restore.getParcelableArrayList(EXTRA_ALARMS);
      schedules = restore.getParcelableArrayList(EXTRA_SCHEDULES);
    }

    // Only keeps a copy of the site's alarms for overlap checks; it does not touch the adapter.
    allAlarmsListener = new DedupingErrorListener<List<Alarm>>(R.string.error_schedules_s) {
      @Override
      public void onValueChange(List<Alarm> value) {
        onAllAlarms(value);
      }

      public void onAllAlarms(List<Alarm> value) {
        allAlarms = new ArrayList<>(value);
      }
    };
    // Zone alarms go through updateAlarms, which calls the adapter, so this listener must not fire
    // before onViewCreated has created it.
    alarmsListener = new DedupingErrorListener<List<Alarm>>(R.string.error_schedules_s) {
      @Override
      public void onValueChange(List<Alarm> value) {
        onAlarms(value);
      }

      public void onAlarms(List<Alarm> alarms) {
        updateAlarms(alarms);
      }
    };

    schedulesListener = new DedupingErrorListener<List<Schedule>>(R.string.error_schedules_s) {
      @Override
      public void onValueChange(List<Schedule> value) {
        onSchedules(value);
      }

      public void onSchedules(List<Schedule> schedules) {
        updateSchedules(schedules);
      }
    };

    // Both maps start empty and are filled only by the snapshot methods or by toggles.
    scheduleOnStates = new HashMap<>();
    alarmOnStates = new HashMap<>();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList(EXTRA_ALARMS, alarms);
    outState.putParcelableArrayList(EXTRA_SCHEDULES, schedules);
  }

  /**
   * The list is copied before the snapshot is rebuilt from it, so the on-states of any toggles
   * still waiting on the server are replaced by the values just received.
   */
  private void updateAlarms(List<Alarm> updated) {
    alarms = new ArrayList<>(updated);
    snapshotAlarms();
    adapter.setAlarms(updated);
    updateEmptyViews();
  }

  private void updateSchedules(List<Schedule> updated) {
    schedules = new ArrayList<>(updated);
    snapshotSchedules();
    adapter.setSchedules(updated);
    updateEmptyViews();
  }

  /**
   * Discards all pending toggle states and reads each schedule's isOn again; a failed update
   * relies on this to undo the change it made.
   */
  private void snapshotSchedules() {
    scheduleOnStates.clear();
    for (Schedule schedule : schedules) {
      scheduleOnStates.put(schedule, schedule.isOn());
    }
  }

  private void snapshotAlarms() {
    alarmOnStates.clear();
    for (Alarm a : alarms) {
      alarmOnStates.put(a, a.isOn());
    }
  }

  private void updateEmptyViews() {
    // Either list can be null when the arguments or saved state lacked it, and in that case the
    // empty views are left as they are.
    if (alarms == null || schedules == null) {
      return;
    }
    // For example, 0 alarms and 2 schedules gives GONE; only 0 and 0 gives VISIBLE.
    int visibility = (alarms.isEmpty() && schedules.isEmpty()) ? View.VISIBLE : View.GONE;
    for (View view : emptyViews) {
      view.setVisibility(visibility);
    }
  }

  @Override
  protected void onZoneChanged(Light2 zone) {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The mode is read once here to pick the layout; the same field later decides the adapter
    // style, the divider and the menu.
    sleepMode = listener.isSleepMode();
    int layoutId = sleepMode
        ? R.layout.zone_schedule_fragment_sleep
        : R.layout.zone_schedule_fragment;
    return inflater.inflate(layoutId, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The adapter is built after the views are bound, from whatever lists onCreate restored, so a
    // recreated view shows the last known data without waiting for a listener.
    adapter = new ScheduleAdapter(listener, sleepMode, this);
    adapter.setSchedules(schedules);
    adapter.setAlarms(alarms);
    scheduleList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, sleepMode));
    scheduleList.setAdapter(adapter);
    updateEmptyViews();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(sleepMode ? R.menu.menu_zone_schedule_sleep
        : R.menu.menu_zone_schedule, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    // Only the add action is handled here; it is left to the host to decide what adding means.
    if (item.getItemId() == R.id.action_add) {
      listener.onAddClick();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onSleepModeChanged(boolean inSleepMode) {
    // Rebuild UI if necessary
    if (sleepMode != inSleepMode) {
      // Detach followed by attach destroys and rebuilds the view, so onCreateView runs again and
      // inflates the other layout; invalidating the menu re-runs onCreateOptionsMenu for the same
      // reason.
      sleepMode = inSleepMode;
      getActivity().invalidateOptionsMenu();
      getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }
  }

  @Override
  protected void registerListeners(ListenerBundle.ListenerBundleBuilder builder) {
    super.registerListeners(builder);
    // Site alarms feed only the overlap check, while zone alarms feed the visible list. That is
    // why two alarm listeners are registered.
    builder.putSchedulesListener(zone, schedulesListener)
           .putAlarmsListener(site, allAlarmsListener)
           .putAlarmsListener(zone, alarmsListener);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The sleep-mode subscription lives only between start and stop, so a stopped fragment is not
    // rebuilt in the background.
    listener.addSleepModeListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    listener.removeSleepModeListener(this);
  }

  @Override
  public void onToggle(SiteEvent item, boolean newState) {

    // Any item that is not a Schedule is cast to Alarm, so another SiteEvent type would throw
    // ClassCastException here.
    if (item instanceof Schedule) {
      toggleSchedule((Schedule) item, newState);
    } else {
      toggleAlarm((Alarm) item, newState);
    }

  }

  private void toggleSchedule(Schedule edited, boolean newState) {
    final Schedule overlapping =
        OverlapChecker.getOverlappingSchedule(scheduleOnStates, edited);
    // Turning an item off is always allowed; turning it on is allowed only when no overlapping
    // schedule was found. Example: on=true with an overlap goes to the dialog branch, while
    // on=false goes ahead even if there is an overlap.
    if (overlapping == null && newState || !newState) {
      // The snapshot is updated before the request is sent, so a second toggle made while the
      // request is pending is checked against this new state.
      scheduleOnStates.put(edited, newState);
      JalvaLixManager.update(edited, new Schedule.ScheduleUpdate.ScheduleUpdateBuilder()
              .setOn(newState).build(),
          new FailureReportingCallback<Schedule>(R.string.error_schedule_edit_s) {
            @Override
            public void onSuccess(Schedule item) {
              onScheduleSaved(item);
            }

            public void onScheduleSaved(Schedule item) {

            }

            @Override
            public void onFailure(ApiError error) {
              super.onFailure(error);
              // Reverts the pending state by reading the unchanged schedules again, then redraws
              // every row so the switch matches the data.
              snapshotSchedules();
              adapter.notifyDataSetChanged();
            }
          });
    } else {
      DialogHelper.showScheduleOverlapDialog(getContext(), overlapping, edited.getStartTime(),
          edited.getEndTime());
      // Nothing was changed, so redrawing brings the switch the user flipped back to its stored
      // state.
      adapter.notifyDataSetChanged();
    }
  }

  private void toggleAlarm(Alarm edited, boolean newState) {
    // The candidates are the site alarms that share a zone with the edited alarm, each with its
    // toggled state where one is pending. While allAlarms is still null the candidate list is
    // empty, so no overlap is reported.
    final Alarm overlappingAlarm =
        OverlapChecker.getOverlappingAlarm(currentAlarmStates(alarmsForZones(allAlarms,edited.getZoneIds())),edited);
    if (overlappingAlarm == null && newState || !newState) {
      alarmOnStates.put(edited, newState);
      JalvaLixManager.update(edited, new Alarm.AlarmUpdate.AlarmUpdateBuilder()
              .setIsOn(newState).build(),
          new FailureReportingCallback<Alarm>(R.string.error_schedule_edit_s) {
            @Override
            public void onSuccess(Alarm item) {
              onAlarmSaved(item);
            }

            public void onAlarmSaved(Alarm item) {

            }

            @Override
            public void onFailure(ApiError error) {
              super.onFailure(error);
              snapshotAlarms();
              adapter.notifyDataSetChanged();
            }
          });
    } else {
      DialogHelper.showAlarmOverlapDialog(getContext(), zones, overlappingAlarm);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Builds the on/off map the overlap checker reads. A pending toggle in alarmOnStates overrides
   * the alarm's own isOn value.
   */
  private Map<Alarm, Boolean> currentAlarmStates(List<Alarm> alarmsForZones) {
    Map<Alarm, Boolean> alarms = new HashMap<>();
    for (Alarm a : alarmsForZones) {
      // For example, if alarm X reports isOn true but the user just switched it off here, X is
      // recorded as false.
      boolean on = alarmOnStates.containsKey(a) ? alarmOnStates.get(a) : a.isOn();
      alarms.put(a, on);
    }
    return alarms;
  }

  /**
   * Selects every alarm that lists at least one of the given zone ids. For example, ids [a, b]
   * match an alarm with zones [b, c] and skip one with zones [d]. A null alarm list gives an empty
   * result.
   */
  public static List<Alarm> alarmsForZones(List<Alarm> allAlarms,
                                           List<String> zoneIds) {
    List<Alarm> matchedAlarms = new LinkedList<>();
    if (allAlarms == null) {
      return matchedAlarms;
    }
    for (Alarm a : allAlarms) {
      for (String id : zoneIds) {
        if (a.getZoneIds().contains(id)) {
          matchedAlarms.add(a);
        }
      }
    }

    return matchedAlarms;
  }

  /**
   * The host handles row clicks through the adapter interface, supplies sleep mode, and handles
   * the add action.
   */
  public interface Host extends ScheduleAdapter.OnItemClickListener, SleepModeHost {
    void onAddClick();
  }
}
