/*
 * Copies the views of a zone settings layout into fields of a SettingsFragment and routes taps on
 * the name, occupancy, auto and sleep rows to its handlers; unbind later clears all of it. The
 * constructor resolves each view by id through the Finder, which throws when a required view is
 * absent or has the wrong type, so the layout must hold every id used here. Rows that take clicks
 * are also kept in the private ...ClickView fields, which are how unbind reaches them to remove
 * their listeners. unbind nulls target, so it works once and throws on any later call.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach this row's listener; autoClickView, occupancyClickView and
   * sleepClickView do the same for their rows.
   */
  private View nameClickView;

  private View autoClickView;

  private View occupancyClickView;

  private View sleepClickView;

  public SettingsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.scrollView = finder.findRequiredViewAsType(source, R.id.zone_settings_scroll, "field 'scrollView'", ScrollView.class);
    target.ambientView = finder.findRequiredViewAsType(source, R.id.zone_settings_ambient, "field 'ambientView'", InfoItemView.class);
    View view;
    // The name row is looked up once as a plain View, cast for the field and then given the
    // listener, so the field and the clicked view are one instance.
    view = finder.findRequiredView(source, R.id.zone_settings_name, "field 'nameText' and method 'onNameClick'");
    target.nameText = finder.castView(view, R.id.zone_settings_name, "field 'nameText'", ItemView.class);
    nameClickView = view;
    // Butter Knife's DebouncingOnClickListener calls doClick while filtering rapid repeat clicks,
    // so a quick double tap runs onNameClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNameClick();
      }
    });
    target.typeText = finder.findRequiredViewAsType(source, R.id.zone_settings_type, "field 'typeText'", ItemView.class);
    view = finder.findRequiredView(source, R.id.zone_settings_occupancy, "field 'occupancyView' and method 'onOccupancyClick'");
    target.occupancyView = finder.castView(view, R.id.zone_settings_occupancy, "field 'occupancyView'", InfoItemView.class);
    occupancyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOccupancyClick();
      }
    });
    target.coolerView = finder.findRequiredViewAsType(source, R.id.zone_settings_cooler_color, "field 'coolerView'", InfoItemView.class);
    view = finder.findRequiredView(source, R.id.zone_settings_auto, "field 'autoView' and method 'onAutoClick'");
    // autoView and sleepView are plain View fields, so no cast is made for these two rows.
    target.autoView = view;
    autoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAutoClick();
      }
    });
    target.nightlightView = finder.findRequiredViewAsType(source, R.id.sleep_edit_nightlight, "field 'nightlightView'", InfoItemView.class);
    view = finder.findRequiredView(source, R.id.zone_settings_sleep, "field 'sleepView' and method 'onSleepClick'");
    target.sleepView = view;
    sleepClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSleepClick();
      }
    });
    // Collects the cooler colour row and its divider into one list; the cooler id is resolved a
    // second time, so coolerView and the first list element are the same view.
    target.coolerViews = Utils.listOf(new View[] { finder.findRequiredView(source, R.id.zone_settings_cooler_color, "field 'coolerViews'"), finder.findRequiredView(source, R.id.zone_settings_cooler_color_divider, "field 'coolerViews'") });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scrollView = null;
    target.ambientView = null;
    target.nameText = null;
    target.typeText = null;
    target.occupancyView = null;
    target.coolerView = null;
    target.autoView = null;
    target.nightlightView = null;
    target.sleepView = null;
    target.coolerViews = null;

    // The anonymous listeners reach the fragment through the captured target, so clearing them
    // stops the views from referencing it.
    nameClickView.setOnClickListener(null);
    nameClickView = null;
    occupancyClickView.setOnClickListener(null);
    occupancyClickView = null;
    autoClickView.setOnClickListener(null);
    autoClickView = null;
    sleepClickView.setOnClickListener(null);
    sleepClickView = null;

    this.target = null;
  }
}
