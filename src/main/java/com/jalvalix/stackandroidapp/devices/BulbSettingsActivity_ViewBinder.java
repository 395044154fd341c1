/*
 * ButterKnife entry point for BulbSettingsActivity: bind creates the binding object that looks up
 * and assigns the activity's views.
 */
package com.jalvalix.stackandroidapp.devices;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BulbSettingsActivity_ViewBinder implements ViewBinder<BulbSettingsActivity> {
  @Override public Unbinder bind(Finder finder, BulbSettingsActivity target, Object source) {
    return new BulbSettingsActivity_ViewBinding<>(target, finder, source);
  }
}
