/*
 * Fills the dialogTitle and overlayArrow fields of AwayOverlayFragment from the source view. It
 * attaches debouncing click listeners to the no and yes buttons, which call onAwayNoClick and
 * onAwayYesClick. unbind clears both fields and both listeners and then drops the target, so a
 * second unbind throws.
 */
package com.jalvalix.stackandroidapp.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class AwayOverlayFragment_ViewBinding<T extends AwayOverlayFragment> implements Unbinder {
  protected T target;

  private View dialogNoView;
  private View dialogYesView;

  public AwayOverlayFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also casts the found view to TextView, and fails if the id is missing
    // or the view is of another type.
    target.dialogTitle = finder.findRequiredViewAsType(source, R.id.title, "field 'dialogTitle'", TextView.class);
    target.overlayArrow = finder.findRequiredView(source, R.id.home_away_overlay_arrow, "field 'overlayArrow'");
    view = finder.findRequiredView(source, R.id.dialog_no, "method 'onAwayNoClick'");
    dialogNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAwayNoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_yes, "method 'onAwayYesClick'");
    dialogYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAwayYesClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Checking the target first makes a repeated unbind throw before it touches view fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment's fields are nulled so it keeps no references to views after unbinding.
    target.dialogTitle = null;
    target.overlayArrow = null;

    dialogNoView.setOnClickListener(null);
    dialogNoView = null;
    dialogYesView.setOnClickListener(null);
    dialogYesView = null;

    this.target = null;
  }
}
