package com.jalvalix.stackandroidapp.settings;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

/**
 * Fills a hub row's title and info views. Both are required, so a layout without either one throws
 * at bind time.
 */
public class HubSettingsFragment$HubAdapter$HubViewHolder_ViewBinding<T extends HubSettingsFragment.HubAdapter.HubViewHolder> implements Unbinder {
  protected T target;

  public HubSettingsFragment$HubAdapter$HubViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.info = finder.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.info = null;

    this.target = null;
  }
}
