/*
 * Fills the common fields of a schedule list row: the name label, the on/off switch, one label per
 * weekday, the one-time label and a list of the seven day labels. The constructor stores the
 * target and assigns each field from a required lookup, failing if an id is missing. unbind()
 * nulls every field and then drops its own target. Subclasses add their fields after calling this
 * constructor, and they read target before delegating to this unbind().
 */
package com.jalvalix.stackandroidapp.zone;

import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;

public class ScheduleAdapter$ParentViewHolder_ViewBinding<T extends ScheduleAdapter.ParentViewHolder> implements Unbinder {
  /**
   * Non-null between construction and unbind(); null afterwards marks the bindings as cleared.
   */
  protected T target;

  public ScheduleAdapter$ParentViewHolder_ViewBinding(T target, Finder source, Object context) {
    this.target = target;

    target.name = source.findRequiredViewAsType(context, R.id.zone_schedule_name, "field 'name'", TextView.class);
    target.scheduleSwitch = source.findRequiredViewAsType(context, R.id.zone_schedule_switch, "field 'scheduleSwitch'", CompoundButton.class);
    target.sunday = source.findRequiredViewAsType(context, R.id.zone_schedule_sunday, "field 'sunday'", TextView.class);
    target.monday = source.findRequiredViewAsType(context, R.id.zone_schedule_monday, "field 'monday'", TextView.class);
    target.tuesday = source.findRequiredViewAsType(context, R.id.zone_schedule_tuesday, "field 'tuesday'", TextView.class);
    target.wednesday = source.findRequiredViewAsType(context, R.id.zone_schedule_wednesday, "field 'wednesday'", TextView.class);
    target.thursday = source.findRequiredViewAsType(context, R.id.zone_schedule_thursday, "field 'thursday'", TextView.class);
    target.friday = source.findRequiredViewAsType(context, R.id.zone_schedule_friday, "field 'friday'", TextView.class);
    target.saturday = source.findRequiredViewAsType(context, R.id.zone_schedule_saturday, "field 'saturday'", TextView.class);
    target.oneTime = source.findRequiredViewAsType(context, R.id.zone_schedule_one_time, "field 'oneTime'", TextView.class);
    // The same seven views as the single-day fields above, in Sunday-to-Saturday order, so
    // days.get(1) is the monday view.
    target.days = Utils.listOf(
        source.findRequiredViewAsType(context, R.id.zone_schedule_sunday, "field 'days'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_monday, "field 'days'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_tuesday, "field 'days'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_wednesday, "field 'days'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_thursday, "field 'days'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_friday, "field 'days'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_saturday, "field 'days'", TextView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here rather than nulling fields on a target that is no longer held.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.scheduleSwitch = null;
    target.sunday = null;
    target.monday = null;
    target.tuesday = null;
    target.wednesday = null;
    target.thursday = null;
    target.friday = null;
    target.saturday = null;
    target.oneTime = null;
    target.days = null;

    // Cleared last, so the null check above rejects any later unbind(), including one that comes
    // through a subclass.
    this.target = null;
  }
}
