/*
 * Binds the switch row's holder to its views. The constructor finds the switch icon ImageView in
 * the source and stores it on the holder. Unbind clears the field and drops the target, so it
 * works only once.
 */
package com.jalvalix.stackandroidapp.zone;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class DevicesAdapter$SwitchViewHolder_ViewBinding<T extends DevicesAdapter.SwitchViewHolder> implements Unbinder {
  protected T target;

  public DevicesAdapter$SwitchViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.switchIcon = finder.findRequiredViewAsType(source, R.id.switch_item_icon, "field 'switchIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing target below makes any repeated unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.switchIcon = null;

    this.target = null;
  }
}
