/*
 * Creates the binding for InfiSetupFragment's edit fields and begin button.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class InfiSetupFragment_ViewBinder implements ViewBinder<InfiSetupFragment> {
  @Override public Unbinder bind(Finder finder, InfiSetupFragment target, Object source) {
    return new InfiSetupFragment_ViewBinding<>(target, finder, source);
  }
}
