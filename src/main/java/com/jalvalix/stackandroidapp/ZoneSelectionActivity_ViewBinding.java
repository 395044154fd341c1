/*
 * Binds the zone selection screen on top of the toolbar bindings. It fills the list and scroll
 * view fields, wires the All and None buttons to their click methods, and gathers the same two
 * views into quickButtons. unbind clears the fields and removes both click listeners.
 */
package com.jalvalix.stackandroidapp;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

public class ZoneSelectionActivity_ViewBinding<T extends ZoneSelectionActivity> extends CustomToolbarActivity_ViewBinding<T> {
  private View allButton;
  private View noneButton;

  public ZoneSelectionActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.selectionList = finder.findRequiredViewAsType(source, R.id.selection_list, "field 'selectionList'", RecyclerView.class);
    target.scrollView = finder.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    view = finder.findRequiredView(source, R.id.selection_all, "method 'onAllClick'");
    allButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAllClick();
      }
    });
    view = finder.findRequiredView(source, R.id.selection_none, "method 'onNoneClick'");
    noneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoneClick();
      }
    });
    // Looks the two buttons up again by id, so quickButtons holds the same views as allButton and
    // noneButton, in All-then-None order.
    target.quickButtons = Utils.listOf((View) finder.findRequiredView(source, R.id.selection_all, "field 'quickButtons'"), (View) finder.findRequiredView(source, R.id.selection_none, "field 'quickButtons'"));
  }

  @Override
  public void unbind() {
    // Read before super.unbind, so the clearing below keeps a reference even if the parent drops
    // its own.
    T target = this.target;
    super.unbind();

    target.selectionList = null;
    target.scrollView = null;
    target.quickButtons = null;

    allButton.setOnClickListener(null);
    allButton = null;
    noneButton.setOnClickListener(null);
    noneButton = null;
  }
}
