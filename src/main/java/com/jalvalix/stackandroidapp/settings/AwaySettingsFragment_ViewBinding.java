/*
 * Binds AwaySettingsFragment's two switch rows by id and type; there are no click bindings here,
 * since the fragment attaches its own checked-change listeners. unbind clears both fields and the
 * target.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;

public class AwaySettingsFragment_ViewBinding<T extends AwaySettingsFragment> implements Unbinder {
    protected T target;

    public AwaySettingsFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.motionView = finder.findRequiredViewAsType(source, R.id.settings_away_motion_alerts, "field 'motionView'", InfoItemView.class);
        target.houseSittingView = finder.findRequiredViewAsType(source, R.id.settings_away_house_sitting, "field 'houseSittingView'", InfoItemView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target was set to null by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.motionView = null;
        target.houseSittingView = null;

        this.target = null;
    }
}
