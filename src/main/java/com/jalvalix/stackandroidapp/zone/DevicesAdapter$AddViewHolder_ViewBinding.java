/*
 * Binds the add row's holder to its views. The constructor looks up the icon ImageView in the
 * source and stores it on the holder. Unbind reverses this once.
 */
package com.jalvalix.stackandroidapp.zone;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class DevicesAdapter$AddViewHolder_ViewBinding<T extends DevicesAdapter.AddViewHolder> implements Unbinder {
  protected T target;

  public DevicesAdapter$AddViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookup, so a layout without this id fails here instead of leaving icon null.
    target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;

    this.target = null;
  }
}
