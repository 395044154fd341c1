/*
 * Drives the bulb-adding and switch-adding screens against the running servers and checks what
 * they write into the site's database tree. setUp registers a fresh account, creates a site with
 * one room, runs hub auto-commissioning until a SUCCESS status arrives, and keeps the id of the
 * first hub. hubs, intent and tree read that shared state to build the screens' extras and read
 * back results. tearDown deletes the site after each test. The two bulb tests share addBulbs and
 * differ only in the hub software version the screen sees.
 */
package com.jalvalix.stackandroidapp.devices;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.CommissionResult;
import com.jalvalix.model.Commissioner;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.nsd.HubNsdManager;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding bulbs and switches to a room, each started as the room's devices tab starts it, through
 * device detection on the site's hub (the hub stand-in, set up in the site beforehand), which finds
 * two tunable bulbs, a basic one and a switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HubNsdManager.class)
public class AddDevicesJobsTest {

    /**
     * Recreated by setUp for every test, so no test sees another test's site, room or hub.
     */
    private Site2 site;
    private Light2 zone;
    private String hubId;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        Servers.trustHub();
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        zone = TestAccounts.createZone(site, "Den");
        // Collects every status the commissioner reports, not only the last one, so a SUCCESS
        // followed by a later status still counts; the callback appends and the polling lambda
        // reads.
        List<CommissionResult.Status> statuses = new ArrayList<>();
        Commissioner.startHubAutoCommission(site, new Await<CommissionResult>() {
            @Override public void onValueChange(CommissionResult r) { statuses.add(r.getStatus()); }
        });
        // Await.until only returns false on timeout, so asserting it makes setUp fail outright
        // when commissioning never succeeds.
        assertTrue(Await.until(() -> statuses.contains(CommissionResult.Status.SUCCESS)));
        Commissioner.stopHubAutoCommission();
        // hubs() only returns once the first hub has a software version, so the id is taken from a
        // fully described hub.
        hubId = hubs().get(0).getId();
    }

    /** Deleting the site sets the one hub stand-in free again. */
    @After
    public void tearDown() {
        // The anonymous Await passes itself to delete as the callback, and await() blocks until
        // delete reports back.
        new Await<Void>() {{ JalvaLixManager.delete(site, this); }}.await();
    }

    /**
     * Blocks until the hubs listener reports a non-empty list whose first hub has a software
     * version; the copy is an ArrayList so it can travel as an intent extra.
     */
    private ArrayList<Hub2> hubs() {
        List<Hub2> hubs = DeviceSetupJobsTest.first(a -> new ListenerBundle.ListenerBundleBuilder().putHubsListener(site, a),
                v -> !v.isEmpty() && v.get(0).getSoftwareVersion() != null);
        return new ArrayList<>(hubs);
    }

    /**
     * Each call re-reads the hubs, so a version changed in the tree, such as 1.0.6 in the
     * older-hub test, reaches the screen.
     */
    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("extra_zone", zone).putExtra("extra_hubs", hubs()).putExtra("extra_site", site);
    }

    /**
     * Returns whatever JSON lies under the path inside this site, so callers pick getAsString or
     * getAsBoolean to suit the leaf.
     */
    private JsonElement tree(String path) {
        return FirebaseRest.get("sites/" + site.getId() + "/" + path);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Start, the hub finds the bulbs, they join the room; Done hands them to fixture creation. */
    private void addBulbs() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first assertion.
        AddBulbActivity activity = Robolectric.buildActivity(AddBulbActivity.class, intent(AddBulbActivity.class)).setup().get();
        assertTrue(DeviceSetupJobsTest.shown(activity).contains("Add bulbs to Den"));
        DeviceSetupJobsTest.click(activity.findViewById(R.id.add_bulb_start));
        assertTrue(activity.findViewById(R.id.add_bulb_info).isShown());

        // Both counters must reach 3, the three bulbs found; the switch is not counted here.
        assertTrue(Await.until(() -> text(activity, R.id.add_bulb_commission_count).equals("3")));
        assertTrue(Await.until(() -> text(activity, R.id.add_bulb_total_count).equals("3")));
        // Each bulb id is the same fixed prefix followed by one of these suffixes, and each must
        // now point at the room.
        for (String mac : new String[]{"01", "02", "03"}) {
            assertEquals(zone.getId(), tree("bulbs/bulb-00178801" + "00aa" + mac + "/zone_id").getAsString());
        }

        DeviceSetupJobsTest.click(activity.findViewById(R.id.add_bulb_done));
        assertTrue(activity.findViewById(R.id.add_bulb_finalizing).isShown());
        // Advances the main looper's clock by 14 seconds so the delayed finalizing work runs and
        // the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FixtureCreateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_is_forced", false));
        // All three bulbs are handed on, and extra_is_forced tells the fixture screen it was
        // opened by this flow.
        assertEquals(3, next.getParcelableArrayListExtra("extra_bulbs").size());
    }

    @Test
    public void addBulbsThroughDeviceDetection() {
        addBulbs();
        // After Done the hub's detection flag must go back to false.
        assertTrue(Await.until(() -> !tree("hubs/" + hubId + "/device_detect_on").getAsBoolean()));
    }

    @Test
    public void addBulbsThroughAnOlderHub() {
        // a hub before 1.1.0 detects bulbs for a room itself
        FirebaseRest.put("sites/" + site.getId() + "/hubs/" + hubId + "/details/software_version", "\"1.0.6\"");
        // Waits until the listener reports the new version, so the intent built inside addBulbs
        // carries 1.0.6 and not the earlier one.
        assertTrue(Await.until(() -> hubs().get(0).getSoftwareVersion().toString().equals("1.0.6")));
        addBulbs();
        // With this hub version the screen writes bulb_detect_zone_id and bulb_detect_on, not
        // device_detect_on.
        assertEquals(zone.getId(), tree("hubs/" + hubId + "/bulb_detect_zone_id").getAsString());
        assertTrue(Await.until(() -> !tree("hubs/" + hubId + "/bulb_detect_on").getAsBoolean()));
    }

    @Test
    public void addSwitches() {
        AddSwitchActivity activity = Robolectric.buildActivity(AddSwitchActivity.class, intent(AddSwitchActivity.class)).setup().get();
        // The switch flow needs no Start tap; the Done button appears once the switch has been
        // found and assigned.
        assertTrue(Await.until(() -> activity.findViewById(R.id.add_switch_done).isShown()));
        assertEquals("Your switch now controls Den.", text(activity, R.id.add_switch_info));
        // The room must be the first entry of the switch's zone_ids list.
        assertEquals(zone.getId(), tree("switches/switch-sw0001/zone_ids/0").getAsString());
        assertTrue(Await.until(() -> !tree("hubs/" + hubId + "/device_detect_on").getAsBoolean()));
        DeviceSetupJobsTest.click(activity.findViewById(R.id.add_switch_done));
        assertTrue(activity.isFinishing());
    }
}
