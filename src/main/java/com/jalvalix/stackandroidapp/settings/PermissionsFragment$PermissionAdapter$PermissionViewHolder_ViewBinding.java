/*
 * Binds the title and info TextViews of one permission row to its PermissionViewHolder. The
 * constructor fills both fields from source. unbind clears them and throws if it runs a second
 * time. No click handlers are attached here, because the adapter sets the row's listener itself on
 * each bind.
 */
package com.jalvalix.stackandroidapp.settings;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class PermissionsFragment$PermissionAdapter$PermissionViewHolder_ViewBinding<T extends PermissionsFragment.PermissionAdapter.PermissionViewHolder> implements Unbinder {
  protected T target;

  public PermissionsFragment$PermissionAdapter$PermissionViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with the field name in its message if the id is absent or the
    // view is not a TextView.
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
