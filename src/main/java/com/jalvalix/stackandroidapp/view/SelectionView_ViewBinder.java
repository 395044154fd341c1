/*
 * Gives ButterKnife a factory that builds a SelectionView_ViewBinding for a given target and
 * source.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectionView_ViewBinder implements ViewBinder<SelectionView> {
  @Override
  public Unbinder bind(Finder finder, SelectionView target, Object source) {
    return new SelectionView_ViewBinding<>(target, finder, source);
  }
}
