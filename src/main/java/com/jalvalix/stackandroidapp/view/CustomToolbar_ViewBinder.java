/*
 * Creates the binding for a CustomToolbar: bind hands the finder, target and view source to
 * CustomToolbar_ViewBinding, whose instance is the returned Unbinder.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class CustomToolbar_ViewBinder implements ViewBinder<CustomToolbar> {
  @Override public Unbinder bind(Finder finder, CustomToolbar target, Object source) {
    return new CustomToolbar_ViewBinding<>(target, finder, source);
  }
}
