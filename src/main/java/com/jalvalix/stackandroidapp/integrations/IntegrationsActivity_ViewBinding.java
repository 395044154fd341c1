/*
 * Attaches debounced click listeners to the nest, ifttt and amazon tiles and routes them to
 * IntegrationsActivity's matching handlers. It also fills onlineOnlyViews. Unbind runs the
 * superclass unbind first, then clears the list and detaches and forgets each listener.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class IntegrationsActivity_ViewBinding<T extends IntegrationsActivity>
        extends CustomToolbarActivity_ViewBinding<T> {
    /**
     * The three tile views are kept only so that unbind can remove their listeners.
     */
    private View nestView;
    private View iftttView;
    private View amazonView;

    public IntegrationsActivity_ViewBinding(final T target, Finder finder, Object source) {
        super(target, finder, source);

        // One local is reused for each lookup, and each result is copied into its own field before
        // the next lookup replaces it.
        View view;
        view = finder.findRequiredView(source, R.id.integrations_nest, "method 'onNestClick'");
        nestView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a double tap does not start two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNestClick();
            }
        });
        view = finder.findRequiredView(source, R.id.integrations_ifttt, "method 'onIftttClick'");
        iftttView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onIftttClick();
            }
        });
        view = finder.findRequiredView(source, R.id.integrations_amazon, "method 'onAmazonClick'");
        amazonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAmazonClick();
            }
        });
        // Looks up the nest tile a second time. It is the same view that carries the click
        // listener, so availability changes and click handling affect one view.
        target.onlineOnlyViews = Utils.listOf(new View[]{
                finder.findRequiredView(source, R.id.integrations_nest, "field 'onlineOnlyViews'")
        });
    }

    @Override
    public void unbind() {
        // Read before super.unbind so the local copy stays usable whatever the superclass does to
        // its own field.
        T target = this.target;

        super.unbind();

        target.onlineOnlyViews = null;

        nestView.setOnClickListener(null);
        nestView = null;
        iftttView.setOnClickListener(null);
        iftttView = null;
        amazonView.setOnClickListener(null);
        amazonView = null;
    }
}
