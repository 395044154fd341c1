/*
 * Attaches a click listener to the done button that calls FixtureDoneFragment.onDoneClick, and
 * removes it in unbind. The target is cleared on unbind, so calling unbind a second time throws.
 */
package com.jalvalix.stackandroidapp.devices;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class FixtureDoneFragment_ViewBinding<T extends FixtureDoneFragment> implements Unbinder {
  protected T target;

  private View viewDoneButton;

  public FixtureDoneFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A required lookup; the layout must contain fixture_done_button or binding fails.
    view = finder.findRequiredView(source, R.id.fixture_done_button, "method 'onDoneClick'");
    viewDoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target was nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    viewDoneButton.setOnClickListener(null);
    viewDoneButton = null;

    this.target = null;
  }
}
