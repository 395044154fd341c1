/*
 * First step of zone creation: a RecyclerView listing the zone types passed to newInstance, each
 * row showing an icon and the type name. The list travels through the fragment arguments and is
 * read back in onViewCreated. It is then handed to ZoneTypeAdapter together with the fragment's
 * RoomSetupListener, so a row tap calls onZoneTypeSelected on the host directly.
 */
package com.jalvalix.stackandroidapp.add_room;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class RoomTypeFragment extends ListenerFragment<RoomSetupListener> {

    @BindView(R.id.add_room_type_list)
    RecyclerView zoneTypeRecycler;

    public static RoomTypeFragment newInstance(List<Site2.SiteOptions.ZoneType> zoneTypes) {
        Bundle args = new Bundle();
        // A new ArrayList is made because the Bundle accepts only ArrayList; later changes to the
        // caller's list therefore do not reach the fragment.
        args.putParcelableArrayList("extra_zone_type_list", new ArrayList<>(zoneTypes));
        RoomTypeFragment fragment = new RoomTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_room_type_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        zoneTypeRecycler.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        Bundle args = getArguments();
        // The list is required, so a fragment built without newInstance fails here.
        Assert.assertTrue(args.containsKey("extra_zone_type_list"));
        ArrayList<Site2.SiteOptions.ZoneType> parcelableArrayList = args.getParcelableArrayList("extra_zone_type_list");
        // listener comes from ListenerFragment; the adapter keeps this reference, so rows report
        // to whatever it held when the view was created.
        zoneTypeRecycler.setAdapter(new ZoneTypeAdapter(listener, parcelableArrayList));
    }

    /**
     * Static, so it holds no reference to the fragment, only the listener and list it is given.
     */
    static class ZoneTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final RoomSetupListener listener;
        private final List<Site2.SiteOptions.ZoneType> zoneTypes;

        public ZoneTypeAdapter(RoomSetupListener listener, List<Site2.SiteOptions.ZoneType>
                zoneTypes) {
            this.listener = listener;
            this.zoneTypes = zoneTypes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_room_type_item,
                    parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only ViewHolder instances.
            final ViewHolder viewHolder = (ViewHolder) holder;
            final Site2.SiteOptions.ZoneType zoneType = zoneTypes.get(position);
            // The click listener is replaced on every bind, so a recycled row reports the type now
            // at its position rather than the one it showed before.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onZoneTypeSelected(zoneType);
                }
            });
            int resId = UiUtils.getZoneIcon(zoneType);
            viewHolder.icon.setImageResource(resId);
            viewHolder.type.setText(zoneType.getName());
        }

        @Override
        public int getItemCount() {
            // Row count equals the list size; an empty list shows no rows.
            return zoneTypes.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.zone_type_icon)
            ImageView icon;

            @BindView(R.id.zone_type)
            TextView type;

            public ViewHolder(View itemView) {
                super(itemView);
                // Binding in the constructor fills icon and type once per created view; later
                // binds only update their contents.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
