/*
 * Shows a zone's contents as a RecyclerView list. The rows are groups, visible fixtures and
 * devices, with an optional trailing add row. The inherited rebuildVisibleList fills the groups
 * and visibleFixtures collections, and this class then flattens them with devices into items. View
 * type numbers then choose the layout and holder to create and the bind path for each row.
 * Selection is kept in the inherited selectedItems set. Row clicks, long presses and the add row
 * report to the Callbacks listener.
 */
package com.jalvalix.stackandroidapp.zone;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.Device;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.stackandroidapp.FixturesAdapter;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;
import java.util.List;

class DevicesAdapter extends FixturesAdapter<RecyclerView.ViewHolder> {
    /**
     * Flat row model in display order: groups, then visible fixtures, then devices. The add row
     * has no entry here.
     */
    private final List<Object>          items = new ArrayList<>();
    private final List<Device>          devices = new ArrayList<>();
    /**
     * The same object handed to the superclass, kept typed as Callbacks so add clicks and long
     * presses can be reported.
     */
    private final Callbacks             listener2;
    private final boolean               hasAddItem;

    /**
     * When true, the add row's icon is tinted white.
     */
    private boolean             highlighted;

    DevicesAdapter(Callbacks listener, boolean highlighted, boolean hasAddItem) {
        super(listener);
        this.listener2 = listener;
        this.highlighted = highlighted;
        this.hasAddItem = hasAddItem;
    }

    @Override
    protected boolean isVisible(Object item) {
        // Devices are visible only when they are in this adapter's device list.
        if (item instanceof Device) {
            return devices.contains(item);
        }

        return super.isVisible(item);
    }

    @Override
    public int getItemViewType(int position) {
        // The add row always takes the last position. For example, with three items the count is
        // four, and position 3 gets type 0 before items is indexed.
        if (hasAddItem && position == getItemCount() - 1) {
            return 0;
        }

        Object item = items.get(position);

        if (item instanceof Fixture) {
            return 1;
        }
        else if (item instanceof Device) {
            return 2;
        }

        // Anything that is neither a Fixture nor a Device gets type 3, and onBindViewHolder binds
        // it as a Hub.
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View            view;

        switch (viewType) {
            // Type 2 (Device) reaches this default branch and gets the switch layout.
            default:
                view = inflater.inflate(R.layout.zone_devices_item_switch, parent, false);
                return new SwitchViewHolder(view);

            case 1:
                view = inflater.inflate(R.layout.zone_devices_item_bulb, parent, false);
                return new BulbViewHolder(view);

            case 3:
                view = inflater.inflate(R.layout.zone_devices_item_fixture, parent, false);
                return new FixtureViewHolder(view);

            case 0:
                view = inflater.inflate(R.layout.zone_devices_item_add, parent, false);
                return new AddViewHolder(view);
        }
    }

    static class SwitchViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.switch_item_icon) ImageView        switchIcon;

        SwitchViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    static class AddViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon) ImageView icon;

        AddViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The add row must be handled first, because its position equals items.size() and
        // items.get would be out of range.
        if (viewHolder.getItemViewType() == 0) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener2.onAddClick();
                }
            });

            AddViewHolder addViewHolder = (AddViewHolder)viewHolder;

            if (highlighted) {
                int         color = viewHolder.itemView.getResources().getColor(R.color.white);

                addViewHolder.icon.setColorFilter(color);
            }
            else {
                // Clearing the tint matters because a recycled holder may still carry the white
                // filter from an earlier bind.
                addViewHolder.icon.clearColorFilter();
            }

            return;
        }

        final Object item = items.get(position);

        switch (viewHolder.getItemViewType()) {
            case 1:
                bindBulbViewHolder((BulbViewHolder)viewHolder, (Fixture) item);

                break;

            case 2:
                SwitchViewHolder switchViewHolder = (SwitchViewHolder)viewHolder;
                final Device device = (Device) item;

                bindSwitchViewHolder(switchViewHolder, device);

                break;

            default:
                bindFixtureViewHolder((FixtureViewHolder)viewHolder, (Hub)item);

                break;
        }
        // On a long press of an unselected item, the row's click handler runs first, so the item
        // goes through normal click handling before onItemLongClick is called. The press is always
        // consumed.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectedItems.contains(item)) {
                    v.callOnClick();
                }
                listener2.onItemLongClick(item);
                return true;
            }
        });
    }

    private void bindSwitchViewHolder(final SwitchViewHolder holder, final Device device) {
        holder.itemView.setActivated(true);

        boolean     selected = selectedItems.contains(device);

        // The row's activated state reflects whether the device is in selectedItems when the row
        // is bound.
        holder.itemView.setActivated(selected);

        updateSwitchIcon(holder, selectedItems.contains(device));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership in selectedItems. The listener is told only when the device
                // becomes selected, and it is told before the device is added.
                boolean selected1 = selectedItems.contains(device);

                if (selected1) {
                    selectedItems.remove(device);
                } else {
                    listener2.onFixtureSelected(device);
                    selectedItems.add(device);
                }

                selected1 = !selected1;

                // Only the icon is updated on click. The activated state is refreshed when the row
                // is next bound.
                updateSwitchIcon(holder, selected1);
            }
        });
    }

    private void updateSwitchIcon(SwitchViewHolder holder, boolean selected) {
        // Selected devices show the selected switch drawable, and all others show the activated
        // one.
        int resId = selected ? R.drawable.ic_switch_selected : R.drawable.ic_switch_activated;

        holder.switchIcon.setImageResource(resId);
    }

    @Override
    public int getItemCount() {
        int     size = items.size();

        // Adds one row for the add item, so an adapter with no items but with the add row still
        // reports one row.
        return hasAddItem ? size + 1 : size;
    }

    void setDevices(List<Device> devices) {
        this.devices.clear();
        // Passing null leaves the device list empty rather than failing.
        if (devices != null)
            this.devices.addAll(devices);

        rebuildVisibleList();
    }

    @Override
    protected void rebuildVisibleList() {
        // Runs first so that groups and visibleFixtures are current before they are copied into
        // items.
        super.rebuildVisibleList();

        items.clear();
        items.addAll(groups);
        items.addAll(visibleFixtures);
        items.addAll(devices);
        // Refreshes every row, because view types depend on positions that may all have moved.
        notifyDataSetChanged();
    }

    void setHighlighted(boolean state) {
        highlighted = state;

        // The add item is the last one
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Listener contract for this list. It extends fixture selection with long-press and add-row
     * callbacks.
     */
    interface Callbacks extends OnFixtureSelectedListener {
        void onItemLongClick(Object selection);
        void onAddClick();
    }
}
