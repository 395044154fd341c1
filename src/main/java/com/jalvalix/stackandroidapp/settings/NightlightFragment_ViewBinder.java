/*
 * Butter Knife entry for NightlightFragment: bind returns a new NightlightFragment_ViewBinding,
 * which does the view lookup and later unbinding.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NightlightFragment_ViewBinder implements ViewBinder<NightlightFragment> {
  @Override public Unbinder bind(Finder finder, NightlightFragment target,
      Object source) {
    return new NightlightFragment_ViewBinding<>(target, finder, source);
  }
}
