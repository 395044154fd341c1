/*
 * Looks up the selection indicator and the item text view in source when constructed, and stores
 * them on the ViewHolder. unbind nulls both fields and then the target, so calling it twice throws
 * IllegalStateException.
 */
package com.jalvalix.stackandroidapp;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class SelectableItemAdapter$ViewHolder_ViewBinding<T extends SelectableItemAdapter.ViewHolder>
        implements Unbinder
{
    protected T target;

    public SelectableItemAdapter$ViewHolder_ViewBinding(final T target, Finder finder, Object source)
    {
        this.target = target;

        // The indicator is looked up as a plain View because the adapter only shows or hides it.
        target.indicator = finder.findRequiredView(source, R.id.selectable_item_indicator, "field 'indicator'");
        target.itemText = finder.findRequiredViewAsType(source, R.id.selectable_item_text, "field 'itemText'", TextView.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.indicator = null;
        target.itemText = null;

        this.target = null;
    }
}
