/*
 * Builds a single-choice dialog that lists the given strings in a RecyclerView through
 * SelectableItemAdapter, starting from selectedIndex. Picking an item forwards its position to the
 * caller's listener and then dismisses. The title is stored by withTitle or the overridden
 * setTitle, and create(), reached through build(), inflates the layout and applies everything.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class SelectionDialogBuilder extends android.support.v7.app.AlertDialog.Builder {

    private String title;
    private final SelectableItemAdapter.OnItemSelectedListener listener;
    private final String[] items;
    private final int selectedIndex;
    private String selectedItem;

    /**
     * Redirected so that any title reaches the field that create() writes into the layout's title
     * view.
     */
    @Override
    public android.support.v7.app.AlertDialog.Builder setTitle(int titleRes) {
        return withTitle(titleRes);
    }

    @Override
    public android.support.v7.app.AlertDialog.Builder setTitle(CharSequence title) {
        return withTitle(title);
    }

    public SelectionDialogBuilder(Context context, String[] items, int selectedIndex, SelectableItemAdapter.OnItemSelectedListener listener) {
        super(context);
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    private String resolveString(int stringRes) {
        return getContext().getString(stringRes);
    }

    public SelectionDialogBuilder withTitle(int titleRes) {
        this.title = resolveString(titleRes);
        return this;
    };

    public SelectionDialogBuilder withTitle(CharSequence title) {
        this.title = title.toString();
        return this;
    };

    public SelectionDialogBuilder withCancelable(boolean cancelable) {
        // setCancelable is not overridden in this class, so it goes straight to the superclass.
        setCancelable(cancelable);
        return this;
    }

    public android.support.v7.app.AlertDialog build() {
        return create();
    }

    @Override
    public android.support.v7.app.AlertDialog create() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, null, false);
        // The view must be set before super.create() so the created dialog contains it.
        setView(root);
        final android.support.v7.app.AlertDialog dialog = super.create();

        float dimValue = getContext().getResources().getFraction(R.fraction.dialog_dim, 1, 1);
        dialog.getWindow().setDimAmount(dimValue);

        TextView titleTextView = (TextView) root.findViewById(R.id.selectable_item_title);
        // If no title was set, setText(null) shows empty text, but the title view stays visible.
        titleTextView.setText(title);

        RecyclerView selectionListView = (RecyclerView) root.findViewById(R.id.selectable_item_list);
        // The caller's listener must be non-null. It runs before dismiss(), so it sees the dialog
        // still open.
        SelectableItemAdapter adapter = new SelectableItemAdapter(items, selectedIndex, new SelectableItemAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                listener.onItemSelected(position);
                dialog.dismiss();
            }
        });
        // Only the withSelectedItem value is disabled here, so that call must come before build().
        // Otherwise the array holds a single null, which disables nothing.
        adapter.setDisabledItems(new String[]{selectedItem});
        selectionListView.setAdapter(adapter);

        return dialog;
    }

    public SelectionDialogBuilder withSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        return this;
    }

}
