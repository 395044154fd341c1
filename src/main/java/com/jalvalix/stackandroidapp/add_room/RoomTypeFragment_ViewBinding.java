/*
 * Stores the fragment's zone type RecyclerView, found by id in the given source. On unbind it
 * clears both that field and its own target.
 */
package com.jalvalix.stackandroidapp.add_room;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class RoomTypeFragment_ViewBinding<T extends RoomTypeFragment> implements Unbinder {
  protected T target;

  public RoomTypeFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.zoneTypeRecycler = finder.findRequiredViewAsType(source, R.id.add_room_type_list, "field 'zoneTypeRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.zoneTypeRecycler = null;

    this.target = null;
  }
}
