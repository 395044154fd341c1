/*
 * Wires HubFailureFragment's views. It assigns the required info text view to the fragment field
 * and sets debouncing click listeners on the troubleshoot, try-again and skip buttons, each
 * calling the matching handler on the fragment. The button views are kept here rather than on the
 * fragment so that unbind can detach their listeners. unbind then nulls these views, the
 * fragment's field and the target.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class HubFailureFragment_ViewBinding<T extends HubFailureFragment> implements Unbinder {
  protected T target;

  private View troubleshootButton;
  private View tryAgainButton;
  private View skipButton;

  public HubFailureFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.info = finder.findRequiredViewAsType(source, R.id.hub_setup_info, "field 'info'", TextView.class);
    // findRequiredView fails when the layout lacks this id, and the quoted description names the
    // handler in that failure.
    troubleshootButton = finder.findRequiredView(source, R.id.hub_setup_troubleshoot, "method 'onHubSetupComplete'");
    troubleshootButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onHubSetupComplete();
      }
    });
    tryAgainButton = finder.findRequiredView(source, R.id.hub_setup_try_again, "method 'onRetry'");
    tryAgainButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRetry();
      }
    });
    skipButton = finder.findRequiredView(source, R.id.hub_setup_skip, "method 'onSkip'");
    skipButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSkip();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.info = null;

    // Each listener is removed before its view reference is dropped, so the views stop referring
    // to the fragment after unbinding.
    troubleshootButton.setOnClickListener(null);
    troubleshootButton = null;
    tryAgainButton.setOnClickListener(null);
    tryAgainButton = null;
    skipButton.setOnClickListener(null);
    skipButton = null;

    this.target = null;
  }
}
