/*
 * Fills the nightlight row holder's view fields from the row layout and clears them again on
 * unbind. The constructor does every lookup at once, so a missing id or wrong view type fails at
 * bind time rather than later in onBindViewHolder. Unbind can be called only once per binding.
 */
package com.jalvalix.stackandroidapp.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.SwitchCompatFix;

public class NightlightFragment$NightlightAdapter$NightlightViewHolder_ViewBinding<T extends NightlightFragment.NightlightAdapter.NightlightViewHolder> implements Unbinder {
  protected T target;

  public NightlightFragment$NightlightAdapter$NightlightViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.brightness = finder.findRequiredViewAsType(source, R.id.nightlight_text, "field 'brightness'", TextView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.nightlight_title, "field 'title'", SwitchCompatFix.class);
    target.brightnessBar = finder.findRequiredViewAsType(source, R.id.sleep_nightlight_seek, "field 'brightnessBar'", SeekBar.class);
    // nightlight_text is looked up a second time here, so toggleViews holds the same label as
    // brightness, followed by the slider group.
    target.toggleViews = Utils.listOf(finder.findRequiredView(source, R.id.nightlight_text, "field 'toggleViews'"), finder.findRequiredView(source, R.id.nightlight_slider_group, "field 'toggleViews'"));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.brightness = null;
    target.title = null;
    target.brightnessBar = null;
    target.toggleViews = null;

    this.target = null;
  }
}
