/*
 * Fills a list row holder's icon and text fields from its view, and nulls them on unbind. Both
 * views are required, so a row layout missing either id fails at binding time rather than later in
 * onBindViewHolder. findRequiredViewAsType also checks each view's class.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class TroubleshootSelectFragment$TroubleshootSelectAdapter$ViewHolder_ViewBinding<T extends TroubleshootSelectFragment.TroubleshootSelectAdapter.ViewHolder>
        implements Unbinder {
    protected T target;

    public TroubleshootSelectFragment$TroubleshootSelectAdapter$ViewHolder_ViewBinding(T target,
                                                                                       Finder finder, Object source) {
        this.target = target;

        target.icon = finder.findRequiredViewAsType(source, R.id.troubleshoot_icon, "field 'icon'", ImageView.class);
        target.text = finder.findRequiredViewAsType(source, R.id.troubleshoot_text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.icon = null;
        target.text = null;

        this.target = null;
    }
}
