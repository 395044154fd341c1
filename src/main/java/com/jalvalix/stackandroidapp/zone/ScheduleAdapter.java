/*
 * Shows alarms and schedules in one RecyclerView list, ordered by time of day. setAlarms and
 * setSchedules each replace one source list and rebuild the merged, sorted items list, then
 * refresh the whole list. View type 0 is an alarm row and 1 is a schedule row, and each type has a
 * normal and a sleep-mode layout. Binding a row fills its times, name and switch, plus either the
 * weekday labels or a today/tomorrow label for one-time items. Row clicks go to
 * OnItemClickListener; switch changes pass through a ToggleListener that updates the row at once
 * and reports to OnToggleListener through a DelayedEmitter.
 */
package com.jalvalix.stackandroidapp.zone;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.jalvalix.model.Alarm;
import com.jalvalix.model.Schedule;
import com.jalvalix.model.SiteEvent;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.model.Weekday;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter to list schedules.
 */

class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Source lists owned by the adapter; the setters copy into them, so later changes to a caller's
   * list are not seen.
   */
  private final List<Alarm> alarms;
  private final List<Schedule> schedules;
  /**
   * Alarms and schedules merged and sorted; positions, view types and the item count all come from
   * this list.
   */
  private final List<SiteEvent> items;
  private final OnItemClickListener clickListener;
  private final OnToggleListener toggleListener;
  /**
   * Chooses the sleep-mode layouts and the color of days an item does not occur on.
   */
  private final boolean sleepMode;

  ScheduleAdapter(OnItemClickListener clickListener, boolean sleepMode, OnToggleListener
      toggleListener) {
    this.clickListener = clickListener;
    this.sleepMode = sleepMode;
    alarms = new ArrayList<>();
    schedules = new ArrayList<>();
    items = new ArrayList<>();
    this.toggleListener = toggleListener;
  }

  /**
   * A null argument empties the schedules; the alarms are kept, because sortItems() rebuilds from
   * both lists.
   */
  void setSchedules(List<Schedule> schedules) {
    this.schedules.clear();
    if (schedules != null) {
      this.schedules.addAll(schedules);
    }
    sortItems();
  }

  void setAlarms(List<Alarm> alarms) {
    this.alarms.clear();
    if (alarms != null) {
      this.alarms.addAll(alarms);
    }
    sortItems();
  }

  /**
   * Alarms are added before schedules and Collections.sort is stable, so an alarm and a schedule
   * with equal time and name keep the alarm first.
   */
  private void sortItems() {
    items.clear();
    items.addAll(alarms);
    items.addAll(schedules);

    Collections.sort(items, new Comparator<SiteEvent>() {
      @Override
      public int compare(SiteEvent q1, SiteEvent q2) {
        TimeOfDay time1 = timeOf(q1);
        TimeOfDay time2 = timeOf(q2);
        // Orders by hour, then minute, then name. An alarm at 7:30 against a schedule starting at
        // 7:15 gives 0 for the hour, then 30 - 15 = 15, so the schedule comes first.
        int value = time1.getHour() - time2.getHour();
        if (value == 0) {
          value = time1.getMinute() - time2.getMinute();
          if (value == 0) {
            value = q1.getName().compareTo(q2.getName());
          }
        }
        return value;
      }

      // Schedules sort by start time only; their end time plays no part.
      private TimeOfDay timeOf(SiteEvent q1) {
        TimeOfDay time;
        if (q1 instanceof Alarm) {
          time = ((Alarm) q1).getTime();
        } else if (q1 instanceof Schedule){
          time = ((Schedule) q1).getStartTime();
        } else {
          throw new RuntimeException("Only schedules and alarms are currently supported");
        }
        return time;
      }
    });
    // Every change redraws the whole list, since the sort can move any item.
    notifyDataSetChanged();
  }

  /**
   * Returns 0 for an alarm and 1 for a schedule, checking Alarm first; onCreateViewHolder and
   * onBindViewHolder rely on these two values.
   */
  @Override
  public int getItemViewType(int position) {
    SiteEvent item = items.get(position);
    int type;
    if (item instanceof Alarm) {
      type = 0;
    } else if (item instanceof Schedule) {
      type = 1;
    } else {
      throw new RuntimeException("Only schedules and alarms are currently supported");
    }
    return type;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    ParentViewHolder result;
    // Any type other than 0 is built as a schedule row.
    if (viewType == 0) {
      int layoutId = sleepMode ? R.layout.zone_schedule_item_alarm_sleep : R.layout.zone_schedule_item_alarm;
      View view = inflater.inflate(layoutId, parent, false);
      result = new AlarmViewHolder(view);
    } else {
      int layoutId = sleepMode ? R.layout.zone_schedule_item_schedule_sleep : R.layout.zone_schedule_item_schedule;
      View view = inflater.inflate(layoutId, parent, false);
      result = new ScheduleViewHolder(view);
    }
    return result;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The item's position decides its view type, so the casts below match the holder created for
    // it.
    final SiteEvent site = items.get(position);
    ToggleListener toggle;
    boolean oneTime = site.isOneTime();

    if (holder.getItemViewType() == 0) {
      Alarm alarm = (Alarm) site;
      AlarmViewHolder alarmViewHolder = (AlarmViewHolder) holder;
      TimeOfDay time = alarm.getTime();
      alarmViewHolder.alarmTime.setText(formatTime(time));
      alarmViewHolder.alarmAmPm.setText(formatAmPm(time));
      toggle = new ToggleListener(alarm, alarmViewHolder, toggleListener);
    } else {
      Schedule schedule = (Schedule) site;
      ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) holder;
      TimeOfDay startTime = schedule.getStartTime();
      scheduleViewHolder.startTime.setText(formatTime(startTime));
      scheduleViewHolder.startAmPm.setText(formatAmPm(startTime));

      TimeOfDay endTime = schedule.getEndTime();
      scheduleViewHolder.endTime.setText(formatTime(endTime));
      scheduleViewHolder.endAmPm.setText(formatAmPm(endTime));
      toggle = new ToggleListener(schedule, scheduleViewHolder, toggleListener);
    }
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dispatchClick(site);
      }
    });
    ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
    // The old listener is removed before setChecked; otherwise a recycled row's previous
    // ToggleListener would report this programmatic change for its former item.
    parentViewHolder.scheduleSwitch.setOnCheckedChangeListener(null);
    parentViewHolder.scheduleSwitch.setChecked(site.isOn());
    parentViewHolder.scheduleSwitch.setOnCheckedChangeListener(toggle);
    // Records the current listener, so a delayed emission from a listener of an earlier bind no
    // longer changes this row's activated state.
    parentViewHolder.toggle = toggle;
    parentViewHolder.name.setText(site.getName());
    parentViewHolder.itemView.setActivated(site.isOn());

    styleDayView(parentViewHolder.sunday, site.occurs(Weekday.SUNDAY), parentViewHolder.typeface);
    styleDayView(parentViewHolder.monday, site.occurs(Weekday.MONDAY), parentViewHolder.typeface);
    styleDayView(parentViewHolder.tuesday, site.occurs(Weekday.TUESDAY), parentViewHolder.typeface);
    styleDayView(parentViewHolder.wednesday, site.occurs(Weekday.WEDNESDAY), parentViewHolder
        .typeface);
    styleDayView(parentViewHolder.thursday, site.occurs(Weekday.THURSDAY), parentViewHolder
        .typeface);
    styleDayView(parentViewHolder.friday, site.occurs(Weekday.FRIDAY), parentViewHolder.typeface);
    styleDayView(parentViewHolder.saturday, site.occurs(Weekday.SATURDAY), parentViewHolder
        .typeface);

    // One-time items hide all seven day labels and show the today/tomorrow label instead;
    // repeating items do the reverse.
    for (TextView day : parentViewHolder.days) {
      day.setVisibility(oneTime ? View.GONE : View.VISIBLE);
    }

    parentViewHolder.oneTime.setVisibility(oneTime ? View.VISIBLE : View.GONE);
    if (oneTime) {
      boolean isOn = site.isOn();
      parentViewHolder.oneTime.setActivated(isOn);
      parentViewHolder.oneTime.setTypeface(parentViewHolder.typeface, isOn ? Typeface.BOLD :
          Typeface.NORMAL);
      parentViewHolder.oneTime.setText(isToday(site) ? R.string.zone_schedule_today : R.string
          .zone_schedule_tomorrow);
    }
  }

  /**
   * Days the item occurs on are blue and bold; other days are normal weight, in a gray that
   * depends on sleep mode. The holder's base typeface is passed in, so the style is rebuilt from
   * it rather than from the label's current, possibly bold, typeface.
   */
  private void styleDayView(TextView textView, boolean active, Typeface typeface) {
    int colorRes;
    if (active) {
      colorRes = R.color.stackBlue;
    } else {
      colorRes = sleepMode ? R.color.zone_schedule_day_off_sleep : R.color.lightGray;
    }
    textView.setTextColor(textView.getContext().getResources().getColor(colorRes));
    textView.setTypeface(typeface, active ? Typeface.BOLD : Typeface.NORMAL);
  }

  /**
   * Anything that is not a Schedule is treated as an Alarm.
   */
  private void dispatchClick(SiteEvent site) {
    if (site instanceof Schedule) {
      clickListener.onItemClick((Schedule) site);
    } else {
      clickListener.onItemClick((Alarm) site);
    }
  }

  private boolean isToday(SiteEvent site) {
    return site instanceof Schedule ? isActiveNow((Schedule) site) : isAlarmUpcoming((Alarm) site);
  }

  /**
   * True if the schedule starts later today or is running now. Both ends are placed on today's
   * date, and an end earlier than the start moves to the next day: 22:00 to 06:00 ends tomorrow at
   * 06:00, so at 23:00 the second test holds. For 09:00 to 17:00 checked at 18:00, neither test
   * holds and the result is false.
   */
  private boolean isActiveNow(Schedule schedule) {
    boolean active;
    Calendar startTime = toCalendar(schedule.getStartTime());
    Calendar endTime = toCalendar(schedule.getEndTime());
    if (endTime.getTimeInMillis() < startTime.getTimeInMillis()) {
      // Activation spans past midnight
      endTime.add(Calendar.DAY_OF_YEAR, 1);
    }
    Calendar now = Calendar.getInstance();
    if ((startTime.after(now) && startTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar
        .DAY_OF_YEAR)) || (startTime.before(now) && endTime.after(now))) {
      active = true;
    } else {
      active = false;
    }
    return active;
  }

  /**
   * Compares the alarm's time on today's date with now: a 07:00 alarm checked at 08:00 gives
   * false.
   */
  private boolean isAlarmUpcoming(Alarm alarm) {
    Calendar time = toCalendar(alarm.getTime());
    Calendar now = Calendar.getInstance();
    return now.getTimeInMillis() < time.getTimeInMillis();
  }

  private String formatAmPm(TimeOfDay timeOfDay) {
    Calendar time = toCalendar(timeOfDay);
    // Takes the marker from the pattern "a", such as PM for 13:05 in an English locale, then
    // passes it through lowercaseMeridiem.
    return UiUtils.lowercaseMeridiem(new SimpleDateFormat("a").format(time.getTime()));
  }

  /**
   * 12-hour time without the marker: 13:05 becomes 1:05 and 00:30 becomes 12:30.
   */
  private String formatTime(TimeOfDay timeOfDay) {
    Calendar time = toCalendar(timeOfDay);
    return UiUtils.lowercaseMeridiem(new SimpleDateFormat("h:mm").format(time.getTime()));
  }

  /**
   * Today's date and the current time with only the hour and minute replaced; seconds and
   * milliseconds stay those of the current moment.
   */
  private Calendar toCalendar(TimeOfDay timeOfDay) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.getHour());
    calendar.set(Calendar.MINUTE, timeOfDay.getMinute());
    return calendar;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  static class ParentViewHolder extends RecyclerView.ViewHolder {
    /**
     * The monday label's typeface as inflated, read after bind() has set monday; the day labels
     * and the one-time label take their bold or normal weight from it.
     */
    final Typeface typeface;
    /**
     * The ToggleListener attached at the most recent bind of this row.
     */
    ToggleListener toggle;
    @BindView(R.id.zone_schedule_name)
    TextView name;
    @BindView(R.id.zone_schedule_switch)
    CompoundButton scheduleSwitch;
    @BindView(R.id.zone_schedule_sunday)
    TextView sunday;
    @BindView(R.id.zone_schedule_monday)
    TextView monday;
    @BindView(R.id.zone_schedule_tuesday)
    TextView tuesday;
    @BindView(R.id.zone_schedule_wednesday)
    TextView wednesday;
    @BindView(R.id.zone_schedule_thursday)
    TextView thursday;
    @BindView(R.id.zone_schedule_friday)
    TextView friday;
    @BindView(R.id.zone_schedule_saturday)
    TextView saturday;
    @BindView(R.id.zone_schedule_one_time)
    TextView oneTime;
    @BindViews({R.id.zone_schedule_sunday, R.id.zone_schedule_monday, R.id.zone_schedule_tuesday,
        R.id.zone_schedule_wednesday, R.id.zone_schedule_thursday, R.id.zone_schedule_friday,
        R.id.zone_schedule_saturday})
    List<TextView> days;

    ParentViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      typeface = monday.getTypeface();
    }
  }

  static class AlarmViewHolder extends ParentViewHolder {

    @BindView(R.id.zone_schedule_alarm_time)
    TextView alarmTime;

    @BindView(R.id.zone_schedule_alarm_time_am_pm)
    TextView alarmAmPm;

    AlarmViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  static class ScheduleViewHolder extends ParentViewHolder {

    @BindView(R.id.zone_schedule_start)
    TextView startTime;

    @BindView(R.id.zone_schedule_start_am_pm)
    TextView startAmPm;

    @BindView(R.id.zone_schedule_end)
    TextView endTime;

    @BindView(R.id.zone_schedule_end_am_pm)
    TextView endAmPm;


    ScheduleViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  interface OnItemClickListener {
    public void onItemClick(Schedule schedule);
    public void onItemClick(Alarm alarm);
  }

  public interface OnToggleListener {
    public void onToggle(SiteEvent site, boolean on);
  }

  private static class ToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final ParentViewHolder holder;
    private final DelayedEmitter<Boolean> debouncer;


    /**
     * The consumer applies the activated state only while this holder is still bound to this
     * listener, but reports the captured site to the listener either way.
     */
    ToggleListener(final SiteEvent site, final ParentViewHolder holder,
                   final OnToggleListener listener) {
      this.holder = holder;
      debouncer = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<Boolean>() {
        @Override
        public void accept(Boolean on) {
          if (holder.toggle == ToggleListener.this) {
            holder.itemView.setActivated(on);
          }
          listener.onToggle(site, on);
        }
      });
    }

    /**
     * The row's activated state follows the switch at once; the report to OnToggleListener waits
     * for the DelayedEmitter.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      holder.itemView.setActivated(b);
      debouncer.emit(b);
    }
  }

}
