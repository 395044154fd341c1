/*
 * Binds SiteSelectFragment's site list view and sends taps on the dim view to onDialogDimClick().
 * The constructor assigns the field and the listener, and unbind() clears both along with the
 * target reference, so a second unbind() throws IllegalStateException.
 */
package com.jalvalix.stackandroidapp.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class SiteSelectFragment_ViewBinding<T extends SiteSelectFragment> implements Unbinder {
    protected T target;

    private View viewDialogDim;

    public SiteSelectFragment_ViewBinding(final T target, Finder source, Object object) {
        this.target = target;
        target.recyclerView = source.findRequiredViewAsType(object, R.id.home_site_list, "field 'recyclerView'", RecyclerView.class);
        View view = source.findRequiredView(object, R.id.dialog_dim, "method 'onDialogDimClick'");
        this.viewDialogDim = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onDialogDimClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind() already ran. This check stops the cleared listener view
        // from being dereferenced again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.recyclerView = null;

        this.viewDialogDim.setOnClickListener(null);
        this.viewDialogDim = null;
        this.target = null;
    }
}
