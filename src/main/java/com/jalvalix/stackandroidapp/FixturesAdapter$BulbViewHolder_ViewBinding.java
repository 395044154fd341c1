/*
 * Sets a BulbViewHolder's bulbIcon from the view with the bulb item icon id when constructed.
 * unbind nulls that field and then the target, so a second unbind throws IllegalStateException.
 */
package com.jalvalix.stackandroidapp;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class FixturesAdapter$BulbViewHolder_ViewBinding<T extends FixturesAdapter.BulbViewHolder>
        implements Unbinder
{
    protected T target;

    public FixturesAdapter$BulbViewHolder_ViewBinding(final T target, Finder finder, Object source)
    {
        this.target = target;

        target.bulbIcon = finder.findRequiredViewAsType(source, R.id.bulb_item_icon, "field 'bulbIcon'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.bulbIcon = null;

        this.target = null;
    }
}
