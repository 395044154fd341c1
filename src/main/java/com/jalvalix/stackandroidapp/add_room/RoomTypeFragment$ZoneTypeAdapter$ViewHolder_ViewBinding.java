/*
 * Looks up the zone type text view and icon view in a row's item view and stores them in the view
 * holder. On unbind it clears them together with its own target reference.
 */
package com.jalvalix.stackandroidapp.add_room;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class RoomTypeFragment$ZoneTypeAdapter$ViewHolder_ViewBinding<T extends RoomTypeFragment.ZoneTypeAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RoomTypeFragment$ZoneTypeAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.type = finder.findRequiredViewAsType(source, R.id.zone_type, "field 'type'", TextView.class);
    target.icon = finder.findRequiredViewAsType(source, R.id.zone_type_icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first call, so a second unbind fails fast instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.type = null;
    target.icon = null;

    this.target = null;
  }
}
