/*
 * Binds the detail screen's optional buttons. Each is looked up by id, and only the buttons
 * present get a debounced listener that forwards to TroubleshootItemFragment. The try-again view
 * is also stored on the fragment so onViewCreated can hide it. unbind clears that field and any
 * listeners that were set, once per binding.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class TroubleshootItemFragment_ViewBinding<T extends TroubleshootItemFragment>
        implements Unbinder {
    protected T target;
    private View tryAgainButton;
    private View proxyButton;

    public TroubleshootItemFragment_ViewBinding(final T target,
                                                Finder finder, Object source) {
        this.target = target;

        View view;
        // findOptionalView returns null when the layout lacks the id, so target.tryAgain is null
        // for such layouts.
        view = finder.findOptionalView(source, R.id.troubleshoot_try_again);
        target.tryAgain = view;
        if (view != null) {
            tryAgainButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onTryAgain();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.troubleshoot_proxy);
        if (view != null) {
            proxyButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onConfigureProxy();
                }
            });
        }
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared without a check because the constructor assigned it in every case.
        target.tryAgain = null;
        // A button field is non-null only when the constructor found that view and gave it a
        // listener, so these checks mirror the constructor's branches.
        if (tryAgainButton != null) {
            tryAgainButton.setOnClickListener(null);
            tryAgainButton = null;
        }
        if (proxyButton != null) {
            proxyButton.setOnClickListener(null);
            proxyButton = null;
        }
        // Nulling target last marks the binding as spent, so a second unbind throws.
        this.target = null;
    }
}
