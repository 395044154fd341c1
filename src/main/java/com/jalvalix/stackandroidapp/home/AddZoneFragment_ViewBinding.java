/*
 * Binds the add-zone circle view to AddZoneFragment.onAddZoneClick through a debouncing click
 * listener, and undoes that binding on unbind.
 */
package com.jalvalix.stackandroidapp.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class AddZoneFragment_ViewBinding<T extends AddZoneFragment> implements Unbinder {
  protected T target;

  private View addZoneCircleView;

  public AddZoneFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks this id; the description string names the
    // binding that needed the view in that error.
    view = finder.findRequiredView(source, R.id.home_add_zone_overlay_circle, "method 'onAddZoneClick'");
    addZoneCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddZoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once; a null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    addZoneCircleView.setOnClickListener(null);
    addZoneCircleView = null;

    this.target = null;
  }
}
