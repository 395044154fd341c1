package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the binding that fills SelectionView fields from this source.
 */
public final class SelectionView_ViewBinder implements e<SelectionView> {
  @Override
  public Unbinder a(b_2 finder, SelectionView target, Object source) {
    return new SelectionView_ViewBinding<>(target, finder, source);
  }
}
