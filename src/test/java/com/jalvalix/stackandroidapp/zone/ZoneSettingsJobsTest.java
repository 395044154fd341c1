/*
 * Drives the zone screen's settings tab and the auto, sleep and occupancy screens it opens, using
 * ZoneScreens helpers to seed data, tap, dial and drag. Each test reaches its screen through
 * settingsTab, changes controls, then checks the stored zone values with Await.until, polling
 * instead of asserting once. Some tests then go back and check that the first screen shows the new
 * value.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Looper;
import android.widget.SeekBar;

import com.jalvalix.Await;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The room's settings tab and the screens it opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ZoneSettingsJobsTest extends ZoneScreens {

    /**
     * Every test starts here: the zone activity is opened and switched to its settings tab before
     * any row is touched.
     */
    private ZoneActivity settingsTab() {
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        return activity;
    }

    @Test
    public void settingsTabAutoDimCoolerColourAndNightlight() {
        // a hub older than 1.0.4 has the nightlight row; a basic bulb brings the cooler colour row
        put("hubs/hub-1/details/software_version", "'1.0.0'");
        // The seeded bulb is placed in the test's zone, so the zone has a basic bulb and the
        // cooler colour row appears.
        seedBulb("bulb-02", "10", zone.getId());
        ZoneActivity activity = settingsTab();
        // With this hub and bulb the auto row is hidden, and the test relies on that.
        assertFalse(activity.findViewById(R.id.zone_settings_auto).isShown());
        flip(activity, R.id.zone_settings_ambient);
        flip(activity, R.id.sleep_edit_nightlight);
        flip(activity, R.id.zone_settings_cooler_color);
        assertTrue(Await.until(() -> zoneValue("auto_dim_on").getAsBoolean() && zoneValue("nightlight_mode_on").getAsBoolean()));
        // The cooler colour choice is read back from ZonePreferenceDatabase, not from zoneValue
        // like the other two switches.
        assertTrue(new ZonePreferenceDatabase(activity).isCooler(zone));
        // all three show so when the tab opens again
        click(activity.findViewById(R.id.zone_tab_controls));
        click(activity.findViewById(R.id.zone_tab_settings));
        for (int row : new int[]{R.id.zone_settings_ambient, R.id.sleep_edit_nightlight, R.id.zone_settings_cooler_color}) {
            // Each row is polled separately, so a slow row only delays its own check.
            assertTrue(Await.until(() -> ((InfoItemView) activity.findViewById(row)).isActionChecked()));
        }
    }

    @Test
    public void autoModeShiftsAndReturnToAuto() {
        AutoActivity auto = started(settingsTab(), R.id.zone_settings_auto, AutoActivity.class);
        flip(auto, R.id.auto_circadian_brightness);
        flip(auto, R.id.auto_circadian_color);
        assertTrue(Await.until(() -> zoneValue("auto_brightness_shift_on").getAsBoolean() && zoneValue("auto_color_shift_on").getAsBoolean()));
        click(auto.findViewById(R.id.auto_return));
        assertEquals(auto.getString(R.string.auto_mode_return_to_auto), text(auto, R.id.custom_toolbar_title));
        click(auto.findViewById(R.id.auto_mode_switch));
        dial(auto.findViewById(R.id.auto_mode_hour_minute), R.id.view_hour, 2);
        // The dial is set in hours, but the stored timeout is in seconds: 2 hours gives 2 * 3600 =
        // 7200.
        assertTrue(Await.until(() -> zoneValue("return_to_auto_on").getAsBoolean() && zoneValue("return_to_auto_timeout").getAsInt() == 2 * 3600));
        auto.onBackPressed();
        // The main looper is idled so the posted back navigation runs before the auto row's label
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Await.until(() -> text(auto.findViewById(R.id.auto_return), R.id.info_item_action_text).startsWith("2")));
    }

    @Test
    public void sleepSettingsNightlightTimeoutAndWakeupTimes() {
        SleepActivity sleep = started(settingsTab(), R.id.zone_settings_sleep, SleepActivity.class);
        flip(sleep, R.id.sleep_edit_nightlight);
        SeekBar brightness = sleep.findViewById(R.id.sleep_nightlight_seek);
        drag(brightness, 0.25f);
        assertTrue(Await.until(() -> zoneValue("nightlight_mode_on").getAsBoolean()
                && zoneValue("nightlight_brightness").getAsInt() == JalvaLixUtils.percentToRawLevel(brightness.getProgress())));
        click(sleep.findViewById(R.id.sleep_edit_nightlight_timeout));
        dial(sleep.findViewById(R.id.sleep_timeout_view), R.id.view_minute, 5);
        // Five minutes on the dial is stored as 5 * 60 = 300 seconds.
        assertTrue(Await.until(() -> zoneValue("nightlight_timeout").getAsInt() == 5 * 60));
        sleep.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(sleep.findViewById(R.id.sleep_edit_wake_up));
        setTime(sleep, R.id.sleep_wakeup_tuesday, 6, 45);
        assertTrue(Await.until(() -> "06:45".equals(zoneValue("wakeup_times/Tuesday").getAsString())));
        // Wednesday still reads "07:00", which shows that only the edited day changed.
        assertEquals("07:00", zoneValue("wakeup_times/Wednesday").getAsString());
    }

    @Test
    public void occupancyResponseAutoManualWithTimeoutOrOff() {
        ZoneActivity activity = settingsTab();
        OccupancyTimeoutActivity occupancy = started(activity, R.id.zone_settings_occupancy, OccupancyTimeoutActivity.class);
        // The timeout dial stays hidden until manual response is chosen.
        assertFalse(occupancy.findViewById(R.id.zone_occupancy_time).isShown());
        click(occupancy.findViewById(R.id.zone_occupancy_manual));
        dial(occupancy.findViewById(R.id.zone_occupancy_time), R.id.view_minute, 20);
        // Manual response is stored as "On", with a 20-minute dial giving motion_timeout 1200
        // seconds.
        assertTrue(Await.until(() -> "On".equals(zoneValue("respond_to_motion").getAsString())
                && zoneValue("motion_timeout").getAsInt() == 20 * 60));
        click(occupancy.findViewById(R.id.zone_occupancy_off));
        assertTrue(Await.until(() -> "Off".equals(zoneValue("respond_to_motion").getAsString())));
        click(occupancy.findViewById(R.id.zone_occupancy_auto));
        assertTrue(Await.until(() -> "Auto".equals(zoneValue("respond_to_motion").getAsString())));
        // the settings tab shows it
        assertTrue(Await.until(() -> activity.getString(R.string.zone_settings_occupancy_timeout_auto)
                .equals(text(activity.findViewById(R.id.zone_settings_occupancy), R.id.info_item_action_text))));
    }
}
