/*
 * Connects AssignLightsFragment to its layout: the constructor looks up the zone list and the
 * flash button, and unbind undoes both so the fragment no longer holds the views.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class AssignLightsFragment_ViewBinding<T extends AssignLightsFragment> implements Unbinder {
  protected T target;

  private View flashUnassignedLightsView;

  public AssignLightsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.zoneList = finder.findRequiredViewAsType(source, R.id.notification_zone_list, "field 'zoneList'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.notification_flash_unassigned_lights, "method 'onFlashLights'");
    flashUnassignedLightsView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so one tap
    // triggers onFlashLights once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFlashLights();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.zoneList = null;

    flashUnassignedLightsView.setOnClickListener(null);
    flashUnassignedLightsView = null;

    this.target = null;
  }
}
