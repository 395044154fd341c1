/*
 * Lets the user put every light that has no zone into one zone, either by tapping an existing zone
 * in the grid or by creating a new one in AddZoneActivity. While the fragment is started, it
 * listens to the site's bulbs through JalvaLixManager. Each update recomputes unassignedBulbs,
 * which both the assignment and the flash button read. Assigning sends the whole unassigned list
 * to the chosen zone and, on success, asks the host to pop the back stack. If an update shows no
 * unassigned bulbs left, the screen closes itself the same way.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Strobe;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SiteZonesFragment;
import com.jalvalix.stackandroidapp.add_room.AddZoneActivity;
import com.jalvalix.stackandroidapp.home.ZoneAdapter;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class AssignLightsFragment extends SiteZonesFragment<AssignLightsFragment.ProgressHost> implements ZoneAdapter.ZoneActionListener {

    /**
     * Callbacks the host activity must provide: setProgressVisible(true) is called before an
     * assignment request and setProgressVisible(false) once it ends, and popBackStack2 closes this
     * screen.
     */
    interface ProgressHost {
        void setProgressVisible(boolean visible);

        void popBackStack2();
    }

    @BindView(R.id.notification_zone_list)
    RecyclerView zoneList;

    /**
     * Built once in onCreate and wrapped into a ListenerBundle on each start and stop; it forwards
     * every bulb list to onZonesChanged and shows an error dialog when loading fails.
     */
    private Listener<List<Fixture>> bulbsListener;
    /**
     * Null until the first bulb update arrives, and zone clicks and the flash button do nothing
     * until then.
     */
    private List<Fixture> unassignedBulbs;
    private ZoneAdapter zoneAdapter;
    private ArrayList<Site2.SiteOptions.ZoneType> zoneTypes;

    /**
     * newArguments must already have created the arguments bundle, because the zone types are
     * added to it right after; onCreate asserts that they are there.
     */
    public static AssignLightsFragment newInstance(Site2 site, ArrayList<Light2> zones, ArrayList<Site2.SiteOptions.ZoneType> zoneTypes) {
        AssignLightsFragment fragment = new AssignLightsFragment();
        newArguments(fragment, site, zones);
        fragment.getArguments().putParcelableArrayList("extra_zone_types", zoneTypes);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fails with an AssertionFailedError when the fragment was built without newInstance.
        Assert.assertTrue(args.containsKey("extra_zone_types"));
        zoneTypes = args.getParcelableArrayList("extra_zone_types");

        bulbsListener = new Listener<List<Fixture>>() {
            @Override
            public void onValueChange(List<Fixture> value) {
                onBulbsLoaded(value);
            }

            public void onBulbsLoaded(List<Fixture> bulbs) {
                onZonesChanged(bulbs);
            }

            @Override
            public void onFailure(ApiError error) {
                DialogHelper.showErrorDialog(AssignLightsFragment.this.getActivity(), R.string.error_bulb_assignment_load_m);
            }
        };
    }

    @Override
    protected void onZonesLoaded(List<Light2> zones) {
        ZonePreferenceDatabase zoneDb = new ZonePreferenceDatabase(getContext());
        ArrayList<Light2> zonesList = new ArrayList<>();
        zonesList.addAll(zones);
        zoneDb.sortZones(site, zonesList);
        zoneAdapter.setZones(zones);
    }

    /**
     * Keeps only bulbs whose zone id is null. Example: for three bulbs with zone ids null, 5 and
     * null, two stay unassigned. If all three had ids, the list would be empty, so the progress
     * state is hidden and the screen pops itself.
     */
    private void onZonesChanged(List<Fixture> bulbs) {
        List<Fixture> unassignedBulbs = new LinkedList<>();
        for (Fixture bulb : bulbs) {
            if (bulb.getZoneId() == null) {
                unassignedBulbs.add(bulb);
            }
        }
        // The field is replaced as a whole rather than edited, so a request already started with
        // the previous list still holds that list object.
        this.unassignedBulbs = unassignedBulbs;

        boolean allBulbsAssigned = unassignedBulbs.isEmpty();
        if (allBulbsAssigned) {
            listener.setProgressVisible(false);
            listener.popBackStack2();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_assign_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter exists only from here on; it calls back into this fragment through
        // ZoneActionListener and starts with the zones held by the base class.
        zoneAdapter = new ZoneAdapter(this, null, null);
        zoneAdapter.setZones(zones);
        zoneList.setAdapter(zoneAdapter);
        UiUtils.setupZoneGrid(zoneList, zoneAdapter);
    }

    @Override
    public void onZoneClick(Light2 zone) {
        assignBulbsToZone(zone);
    }

    @Override
    public void onZoneDelete(Light2 zone) {
    }

    @Override
    public void onZoneLongClick(Light2 zone) {
    }

    /**
     * Sends the complete unassigned list to the given zone. Progress is shown first so the host
     * blocks touches until the callback hides it again. On failure, FailureReportingCallback
     * reports the given error string.
     */
    private void assignBulbsToZone(Light2 zone) {
        if (unassignedBulbs == null)
            return;

        listener.setProgressVisible(true);
        JalvaLixManager.assignBulbs(unassignedBulbs, zone, new FailureReportingCallback<Void>(R.string.error_assign_devices_s) {
            @Override
            public void onSuccess(Void result) {
                // The host calls are skipped when listener is null at the time the result arrives.
                if (listener != null) {
                    listener.setProgressVisible(false);
                    listener.popBackStack2();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                if (listener != null)
                    listener.setProgressVisible(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so bulb updates reach this fragment only
        // while it is started.
        JalvaLixManager.addListeners(createBulbsListener());
    }

    /**
     * Builds a new bundle on every call, but each one wraps the same bulbsListener instance, which
     * is what the removal in onStop refers to.
     */
    private ListenerBundle createBulbsListener() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putBulbsListener(site, bulbsListener)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(createBulbsListener());
    }

    /**
     * Opens zone creation with the site, zone types and current zones; the new zone comes back in
     * onActivityResult under request code 777.
     */
    @Override
    public void onAddZone() {
        Intent intent = new Intent(getContext(), AddZoneActivity.class);
        intent.putExtra("extra_site", site);
        intent.putExtra("extra_zone_types", zoneTypes);
        intent.putExtra("extra_zones", zones);
        startActivityForResult(intent, 777);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request assigns the bulbs to the returned zone;
        // anything else, including a cancel, goes to the default handling.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            Light2 zone = (Light2) data.getParcelableExtra("extra_zone");
            assignBulbsToZone(zone);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks JalvaLixManager to strobe the unassigned bulbs. Success needs no change to the screen,
     * and failure is reported through the given error string.
     */
    @OnClick(R.id.notification_flash_unassigned_lights)
    public void onFlashLights() {
        if (unassignedBulbs == null)
            return;

        Strobe.Builder builder = new Strobe.Builder(true, Strobe.Selection.UNASSIGNED)
                .setBulbs(unassignedBulbs);
        Strobe strobe = builder.build();

        JalvaLixManager.strobe(strobe, new FailureReportingCallback<Void>(R.string.error_flash_light_s) {
            @Override
            public void onSuccess(Void result) {
                onFlashed(result);
            }

            public void onFlashed(Void result) {
            }
        });
    }
}
