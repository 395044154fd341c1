/*
 * Sets a debouncing click listener on the required connect button that calls onConnectHub. The
 * fragment has no bound fields, so only the button view is kept, and unbind only detaches its
 * listener and clears the target.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class HubInstructionsFragment_ViewBinding<T extends HubInstructionsFragment> implements Unbinder {
  protected T target;

  private View connectButton;

  public HubInstructionsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    connectButton = finder.findRequiredView(source, R.id.hub_setup_connect, "method 'onConnectHub'");
    connectButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onConnectHub();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, because target is set to null at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    connectButton.setOnClickListener(null);
    connectButton = null;

    target = null;
  }
}
