/*
 * Hosts the auto-mode screens for one zone: it first shows AutoEditFragment, and when that
 * fragment requests the return-to-auto settings it slides AutoReturnFragment in on the back stack.
 * A back-stack listener keeps the toolbar title matched to the top entry.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.jalvalix.model.Light2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneActivity2;

public class AutoActivity extends ZoneActivity2 implements FragmentManager.OnBackStackChangedListener, AutoEditFragment.ReturnListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_mode_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Run once directly so the title is set before any back-stack change occurs.
        onBackStackChanged();

        // On recreation the fragment manager restores the existing fragments, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            AutoEditFragment fragment = AutoEditFragment.setZone2(zone);
            showFragment(fragment, null, false);
        }
    }

    @Override
    protected void onZoneChanged(Light2 zone) {
        //nothing to do, fragments take care of it
    }

    @Override
    public void onReturnRequested() {
        AutoReturnFragment fragment = AutoReturnFragment.setZone2(zone);
        showFragmentWithSlide(fragment, getString(R.string.auto_mode_return_to_auto), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        // The top entry is at index count-1; with no entries the base auto-mode title is shown.
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount > 0) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(entryCount-1);
            customToolbar.setTitle(entry.getName());
        } else {
            customToolbar.setTitle(R.string.auto_mode_title);
        }
    }
}
