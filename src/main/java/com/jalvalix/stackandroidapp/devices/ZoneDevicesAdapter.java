/*
 * Lists a zone's devices in a RecyclerView, with groups first and then visible fixtures, from
 * which basic bulbs are removed. rebuildVisibleList, overriding the FixturesAdapter refresh,
 * rebuilds the flat items list from the inherited groups and visibleFixtures and refreshes the
 * view. getItemViewType gives type 0 to Fixture items and 1 to everything else. onCreateViewHolder
 * and onBindViewHolder switch on the same codes and pass binding to the inherited bind helpers.
 */
package com.jalvalix.stackandroidapp.devices;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.stackandroidapp.FixturesAdapter;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ZoneDevicesAdapter extends FixturesAdapter<RecyclerView.ViewHolder> {

    /**
     * One mixed list, so groups and fixtures share a single position index for counting, typing
     * and binding.
     */
    private final List<Object> items = new ArrayList<>();

    ZoneDevicesAdapter(OnFixtureSelectedListener listener) {
        super(listener);
    }

    // view type 0 is a bulb item, 1 is a fixture item
    @Override
    public int getItemViewType(int position) {
        // For example, items [hubA, fixtureB] give types 1 and 0.
        return items.get(position) instanceof Fixture ?
                0 : 1;
    }

    @Override
    protected void rebuildVisibleList() {
        // The superclass runs first so groups and visibleFixtures are current before they are
        // copied.
        super.rebuildVisibleList();
        items.clear();
        items.addAll(groups);
        // This removes bulbs from the inherited visibleFixtures list itself, not from a copy.
        removeHiddenDevices(visibleFixtures);
        items.addAll(visibleFixtures);
        // The whole list was rebuilt, so the view is refreshed in full instead of by ranges.
        notifyDataSetChanged();
    }

    private void removeHiddenDevices(List<Fixture> fixtures) {
        // Iterator.remove allows entries to be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<Fixture> iterator = fixtures.iterator();
        while (iterator.hasNext()) {
            Fixture fixture = iterator.next();
            if (JalvaLixUtils.isBasicBulb(fixture)) {
                iterator.remove();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                view = inflater.inflate(
                        R.layout.zone_devices_item_bulb, parent,
                        false);
                holder = new BulbViewHolder(view);
                break;
            // Covers type 1 and any other code.
            default:
                view = inflater.inflate(
                        R.layout.zone_devices_item_fixture, parent,
                        false);
                holder = new FixtureViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // The casts depend on getItemViewType: type 0 items are Fixture, and every other item is
        // cast to Hub.
        switch (holder.getItemViewType()) {
            case 0:
                bindBulbViewHolder((BulbViewHolder) holder, (Fixture) item);
                break;
            default:
                bindFixtureViewHolder((FixtureViewHolder) holder, (Hub) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
