/*
 * Connects a PermissionsFragment to its layout. The constructor stores the user list and the add
 * button on the fragment and routes debounced clicks on the button to onPermissionAddClick. unbind
 * clears both fields, detaches the listener and throws if it is called a second time, so the
 * fragment must call it only once per binding.
 */
package com.jalvalix.stackandroidapp.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class PermissionsFragment_ViewBinding<T extends PermissionsFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listener set in the constructor.
   */
  private View addPermissionClickView;

  public PermissionsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.permissionList = finder.findRequiredViewAsType(source, R.id.settings_permission_list, "field 'permissionList'", RecyclerView.class);
    // One lookup serves both the field and the click handler. The description names both in the
    // error raised when the id is missing.
    view = finder.findRequiredView(source, R.id.settings_permission_add, "field 'addPermission' and method 'onPermissionAddClick'");
    target.addPermission = view;
    addPermissionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPermissionAddClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.permissionList = null;
    target.addPermission = null;

    // Detaching the listener drops the anonymous handler that holds the fragment.
    addPermissionClickView.setOnClickListener(null);
    addPermissionClickView = null;

    this.target = null;
  }
}
