/*
 * Lists strings in the selectable_item_2 layout, marking the row at the fixed selectedIndex only
 * through the text view's activated state. It passes the tapped row's adapter position to the
 * listener. There is no indicator view, and disabledItems has no setter in this class, so it stays
 * null and every row counts as enabled.
 */
package com.jalvalix.stackandroidapp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.List;

import junit.framework.Assert;

public class SelectableItemAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final String[] items;
    private List<String> disabledItems;
    private final int selectedIndex;

    private final OnItemSelectedListener listener;

    public SelectableItemAdapter2(final String[] items, final int selectedIndex, final OnItemSelectedListener listener)
    {
        // Only the upper bound is asserted, so a negative index passes and no row is activated.
        Assert.assertTrue(selectedIndex < items.length);
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        final ViewHolder holder = (ViewHolder)viewHolder;

        final String item = items[position];
        holder.itemText.setText(item);

        final boolean selected = position == selectedIndex;
        // Activated is set in both directions on every bind, so a recycled row drops any stale
        // mark.
        holder.itemText.setActivated(selected);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Read when the click happens, so a row that has moved since binding reports its
                // current index. It may be NO_POSITION (-1) during layout changes.
                int adapterPosition = holder.getAdapterPosition();
                listener.onItemSelected(adapterPosition);
            }
        });

        boolean enabled = (disabledItems == null || !disabledItems.contains(item));
        if (!enabled)
        {
            UiUtils.setEnabledRecursive(false, holder.itemView);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.length;
    }

    /**
     * Holds only the text view; both the selection mark and the label are shown on it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.selectable_item_text)
        TextView itemText;

        public ViewHolder(final View view)
        {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnItemSelectedListener
    {
        void onItemSelected(int index);
    }
}
