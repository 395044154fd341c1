/*
 * Assigns the fragment's timer field from the required R.id.timer view in the given source; unbind
 * clears that field and the stored target.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.CircleTimerView;

public class HubConnectingFragment_ViewBinding<T extends HubConnectingFragment> implements Unbinder {
  protected T target;

  public HubConnectingFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.timerView = finder.findRequiredViewAsType(source, R.id.timer, "field 'timerView'", CircleTimerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one nulls target at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timerView = null;

    this.target = null;
  }
}
