/*
 * ButterKnife entry point for FixtureCreateFragment: bind creates the binding that assigns its
 * list and wires its two buttons.
 */
package com.jalvalix.stackandroidapp.devices;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FixtureCreateFragment_ViewBinder implements ViewBinder<FixtureCreateFragment> {
  @Override public Unbinder bind(Finder finder, FixtureCreateFragment target, Object source) {
    return new FixtureCreateFragment_ViewBinding<>(target, finder, source);
  }
}
