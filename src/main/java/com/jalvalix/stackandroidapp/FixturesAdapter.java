/*
 * Holds the data behind a list of fixtures and hubs, plus a shared selection, for RecyclerView
 * adapters that subclass it. setFixtures and setGroups replace their list, put fresh instances of
 * already-selected items in place, and then rebuild visibleFixtures. visibleFixtures holds every
 * fixture except those that JalvaLixUtils.findBulbsByDevice links to a hub. Subclasses call
 * bindFixtureViewHolder for hub rows and bindBulbViewHolder for single bulbs. Their click handlers
 * toggle membership in selectedItems, notify the listener only when an item is added, and recolor
 * the row in place.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class FixturesAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T>
{
    /**
     * Told about an item only when a click adds it to the selection, never when a click removes
     * it.
     */
    private final OnFixtureSelectedListener listener;
    /**
     * Full fixture list kept sorted by creation time; visibleFixtures and each hub's bulbs are
     * derived from it.
     */
    private final List<Fixture> fixtures;

    protected final List<Fixture> visibleFixtures = new ArrayList<>();
    protected final List<Hub> groups = new ArrayList<>();

    /**
     * Holds Fixture and Hub objects mixed together. contains, indexOf and remove all use equals,
     * so an equal new instance counts as the same item. No other type may be stored, because
     * isVisible throws for it on the next rebuild.
     */
    protected final List<Object> selectedItems = new LinkedList<>();

    protected FixturesAdapter(final OnFixtureSelectedListener listener)
    {
        this.listener = listener;
        fixtures = new ArrayList<>();
    }

    /**
     * Returns the adapter's own list rather than a copy, so any change a caller makes also changes
     * the adapter's selection.
     */
    public List<Object> getSelectedItems()
    {
        return selectedItems;
    }

    /**
     * A null argument simply leaves the fixture list empty.
     */
    public void setFixtures(final List<Fixture> fixtures)
    {
        this.fixtures.clear();
        if (fixtures != null)
        {
            this.fixtures.addAll(fixtures);
        }

        // Sorts oldest first, and fixtures with no creation time go after all dated ones. For
        // example, times t2, null, t1 with t1 before t2 sort to t1, t2, null.
        Collections.sort(this.fixtures, new Comparator()
        {
            @Override
            public int compare(final Object o1, final Object o2)
            {
                return compareByCreatedAt((Fixture)o1, (Fixture)o2);
            }
            public int compareByCreatedAt(final Fixture obj1, final Fixture obj2)
            {
                Date first = obj1.getCreatedAt();
                Date second = obj2.getCreatedAt();
                if (first == null)
                {
                    return second == null ? 0 : 1;
                }
                else if (second == null)
                {
                    return -1;
                }

                return first.compareTo(second);
            }
        });

        // Update any selected items that we have new instances of
        for (Fixture fixture : this.fixtures)
        {
            // indexOf matches by equals, so an equal new instance takes over the old one's slot
            // and the selection keeps its order.
            final int selectedIndex = selectedItems.indexOf(fixture);
            if (selectedIndex >= 0)
            {
                selectedItems.set(selectedIndex, fixture);
            }
        }

        // Rebuilding last also drops selected fixtures that are missing from the new list or now
        // belong to a hub.
        rebuildVisibleList();
    }

    public void setGroups(final List<Hub> groups)
    {
        this.groups.clear();
        if (groups != null)
        {
            this.groups.addAll(groups);
        }

        // Update any selected items that we have new instances of
        for (Hub hub : this.groups)
        {
            final int selectedIndex = selectedItems.indexOf(hub);
            if (selectedIndex >= 0)
            {
                selectedItems.set(selectedIndex, hub);
            }
        }

        rebuildVisibleList();
    }

    /**
     * For example, fixtures A, B and C with hub H, whose bulbs are B and C, leave only A visible.
     * A selected B is then dropped from the selection, while H stays selected as long as it is in
     * groups.
     */
    protected void rebuildVisibleList()
    {
        visibleFixtures.clear();
        visibleFixtures.addAll(fixtures);
        for (final Hub hub : this.groups)
        {
            final List<Fixture> bulbs = JalvaLixUtils.findBulbsByDevice(fixtures, hub);
            visibleFixtures.removeAll(bulbs);
        }

        // remove any invisible items from the selected list
        Iterator<Object> iterator = selectedItems.iterator();
        // The iterator's own remove is used because removing through the list during a for-each
        // loop would throw ConcurrentModificationException.
        while (iterator.hasNext())
        {
            final Object item = iterator.next();
            if (!isVisible(item))
            {
                iterator.remove();
            }
        }
    }

    protected boolean isVisible(final Object item)
    {
        if (item instanceof Fixture)
        {
            return visibleFixtures.contains(item);
        }
        else if (item instanceof Hub)
        {
            return this.groups.contains(item);
        }

        // Reached for any object that is neither a Fixture nor a Hub, so such an entry in
        // selectedItems makes rebuildVisibleList throw.
        throw new RuntimeException("Must be supported if other device types exist");
    }

    /**
     * Fills a hub row with up to one bulb icon per slot, sets the row and count backgrounds, and
     * adds a click toggle. With six bulbs, all four slots show and the count reads 6. With two
     * bulbs, slots three and four turn INVISIBLE and the count is GONE.
     */
    protected void bindFixtureViewHolder(final FixtureViewHolder holder, final Hub hub)
    {
        final List<Fixture> bulbs = JalvaLixUtils.findBulbsByDevice(fixtures, hub);
        final boolean connectedGroup = hub.isConnected();

        final List<ImageView> views = holder.bulbIcons;
        final boolean selected = selectedItems.contains(hub);
        for (int i = 0; i < views.size(); i++)
        {
            final ImageView view = views.get(i);
            final boolean hasBulb = bulbs.size() > i;
            // INVISIBLE rather than GONE keeps an empty slot taking up space, so the filled icons
            // keep their positions.
            view.setVisibility(hasBulb ? View.VISIBLE : View.INVISIBLE);

            if (hasBulb)
            {
                setBulbImage(view, bulbs.get(i), selected, connectedGroup);
            }
        }

        final int fixtureBg = getFixtureBackground(selected, connectedGroup);
        holder.content.setBackgroundResource(fixtureBg);

        final int fixtureCountBg = getFixtureCountBackground(selected, connectedGroup);
        final TextView fixtureCount = holder.fixtureCount;
        fixtureCount.setBackgroundResource(fixtureCountBg);
        fixtureCount.setText(String.valueOf(bulbs.size()));
        fixtureCount.setVisibility(bulbs.size() > views.size() ? View.VISIBLE : View.GONE);

        // The listener is replaced on every bind, so a recycled holder always acts on the hub it
        // was last bound to. The click changes the views directly and does not rebind the row.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final boolean alreadySelected = selectedItems.contains(hub);
                if (alreadySelected)
                {
                    selectedItems.remove(hub);
                }
                else
                {
                    selectedItems.add(hub);
                    listener.onFixtureSelected(hub);
                }

                // !alreadySelected is the selection state after the toggle, which is what the new
                // backgrounds must show.
                final int fixtureBg = getFixtureBackground(!alreadySelected, connectedGroup);
                holder.content.setBackgroundResource(fixtureBg);

                final int fixtureCountBg = getFixtureCountBackground(!alreadySelected, connectedGroup);
                holder.fixtureCount.setBackgroundResource(fixtureCountBg);

                // setSelectionColor checks selectedItems again, so it sees the toggled state. It
                // tints every slot, including the hidden ones.
                for (int i = 0; i < views.size(); i++)
                {
                    final ImageView view = views.get(i);
                    setSelectionColor(view, hub, connectedGroup);
                }
            }
        });
    }

    /**
     * Selection takes priority: a selected row gets the selected background whatever its
     * connection state; otherwise the connected or off background is used.
     */
    private int getFixtureBackground(final boolean selected, final boolean connected)
    {
        return selected ? R.drawable.fixture_bg_selected : connected ? R.drawable.fixture_bg : R.drawable.fixture_bg_off;
    }

    private int getFixtureCountBackground(final boolean selected, final boolean connected)
    {
        return selected ? R.drawable.fixture_count_selected : connected ? R.drawable.fixture_count : R.drawable.fixture_count_off;
    }

    /**
     * Draws a single bulb from the current selection and the fixture's own connection state, then
     * sets a click handler that toggles the fixture and retints the icon.
     */
    protected void bindBulbViewHolder(final BulbViewHolder holder, final Fixture fixture)
    {
        setBulbImage(holder.bulbIcon, fixture, selectedItems.contains(fixture), fixture.isConnected());
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedItems.contains(fixture))
                {
                    selectedItems.remove(fixture);
                }
                else
                {
                    selectedItems.add(fixture);
                    listener.onFixtureSelected(fixture);
                }

                setSelectionColor(holder.bulbIcon, fixture, fixture.isConnected());
            }
        });
    }

    private void setBulbImage(final ImageView imageView, final Fixture fixture, final boolean selected, final boolean connected)
    {
        // Tunable-white bulbs get one icon and all other bulbs get the other; the tint then comes
        // from getBulbColor.
        imageView.setImageResource(JalvaLixUtils.isTunableWhiteBulb(fixture) ? R.drawable.zone_bulb_a_19 : R.drawable.zone_bulb_br_30);
        final int color = getBulbColor(imageView.getContext(), selected, connected);
        // The filter is cleared explicitly because a recycled ImageView may still carry the tint
        // from the item it showed before.
        if (color == -1)
        {
            imageView.clearColorFilter();
        }
        else
        {
            imageView.setColorFilter(color);
        }
    }

    // Returns -1 when no color filter should be applied
    private int getBulbColor(final Context context, final boolean selected, final boolean connected)
    {
        // Selected returns colorAccent whatever the connection state; otherwise connected returns
        // stackBlue, and disconnected returns -1 for no tint.
        return selected ? context.getResources().getColor(R.color.colorAccent) : connected ? context.getResources().getColor(R.color.stackBlue) : -1;
    }

    /**
     * Used after clicks. Unlike setBulbImage, it always applies a filter: an unselected,
     * disconnected item gets lightGray here, where setBulbImage would clear the tint.
     */
    private void setSelectionColor(final ImageView imageView, final Object item, final boolean connected)
    {
        final Resources resources = imageView.getContext().getResources();
        final int color = selectedItems.contains(item) ? resources.getColor(R.color.colorAccent) : resources.getColor(connected ? R.color.stackBlue : R.color.lightGray);
        imageView.setColorFilter(color);
    }

    /**
     * bindFixtureViewHolder depends on bulbIcons holding all four slot views, in slot order.
     */
    public static class FixtureViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.fixture_content)
        View content;
        @BindViews({R.id.fixture_bulb, R.id.fixture_bulb_2, R.id.fixture_bulb_3, R.id.fixture_bulb_4})
        List<ImageView> bulbIcons;
        @BindView(R.id.fixture_count)
        TextView fixtureCount;

        public FixtureViewHolder(final View view)
        {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the one icon shown for a bulb that is not part of any hub row.
     */
    public static class BulbViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.bulb_item_icon)
        ImageView bulbIcon;

        public BulbViewHolder(final View view)
        {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the Fixture or Hub that a click has just added to the selection.
     */
    public interface OnFixtureSelectedListener
    {
        void onFixtureSelected(Object item);
    }
}
