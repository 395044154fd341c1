package com.jalvalix.stackandroidapp.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the DrawerFragment_ViewBinding that fills the fragment's notification text field and
 * wires all six drawer items, and returns it as the Unbinder.
 */
public final class DrawerFragment_ViewBinder implements ViewBinder<DrawerFragment> {
  @Override public Unbinder bind(Finder finder, DrawerFragment target, Object source) {
    return new DrawerFragment_ViewBinding<>(target, finder, source);
  }
}
