/*
 * Assigns FixtureCreateFragment's RecyclerView and attaches click listeners to its create and done
 * buttons. It keeps the button views so that unbind can detach those listeners and clear the
 * target.
 */
package com.jalvalix.stackandroidapp.devices;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class FixtureCreateFragment_ViewBinding<T extends FixtureCreateFragment> implements Unbinder {
  protected T target;

  private View createButtonView;

  private View doneButtonView;

  public FixtureCreateFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.devicesList = finder.findRequiredViewAsType(source, R.id.fixture_device_fragment, "field 'devicesList'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.fixture_create_create_button, "method 'onCreateClick'");
    createButtonView = view;
    // DebouncingOnClickListener filters out rapid repeated taps, so a quick double tap does not
    // start creation twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fixture_create_done_button, "method 'onDoneClick'");
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind fails because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.devicesList = null;

    // Detaching the listeners drops the views' references to the fragment.
    createButtonView.setOnClickListener(null);
    createButtonView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;

    this.target = null;
  }
}
