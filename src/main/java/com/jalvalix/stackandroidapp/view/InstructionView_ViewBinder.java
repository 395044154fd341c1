/*
 * Creates the binding that assigns InstructionView's views, returning it as an Unbinder so callers
 * can clear them later.
 */
package com.jalvalix.stackandroidapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class InstructionView_ViewBinder implements ViewBinder<InstructionView> {
  @Override public Unbinder bind(Finder finder, InstructionView target, Object source) {
    return new InstructionView_ViewBinding<>(target, finder, source);
  }
}
