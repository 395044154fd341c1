/*
 * Binds DaySelectionActivity's RecyclerView and routes clicks on the All and None buttons to
 * onAllClick and onNoneClick, on top of the inherited toolbar and content bindings.
 */
package com.jalvalix.stackandroidapp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class DaySelectionActivity_ViewBinding<T extends DaySelectionActivity> extends CustomToolbarActivity_ViewBinding<T> {
  private View allButton;
  private View noneButton;

  public DaySelectionActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.selectionList = finder.findRequiredViewAsType(source, R.id.selection_list, "field 'selectionList'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.selection_all, "method 'onAllClick'");
    allButton = view;
    // Clicks go through ButterKnife's debouncing listener, which ignores further clicks until its
    // posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllClick();
      }
    });
    view = finder.findRequiredView(source, R.id.selection_none, "method 'onNoneClick'");
    noneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoneClick();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.selectionList = null;

    // Listeners are removed so the buttons no longer reference the activity after unbinding.
    allButton.setOnClickListener(null);
    allButton = null;
    noneButton.setOnClickListener(null);
    noneButton = null;
  }
}
