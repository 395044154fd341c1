/*
 * Binds a schedule-event screen's fields to views in a layout and wires one click handler. The
 * constructor looks up each view by id through the Finder, checks its type and assigns it to a
 * field on the target. For the event-location row it also installs a listener that forwards taps
 * to the target's onEventLocationClick. unbind reverses all of this once: it clears every field,
 * detaches that listener and marks itself used, so a second call fails.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;
import com.jalvalix.stackandroidapp.view.TimeView;

public class ScheduleEventFragment_ViewBinding<T extends ScheduleEventFragment> implements Unbinder {
  /**
   * The bound object. It stays set until unbind, which nulls it to record that the bindings are
   * gone.
   */
  protected T target;

  /**
   * Holds the event-location view itself so unbind can remove the click listener it installed.
   */
  private View eventLocationView;

  public ScheduleEventFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.maxBrightnessView = finder.findRequiredViewAsType(source, R.id.schedule_max_brightness, "field 'maxBrightnessView'", ItemView.class);
    target.minBrightnessView = finder.findRequiredViewAsType(source, R.id.schedule_min_brightness, "field 'minBrightnessView'", ItemView.class);
    target.startTimeView = finder.findRequiredViewAsType(source, R.id.schedule_event_start, "field 'startTimeView'", TimeView.class);
    target.endTimeView = finder.findRequiredViewAsType(source, R.id.schedule_event_end, "field 'endTimeView'", TimeView.class);
    // The description names both the field and the click method, so an error about a missing view
    // points at both uses of this id.
    view = finder.findRequiredView(source, R.id.schedule_edit_location_event, "field 'eventLocation' and method 'onEventLocationClick'");
    target.eventLocation = finder.castView(view, R.id.schedule_edit_location_event, "field 'eventLocation'", ItemView.class);
    eventLocationView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so one tap triggers onEventLocationClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEventLocationClick();
      }
    });
    target.colorBar = finder.findRequiredViewAsType(source, R.id.schedule_control_seek_color, "field 'colorBar'", ColorSeekBar.class);
    target.alsView = finder.findRequiredViewAsType(source, R.id.schedule_edit_als, "field 'alsView'", InfoItemView.class);
    target.occupancyView = finder.findRequiredViewAsType(source, R.id.schedule_edit_occupancy, "field 'occupancyView'", InfoItemView.class);
    target.labelItemView = finder.findRequiredViewAsType(source, R.id.schedule_color, "field 'labelItemView'", ItemView.class);
    target.colorLimit = finder.findRequiredViewAsType(source, R.id.schedule_control_color_limit, "field 'colorLimit'", TextView.class);
    // The minimum-brightness item appears twice: once as a single field above and once here,
    // grouped with its slider and divider so the target can act on all three together.
    target.minBrightnessViews = Utils.listOf(
        finder.findRequiredView(source, R.id.schedule_min_brightness, "field 'minBrightnessViews'"),
        finder.findRequiredView(source, R.id.schedule_min_brightness_slider, "field 'minBrightnessViews'"),
        finder.findRequiredView(source, R.id.schedule_min_brightness_slider_divider, "field 'minBrightnessViews'"));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws instead of touching views
    // that were released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.maxBrightnessView = null;
    target.minBrightnessView = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.eventLocation = null;
    target.colorBar = null;
    target.alsView = null;
    target.occupancyView = null;
    target.labelItemView = null;
    target.colorLimit = null;
    target.minBrightnessViews = null;

    // The listener holds a reference to the target, so it is detached before the reference is
    // dropped.
    eventLocationView.setOnClickListener(null);
    eventLocationView = null;

    this.target = null;
  }
}
