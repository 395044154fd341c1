/*
 * Creates the binding for FixturesAdapter.FixtureViewHolder, which fills its content view, count
 * label and list of four bulb icons, and releases them on unbind.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FixturesAdapter$FixtureViewHolder_ViewBinder
        implements ViewBinder<FixturesAdapter.FixtureViewHolder>
{
    @Override public Unbinder bind(Finder finder, FixturesAdapter.FixtureViewHolder target,
            Object source)
    {
        return new FixturesAdapter$FixtureViewHolder_ViewBinding<>(target, finder, source);
    }
}
