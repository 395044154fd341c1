package com.jalvalix.stackandroidapp.home_awareness;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the binding that fills HomeAwarenessActivity's switch and room list.
 */
public final class HomeAwarenessActivity_ViewBinder implements ViewBinder<HomeAwarenessActivity> {
  @Override public Unbinder bind(Finder finder, HomeAwarenessActivity target, Object source) {
    return new HomeAwarenessActivity_ViewBinding<>(target, finder, source);
  }
}
