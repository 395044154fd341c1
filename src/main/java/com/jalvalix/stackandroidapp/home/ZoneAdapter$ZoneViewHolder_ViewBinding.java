/*
 * Fills a ZoneViewHolder's title, icon, delete and pulse fields from its item view, and clears
 * them on unbind(). Only the title and icon are cast to concrete types, while the other two stay
 * plain Views. The first unbind() drops the target, so any later call throws
 * IllegalStateException.
 */
package com.jalvalix.stackandroidapp.home;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class ZoneAdapter$ZoneViewHolder_ViewBinding<T extends ZoneAdapter.ZoneViewHolder> implements Unbinder {
    protected T target;

    public ZoneAdapter$ZoneViewHolder_ViewBinding(T target, Finder source, Object object) {
        this.target = target;

        // Every lookup is required, so a layout missing any of these IDs fails here.
        target.name = source.findRequiredViewAsType(object, R.id.zone_item_title, "field 'name'", TextView.class);
        target.icon = source.findRequiredViewAsType(object, R.id.zone_item_icon, "field 'icon'", ImageView.class);
        target.delete = source.findRequiredView(object, R.id.zone_item_delete, "field 'delete'");
        target.pulse = source.findRequiredView(object, R.id.zone_item_pulse, "field 'pulse'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.name = null;
        target.icon = null;
        target.delete = null;
        target.pulse = null;

        this.target = null;
    }
}
