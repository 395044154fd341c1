/*
 * Butter Knife entry point that creates the view binding for FixtureDoneFragment.
 */
package com.jalvalix.stackandroidapp.devices;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FixtureDoneFragment_ViewBinder implements ViewBinder<FixtureDoneFragment> {
  @Override
  public Unbinder bind(Finder finder, FixtureDoneFragment target,
      Object source) {
    return new FixtureDoneFragment_ViewBinding<>(target, finder, source);
  }
}
