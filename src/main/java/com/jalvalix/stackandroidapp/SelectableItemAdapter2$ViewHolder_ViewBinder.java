/*
 * Creates the binding for SelectableItemAdapter2.ViewHolder, which assigns the holder's single
 * text view and clears it on unbind.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectableItemAdapter2$ViewHolder_ViewBinder
        implements ViewBinder<SelectableItemAdapter2.ViewHolder>
{
    @Override public Unbinder bind(Finder finder, SelectableItemAdapter2.ViewHolder target,
            Object source)
    {
        return new SelectableItemAdapter2$ViewHolder_ViewBinding<>(target, finder, source);
    }
}
