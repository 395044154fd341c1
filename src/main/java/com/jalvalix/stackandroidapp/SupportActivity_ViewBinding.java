/*
 * Wires the support screen's four buttons to their click methods when built and detaches them on
 * unbind. Each view is kept in a field only so that unbind can remove its listener; the parent
 * class handles the toolbar bindings.
 */
package com.jalvalix.stackandroidapp;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class SupportActivity_ViewBinding<T extends SupportActivity> extends CustomToolbarActivity_ViewBinding<T> {
  private View requestButton;
  private View callButton;
  private View faqButton;
  private View hubButton;

  public SupportActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    // findRequiredView fails with an error that names the method in the description string if the
    // layout lacks this id.
    view = finder.findRequiredView(source, R.id.support_submit_request, "method 'onRequestClick'");
    requestButton = view;
    // DebouncingOnClickListener ignores repeat clicks until the main thread has handled the first
    // one, so a fast double tap runs the action only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRequestClick();
      }
    });
    view = finder.findRequiredView(source, R.id.support_call_support, "method 'onCallClick'");
    callButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClick();
      }
    });
    view = finder.findRequiredView(source, R.id.support_faq, "method 'onFaqClick'");
    faqButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFaqClick();
      }
    });
    view = finder.findRequiredView(source, R.id.support_hub_troubleshooting, "method 'onHubClick'");
    hubButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHubClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The button fields are null after this, so this binding cannot be unbound twice.
    super.unbind();
    requestButton.setOnClickListener(null);
    requestButton = null;
    callButton.setOnClickListener(null);
    callButton = null;
    faqButton.setOnClickListener(null);
    faqButton = null;
    hubButton.setOnClickListener(null);
    hubButton = null;
  }
}
