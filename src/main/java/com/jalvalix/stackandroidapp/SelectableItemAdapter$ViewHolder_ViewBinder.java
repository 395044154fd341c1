/*
 * Creates the binding for SelectableItemAdapter.ViewHolder, which sets the holder's text and
 * indicator views and nulls them again on unbind.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectableItemAdapter$ViewHolder_ViewBinder
        implements ViewBinder<SelectableItemAdapter.ViewHolder>
{
    @Override public Unbinder bind(Finder finder, SelectableItemAdapter.ViewHolder target,
            Object source)
    {
        return new SelectableItemAdapter$ViewHolder_ViewBinding<>(target, finder, source);
    }
}
