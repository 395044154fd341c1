/*
 * Creates the ButterKnife binding for an IntroFragmentLogin from a Finder and source, and returns
 * it as the Unbinder used to release those views.
 */
package com.jalvalix.stackandroidapp.intro;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IntroFragmentLogin_ViewBinder implements ViewBinder<IntroFragmentLogin> {
    @Override
    public Unbinder bind(Finder finder, IntroFragmentLogin target, Object source) {
        return new IntroFragmentLogin_ViewBinding<>(target, finder, source);
    }
}
