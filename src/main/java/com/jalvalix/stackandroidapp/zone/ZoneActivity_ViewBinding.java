/*
 * Connects ZoneActivity's tabs and labels each time ButterKnife.bind runs for it, which
 * ZoneActivity does after every setContentView in inflateLayout. The constructor looks up each tab
 * by id, attaches a click listener that forwards to onTabClick, and fills onlineOnlyViews,
 * roomTabViews and roomTabTextViews in a fixed order. unbind nulls those lists and detaches the
 * click listeners.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class ZoneActivity_ViewBinding<T extends ZoneActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * The four tab views are kept so that unbind can detach their click listeners.
   */
  private View controlsTabView;

  private View scheduleTabView;

  private View bulbsTabView;

  private View settingsTabView;

  public ZoneActivity_ViewBinding(final T target, butterknife.internal.Finder finder, Object source) {
    super(target, finder, source);

    View view;
    // findRequiredView throws, naming the member in the message, if the id is missing from the
    // current layout.
    view = finder.findRequiredView(source, R.id.zone_tab_controls, "method 'onTabClick'");
    controlsTabView = view;
    // The debouncing listener drops a further click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zone_tab_schedule, "method 'onTabClick'");
    scheduleTabView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zone_tab_bulbs, "method 'onTabClick'");
    bulbsTabView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zone_tab_settings, "method 'onTabClick'");
    settingsTabView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    target.onlineOnlyViews = Utils.listOf(
        finder.findRequiredView(source, R.id.zone_tab_schedule, "field 'onlineOnlyViews'"), 
        finder.findRequiredView(source, R.id.zone_tab_bulbs, "field 'onlineOnlyViews'"), 
        finder.findRequiredView(source, R.id.zone_tab_settings, "field 'onlineOnlyViews'"));
    // This order sets the index pairing with roomTabTextViews that ZoneActivity.restoreTab relies
    // on.
    target.roomTabViews = Utils.listOf(
        finder.findRequiredView(source, R.id.zone_tab_controls, "field 'roomTabViews'"), 
        finder.findRequiredView(source, R.id.zone_tab_schedule, "field 'roomTabViews'"), 
        finder.findRequiredView(source, R.id.zone_tab_bulbs, "field 'roomTabViews'"), 
        finder.findRequiredView(source, R.id.zone_tab_settings, "field 'roomTabViews'"));
    // findRequiredViewAsType also throws if the found view is not a TextView.
    target.roomTabTextViews = Utils.listOf(
        finder.findRequiredViewAsType(source, R.id.zone_tab_controls_content, "field 'roomTabTextViews'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.zone_tab_schedule_content, "field 'roomTabTextViews'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.zone_tab_bulbs_content, "field 'roomTabTextViews'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.zone_tab_settings_content, "field 'roomTabTextViews'", TextView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.onlineOnlyViews = null;
    // With roomTabViews null, ZoneActivity.getSelectedTabId returns 0.
    target.roomTabViews = null;
    target.roomTabTextViews = null;

    // Detaching the listeners stops a late click from reaching onTabClick after unbinding.
    controlsTabView.setOnClickListener(null);
    controlsTabView = null;
    scheduleTabView.setOnClickListener(null);
    scheduleTabView = null;
    bulbsTabView.setOnClickListener(null);
    bulbsTabView = null;
    settingsTabView.setOnClickListener(null);
    settingsTabView = null;
  }
}
