package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.e;

/**
 * Creates the binding that wires MoodControls views to this target.
 */
public final class MoodControls_ViewBinder implements e<MoodControls> {
  @Override
  public Unbinder a(b_2 finder, MoodControls target, Object source) {
    return new MoodControls_ViewBinding<>(target, finder, source);
  }
}
