/*
 * Creates the binding for FixturesAdapter.BulbViewHolder; it sets the holder's bulb icon field
 * from the source views and clears it again on unbind.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FixturesAdapter$BulbViewHolder_ViewBinder
        implements ViewBinder<FixturesAdapter.BulbViewHolder>
{
    @Override public Unbinder bind(Finder finder, FixturesAdapter.BulbViewHolder target,
            Object source)
    {
        return new FixturesAdapter$BulbViewHolder_ViewBinding<>(target, finder, source);
    }
}
