/*
 * Multi-select screen that returns the chosen zones to the caller. onCreate restores the selected
 * zone ids from saved state or the intent, turns them into zone objects from the inherited zone
 * list, and gives that list to the adapter, which toggles membership as rows are tapped. Back, All
 * and None all end in finishWithZones. It either refuses an empty choice when the caller demands a
 * room, or returns RESULT_OK with the zones under extra_selected.
 */
package com.jalvalix.stackandroidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Light2;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class ZoneSelectionActivity extends SiteZonesActivity {
    @BindView(R.id.selection_list)
    RecyclerView selectionList;

    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    @BindViews({R.id.selection_all, R.id.selection_none})
    List<View> quickButtons;

    private ZoneSelectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_selection_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The quick buttons show unless the caller passes false; the All and None views both
        // follow this one flag.
        boolean hasQuickButtons = intent.getBooleanExtra("extra_quick_buttons", true);
        for (View quickButton : quickButtons) {
            quickButton.setVisibility(hasQuickButtons ? View.VISIBLE : View.GONE);
        }
        Assert.assertTrue(intent.hasExtra("extra_title"));
        customToolbar.setTitle(intent.getStringExtra("extra_title"));

        // Nested scrolling is turned off so the list scrolls as part of the enclosing
        // NestedScrollView rather than on its own.
        selectionList.setNestedScrollingEnabled(false);
        // Saved state takes priority over the intent, so toggles made before recreation survive.
        // The caller must supply extra_selected on first launch, because filterZones calls
        // contains on this list.
        ArrayList<String> selectedZoneIds = savedInstanceState != null
                ? savedInstanceState.getStringArrayList("extra_selected")
                : intent.getStringArrayListExtra("extra_selected");
        // Divider between rows
        selectionList.addItemDecoration(new DividerItemDecoration(this, 1));
        ArrayList<Light2> selected = filterZones(selectedZoneIds);
        adapter = new ZoneSelectionAdapter(selected);
        // The adapter must exist before this call, because the onZonesLoaded override writes into
        // it.
        onZonesLoaded(zones);
        selectionList.setAdapter(adapter);

        selectionList.setNestedScrollingEnabled(false);
        onRoomVariationRequested();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ids are saved; onCreate maps them back to zone objects from the zone list on
        // recreation.
        ArrayList<String> selectedIds = new ArrayList<>();
        for (Light2 zone : adapter.getSelected()) {
            selectedIds.add(zone.getId());
        }
        outState.putStringArrayList("extra_selected", selectedIds);
    }

    private void onRoomVariationRequested() {
        // Posted so that the jump to the top happens after the first layout pass.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Keeps zones in list order, not id order. Example: zones A, B, C with ids [c, a] give [A, C];
     * ids that match no zone are dropped.
     */
    private ArrayList<Light2> filterZones(ArrayList<String> selectedZoneIds) {
        ArrayList<Light2> selected = new ArrayList<>();
        for (Light2 zone : zones) {
            if (selectedZoneIds.contains(zone.getId())) {
                selected.add(zone);
            }
        }
        return selected;
    }

    /**
     * Replaces the adapter's rows but leaves the selection list as it is, so selected zones
     * missing from the new list are still returned.
     */
    @Override
    protected void onZonesLoaded(ArrayList<Light2> zones) {
        adapter.replaceZones(zones);
    }

    /**
     * Back returns the current selection as a result instead of cancelling. If a room is required
     * and nothing is selected, the dialog shows and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        finishWithZones(adapter.getSelected());
    }

    @OnClick(R.id.selection_all)
    public void onAllClick() {
        // Returns the inherited zone list itself, ignoring the toggles made in the adapter.
        finishWithZones(zones);
    }

    @OnClick(R.id.selection_none)
    public void onNoneClick() {
        finishWithZones(new ArrayList<Light2>());
    }

    private void finishWithZones(ArrayList<Light2> selectedZones) {
        boolean requiresRoom = getIntent().getBooleanExtra("extra_require_room", false);
        // Example: with extra_require_room true, None or an empty Back shows the room-required
        // dialog and leaves the screen open; with it false, an empty list is returned.
        if (requiresRoom && selectedZones.isEmpty()) {
            new ConfirmDialogBuilder(this)
                    .withMessage(R.string.zone_selection_room_required)
                    .build()
                    .show();
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_selected", selectedZones);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows every zone and shares its selected list with the activity. getSelected returns the
     * same object that taps modify, so no copy is made when the selection is saved or returned.
     */
    static class ZoneSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Light2> zones = new ArrayList<>();
        private final ArrayList<Light2> selected;

        public ZoneSelectionAdapter(ArrayList<Light2> selected) {
            this.selected = selected;
        }

        public void replaceZones(List<Light2> zones) {
            this.zones.clear();
            this.zones.addAll(zones);
            notifyDataSetChanged();
        }

        public ArrayList<Light2> getSelected() {
            return selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            final Light2 zone = zones.get(position);
            // Membership uses contains, so it depends on how Light2 compares for equality.
            boolean checked = selected.contains(zone);
            holder.text.setText(zone.getName());
            holder.itemView.setActivated(checked);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.contains(zone)) {
                        selected.remove(zone);
                    } else {
                        selected.add(zone);
                    }
                    // Redraws only the tapped row, found by its position at click time, so its
                    // activated state matches the toggle.
                    notifyItemChanged(viewHolder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return zones.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.selectable_item_text)
            TextView text;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
