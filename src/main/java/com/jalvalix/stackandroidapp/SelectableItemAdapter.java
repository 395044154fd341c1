/*
 * Shows a fixed list of strings with one row marked as selected, and reports the position of any
 * tapped row to a listener. The marked row is fixed at construction, and tapping never moves it.
 * Rows whose text was passed to setDisabledItems are disabled together with all their child views.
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

import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

public class SelectableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final String[] items;
    private List<String> disabledItems;
    private final int selectedIndex;

    private final OnItemSelectedListener listener;

    public SelectableItemAdapter(final String[] items, final int selectedIndex, final OnItemSelectedListener listener)
    {
        // Only the upper bound is checked, so -1 passes and leaves every row unmarked.
        Assert.assertTrue(selectedIndex < items.length);
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_selection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        final ViewHolder holder = (ViewHolder)viewHolder;

        final String item = items[position];
        holder.itemText.setText(item);

        // The mark is recomputed from position on every bind, so a recycled row never keeps a
        // stale indicator.
        final boolean selected = position == selectedIndex;
        holder.itemText.setActivated(selected);
        holder.indicator.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The position is read when the click happens rather than captured at bind time,
                // so it stays correct if rows shift afterwards. During layout changes it can be
                // NO_POSITION (-1).
                int adapterPosition = holder.getAdapterPosition();
                listener.onItemSelected(adapterPosition);
            }
        });

        boolean enabled = (disabledItems == null || !disabledItems.contains(item));
        // Enabled is set in both directions on every bind, so a recycled row that was disabled
        // before becomes enabled again.
        UiUtils.setEnabledRecursive(enabled, holder.itemView);
    }

    @Override
    public int getItemCount()
    {
        return items.length;
    }

    /**
     * Matching uses string equality, so every row with a listed text is disabled, and a null array
     * clears the list. The change shows only when each row is next bound.
     */
    void setDisabledItems(final String ... disabledItems)
    {
        this.disabledItems = disabledItems == null ? null : Arrays.asList(disabledItems);
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.selectable_item_text)
        TextView itemText;
        @BindView(R.id.selectable_item_indicator)
        View indicator;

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
