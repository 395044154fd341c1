/*
 * Hands ButterKnife a binding for AssignLightsFragment by creating an
 * AssignLightsFragment_ViewBinding, which does the view lookups and serves as the Unbinder.
 */
package com.jalvalix.stackandroidapp.notifications;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AssignLightsFragment_ViewBinder implements ViewBinder<AssignLightsFragment> {
  @Override
  public Unbinder bind(Finder finder, final AssignLightsFragment target, Object source) {
    return new AssignLightsFragment_ViewBinding<>(target, finder, source);
  }
}
