/*
 * Connects FixtureCreateSelectedFragment to its inflated views. The constructor assigns introInfo
 * and attaches click listeners to the No and Yes buttons, which call onNoClick and onYesClick.
 * unbind reverses all of this and clears the target, so a binding can be unbound only once.
 */
package com.jalvalix.stackandroidapp.devices;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class FixtureCreateSelectedFragment_ViewBinding<T extends FixtureCreateSelectedFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener later.
   */
  private View viewIntroNo;

  private View viewIntroYes;

  public FixtureCreateSelectedFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A required lookup; a layout without this id fails here, and the description string names the
    // field in that error.
    target.introInfo = finder.findRequiredViewAsType(source, R.id.fixture_intro_info, "field 'introInfo'", TextView.class);
    view = finder.findRequiredView(source, R.id.fixture_intro_no, "method 'onNoClick'");
    viewIntroNo = view;
    // The debouncing listener drops a second click that comes right after the first, so a double
    // tap calls onNoClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fixture_intro_yes, "method 'onYesClick'");
    viewIntroYes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onYesClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.introInfo = null;

    // Listeners are removed because they hold the fragment through target.
    viewIntroNo.setOnClickListener(null);
    viewIntroNo = null;
    viewIntroYes.setOnClickListener(null);
    viewIntroYes = null;

    this.target = null;
  }
}
