/*
 * Answers ButterKnife's bind call for DottedItemView with a new DottedItemView_ViewBinding, which
 * fills the view fields and can later clear them.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DottedItemView_ViewBinder implements ViewBinder<DottedItemView> {
  @Override public Unbinder bind(Finder finder, DottedItemView target, Object source) {
    return new DottedItemView_ViewBinding<>(target, finder, source);
  }
}
