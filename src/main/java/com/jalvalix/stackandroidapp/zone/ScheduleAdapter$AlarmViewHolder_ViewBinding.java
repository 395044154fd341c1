/*
 * Extends the shared row bindings with the alarm's time and am/pm labels; the parent constructor
 * binds the common fields first, and unbind() clears those before these two.
 */
package com.jalvalix.stackandroidapp.zone;

import android.widget.TextView;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class ScheduleAdapter$AlarmViewHolder_ViewBinding<T extends ScheduleAdapter.AlarmViewHolder> extends ScheduleAdapter$ParentViewHolder_ViewBinding<T> {
  public ScheduleAdapter$AlarmViewHolder_ViewBinding(T target, Finder source, Object context) {
    super(target, source, context);

    target.alarmTime = source.findRequiredViewAsType(context, R.id.zone_schedule_alarm_time, "field 'alarmTime'", TextView.class);
    target.alarmAmPm = source.findRequiredViewAsType(context, R.id.zone_schedule_alarm_time_am_pm, "field 'alarmAmPm'", TextView.class);
  }

  @Override
  public void unbind() {
    // Captured before super.unbind(), which sets this.target to null.
    T target = this.target;

    super.unbind();
    target.alarmTime = null;
    target.alarmAmPm = null;
  }
}
