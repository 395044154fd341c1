/*
 * Adds a bound custom toolbar and a loading state to the activity base. setLoading2 schedules the
 * toolbar spinner and menu refresh after a short delay and disables touch for as long as loading
 * lasts. Subclasses must bind their views and call setupToolbar before using the toolbar.
 */
package com.jalvalix.stackandroidapp;

import android.os.Build;
import android.os.Bundle;

import butterknife.BindView;

import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.CustomToolbar;

public abstract class CustomToolbarActivity extends GcmRegistrationActivity {

    @BindView(R.id.custom_toolbar)
    protected CustomToolbar customToolbar;

    private Runnable toolbarUpdater;
    private boolean loading;

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarUpdater = new Runnable() {
            @Override
            public void run() {
                // Reads loading at run time rather than when the runnable was posted.
                customToolbar.setLoading(loading);
                invalidateOptionsMenu();
            }
        };
    }

    protected void setupToolbar() {
        setSupportActionBar(customToolbar.getToolbar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            UiUtils.applyStatusBarPadding(this, customToolbar);
        }
    }

    public void setLoading2(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            customToolbar.removeCallbacks(toolbarUpdater);
            // Rapid toggles collapse: if true is followed by false within 333 ms, the first post
            // is cancelled, and the toolbar only receives false after 100 ms.
            customToolbar.postDelayed(toolbarUpdater, loading ? 333L : 100L);
            // Touch is disabled immediately, not after the delay.
            setTouchEnabled(!loading);
        }
    }
}
