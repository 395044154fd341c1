/*
 * Creates the ButterKnife binding for an IntroActivity; the returned Unbinder is what later clears
 * those views and listeners.
 */
package com.jalvalix.stackandroidapp.intro;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IntroActivity_ViewBinder implements ViewBinder<IntroActivity> {
    @Override
    public Unbinder bind(Finder finder, IntroActivity target, Object source) {
        return new IntroActivity_ViewBinding<>(target, finder, source);
    }
}
