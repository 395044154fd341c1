/*
 * Creates the binding that fills a ZoneTypeAdapter.ViewHolder's icon and type fields from its item
 * view, returned as an Unbinder so they can be cleared later.
 */
package com.jalvalix.stackandroidapp.add_room;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RoomTypeFragment$ZoneTypeAdapter$ViewHolder_ViewBinder implements ViewBinder<RoomTypeFragment.ZoneTypeAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder,
      RoomTypeFragment.ZoneTypeAdapter.ViewHolder target, Object source) {
    return new RoomTypeFragment$ZoneTypeAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
