/*
 * Binds the schedules fragment's list and its two empty-state views by id, and clears them again
 * on unbind. After the first unbind the target is null, and later calls fail.
 */
package com.jalvalix.stackandroidapp.zone;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;

public class SchedulesFragment_ViewBinding<T extends SchedulesFragment> implements Unbinder {
  protected T target;

  public SchedulesFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.scheduleList = finder.findRequiredViewAsType(source, R.id.zone_sleep_schedule_list, "field 'scheduleList'", RecyclerView.class);
    // Both ids must exist in whichever layout was inflated, the sleep one or the normal one,
    // otherwise the required lookup fails.
    target.emptyViews = Utils.listOf(
        finder.findRequiredView(source, R.id.empty_arrow, "field 'emptyViews'"),
        finder.findRequiredView(source, R.id.empty_text, "field 'emptyViews'"));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against releasing twice; the first unbind leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scheduleList = null;
    target.emptyViews = null;

    this.target = null;
  }
}
