/*
 * Binds the alarm fragment's views and its location click, then undoes all of it on unbind. The
 * constructor looks up each required view in the source, casts it and assigns it to the fragment's
 * field. It attaches a debouncing click listener to the location row that calls onLocationClick.
 * The row is kept in locationView so unbind can detach that listener. unbind nulls every bound
 * field and clears target, so a second call throws IllegalStateException.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;
import com.jalvalix.stackandroidapp.view.MoodControls;
import com.jalvalix.stackandroidapp.view.TimeView;

public class ScheduleAlarmFragment_ViewBinding<T extends ScheduleAlarmFragment> implements Unbinder {
  protected T target;

  private View locationView;

  public ScheduleAlarmFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.alarmTimeView = finder.findRequiredViewAsType(source, R.id.schedule_edit_alarm_time, "field 'alarmTimeView'", TimeView.class);
    View view;
    // One lookup serves both the alarmLocation field and the click handler, and its description
    // names both so a missing view reports both uses.
    view = finder.findRequiredView(source, R.id.schedule_edit_location_alarm, "field 'alarmLocation' and method 'onLocationClick'");
    target.alarmLocation = finder.castView(view, R.id.schedule_edit_location_alarm, "field 'alarmLocation'", ItemView.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    target.gentleView = finder.findRequiredViewAsType(source, R.id.schedule_edit_alarm_gentle, "field 'gentleView'", InfoItemView.class);
    target.colorSeekBar = finder.findRequiredViewAsType(source, R.id.zone_control_seek_color, "field 'colorSeekBar'", ColorSeekBar.class);
    target.label = finder.findRequiredViewAsType(source, R.id.control_cur_color, "field 'label'", TextView.class);
    target.colorLimit = finder.findRequiredViewAsType(source, R.id.zone_control_color_limit, "field 'colorLimit'", TextView.class);
    target.moodControls = finder.findRequiredViewAsType(source, R.id.schedule_mood_controls, "field 'moodControls'", MoodControls.class);
    target.curBrightness = finder.findRequiredViewAsType(source, R.id.control_cur_brightness, "field 'curBrightness'", TextView.class);
    target.brightnessBar = finder.findRequiredViewAsType(source, R.id.zone_control_seek_brightness, "field 'brightnessBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, so a second call fails fast instead of doing
    // the work again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alarmTimeView = null;
    target.alarmLocation = null;
    target.gentleView = null;
    target.colorSeekBar = null;
    target.label = null;
    target.colorLimit = null;
    target.moodControls = null;
    target.curBrightness = null;
    target.brightnessBar = null;

    // Detaching the listener stops a late click from calling into a fragment whose views were
    // cleared.
    locationView.setOnClickListener(null);
    locationView = null;

    this.target = null;
  }
}
