package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class InfoItemView_ViewBinder implements ViewBinder<InfoItemView> {
  /**
   * Returns the binding that fills target's view fields from source.
   */
  @Override public Unbinder bind(Finder finder, InfoItemView target, Object source) {
    return new InfoItemView_ViewBinding<>(target, finder, source);
  }
}
