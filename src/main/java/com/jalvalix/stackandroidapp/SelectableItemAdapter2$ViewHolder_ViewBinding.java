/*
 * Sets the ViewHolder's itemText from the view with the selectable item text id when constructed.
 * unbind nulls that field and then the target, and throws IllegalStateException if run a second
 * time.
 */
package com.jalvalix.stackandroidapp;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class SelectableItemAdapter2$ViewHolder_ViewBinding<T extends SelectableItemAdapter2.ViewHolder>
        implements Unbinder
{
    protected T target;

    public SelectableItemAdapter2$ViewHolder_ViewBinding(final T target, Finder finder, Object source)
    {
        this.target = target;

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

        target.itemText = null;

        this.target = null;
    }
}
