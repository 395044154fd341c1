/*
 * Collects the day TimeViews of a SleepWakeupFragment, Sunday through Saturday, into its
 * wakeupViews list, and drops the list on unbind. Every lookup is a required, typed lookup through
 * the Finder, so the layout must contain each id as a TimeView.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.TimeView;

public class SleepWakeupFragment_ViewBinding<T extends SleepWakeupFragment> implements Unbinder {
  protected T target;

  public SleepWakeupFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The order of these lookups sets each view's list index, and the fragment pairs index i with
    // Weekday.values()[i], so reordering them changes which day each view shows and saves.
    target.wakeupViews = Utils.listOf(
        finder.findRequiredViewAsType(source, R.id.sleep_wakeup_sunday, "field 'wakeupViews'", TimeView.class),
        finder.findRequiredViewAsType(source, R.id.sleep_wakeup_monday, "field 'wakeupViews'", TimeView.class),
        finder.findRequiredViewAsType(source, R.id.sleep_wakeup_tuesday, "field 'wakeupViews'", TimeView.class),
        finder.findRequiredViewAsType(source, R.id.sleep_wakeup_wednesday, "field 'wakeupViews'", TimeView.class),
        finder.findRequiredViewAsType(source, R.id.sleep_wakeup_thursday, "field 'wakeupViews'", TimeView.class),
        finder.findRequiredViewAsType(source, R.id.sleep_wakeup_friday, "field 'wakeupViews'", TimeView.class),
        finder.findRequiredViewAsType(source, R.id.sleep_wakeup_saturday, "field 'wakeupViews'", TimeView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind throws instead
    // of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wakeupViews = null;

    this.target = null;
  }
}
