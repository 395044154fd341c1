/*
 * Adds the start and end time labels, each with its am/pm label, to the shared row bindings. The
 * parent constructor runs first, so a missing shared view fails before these are looked up.
 */
package com.jalvalix.stackandroidapp.zone;

import android.widget.TextView;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class ScheduleAdapter$ScheduleViewHolder_ViewBinding<T extends ScheduleAdapter.ScheduleViewHolder> extends ScheduleAdapter$ParentViewHolder_ViewBinding<T> {
  public ScheduleAdapter$ScheduleViewHolder_ViewBinding(T target, Finder source, Object context) {
    super(target, source, context);

    target.startTime = source.findRequiredViewAsType(context, R.id.zone_schedule_start, "field 'startTime'", TextView.class);
    target.startAmPm = source.findRequiredViewAsType(context, R.id.zone_schedule_start_am_pm, "field 'startAmPm'", TextView.class);
    target.endTime = source.findRequiredViewAsType(context, R.id.zone_schedule_end, "field 'endTime'", TextView.class);
    target.endAmPm = source.findRequiredViewAsType(context, R.id.zone_schedule_end_am_pm, "field 'endAmPm'", TextView.class);
  }

  @Override
  public void unbind() {
    // Read before super.unbind() nulls this.target; a second unbind() throws in the parent before
    // these fields are touched.
    T target = this.target;

    super.unbind();
    target.startTime = null;
    target.startAmPm = null;
    target.endTime = null;
    target.endAmPm = null;
  }
}
