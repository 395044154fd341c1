package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ItemView_ViewBinder implements ViewBinder<ItemView> {
  /**
   * Returns the binding that fills target's view fields from source.
   */
  @Override public Unbinder bind(Finder finder, ItemView target, Object source) {
    return new ItemView_ViewBinding<>(target, finder, source);
  }
}
