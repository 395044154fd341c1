/*
 * Finds the terms and privacy rows in source through the Finder and gives each a debounced
 * listener that calls the matching handler on the target fragment. The rows are kept only in
 * private fields, because no fragment field receives them. unbind then detaches both listeners and
 * clears target.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

/**
 * Wires the terms and privacy rows to LegalFragment's click handlers; unbind() removes them and
 * may run only once.
 */
public class LegalFragment_ViewBinding<T extends LegalFragment> implements Unbinder {
  protected T target;

  private View termsClickView;

  private View privacyClickView;

  public LegalFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.settings_legal_terms, "method 'onTermsClick'");
    termsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_legal_privacy, "method 'onPrivacyClick'");
    privacyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared last, so it marks a finished unbind; a repeat call throws here before the
    // nulled click views are dereferenced.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    termsClickView.setOnClickListener(null);
    termsClickView = null;
    privacyClickView.setOnClickListener(null);
    privacyClickView = null;

    this.target = null;
  }
}
