/*
 * Butter Knife entry point that creates the view binding for FixtureIntroFragment.
 */
package com.jalvalix.stackandroidapp.devices;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FixtureIntroFragment_ViewBinder implements ViewBinder<FixtureIntroFragment> {
  @Override
  public Unbinder bind(Finder finder, FixtureIntroFragment target,
      Object source) {
    return new FixtureIntroFragment_ViewBinding<>(target, finder, source);
  }
}
