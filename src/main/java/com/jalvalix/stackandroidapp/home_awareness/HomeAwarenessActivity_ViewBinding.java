/*
 * Binds HomeAwarenessActivity's awareness switch and room-list text on top of the toolbar views
 * the CustomToolbarActivity_ViewBinding superclass binds, and clears them again in unbind.
 */
package com.jalvalix.stackandroidapp.home_awareness;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class HomeAwarenessActivity_ViewBinding<T extends HomeAwarenessActivity> extends CustomToolbarActivity_ViewBinding<T> {
  public HomeAwarenessActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // Both lookups are required, so a layout lacking either id, or holding a view of another type
    // there, fails during binding.
    target.awarenessSwitch = finder.findRequiredViewAsType(source, R.id.home_awareness_switch, "field 'awarenessSwitch'", SwitchCompat.class);
    target.roomsText = finder.findRequiredViewAsType(source, R.id.home_awareness_rooms, "field 'roomsText'", TextView.class);
  }

  @Override public void unbind() {
    // Read before super.unbind(), which nulls this.target.
    T target = this.target;

    super.unbind();

    // Cleared through the local copy because the field was nulled by super.unbind().
    target.awarenessSwitch = null;
    target.roomsText = null;
  }
}
