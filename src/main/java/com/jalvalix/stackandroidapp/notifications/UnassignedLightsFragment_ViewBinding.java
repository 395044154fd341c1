/*
 * Binds the fragment's two buttons from the source. The remove button becomes loadingButton and
 * calls onRemoveClick, and the assign button calls onAssignClick, each through a
 * DebouncingOnClickListener. Both buttons also go into onlineOnlyViews. unbind clears the fields,
 * detaches both click listeners and drops its target, so a second call throws
 * IllegalStateException.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.LoadingButton;

public class UnassignedLightsFragment_ViewBinding<T extends UnassignedLightsFragment> implements Unbinder {
  protected T target;

  /**
   * These two fields keep the views that hold click listeners, so unbind can detach them.
   */
  private View loadingButtonView;

  private View loadingButtonView1;

  public UnassignedLightsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.notifications_button_no, "field 'loadingButton' and method 'onRemoveClick'");
    target.loadingButton = finder.castView(view, R.id.notifications_button_no, "field 'loadingButton'", LoadingButton.class);
    loadingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.notifications_button, "method 'onAssignClick'");
    loadingButtonView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAssignClick();
      }
    });
    // The list order matches the @BindViews declaration: assign button first, remove button
    // second.
    target.onlineOnlyViews = Utils.listOf(
        finder.findRequiredView(source, R.id.notifications_button, "field 'onlineOnlyViews'"),
        finder.findRequiredView(source, R.id.notifications_button_no, "field 'onlineOnlyViews'"));
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingButton = null;
    target.onlineOnlyViews = null;

    loadingButtonView.setOnClickListener(null);
    loadingButtonView = null;
    loadingButtonView1.setOnClickListener(null);
    loadingButtonView1 = null;

    this.target = null;
  }
}
