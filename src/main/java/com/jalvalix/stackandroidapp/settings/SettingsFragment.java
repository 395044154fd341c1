/*
 * Top-level settings menu for one site: shows the app version, shows a site-settings row titled
 * with the site's name, and forwards taps on its three rows to the hosting SettingsNavigator. The
 * site travels as the "extra_site" argument. The row title is rebuilt when the view is created and
 * again whenever SiteFragment reports a site update.
 */
package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SiteFragment;

public class SettingsFragment extends SiteFragment<SettingsFragment.SettingsNavigator> {

    @BindView(R.id.settings_version)
    TextView settingsVersion;
    @BindView(R.id.settings_site_settings)
    TextView siteSettings;

    public static SettingsFragment newInstance(Site2 site) {
        Bundle args = new Bundle();
        args.putParcelable("extra_site", site);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String versionFormat = "v%s-%s";
        String version = String.format(versionFormat, "1.6.3.10", "production");
        settingsVersion.setText(version);

        // Sets the site-settings title now; onSiteUpdated repeats this for later site changes.
        createListeners();
    }

    @Override
    protected void onSiteUpdated(Site2 site) {
        createListeners();
    }

    private void createListeners() {
        // With a null site, the placeholder string R.string.site fills the format in place of a
        // name.
        String title = getString(R.string.settings_site_settings_format, site == null ? getString(R.string.site) : site.getName());
        siteSettings.setText(title);
    }

    /**
     * Each click handler only forwards to the navigator; the host decides what to open.
     */
    @OnClick(R.id.settings_account_settings)
    public void onAccountSettingsClick() {
        listener.openAccountSettings();
    }

    @OnClick(R.id.settings_site_settings)
    public void onHomeSettingsClick() {
        listener.openHomeSettings();
    }

    @OnClick(R.id.settings_add_location)
    public void onAddLocationClick() {
        listener.openAddLocation();
    }

    /**
     * Implemented by the host, which performs the navigation for each settings row.
     */
    interface SettingsNavigator {
        void openAccountSettings();
        void openHomeSettings();
        void openAddLocation();
    }
}
