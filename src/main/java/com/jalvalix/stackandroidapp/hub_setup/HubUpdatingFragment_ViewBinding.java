/*
 * Wires the updating screen's next button to HubUpdatingFragment.onHubUpdateNext, and undoes that
 * wiring on unbind. The constructor looks up the button and keeps it so that unbind can clear its
 * listener. Each binding unbinds once.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class HubUpdatingFragment_ViewBinding<T extends HubUpdatingFragment>
        implements Unbinder {
    protected T target;
    private View nextButton;

    public HubUpdatingFragment_ViewBinding(final T target,
                                           Finder finder, Object source) {
        this.target = target;

        View view;
        // findRequiredView throws when the layout lacks this id, and the quoted text names the
        // method in that error.
        view = finder.findRequiredView(source, R.id.hub_update_next, "method 'onHubUpdateNext'");
        nextButton = view;
        // The debouncing listener drops a second click that arrives in the same frame, so
        // completion is not reported twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHubUpdateNext();
            }
        });
    }

    @Override
    public void unbind() {
        // target doubles as the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        nextButton.setOnClickListener(null);
        nextButton = null;
        target = null;
    }
}
