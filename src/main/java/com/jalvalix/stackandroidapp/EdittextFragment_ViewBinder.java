/*
 * Creates the binding for an EdittextFragment; the returned Unbinder is what later clears the
 * field and click listener it sets.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EdittextFragment_ViewBinder
        implements ViewBinder<EdittextFragment>
{
    @Override public Unbinder bind(Finder finder, EdittextFragment target, Object source)
    {
        return new EdittextFragment_ViewBinding<>(target, finder, source);
    }
}
