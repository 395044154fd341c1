package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the binding that fills SlideToUnlock fields from this source.
 */
public final class SlideToUnlock_ViewBinder implements e<SlideToUnlock> {
  @Override
  public Unbinder a(b_2 finder, SlideToUnlock target, Object source) {
    return new SlideToUnlock_ViewBinding<>(target, finder, source);
  }
}
