/*
 * Wires the six drawer item views of DrawerFragment to its single onClick handler through
 * debouncing click listeners. It also fills the notificationText field from the same view as the
 * first item. Each found view is kept in its own field so unbind can detach its listener and clear
 * it. unbind then nulls the fragment field and drops the target, so calling it twice throws
 * IllegalStateException.
 */
package com.jalvalix.stackandroidapp.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class DrawerFragment_ViewBinding<T extends DrawerFragment> implements Unbinder {
  protected T target;

  private View notificationView;
  private View homeAwarenessView;
  private View integrationsView;
  private View storeView;
  private View supportView;
  private View settingsView;

  public DrawerFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The notification row is both a click target and the notificationText field. It is found once
    // as a plain view, then looked up inside itself, which matches its own id, and checked as a
    // TextView.
    view = finder.findRequiredView(source, R.id.drawer_notification, "field 'notificationText' and method 'onClick'");
    target.notificationText = finder.findRequiredViewAsType(view, R.id.drawer_notification, "field 'notificationText'", TextView.class);
    notificationView = view;
    // Each item passes its own view to onClick, which is how DrawerFragment tells the six items
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_home_awareness, "method 'onClick'");
    homeAwarenessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_integrations, "method 'onClick'");
    integrationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_store, "method 'onClick'");
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_support, "method 'onClick'");
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_settings, "method 'onClick'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Checking the target first makes a repeated unbind throw before it reaches the view fields
    // below, which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's field drops its reference to the drawer view, so it keeps no hold on
    // the view hierarchy.
    target.notificationText = null;

    notificationView.setOnClickListener(null);
    notificationView = null;
    homeAwarenessView.setOnClickListener(null);
    homeAwarenessView = null;
    integrationsView.setOnClickListener(null);
    integrationsView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    supportView.setOnClickListener(null);
    supportView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;

    // The target is cleared last, which is what marks the bindings as already cleared for the
    // check above.
    this.target = null;
  }
}
