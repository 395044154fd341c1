/*
 * Hosts a two-step flow that creates a zone in a site: first a list of zone types sorted by name,
 * then a name field prefilled with a name no existing zone uses. Both steps call back through
 * RoomSetupListener. onZoneTypeSelected stores the chosen type and pushes the name step.
 * onNameEntered sends the create request and, on success, returns the new zone to the caller under
 * "extra_zone". The intent must carry "extra_zones" and "extra_site", plus "extra_zone_types" on a
 * fresh start, and the toolbar title follows the fragment back stack while the activity is
 * started.
 */
package com.jalvalix.stackandroidapp.add_room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class AddZoneActivity extends CustomToolbarActivity implements FragmentManager.OnBackStackChangedListener,
        RoomSetupListener {

    /**
     * Bundle key for selectedZoneType, which must survive recreation because the name step may be
     * on screen when the activity is rebuilt.
     */
    private static final String EXTRA_ZONE_TYPE = "extra_zone_type";
    @BindView(R.id.progress)
    ProgressBar progressBar;

    /**
     * Set by onZoneTypeSelected and read both when building the default name and when creating the
     * zone; null until a type is picked.
     */
    private Site2.SiteOptions.ZoneType selectedZoneType;
    private List<Light2> zones;
    private Site2 site;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_ZONE_TYPE, selectedZoneType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_zone_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a fresh start adds the type list. After recreation the FragmentManager restores the
        // shown fragments itself, so adding the list again would stack a duplicate, and only the
        // chosen type needs restoring.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Assert.assertTrue(intent.hasExtra("extra_zone_types"));
            ArrayList<Site2.SiteOptions.ZoneType> zoneTypes = intent
                    .getParcelableArrayListExtra("extra_zone_types");
            // Sorts by ZoneType.getName() with String.compareTo, which is case-sensitive, so for
            // example "Office" sorts before "bedroom".
            Collections.sort(zoneTypes, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareZoneTypes((Site2.SiteOptions.ZoneType)o1, (Site2.SiteOptions.ZoneType)o2);
                }

                public int compareZoneTypes(Site2.SiteOptions.ZoneType z1, Site2.SiteOptions.ZoneType z2) {
                    return z1.getName()
                            .compareTo(z2.getName());
                }
            });
            RoomTypeFragment fragment = RoomTypeFragment.newInstance(zoneTypes);
            showFragment(fragment, null, false);
        } else {
            selectedZoneType = savedInstanceState.getParcelable(EXTRA_ZONE_TYPE);
        }
        // Zones and site are read from the intent on every creation, not from saved state, because
        // the activity keeps its intent across recreation.
        Assert.assertTrue(getIntent().hasExtra("extra_zones"));
        zones = getIntent().getParcelableArrayListExtra("extra_zones");
        Assert.assertTrue(getIntent().hasExtra("extra_site"));
        site = getIntent().getParcelableExtra("extra_site");
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Called once directly so the title matches the current back stack, which may have changed
        // while the listener was removed in onStop.
        onBackStackChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onZoneTypeSelected(Site2.SiteOptions.ZoneType type) {
        selectedZoneType = type;
        String title = getString(R.string.add_room_name_title);
        String hint = getString(R.string.add_room_name_hint);
        // The default name is built before the step is pushed, from the type just stored in
        // selectedZoneType.
        NameRoomFragment fragment = NameRoomFragment.newInstance(buildUniqueZoneName(), hint);
        showFragmentWithSlide(fragment, title, true);
    }

    /**
     * Returns the type's name if no zone has it. Otherwise it counts up from 2, formatting the
     * type name and counter with add_zone_starting_name_format, until a name is free. Example: if
     * the plain name and the formatted name for 2 are taken but the one for 3 is not, the loop
     * runs twice and returns the formatted name for 3. Matching is exact and case-sensitive via
     * List.contains.
     */
    private String buildUniqueZoneName() {
        List<String> fullList = getZoneNames();
        String restpass = selectedZoneType.getName();
        int nameCount = 1;
        while (fullList.contains(restpass)) {
            nameCount++;
            restpass = getString(R.string.add_zone_starting_name_format, selectedZoneType.getName(),
                    nameCount);
        }
        return restpass;
    }

    private List<String> getZoneNames() {
        List<String> fullList = new ArrayList<>();
        for (Light2 zone : zones) {
            fullList.add(zone.getName());
        }
        return fullList;
    }

    @Override
    public void onNameEntered(String name) {
        // Disabling touch also shows the progress bar, which blocks a second submit while the
        // request runs.
        setTouchEnabled(false);
        JalvaLixManager.createZone(site, name, selectedZoneType, new FailureReportingCallback
                (R.string.error_zone_creation_s) {
            @Override
            public void onSuccess(Object result) {
                // The callback result is untyped, so it is cast to Light2; any other type would
                // throw ClassCastException here.
                Light2 item = (Light2) result;
                onZoneCreated(item);
            }

            public void onZoneCreated(Light2 zone) {
                setTouchEnabled(true);
                Intent data = new Intent();
                data.putExtra("extra_zone", zone);
                // RESULT_OK with the zone under "extra_zone" is the only data this activity hands
                // back; leaving by back or Up keeps the activity's default canceled result.
                AddZoneActivity.this.setResult(RESULT_OK, data);
                AddZoneActivity.this.finish();
            }

            @Override
            public void onFailure(ApiError error) {
                // The parent callback handles the error first; touch is then re-enabled so the
                // name can be submitted again.
                super.onFailure(error);
                progressBar.setVisibility(View.GONE);
                setTouchEnabled(true);
            }
        });
    }

    @Override
    protected void setTouchEnabled(boolean value) {
        super.setTouchEnabled(value);
        // Ties the progress bar to touch state: it is visible exactly while input is disabled.
        progressBar.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    // Shows the title of the top back stack entry, or the room type title when the stack is empty

    @Override
    public void onBackStackChanged() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            // Index count - 1 is the most recently added entry, the fragment on top.
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            customToolbar.setTitle(entry.getName());
        } else {
            customToolbar.setTitle(R.string.add_room_type_title);
        }
    }
}
