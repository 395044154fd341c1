/*
 * Butter Knife entry for PasswordFragment: bind creates a PasswordFragment_ViewBinding, which
 * looks up the three password fields and later clears them.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PasswordFragment_ViewBinder implements ViewBinder<PasswordFragment> {
  @Override public Unbinder bind(Finder finder, PasswordFragment target,
      Object source) {
    return new PasswordFragment_ViewBinding<>(target, finder, source);
  }
}
