/*
 * Factory that hands ButterKnife a new SettingsFragment_ViewBinding, which binds the given
 * fragment's views from the given source.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingsFragment_ViewBinder implements ViewBinder<SettingsFragment> {
    @Override
    public Unbinder bind(Finder paramFinder, SettingsFragment paramT, Object paramObject) {
        return new SettingsFragment_ViewBinding<>(paramT, paramFinder, paramObject);
    }
}
