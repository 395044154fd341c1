/*
 * Shows the site's hubs in a RecyclerView through HubAdapter. The adapter is filled with the base
 * class's hubs when the view is created and with a fresh list on every onHubsUpdated call. Row
 * clicks and the add-hub and troubleshooting rows all go to the host's Callbacks held in listener;
 * the fragment opens no screen itself.
 */
package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.HubsListFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Lists the site's hubs with their connection state. A row opens that hub's screen through the
 * host; admins also get the add-hub row, and everyone gets the troubleshooting row.
 */
public class HubSettingsFragment extends HubsListFragment<HubSettingsFragment.Callbacks> {

    @BindView(R.id.settings_hub_list)
    RecyclerView hubList;
    @BindView(R.id.settings_hub_add)
    View addHubView;

    private HubAdapter adapter;

    /**
     * Implemented by the host; each method answers one click.
     */
    public interface Callbacks {
        /**
         * Receives the hub as it was when its row was last bound.
         */
        void onHubClick(Hub2 hub);

        void openTroubleshoot();

        void openHomeForHubs();
    }

    /**
     * The hubs passed in are only the starting list; the hubs listener replaces them while started.
     */
    public static HubSettingsFragment newInstance(Site2 site, ArrayList<Hub2> hubs, boolean isAdmin) {
        HubSettingsFragment fragment = new HubSettingsFragment();
        newInstance(fragment, site, hubs);
        // Read back and checked in onViewCreated to hide the add-hub row.
        fragment.getArguments().putBoolean("extra_is_admin", isAdmin);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_hub_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing admin flag fails here, not as a silent default of false.
        Assert.assertTrue(getArguments().containsKey("extra_is_admin"));
        // Only admins may add a hub to the site.
        if (!getArguments().getBoolean("extra_is_admin")) {
            addHubView.setVisibility(View.GONE);
        }
        // Lets the list scroll as part of its enclosing layout instead of on its own.
        hubList.setNestedScrollingEnabled(false);
        hubList.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        // Handing the adapter listener lets row clicks reach the host directly.
        adapter = new HubAdapter(listener);
        hubList.setAdapter(adapter);
        // Starting list from the base class; onHubsUpdated replaces it later.
        adapter.setHubs(hubs);
    }

    @Override
    protected void onHubsUpdated(List<Hub2> items) {
        // Each update replaces the whole list; rows are not matched by id.
        adapter.setHubs(items);
    }

    @OnClick(R.id.settings_hub_add)
    public void onAddHubClick() {
        listener.openHomeForHubs();
    }

    @OnClick(R.id.settings_hub_troubleshoot)
    public void onTroubleshootClick() {
        listener.openTroubleshoot();
    }

    /**
     * Keeps its own copy of the hubs; a row shows the hub's title and whether it is connected.
     */
    static class HubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter keeps its own list, so later changes to the caller's list appear only after
         * the next setHubs.
         */
        private final List<Hub2> hubs = new ArrayList<>();
        private final Callbacks listener;

        HubAdapter(Callbacks listener) {
            this.listener = listener;
        }

        void setHubs(List<Hub2> hubs) {
            this.hubs.clear();
            this.hubs.addAll(hubs);
            // Redraws every row, since no per-item change is worked out.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_hub_item, parent, false);
            return new HubViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener below captures this row's hub.
            final Hub2 hub = hubs.get(position);
            HubViewHolder item = (HubViewHolder) holder;
            // The whole list is passed, so a row's title can depend on the other hubs, not just
            // its own.
            item.title.setText(UiUtils.unknownHubMessage(hubs, hub, item.itemView.getContext()));
            item.info.setText(hub.isConnected() ? R.string.settings_hub_online : R.string.settings_hub_offline);
            // Set again on every bind so a recycled row reports its current hub, not the one it
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHubClick(hub);
                }
            });
        }

        @Override
        public int getItemCount() {
            return hubs.size();
        }

        static class HubViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.title)
            TextView title;
            @BindView(R.id.info)
            TextView info;

            HubViewHolder(View itemView) {
                super(itemView);
                // Uses the generated HubViewHolder binding, which fails if the row layout lacks
                // the title or info view.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
