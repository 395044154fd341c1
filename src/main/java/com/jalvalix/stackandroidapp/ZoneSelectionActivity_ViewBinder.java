/*
 * Attaches the zone selection screen. bind returns a binding that fills the screen's views and
 * wires the All and None buttons when it is built.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ZoneSelectionActivity_ViewBinder implements ViewBinder<ZoneSelectionActivity> {
  @Override
  public Unbinder bind(final Finder finder, final ZoneSelectionActivity target, Object source) {
    return new ZoneSelectionActivity_ViewBinding<>(target, finder, source);
  }
}
