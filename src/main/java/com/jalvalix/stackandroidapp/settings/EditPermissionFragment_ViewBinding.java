/*
 * Adds the delete row to the bindings PermissionFragment_ViewBinding already makes: the row is
 * stored as deleteText and gets a debounced click listener calling onDeletePermissionClick. unbind
 * defers to the superclass first, then clears this row.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class EditPermissionFragment_ViewBinding<T extends EditPermissionFragment>
        extends PermissionFragment_ViewBinding<T> {

    private View deleteRow;

    public EditPermissionFragment_ViewBinding(final T target, Finder finder, Object source) {
        super(target, finder, source);

        View view;
        view = finder.findRequiredView(source, R.id.settings_permission_delete, "field 'deleteText' and method 'onDeletePermissionClick'");
        target.deleteText = finder.castView(view, R.id.settings_permission_delete, "field 'deleteText'", TextView.class);
        deleteRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeletePermissionClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Read before super.unbind so deleteText can still be cleared on the target after the
        // superclass has run its own unbind.
        T target = (T) this.target;

        super.unbind();
        target.deleteText = null;

        deleteRow.setOnClickListener(null);
        deleteRow = null;
    }
}
