/*
 * Fills AddZoneActivity.progressBar from the view with id R.id.progress after the parent toolbar
 * binding runs, and clears it again on unbind.
 */
package com.jalvalix.stackandroidapp.add_room;

import android.widget.ProgressBar;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class AddZoneActivity_ViewBinding<T extends AddZoneActivity> extends CustomToolbarActivity_ViewBinding<T> {
  public AddZoneActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // The lookup throws if the view is missing or is not a ProgressBar.
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override public void unbind() {
    T target = this.target;

    // target is copied before super.unbind() so the field can still be cleared afterwards.
    super.unbind();

    target.progressBar = null;
  }
}
