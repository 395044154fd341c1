/*
 * Finds the required create button in the fragment's view and routes its clicks to the fragment's
 * onCreateClick, keeping the button so unbind can detach the listener.
 */
package com.jalvalix.stackandroidapp.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class WidgetSiteSelectEmptyFragment_ViewBinding<T extends WidgetSiteSelectEmptyFragment> implements Unbinder {
  protected T target;
  private View createButton;

  public WidgetSiteSelectEmptyFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.widget_empty_create, "method 'onCreateClick'");
    createButton = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // calls onCreateClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    createButton.setOnClickListener(null);
    createButton = null;

    this.target = null;
  }
}
