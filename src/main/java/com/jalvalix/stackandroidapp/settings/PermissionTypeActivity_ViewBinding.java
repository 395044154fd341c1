/*
 * Extends the toolbar activity's binding with the user and admin groups of PermissionTypeActivity.
 * The superclass constructor binds the inherited views first, then each group is stored on the
 * activity and given a debounced click handler that calls onUserClick or onAdminClick. unbind lets
 * the superclass clean up and then clears these two views and their listeners.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class PermissionTypeActivity_ViewBinding<T extends PermissionTypeActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * Held only so unbind can detach the click listeners set below.
   */
  private View userClickView;

  private View adminClickView;

  public PermissionTypeActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    view = finder.findRequiredView(source, R.id.settings_permissions_user_group, "field 'userView' and method 'onUserClick'");
    target.userView = view;
    userClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_permissions_admin_group, "field 'adminView' and method 'onAdminClick'");
    target.adminView = view;
    adminClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdminClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target before super.unbind(), so the local still points at the activity for the
    // clearing below, whatever the parent does with this.target.
    T target = this.target;

    super.unbind();

    target.userView = null;
    target.adminView = null;

    // Detaching the listeners drops the anonymous handlers that hold the activity.
    userClickView.setOnClickListener(null);
    userClickView = null;
    adminClickView.setOnClickListener(null);
    adminClickView = null;
  }
}
