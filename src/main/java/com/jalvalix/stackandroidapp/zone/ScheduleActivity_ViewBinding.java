/*
 * Connects a ScheduleActivity to its schedule editing views, on top of the toolbar bindings of its
 * parent binding. The constructor looks up each required view, stores it on the target's fields
 * and wires four click handlers to the activity's methods; unbind() reverses this. Views that only
 * carry a click handler are also kept in private fields here, so unbind() can detach their
 * listeners. The constructor must finish before unbind(), and unbind() may run only once, since it
 * dereferences the private view fields that it then nulls.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class ScheduleActivity_ViewBinding<T extends ScheduleActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * Held only so unbind() can remove the click listeners; the target's own fields are cleared
   * separately.
   */
  private View alarmTabView;
  private View eventTabView;

  private View repeatsView;

  private View deleteView;

  public ScheduleActivity_ViewBinding(final T target, Finder source, Object context) {
    super(target, source, context);

    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // a layout without this tab cannot be bound.
    view = source.findRequiredView(context, R.id.schedule_edit_alarm_tab, "field 'alarmTab' and method 'onAlarmTabClick'");
    target.alarmTab = view;
    alarmTabView = view;
    // The debouncing listener drops a rapid repeat click, so a burst of taps reaches
    // onAlarmTabClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlarmTabClick();
      }
    });
    view = source.findRequiredView(context, R.id.schedule_edit_event_tab, "field 'eventTab' and method 'onEventTabClick'");
    target.eventTab = view;
    eventTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEventTabClick();
      }
    });
    target.oneTime = source.findRequiredViewAsType(context, R.id.zone_schedule_one_time, "field 'oneTime'", TextView.class);
    target.nameEdit = source.findRequiredViewAsType(context, R.id.schedule_edit_name, "field 'nameEdit'", EditText.class);
    // This view and the delete view have no field on the activity; only the click method is bound.
    view = source.findRequiredView(context, R.id.schedule_edit_repeats, "method 'onRepeatsClick'");
    repeatsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatsClick();
      }
    });
    view = source.findRequiredView(context, R.id.schedule_edit_delete, "method 'deleteSchedule'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteSchedule();
      }
    });
    // The delete view found above is looked up again as the first of three members, so it is both
    // clickable and grouped with its two dividers.
    target.deleteViews = Utils.listOf(
        source.findRequiredView(context, R.id.schedule_edit_delete, "field 'deleteViews'"), 
        source.findRequiredView(context, R.id.schedule_edit_delete_divider, "field 'deleteViews'"), 
        source.findRequiredView(context, R.id.schedule_edit_delete_divider_2, "field 'deleteViews'"));
    // Seven day labels in Sunday-to-Saturday order, so list index 0 is Sunday.
    target.dayViews = Utils.listOf(
        source.findRequiredViewAsType(context, R.id.zone_schedule_sunday, "field 'dayViews'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_monday, "field 'dayViews'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_tuesday, "field 'dayViews'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_wednesday, "field 'dayViews'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_thursday, "field 'dayViews'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_friday, "field 'dayViews'", TextView.class), 
        source.findRequiredViewAsType(context, R.id.zone_schedule_saturday, "field 'dayViews'", TextView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;

    // The target is read into a local first, so its fields can still be cleared here whatever the
    // parent's unbind() does to its own reference.
    super.unbind();
    target.alarmTab = null;
    target.eventTab = null;
    target.oneTime = null;
    target.nameEdit = null;
    target.deleteViews = null;
    target.dayViews = null;

    alarmTabView.setOnClickListener(null);
    alarmTabView = null;
    eventTabView.setOnClickListener(null);
    eventTabView = null;
    repeatsView.setOnClickListener(null);
    repeatsView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
