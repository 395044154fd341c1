package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the LegalFragment binding; the returned Unbinder releases its click listeners.
 */
public final class LegalFragment_ViewBinder implements ViewBinder<LegalFragment> {
  @Override public Unbinder bind(Finder finder, LegalFragment target, Object source) {
    return new LegalFragment_ViewBinding<>(target, finder, source);
  }
}
