/*
 * Supplies ButterKnife with a binder that takes a ZoneViewHolder and its view and returns the
 * binding that fills in the holder's four view fields.
 */
package com.jalvalix.stackandroidapp.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ZoneAdapter$ZoneViewHolder_ViewBinder implements ViewBinder<ZoneAdapter.ZoneViewHolder> {
    @Override
    public Unbinder bind(Finder finder, ZoneAdapter.ZoneViewHolder target, Object source) {
        return new ZoneAdapter$ZoneViewHolder_ViewBinding<>(target, finder, source);
    }
}
