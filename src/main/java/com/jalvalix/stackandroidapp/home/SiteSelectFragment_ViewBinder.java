/*
 * Gives ButterKnife a binder for SiteSelectFragment that creates a SiteSelectFragment_ViewBinding,
 * whose unbind() later releases the views.
 */
package com.jalvalix.stackandroidapp.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SiteSelectFragment_ViewBinder implements ViewBinder<SiteSelectFragment> {
    @Override
    public Unbinder bind(Finder finder, SiteSelectFragment target, Object source) {
        return new SiteSelectFragment_ViewBinding<>(target, finder, source);
    }
}
