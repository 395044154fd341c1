/*
 * Binds IntroActivity's pager, indicator and skip button after the base activity's own bindings,
 * and routes debounced skip clicks to skipIntro(). unbind() clears them after the base class
 * unbinds.
 */
package com.jalvalix.stackandroidapp.intro;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.BaseActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity_ViewBinding<T extends IntroActivity> extends BaseActivity_ViewBinding<T> {
    /**
     * Held so unbind() can remove the click listener it set.
     */
    private View skipClickView;

    public IntroActivity_ViewBinding(final T target, Finder finder, Object source) {
        super(target, finder, source);
        target.viewPager = finder.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
        target.indicator = finder.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
        View view = finder.findRequiredView(source, R.id.intro_skip, "field 'skip' and method 'skipIntro'");
        target.skip = view;
        skipClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.skipIntro(view);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is taken into a local before super.unbind() runs, so the fields below are
        // cleared on that captured reference.
        IntroActivity target = (IntroActivity) this.target;
        super.unbind();
        target.viewPager = null;
        target.indicator = null;
        target.skip = null;
        skipClickView.setOnClickListener(null);
        skipClickView = null;
    }
}
