/*
 * Attaches debouncing click listeners to the fragment's troubleshoot, proxy and continue buttons,
 * each calling the matching fragment method. It holds those views so unbind can remove the
 * listeners. No fragment fields are bound, so unbind touches only these button references and the
 * target.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class HubProxyFragment_ViewBinding<T extends HubProxyFragment> implements Unbinder {
  protected T target;

  private View troubleshootButton;
  private View configureProxyButton;
  private View continueButton;

  public HubProxyFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each button is required; a layout missing one of these ids makes binding fail, with the
    // quoted text naming the handler method.
    troubleshootButton = finder.findRequiredView(source, R.id.hub_setup_troubleshoot, "method 'onHubSetupComplete'");
    troubleshootButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onHubSetupComplete();
      }
    });
    configureProxyButton = finder.findRequiredView(source, R.id.hub_setup_proxy, "method 'onConfigureProxy'");
    configureProxyButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onConfigureProxy();
      }
    });
    continueButton = finder.findRequiredView(source, R.id.hub_setup_continue, "method 'onContinue'");
    continueButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onContinue();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, because target is cleared at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    troubleshootButton.setOnClickListener(null);
    troubleshootButton = null;
    configureProxyButton.setOnClickListener(null);
    configureProxyButton = null;
    continueButton.setOnClickListener(null);
    continueButton = null;

    target = null;
  }
}
