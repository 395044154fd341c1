/*
 * Creates the binding for one troubleshoot list row, pairing the row holder with the view it
 * searches. It returns the Unbinder that clears the holder's icon and text fields.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TroubleshootSelectFragment$TroubleshootSelectAdapter$ViewHolder_ViewBinder
        implements ViewBinder<TroubleshootSelectFragment.TroubleshootSelectAdapter.ViewHolder> {
    @Override
    public Unbinder bind(final Finder finder,
                         final TroubleshootSelectFragment.TroubleshootSelectAdapter.ViewHolder target, Object source) {
        return new TroubleshootSelectFragment$TroubleshootSelectAdapter$ViewHolder_ViewBinding<>(target, finder, source);
    }
}
