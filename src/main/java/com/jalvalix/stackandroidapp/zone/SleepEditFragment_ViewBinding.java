/*
 * Binds SleepEditFragment's nightlight switch, timeout row, brightness slider and brightness label
 * by id, and wires the timeout and wake up rows to the fragment's click handlers; unbind reverses
 * this once. The timeout row is both a field and a click target, so its view is kept for unbind as
 * well.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;

public class SleepEditFragment_ViewBinding<T extends SleepEditFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener; both anonymous listeners reach the fragment through
   * the captured target.
   */
  private View timeoutClickView;

  private View wakeUpClickView;

  public SleepEditFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.editNightlight = finder.findRequiredViewAsType(source, R.id.sleep_edit_nightlight, "field 'editNightlight'", InfoItemView.class);
    View view;
    // Resolved once as a View, so the cast field and the clicked view are the same instance.
    view = finder.findRequiredView(source, R.id.sleep_edit_nightlight_timeout, "field 'editTimeout' and method 'onTimeoutClick'");
    target.editTimeout = finder.castView(view, R.id.sleep_edit_nightlight_timeout, "field 'editTimeout'", InfoItemView.class);
    timeoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimeoutClick();
      }
    });
    target.nightlightBrightness = finder.findRequiredViewAsType(source, R.id.sleep_nightlight_seek, "field 'nightlightBrightness'", SeekBar.class);
    target.sleepNightlightText = finder.findRequiredViewAsType(source, R.id.sleep_nightlight_brightness_text, "field 'sleepNightlightText'", TextView.class);
    // The wake up row is bound only for its click, so the fragment has no field for it.
    view = finder.findRequiredView(source, R.id.sleep_edit_wake_up, "method 'onWakeUpClick'");
    wakeUpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWakeUpClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editNightlight = null;
    target.editTimeout = null;
    target.nightlightBrightness = null;
    target.sleepNightlightText = null;

    timeoutClickView.setOnClickListener(null);
    timeoutClickView = null;
    wakeUpClickView.setOnClickListener(null);
    wakeUpClickView = null;

    this.target = null;
  }
}
