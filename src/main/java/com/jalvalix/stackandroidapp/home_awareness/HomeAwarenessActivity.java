package com.jalvalix.stackandroidapp.home_awareness;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Occupancy;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SiteZonesActivity;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home Awareness of one site. The switch turns the pulsing of occupied rooms on the home screen
 * on or off; the choice is kept in the local HomeAwarenessDatabase. While it is on, the screen
 * lists the rooms with their current occupancy. Started from the home drawer with extra_site and
 * extra_zones.
 */
public class HomeAwarenessActivity extends SiteZonesActivity {

    @BindView(R.id.home_awareness_switch) SwitchCompat awarenessSwitch;
    @BindView(R.id.home_awareness_rooms) TextView roomsText;

    private HomeAwarenessDatabase homeAwarenessDatabase;
    private Listener<List<Occupancy>> occupancyListener;
    /**
     * Null until the first occupancy report arrives.
     */
    private List<Occupancy> occupancies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_awareness_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customToolbar.setTitle(getString(R.string.home_awareness_title));

        homeAwarenessDatabase = new HomeAwarenessDatabase(this);
        // No record counts as off.
        HomeAwarenessDatabase.HomeAwarenessRecord record = homeAwarenessDatabase.getRecord(site.getId());
        awarenessSwitch.setChecked(record != null && record.isEnabled());
        awarenessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new record stamped with the current time replaces the site's old one.
                homeAwarenessDatabase.saveRecord(new HomeAwarenessDatabase.HomeAwarenessRecord(
                        site.getId(), isChecked, System.currentTimeMillis()));
                updateRooms();
            }
        });

        occupancyListener = new NoOpValueListener<List<Occupancy>>() {
            @Override
            public void onValueChange(List<Occupancy> value) {
                occupancies = value;
                updateRooms();
            }
        };

        updateRooms();
    }

    /**
     * Occupancy is listened to together with the zones, from onStart to onStop.
     */
    @Override
    protected void registerZonesListener(ListenerBundle.ListenerBundleBuilder builder) {
        super.registerZonesListener(builder);
        builder.putSiteOccupancyListener(site, occupancyListener);
    }

    @Override
    protected void onZonesLoaded(ArrayList<Light2> zones) {
        updateRooms();
    }

    /**
     * One line per room, in the home screen's order. A room without an occupancy report counts
     * as having no motion.
     */
    private void updateRooms() {
        if (!awarenessSwitch.isChecked()) {
            roomsText.setText(R.string.home_awareness_off);
        } else if (zones == null || zones.isEmpty()) {
            roomsText.setText(R.string.home_awareness_no_rooms);
        } else {
            StringBuilder text = new StringBuilder();
            for (Light2 zone : zones) {
                Occupancy occupancy = JalvaLixUtils.findZoneSchedule(occupancies, zone);
                boolean occupied = occupancy != null && occupancy.isOccupied();
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(getString(occupied ? R.string.home_awareness_room_occupied_format
                        : R.string.home_awareness_room_vacant_format, zone.getName()));
            }
            roomsText.setText(text);
        }
    }
}
