/*
 * Lets the user pick weekdays and returns the choice under "extra_selected_days" as a boolean
 * array with one entry per Weekday, in Weekday.values() order. The caller must pass "extra_title"
 * and an array of exactly that length in the same extra, and the adapter toggles entries of that
 * array in place as rows are tapped. Back, Up, All and None all end the activity with RESULT_OK,
 * so the caller always gets an array: the current toggles, all true, or all false.
 */
package com.jalvalix.stackandroidapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Weekday;

import junit.framework.Assert;

public class DaySelectionActivity extends CustomToolbarActivity {

    @BindView(R.id.selection_list)
    RecyclerView selectionList;

    private DaysAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_selection_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent extras = getIntent();
        // A missing extra fails the JUnit assertion with an error instead of falling back to a
        // default.
        Assert.assertTrue(extras.hasExtra("extra_title"));
        String title = extras.getStringExtra("extra_title");
        customToolbar.setTitle(title);
        Assert.assertTrue(extras.hasExtra("extra_selected_days"));
        boolean[] selected = extras.getBooleanArrayExtra("extra_selected_days");
        adapter = new DaysAdapter(selected);
        selectionList.setAdapter(adapter);
        selectionList.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    @Override
    public void onBackPressed() {
        // Back never cancels: it returns whatever is currently toggled, even an unchanged array.
        finishWithDays(adapter.getSelected());
    }

    @OnClick(R.id.selection_all)
    public void onAllClick() {
        boolean[] allSelected = new boolean[Weekday.values().length];
        for (int i = 0; i < allSelected.length; i++) {
            allSelected[i] = true;
        }
        finishWithDays(allSelected);
    }

    @OnClick(R.id.selection_none)
    public void onNoneClick() {
        // A new boolean array is all false, which means no day is selected.
        finishWithDays(new boolean[Weekday.values().length]);
    }

    private void finishWithDays(boolean[] days) {
        Intent data = new Intent();
        data.putExtra("extra_selected_days", days);
        setResult(RESULT_OK, data);
        finish();
    }

    static class DaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Weekday[] weekdays;
        private final boolean[] selected;

        DaysAdapter(boolean[] selected) {
            // Rejects a null array or one whose length differs from the number of weekdays,
            // because positions index both arrays.
            Assert.assertTrue(selected != null && selected.length == Weekday.values().length);
            weekdays = Weekday.values();
            this.selected = selected;
        }

        private boolean[] getSelected() {
            return selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.selection_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder zoneHolder = (ViewHolder) viewHolder;
            Weekday weekday = weekdays[position];
            zoneHolder.text.setText(weekday.toString());

            boolean isSelected = selected[position];
            zoneHolder.itemView.setActivated(isSelected);
            zoneHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state comes from the view's activated flag, which onBindViewHolder
                    // keeps in sync with the array.
                    boolean activate = !v.isActivated();
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so the correct entry changes even if the holder has been rebound.
                    selected[viewHolder.getAdapterPosition()] = activate;
                    v.setActivated(activate);
                }
            });

        }

        @Override
        public int getItemCount() {
            return weekdays.length;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.selectable_item_text)
            TextView text;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

    }
}
