/*
 * Connects OccupancyTimeoutActivity's bound fields and its onClick handler to the inflated layout.
 * The constructor finds each view by id, stores it on the target, and routes clicks on the three
 * occupancy options to target.onClick. unbind clears those fields and detaches the listeners. The
 * CustomToolbarActivity_ViewBinding constructor runs before any of this. Each button is kept in a
 * field only so unbind can reach it later.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.HourMinuteView;

public class OccupancyTimeoutActivity_ViewBinding<T extends OccupancyTimeoutActivity> extends CustomToolbarActivity_ViewBinding<T> {
  private View autoButton;
  private View manualButton;
  private View offButton;

  public OccupancyTimeoutActivity_ViewBinding(final T target, Finder finder,
                                              Object source) {
    super(target, finder, source);

    // findRequiredView throws when the id is absent from the layout. The quoted text names the
    // field in that error message.
    target.hourMinuteDivider = finder.findRequiredView(source, R.id.zone_occupancy_time_divider, "field 'hourMinuteDivider'");
    target.hourMinuteView = finder.findRequiredViewAsType(source, R.id.zone_occupancy_time, "field 'hourMinuteView'", HourMinuteView.class);
    autoButton = finder.findRequiredView(source, R.id.zone_occupancy_auto, "method 'onClick'");
    // DebouncingOnClickListener filters rapid repeated clicks before it calls doClick.
    autoButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    manualButton = finder.findRequiredView(source, R.id.zone_occupancy_manual, "method 'onClick'");
    manualButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    offButton = finder.findRequiredView(source, R.id.zone_occupancy_off, "method 'onClick'");
    offButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Looks up the same three views again, in auto, manual, off order. This gives the list that
    // selectOption and onReturnRequested iterate.
    target.occupancyOptions = Utils.listOf(finder.findRequiredView(source, R.id.zone_occupancy_auto, "field 'occupancyOptions'"),
      finder.findRequiredView(source, R.id.zone_occupancy_manual, "field 'occupancyOptions'"),
      finder.findRequiredView(source, R.id.zone_occupancy_off, "field 'occupancyOptions'"));
  }

  @Override
  public void unbind() {
    T target = this.target;

    // The target is read into a local before super.unbind() runs.
    super.unbind();

    target.hourMinuteDivider = null;
    target.hourMinuteView = null;
    target.occupancyOptions = null;

    // Removing the listeners stops these views from calling onClick on an unbound activity.
    autoButton.setOnClickListener(null);
    autoButton = null;
    manualButton.setOnClickListener(null);
    manualButton = null;
    offButton.setOnClickListener(null);
    offButton = null;
  }
}
