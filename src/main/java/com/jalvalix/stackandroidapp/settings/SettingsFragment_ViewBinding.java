/*
 * Connects SettingsFragment's annotated fields and click handlers to views in its layout, and
 * undoes that on unbind. The constructor looks up each required id and stores the two TextViews in
 * the fragment. It also attaches debounced click listeners that call the fragment's three
 * handlers. The clicked views are kept here so unbind can detach those same listeners, and unbind
 * may run only once.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
    protected T target;

    /**
     * Held only so unbind can remove the listeners set in the constructor.
     */
    private View siteSettingsRow;
    private View accountSettingsRow;
    private View addLocationRow;

    public SettingsFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.settingsVersion = finder.findRequiredViewAsType(source, R.id.settings_version, "field 'settingsVersion'", TextView.class);

        // The site-settings view is both a field and a click target, so it is found once, then
        // cast to TextView for the field.
        View viewHomeSettings = finder.findRequiredView(source, R.id.settings_site_settings, "field 'siteSettings' and method 'onHomeSettingsClick'");
        target.siteSettings = finder.castView(viewHomeSettings, R.id.settings_site_settings, "field 'siteSettings'", TextView.class);
        siteSettingsRow = viewHomeSettings;
        // DebouncingOnClickListener ignores rapid repeat taps, so a double tap does not run the
        // handler twice.
        viewHomeSettings.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onHomeSettingsClick();
            }
        });

        View viewSettings = finder.findRequiredView(source, R.id.settings_account_settings, "method 'onAccountSettingsClick'");
        accountSettingsRow = viewSettings;
        viewSettings.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAccountSettingsClick();
            }
        });

        View viewAddLocation = finder.findRequiredView(source, R.id.settings_add_location, "method 'onAddLocationClick'");
        addLocationRow = viewAddLocation;
        viewAddLocation.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAddLocationClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.settingsVersion = null;
        target.siteSettings = null;

        // Detaching the listeners stops a destroyed view from calling back into the fragment.
        siteSettingsRow.setOnClickListener(null);
        siteSettingsRow = null;

        accountSettingsRow.setOnClickListener(null);
        accountSettingsRow = null;

        addLocationRow.setOnClickListener(null);
        addLocationRow = null;

        this.target = null;
    }
}
