/*
 * Binds the fragment's nightlightList to settings_nightlight_list, failing at bind time if that
 * view is missing, and clears it on unbind.
 */
package com.jalvalix.stackandroidapp.settings;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class NightlightFragment_ViewBinding<T extends NightlightFragment> implements Unbinder {
  protected T target;

  public NightlightFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.nightlightList = finder.findRequiredViewAsType(source, R.id.settings_nightlight_list, "field 'nightlightList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nightlightList = null;

    this.target = null;
  }
}
