/*
 * Creates the binding that attaches InfiCommissionFragment's views and click handlers for a given
 * source.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class InfiCommissionFragment_ViewBinder implements ViewBinder<InfiCommissionFragment> {
  @Override public Unbinder bind(Finder finder, InfiCommissionFragment target, Object source) {
    return new InfiCommissionFragment_ViewBinding<>(target, finder, source);
  }
}
