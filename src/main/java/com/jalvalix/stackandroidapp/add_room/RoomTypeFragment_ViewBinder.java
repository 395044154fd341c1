/*
 * Creates the RoomTypeFragment_ViewBinding for a fragment and returns it as the Unbinder used to
 * clear the bound list later.
 */
package com.jalvalix.stackandroidapp.add_room;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RoomTypeFragment_ViewBinder implements ViewBinder<RoomTypeFragment> {
  @Override public Unbinder bind(Finder finder, RoomTypeFragment target,
      Object source) {
    return new RoomTypeFragment_ViewBinding<>(target, finder, source);
  }
}
