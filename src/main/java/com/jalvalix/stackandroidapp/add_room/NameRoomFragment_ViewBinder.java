package com.jalvalix.stackandroidapp.add_room;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the view binding for NameRoomFragment; holds no state itself.
 */
public final class NameRoomFragment_ViewBinder implements ViewBinder<NameRoomFragment> {
  @Override public Unbinder bind(Finder finder,
      NameRoomFragment target, Object source) {
    return new NameRoomFragment_ViewBinding<>(target, finder, source);
  }
}
