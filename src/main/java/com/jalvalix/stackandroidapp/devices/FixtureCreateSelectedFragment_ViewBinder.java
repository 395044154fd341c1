/*
 * Butter Knife entry point that builds the view binding for FixtureCreateSelectedFragment when the
 * fragment's views are bound.
 */
package com.jalvalix.stackandroidapp.devices;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FixtureCreateSelectedFragment_ViewBinder implements ViewBinder<FixtureCreateSelectedFragment> {
  @Override
  public Unbinder bind(Finder finder, FixtureCreateSelectedFragment target,
      Object source) {
    return new FixtureCreateSelectedFragment_ViewBinding<>(target, finder, source);
  }
}
