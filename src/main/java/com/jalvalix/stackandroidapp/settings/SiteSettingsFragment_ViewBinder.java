/*
 * Factory that hands ButterKnife a new SiteSettingsFragment_ViewBinding, which binds the given
 * fragment's fields and click handlers from the given source.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SiteSettingsFragment_ViewBinder implements ViewBinder<SiteSettingsFragment> {
    @Override
    public Unbinder bind(Finder paramFinder, SiteSettingsFragment paramT, Object paramObject) {
        return new SiteSettingsFragment_ViewBinding<>(paramT, paramFinder, paramObject);
    }
}
