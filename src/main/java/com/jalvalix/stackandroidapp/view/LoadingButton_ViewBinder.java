/*
 * Creates the binding that assigns LoadingButton's progress and text views, returning it so the
 * caller can unbind later.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class LoadingButton_ViewBinder implements ViewBinder<LoadingButton> {
  @Override public Unbinder bind(Finder finder, LoadingButton target, Object source) {
    return new LoadingButton_ViewBinding<>(target, finder, source);
  }
}
