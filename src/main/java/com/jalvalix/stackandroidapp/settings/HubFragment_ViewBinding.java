/*
 * Connects HubFragment's fields to views found in source and routes clicks on the status,
 * upload-logs and remove rows to its handlers through DebouncingOnClickListener. The three clicked
 * views are kept in fields so unbind can detach their listeners after clearing the fragment's
 * fields.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.ItemView;

/**
 * Binds the hub detail rows and wires the status, upload and remove clicks. unbind() undoes all of
 * it and may run only once.
 */
public class HubFragment_ViewBinding<T extends HubFragment> implements Unbinder {
  protected T target;

  private View statusClickView;

  private View uploadClickView;

  private View removeClickView;

  public HubFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The status row is both a field and a click target, so it is looked up once, cast for the
    // field and given the listener.
    view = finder.findRequiredView(source, R.id.settings_hub_status, "field 'statusView' and method 'onStatusClick'");
    target.statusView = finder.castView(view, R.id.settings_hub_status, "field 'statusView'", ItemView.class);
    statusClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatusClick();
      }
    });
    target.modelView = finder.findRequiredViewAsType(source, R.id.settings_hub_model, "field 'modelView'", ItemView.class);
    target.versionView = finder.findRequiredViewAsType(source, R.id.settings_hub_version, "field 'versionView'", ItemView.class);
    target.ipView = finder.findRequiredViewAsType(source, R.id.settings_hub_ip, "field 'ipView'", ItemView.class);
    target.macView = finder.findRequiredViewAsType(source, R.id.settings_hub_mac, "field 'macView'", ItemView.class);
    // The upload-logs row has no field on the fragment; it is only wired for clicks.
    view = finder.findRequiredView(source, R.id.settings_hub_upload_logs, "method 'onUploadLogsClick'");
    uploadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadLogsClick();
      }
    });
    // The remove row is bound as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.settings_hub_remove, "field 'removeView' and method 'onRemoveClick'");
    target.removeView = view;
    removeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the last step below nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusView = null;
    target.modelView = null;
    target.versionView = null;
    target.ipView = null;
    target.macView = null;
    target.removeView = null;

    // Removing the listeners stops the views from calling the fragment's handlers after unbinding.
    statusClickView.setOnClickListener(null);
    statusClickView = null;
    uploadClickView.setOnClickListener(null);
    uploadClickView = null;
    removeClickView.setOnClickListener(null);
    removeClickView = null;

    // Marks the binding as cleared for the check above.
    this.target = null;
  }
}
