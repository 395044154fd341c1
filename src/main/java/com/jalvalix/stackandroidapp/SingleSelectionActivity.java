/*
 * Shows a titled list of strings and returns the tapped one to the caller. onCreate requires
 * extra_title and extra_selection in the intent and takes an optional extra_which index of the row
 * to highlight. The adapter marks that row, and on a tap it calls finishWithSelection, which sets
 * RESULT_OK with extra_item and extra_which and closes the screen.
 */
package com.jalvalix.stackandroidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import junit.framework.Assert;

public class SingleSelectionActivity extends CustomToolbarActivity {
    @BindView(R.id.selection_list)
    RecyclerView selectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_activity);
        ButterKnife.bind(this);
        setupToolbar();
        Intent intent = getIntent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Assert.assertTrue throws if the caller left out the title or the list, so both extras
        // are required.
        Assert.assertTrue(intent.hasExtra("extra_title"));
        customToolbar.setTitle(intent.getStringExtra("extra_title"));
        Assert.assertTrue(intent.hasExtra("extra_selection"));
        ArrayList<String> selections = intent.getStringArrayListExtra("extra_selection");
        // Divider between rows
        selectionList.addItemDecoration(new DividerItemDecoration(this, 1));
        // Defaults to -1, which matches no position, so no row is highlighted when the caller
        // gives no index.
        int which = intent.getIntExtra("extra_which", -1);
        SelectionAdapter adapter = new SelectionAdapter(this, selections, which);
        selectionList.setAdapter(adapter);
    }

    public void finishWithSelection(String item, int which) {
        Intent intent = new Intent();
        intent.putExtra("extra_which", which);
        intent.putExtra("extra_item", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the items and the preselected index; no method here changes them after construction.
     */
    static class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<String> items;
        private final int selectedIndex;
        private final SingleSelectionActivity activity;

        public SelectionAdapter(SingleSelectionActivity activity, ArrayList<String> items, int selectedIndex) {
            this.items = items;
            this.selectedIndex = selectedIndex;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            // Example: with selectedIndex 2, only the row at position 2 is activated, so the row
            // layout can show it as the current choice.
            boolean selected = position == this.selectedIndex;
            ViewHolder holder = (ViewHolder) viewHolder;
            final String item = items.get(position);
            holder.text.setText(item);
            holder.itemView.setActivated(selected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is captured when the row is bound, but the position is read at
                    // click time, because recycled holders may have moved.
                    activity.finishWithSelection(item, viewHolder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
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
