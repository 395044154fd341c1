/*
 * Fills TroubleshootSelectFragment.recyclerView from the fragment's view, and nulls it on unbind.
 * The list is required, so a layout missing the id fails when binding rather than in
 * onViewCreated.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class TroubleshootSelectFragment_ViewBinding<T extends TroubleshootSelectFragment>
        implements Unbinder {
    protected T target;

    public TroubleshootSelectFragment_ViewBinding(T target, Finder finder,
                                                  Object source) {
        this.target = target;

        target.recyclerView = finder.findRequiredViewAsType(source, R.id.troubleshoot_setup_list,
                "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.recyclerView = null;

        this.target = null;
    }
}
