package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.TextView;

import butterknife.a.d_2;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class ZoneActivity_ViewBinding<T extends ZoneActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * The tab views are held so the unbind step can clear their click listeners.
   */
  private View controlsTabView;

  private View scheduleTabView;

  private View bulbsTabView;

  private View settingsTabView;

  public ZoneActivity_ViewBinding(final T target, butterknife.a.b_2 finder, Object source) {
    super(target, finder, source);

    View view;
    view = finder.a(source, R.id.zone_tab_controls, "method 'onTabClick'");
    controlsTabView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onTabClick(p0);
      }
    });
    view = finder.a(source, R.id.zone_tab_schedule, "method 'onTabClick'");
    scheduleTabView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onTabClick(p0);
      }
    });
    view = finder.a(source, R.id.zone_tab_bulbs, "method 'onTabClick'");
    bulbsTabView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onTabClick(p0);
      }
    });
    view = finder.a(source, R.id.zone_tab_settings, "method 'onTabClick'");
    settingsTabView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.onTabClick(p0);
      }
    });
    // Schedule, bulbs and settings only, so the controls tab stays available offline.
    target.onlineOnlyViews = d_2.a(
        finder.a(source, R.id.zone_tab_schedule, "field 'onlineOnlyViews'"), 
        finder.a(source, R.id.zone_tab_bulbs, "field 'onlineOnlyViews'"), 
        finder.a(source, R.id.zone_tab_settings, "field 'onlineOnlyViews'"));
    target.roomTabViews = d_2.a(
        finder.a(source, R.id.zone_tab_controls, "field 'roomTabViews'"), 
        finder.a(source, R.id.zone_tab_schedule, "field 'roomTabViews'"), 
        finder.a(source, R.id.zone_tab_bulbs, "field 'roomTabViews'"), 
        finder.a(source, R.id.zone_tab_settings, "field 'roomTabViews'"));
    target.roomTabTextViews = d_2.a(
        finder.a(source, R.id.zone_tab_controls_content, "field 'roomTabTextViews'", TextView.class),
        finder.a(source, R.id.zone_tab_schedule_content, "field 'roomTabTextViews'", TextView.class),
        finder.a(source, R.id.zone_tab_bulbs_content, "field 'roomTabTextViews'", TextView.class),
        finder.a(source, R.id.zone_tab_settings_content, "field 'roomTabTextViews'", TextView.class));
  }

  /**
   * Nulls the target's lists. After this, getSelectedTabId returns 0 until the views are bound
   * again.
   */
  @Override
  public void a() {
    T target = this.target;

    super.a();

    target.onlineOnlyViews = null;
    target.roomTabViews = null;
    target.roomTabTextViews = null;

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
