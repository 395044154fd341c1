/*
 * Assigns BulbSettingsActivity's view fields from the given source through the Finder after the
 * parent toolbar binding runs, and unbind sets those fields back to null so the activity stops
 * holding its views.
 */
package com.jalvalix.stackandroidapp.devices;

import android.widget.SeekBar;

import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;

public class BulbSettingsActivity_ViewBinding<T extends BulbSettingsActivity> extends CustomToolbarActivity_ViewBinding<T> {
  public BulbSettingsActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.settingsSynch = finder.findRequiredView(source, R.id.bulb_settings_synch, "field 'settingsSynch'");
    target.sensivityBar = finder.findRequiredViewAsType(source, R.id.bulb_settings_sensitivity, "field 'sensivityBar'",
        SeekBar.class);
    target.motionDetectView = finder.findRequiredViewAsType(source, R.id.bulb_settings_motion_detect, "field 'motionDetectView'",
        InfoItemView.class);
    // The list keeps the divider first and the group second; both views are required, so a layout
    // missing either one fails when binding.
    target.sensitivityViews = Utils.listOf(
        finder.findRequiredView(source, R.id.bulb_settings_sensitivity_divider, "field 'sensitivityViews'"), 
        finder.findRequiredView(source, R.id.bulb_settings_sensitivity_group, "field 'sensitivityViews'"));
  }

  @Override public void unbind() {
    // Kept in a local variable so the fields can still be nulled after super.unbind() has run.
    T target = this.target;

    super.unbind();

    target.settingsSynch = null;
    target.sensivityBar = null;
    target.motionDetectView = null;
    target.sensitivityViews = null;
  }
}
