/*
 * Attaches click listeners to the intro fragment's home and business buttons, which call the
 * fragment's matching methods. No fields are filled; the views are stored only so unbind can
 * detach the listeners. unbind throws on a second call.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class CreateSiteIntroFragment_ViewBinding<T extends CreateSiteIntroFragment> implements Unbinder {
  protected T target;

  /**
   * These views are kept only so unbind() can detach their click listeners.
   */
  private View homeButton;

  private View businessButton;

  public CreateSiteIntroFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.site_config_home, "method 'onHomeClick'");
    homeButton = view;
    // The debouncing listener drops clicks that follow too quickly, so a double tap cannot trigger
    // both navigations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.site_config_business, "method 'onBusinessClick'");
    businessButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBusinessClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing the listeners also removes their anonymous-class references to the fragment, so the
    // buttons no longer reach it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    homeButton.setOnClickListener(null);
    homeButton = null;
    businessButton.setOnClickListener(null);
    businessButton = null;

    target = null;
  }
}
