/*
 * Tests of a room's devices tab, using the site, zone and screen helpers inherited from
 * ZoneScreens. seedDevices adds two bulbs, a fixture that groups them and a switch to the room.
 * Together with bulb-01, the grid starts with four tiles: add, bulb, switch and fixture. Tests
 * open the tab, find tiles by view type, then tap, long-press or pick options. They check the
 * intents started and their extras, or the server data read back through get.
 */
package com.jalvalix.stackandroidapp.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvalix.Await;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Light2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.devices.AddBulbActivity;
import com.jalvalix.stackandroidapp.devices.AddSwitchActivity;
import com.jalvalix.stackandroidapp.devices.BulbSettingsActivity;
import com.jalvalix.stackandroidapp.devices.FixtureCreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The room's devices tab, from the room a user opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ZoneDevicesJobsTest extends ZoneScreens {

    /**
     * These are the grid adapter's view types, compared with getItemViewType; ADD is the
     * add-device tile.
     */
    private static final int ADD = 0, BULB = 1, SWITCH = 2, FIXTURE = 3;

    /** Besides bulb-01, a fixture of two bulbs and a switch in the room, as the hub and backend write them. */
    @Before
    public void seedDevices() {
        seedBulb("bulb-02", "100", zone.getId());
        seedBulb("bulb-03", "100", zone.getId());
        // The JSON uses single quotes. fixture-1 groups bulb-02 and bulb-03, so the two show as
        // one fixture tile instead of two bulb tiles.
        put("fixtures/fixture-1", "{'id':'fixture-1','site_id':'" + site.getId() + "','zone_id':'" + zone.getId()
                + "','device_ids':['bulb-02','bulb-03'],'enabled_device_id':'bulb-02','ignore_local_motion':false}");
        // The switch joins the room only through its zone_ids list.
        put("switches/switch-1", "{'id':'switch-1','hub_id':'hub-1','model':'Wall Switch 1','manufacturer':'Stub Devices',"
                + "'zone_ids':['" + zone.getId() + "']}");
    }

    /** Opens the devices tab and answers its grid once it shows this many tiles. */
    private RecyclerView devicesTab(ZoneActivity activity, int tiles) {
        click(activity.findViewById(R.id.zone_tab_bulbs));
        RecyclerView grid = activity.findViewById(R.id.zone_devices_list);
        // Waits for an exact count, so extra or missing tiles time out and fail.
        assertTrue(Await.until(() -> grid.getAdapter().getItemCount() == tiles));
        return grid;
    }

    /** The tile of the view type. */
    static View tile(RecyclerView grid, int type) {
        // Waits until every adapter item has a laid-out child, so a tile cannot be missed because
        // it is not yet bound.
        assertTrue(Await.until(() -> laidOut(grid) == grid.getAdapter().getItemCount()));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == type) return grid.getChildAt(i);
        }
        // Fails when no tile has that type, rather than returning null.
        throw new AssertionError("no tile of type " + type);
    }

    private static void longPress(View tile) {
        // performLongClick returns false when nothing handled the press, which fails here.
        assertTrue(tile.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void devicesTabShowsTheRoomsDevicesAndInfo() {
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        for (int type : new int[]{ADD, BULB, SWITCH, FIXTURE}) assertNotNull(tile(grid, type));
        // The connected line is the format string filled with "Den".
        assertEquals(activity.getString(R.string.zone_devices_info_connected_format, "Den"),
                text(activity, R.id.zone_devices_info_connected));
        assertTrue(activity.findViewById(R.id.zone_devices_info).isShown());
        // The info menu item toggles the panel, hiding it after it was shown.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_info));
        assertFalse(activity.findViewById(R.id.zone_devices_info).isShown());
        // a bulb joins the room: it shows
        seedBulb("bulb-04", "10", zone.getId());
        // The grid updates live from the server: four tiles become five.
        assertTrue(Await.until(() -> grid.getAdapter().getItemCount() == 5));
    }

    @Test
    public void tappingABulbOrFixtureFlashesIt() {
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        click(tile(grid, BULB));
        click(tile(grid, FIXTURE));
        // Two seconds lets both flash requests answer; a dialog would mean one of them failed.
        settle(2000);
        assertNull("the server took both", dialog());
    }

    @Test
    public void moveOrRemoveTheSelection() {
        Light2 hall = TestAccounts.createZone(site, "Hall");
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        longPress(tile(grid, BULB));
        choose(activity.getString(R.string.zone_devices_options_assign_new_room));
        Intent rooms = shadowOf(activity).getNextStartedActivity();
        // The room picker must offer Hall among its choices.
        assertTrue(rooms.getStringArrayListExtra("extra_selection").contains("Hall"));
        shadowOf(activity).receiveResult(rooms, Activity.RESULT_OK, new Intent().putExtra("extra_item", "Hall"));
        // With bulb-01 moved to Hall, three tiles remain.
        assertTrue(Await.until(() -> grid.getAdapter().getItemCount() == 3));
        assertEquals(hall.getId(), get("bulbs/bulb-01/zone_id").getAsString());

        longPress(tile(grid, SWITCH));
        choose(activity.getString(R.string.zone_devices_options_remove));
        longPress(tile(grid, FIXTURE));
        choose(activity.getString(R.string.zone_devices_options_remove));
        // Removing deletes the fixture node and clears the switch's zone_ids, and the test waits
        // for both.
        assertTrue(Await.until(() -> get("fixtures/fixture-1").isJsonNull() && get("switches/switch-1/zone_ids").isJsonNull()));
        // the switch leaves, the fixture's two bulbs show on their own
        assertTrue(Await.until(() -> grid.getAdapter().getItemCount() == 3
                && grid.getAdapter().getItemViewType(0) == BULB && grid.getAdapter().getItemViewType(1) == BULB));
    }

    @Test
    public void motionSettingsOrAFixtureFromTheSelection() {
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        longPress(tile(grid, BULB));
        choose(activity.getString(R.string.zone_devices_options_bulb_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(BulbSettingsActivity.class.getName(), settings.getComponent().getClassName());
        List<Fixture> selected = settings.getParcelableArrayListExtra("extra_selected_bulbs");
        // The selected-bulb list carries bulb-01 first.
        assertEquals("bulb-01", selected.get(0).getId());

        longPress(tile(grid, FIXTURE));
        // The extras hold both bulb-01 and fixture-1, so the earlier selection stays after the
        // second long press.
        choose(activity.getString(R.string.zone_devices_options_create_fixture));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(FixtureCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("bulb-01", ((Fixture) create.getParcelableArrayListExtra("extra_selected_a19s").get(0)).getId());
        assertEquals("fixture-1", ((Hub) create.getParcelableArrayListExtra("extra_selected_fixtures").get(0)).getId());
    }

    @Test
    public void addADevice() {
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        // Options and screens pair by index: lights open AddBulbActivity, and so on.
        int[] options = {R.string.devices_add_lights, R.string.devices_add_switches, R.string.devices_add_fixture};
        Class<?>[] screens = {AddBulbActivity.class, AddSwitchActivity.class, FixtureCreateActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(tile(grid, ADD));
            choose(activity.getString(options[i]));
            Intent add = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), add.getComponent().getClassName());
            // Every add screen receives this room under extra_zone.
            assertEquals(zone.getId(), ((Light2) add.getParcelableExtra("extra_zone")).getId());
        }
    }
}
