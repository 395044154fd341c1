/*
 * Assigns ControlsFragment's eight view fields by id, each required and checked against its
 * expected type, and clears them all in unbind(). No listeners are attached here; ControlsFragment
 * wires its sliders and mood controls itself in onViewCreated.
 */
package com.jalvalix.stackandroidapp.zone;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;
import com.jalvalix.stackandroidapp.view.MoodControls;

public class ControlsFragment_ViewBinding<T extends ControlsFragment> implements Unbinder {
  protected T target;

  public ControlsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, if a view is missing from the layout
    // or has another type.
    target.zoneIcon = finder.findRequiredViewAsType(source, R.id.zone_control_icon, "field 'zoneIcon'", ImageView.class);
    target.brightnessBar = finder.findRequiredViewAsType(source, R.id.zone_control_seek_brightness, "field 'brightnessBar'", SeekBar.class);
    target.colorBar = finder.findRequiredViewAsType(source, R.id.zone_control_seek_color, "field 'colorBar'", ColorSeekBar.class);
    target.curBrightness = finder.findRequiredViewAsType(source, R.id.control_cur_brightness, "field 'curBrightness'", TextView.class);
    target.curColor = finder.findRequiredViewAsType(source, R.id.control_cur_color, "field 'curColor'", TextView.class);
    target.selectionText = finder.findRequiredViewAsType(source, R.id.zone_control_selection_text, "field 'selectionText'", TextView.class);
    target.colorLimit = finder.findRequiredViewAsType(source, R.id.zone_control_color_limit, "field 'colorLimit'", TextView.class);
    target.moodControls = finder.findRequiredViewAsType(source, R.id.zone_mood_layout, "field 'moodControls'", MoodControls.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws because the first already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these are nulled, fragment callbacks that still run, such as onStopTrackingTouch, see
    // null fields and have to check for them.
    target.zoneIcon = null;
    target.brightnessBar = null;
    target.colorBar = null;
    target.curBrightness = null;
    target.curColor = null;
    target.selectionText = null;
    target.colorLimit = null;
    target.moodControls = null;

    this.target = null;
  }
}
