/*
 * Lets view binding attach the support screen. bind returns a binding that wires the four buttons
 * to their click methods.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportActivity_ViewBinder implements ViewBinder<SupportActivity> {
  @Override
  public Unbinder bind(final Finder finder, final SupportActivity target, Object source) {
    return new SupportActivity_ViewBinding<>(target, finder, source);
  }
}
