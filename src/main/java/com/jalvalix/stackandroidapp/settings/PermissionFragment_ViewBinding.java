/*
 * Connects a PermissionFragment to its inflated layout. The constructor looks up each required
 * view through the Finder, stores it in the fragment's fields and attaches click handlers that
 * call the fragment's methods. The two clickable views are also held here so unbind can detach
 * their listeners. unbind undoes all of this once and throws if called again.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.ItemView;

public class PermissionFragment_ViewBinding<T extends PermissionFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the listener set in the constructor.
   */
  private View typeClickView;

  private View accessClickView;

  public PermissionFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.emailEdit = finder.findRequiredViewAsType(source, R.id.settings_permission_email_edit, "field 'emailEdit'", EditText.class);
    // The view is fetched untyped and then cast for the field. The description names both the
    // field and the handler, so a missing id reports both.
    view = finder.findRequiredView(source, R.id.settings_permissions_user_type, "field 'typeView' and method 'onUserTypeClick'");
    target.typeView = finder.castView(view, R.id.settings_permissions_user_type, "field 'typeView'", ItemView.class);
    typeClickView = view;
    // Uses ButterKnife's debouncing listener, so a burst of taps does not run onUserTypeClick
    // several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserTypeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_permissions_access, "field 'accessView' and method 'onRoomAccessClick'");
    target.accessView = finder.castView(view, R.id.settings_permissions_access, "field 'accessView'", ItemView.class);
    accessClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRoomAccessClick();
      }
    });
    // Groups the divider with the access row. The second entry is the same view already stored in
    // accessView.
    target.accessViews = Utils.listOf(
        finder.findRequiredView(source, R.id.access_divider, "field 'accessViews'"), 
        finder.findRequiredView(source, R.id.settings_permissions_access, "field 'accessViews'"));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailEdit = null;
    target.typeView = null;
    target.accessView = null;
    target.accessViews = null;

    // Removing the listeners releases the anonymous handlers, which hold target, so the views stop
    // referencing the fragment.
    typeClickView.setOnClickListener(null);
    typeClickView = null;
    accessClickView.setOnClickListener(null);
    accessClickView = null;

    this.target = null;
  }
}
