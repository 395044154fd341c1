/*
 * Wires a SleepFragment's view fields and its two click handlers from a view source, and undoes
 * that wiring on unbind. The constructor looks up each required view by id through the Finder,
 * stores it in the target's fields, and attaches debouncing click listeners that forward to
 * onAlarmClick and onEditClick. The alarm and edit views are also gathered into onlineOnlyViews.
 * unbind is meant to run once after construction: it nulls the fields, detaches both listeners and
 * clears target, so a second call throws.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.SlideToUnlock;

public class SleepFragment_ViewBinding<T extends SleepFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listener it set on this view.
   */
  private View alarmClickView;

  private View editClickView;

  public SleepFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.slideToUnlock = finder.findRequiredViewAsType(source, R.id.zone_sleep_slide_to_wake, "field 'slideToUnlock'", SlideToUnlock.class);
    target.icon = finder.findRequiredViewAsType(source, R.id.zone_control_icon, "field 'icon'", ImageView.class);
    view = finder.findRequiredView(source, R.id.zone_sleep_set_an_alarm, "field 'alarmView' and method 'onAlarmClick'");
    target.alarmView = view;
    alarmClickView = view;
    // The anonymous listener captures target, so it keeps the fragment reachable until unbind sets
    // the listener back to null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlarmClick();
      }
    });
    target.infoText = finder.findRequiredViewAsType(source, R.id.zone_sleep_info, "field 'infoText'", TextView.class);
    target.sleepInfoGroup = finder.findRequiredViewAsType(source, R.id.sleep_info_group, "field 'sleepInfoGroup'", ViewGroup.class);
    view = finder.findRequiredView(source, R.id.zone_sleep_edit, "field 'editButton' and method 'onEditClick'");
    target.editButton = view;
    editClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditClick();
      }
    });
    // The alarm and edit views are looked up a second time by the same ids, so the list holds the
    // same view objects as alarmView and editButton, in that order.
    target.onlineOnlyViews = Utils.listOf(
        finder.findRequiredView(source, R.id.zone_sleep_set_an_alarm, "field 'onlineOnlyViews'"),
        finder.findRequiredView(source, R.id.zone_sleep_edit, "field 'onlineOnlyViews'"));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and the listener views below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.slideToUnlock = null;
    target.icon = null;
    target.alarmView = null;
    target.infoText = null;
    target.sleepInfoGroup = null;
    target.editButton = null;
    target.onlineOnlyViews = null;

    // Listeners are removed before the references are dropped so the views no longer call into a
    // fragment that has let go of them.
    alarmClickView.setOnClickListener(null);
    alarmClickView = null;
    editClickView.setOnClickListener(null);
    editClickView = null;

    this.target = null;
  }
}
