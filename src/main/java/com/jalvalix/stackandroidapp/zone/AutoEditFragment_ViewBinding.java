/*
 * Fills AutoEditFragment's three InfoItemView fields from the view tree by id and routes clicks on
 * the return row to onReturnClick. The return row is kept in returnButton so unbind() can clear
 * its click listener along with the fields.
 */
package com.jalvalix.stackandroidapp.zone;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;

public class AutoEditFragment_ViewBinding<T extends AutoEditFragment> implements Unbinder {
  protected T target;

  private View returnButton;

  public AutoEditFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.brightnessView = finder.findRequiredViewAsType(source, R.id.auto_circadian_brightness, "field 'brightnessView'", InfoItemView.class);
    target.colorView = finder.findRequiredViewAsType(source, R.id.auto_circadian_color, "field 'colorView'", InfoItemView.class);
    View view;
    view = finder.findRequiredView(source, R.id.auto_return, "field 'returnView' and method 'onReturnClick'");
    target.returnView = finder.castView(view, R.id.auto_return, "field 'returnView'", InfoItemView.class);
    returnButton = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a double tap calls onReturnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReturnClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice is an error; the cleared target marks the binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.brightnessView = null;
    target.colorView = null;
    target.returnView = null;

    returnButton.setOnClickListener(null);
    returnButton = null;

    this.target = null;
  }
}
