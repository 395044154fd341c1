/*
 * Creates the AutoEditFragment_ViewBinding that looks up and attaches this fragment's views,
 * returning it as the Unbinder that later detaches them.
 */
package com.jalvalix.stackandroidapp.zone;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AutoEditFragment_ViewBinder implements ViewBinder<AutoEditFragment> {
  @Override
  public Unbinder bind(Finder finder, AutoEditFragment target, Object source) {
    return new AutoEditFragment_ViewBinding<>(target, finder, source);
  }
}
