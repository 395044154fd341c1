package com.jalvalix.stackandroidapp.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the AwayOverlayFragment_ViewBinding that fills the fragment's title and arrow fields and
 * wires its two buttons, and returns it as the Unbinder.
 */
public final class AwayOverlayFragment_ViewBinder implements ViewBinder<AwayOverlayFragment> {
  @Override public Unbinder bind(Finder finder, AwayOverlayFragment target, Object source) {
    return new AwayOverlayFragment_ViewBinding<>(target, finder, source);
  }
}
