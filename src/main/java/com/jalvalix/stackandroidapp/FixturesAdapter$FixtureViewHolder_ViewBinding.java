/*
 * Binds a FixtureViewHolder to its item layout. The constructor looks up the content view, the
 * count text and four bulb image views in source. unbind nulls those fields and then the target,
 * so calling it a second time throws IllegalStateException.
 */
package com.jalvalix.stackandroidapp;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

public class FixturesAdapter$FixtureViewHolder_ViewBinding<T extends FixturesAdapter.FixtureViewHolder>
        implements Unbinder
{
    protected T target;

    public FixturesAdapter$FixtureViewHolder_ViewBinding(final T target, Finder finder, Object source)
    {
        this.target = target;

        target.content = finder.findRequiredView(source, R.id.fixture_content, "field 'content'");
        target.fixtureCount = finder.findRequiredViewAsType(source, R.id.fixture_count, "field 'fixtureCount'", TextView.class);
        // The four bulb views go into one list in a fixed order: first, second, third, fourth.
        // bindFixtureViewHolder fills them with a hub's bulbs by that index.
        target.bulbIcons = Utils.listOf(new ImageView[]{finder.findRequiredViewAsType(source, R.id.fixture_bulb, "field 'bulbIcons'", ImageView.class), finder.findRequiredViewAsType(source, R.id.fixture_bulb_2, "field 'bulbIcons'", ImageView.class), finder.findRequiredViewAsType(source, R.id.fixture_bulb_3, "field 'bulbIcons'", ImageView.class), finder.findRequiredViewAsType(source, R.id.fixture_bulb_4, "field 'bulbIcons'", ImageView.class)});
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.content = null;
        target.fixtureCount = null;
        target.bulbIcons = null;

        this.target = null;
    }
}
