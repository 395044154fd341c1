/*
 * Tests the bulb motion settings screen and the fixture creation screen against a room whose hub
 * and four bulbs setUp writes straight into the site's database tree over REST. first, shown and
 * click are shared helpers that AddDevicesJobsTest also uses: first registers a listener bundle,
 * blocks until a value passes a predicate and removes the listeners again. bulbs and fixtures use
 * first to wait for the room's lists to reach a given size before a screen is built from them.
 * Each test then starts its screen with the same extras the devices tab passes.
 */
package com.jalvalix.stackandroidapp.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.AppStart;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Motion settings of selected lights, and a fixture made from bulbs, each started as the room's
 * devices tab starts it, in a room whose hub found three tunable bulbs (a1 to a3) and a basic one (b1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupJobsTest {

    /**
     * Recreated by setUp for every test.
     */
    private Site2 site;
    private Light2 zone;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        zone = TestAccounts.createZone(site, "Den");
        // Path prefix for the site's part of the tree, used for each write below.
        String s = "sites/" + site.getId();
        // as the backend and the hub write a connected hub and the bulbs it found
        FirebaseRest.put(s + "/hubs/hub-1", "{\"device_detect_on\":false,\"details\":{\"is_connected\":true,"
                + "\"software_version\":\"2.4.1\",\"mac_address\":\"b0:c5:54:1a:2b:3c\",\"ip_address\":\"127.0.0.1\"}}");
        // The site's hub list names hub-1, the hub written just above.
        FirebaseRest.put(s + "/hub_ids", "[\"hub-1\"]");
        // i gives each bulb its own created_at second, 0 to 3, so a1 is the oldest and b1 the
        // newest; the fixture grid's oldest-first order rests on this, and i stays a single digit
        // only while there are ten bulbs or fewer.
        int i = 0;
        // Each row is id, product and motion sensitivity: a1 to a3 share one product value and b1
        // has another, and only a2 senses at 12.
        for (String[] b : new String[][]{{"a1", "101", "5"}, {"a2", "101", "12"}, {"a3", "101", "5"}, {"b1", "10", "5"}}) {
            FirebaseRest.put(s + "/bulbs/" + b[0], "{\"id\":\"" + b[0] + "\",\"site_id\":\"" + site.getId()
                    + "\",\"hub_id\":\"hub-1\",\"zone_id\":\"" + zone.getId() + "\",\"is_connected\":true,\"product\":\""
                    + b[1] + "\",\"created_at\":\"2024-05-01T10:00:0" + i++ + "Z\",\"settings\":{\"ignore_local_motion\":false,"
                    + "\"rf_motion_sensitivity\":" + b[2] + "}}");
        }
    }

    /** The first answer of a listener of the bundle that meets the test. */
    static <T> T first(Function<Await<T>, ListenerBundle.ListenerBundleBuilder> put, Predicate<T> test) {
        // Values failing the test never reach super.onValueChange, so get() returns the first
        // value that passes and drops every earlier one.
        Await<T> await = new Await<T>() {
            @Override public void onValueChange(T v) { if (test.test(v)) super.onValueChange(v); }
        };
        ListenerBundle bundle = put.apply(await).build();
        JalvaLixManager.addListeners(bundle);
        T value = await.get();
        // Removing the bundle after the value arrives stops later updates from reaching an await
        // that is no longer read.
        JalvaLixManager.removeListeners(bundle);
        return value;
    }

    private ArrayList<Fixture> bulbs() {
        // Waits until all four bulbs written in setUp are listed.
        List<Fixture> bulbs = first(a -> new ListenerBundle.ListenerBundleBuilder().putBulbsListener(zone, a), v -> v.size() == 4);
        return new ArrayList<>(bulbs);
    }

    private ArrayList<Hub> fixtures(int count) {
        // count lets a test wait for the fixture list after a create, for example 1 once a fixture
        // exists.
        List<Hub> fixtures = first(a -> new ListenerBundle.ListenerBundleBuilder().putFixturesListener(zone, a), v -> v.size() == count);
        return new ArrayList<>(fixtures);
    }

    private static Fixture bulb(List<Fixture> bulbs, String id) {
        // findFirst().get() throws NoSuchElementException when no bulb has the id.
        return bulbs.stream().filter(b -> b.getId().equals(id)).findFirst().get();
    }

    private JsonObject tree(String path) {
        // getAsJsonObject throws when the path holds a primitive or is absent, so callers only
        // pass paths to objects.
        return FirebaseRest.get("sites/" + site.getId() + "/" + path).getAsJsonObject();
    }

    static List<String> shown(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void motionSettingsOfSelectedBulbsAndAFixture() {
        // a2 and a3 are grouped into one fixture before the screen opens, so the selection below
        // mixes two single bulbs with a fixture.
        Await<Hub> grouped = new Await<>();
        JalvaLixManager.createFixture(zone, Arrays.asList("a2", "a3"), grouped);
        grouped.get();
        ArrayList<Fixture> bulbs = bulbs();
        ArrayList<Hub> fixtures = fixtures(1);
        // a1 and b1 are selected as bulbs and the fixture as a fixture, while all bulbs and
        // fixtures are passed as the room's lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulbSettingsActivity.class)
                .putParcelableArrayListExtra("extra_selected_bulbs", new ArrayList<>(Arrays.asList(bulb(bulbs, "a1"), bulb(bulbs, "b1"))))
                .putParcelableArrayListExtra("extra_selected_fixtures", fixtures)
                .putParcelableArrayListExtra("extra_bulbs", bulbs)
                .putParcelableArrayListExtra("extra_fixtures", fixtures)
                .putExtra("extra_zone", zone);
        BulbSettingsActivity activity = Robolectric.buildActivity(BulbSettingsActivity.class, intent).setup().get();
        View motion = activity.findViewById(R.id.bulb_settings_motion_detect);
        SeekBar sensitivity = (SeekBar) activity.findViewById(R.id.bulb_settings_sensitivity);
        // a1 senses at 5 (low), the fixture's a2 at 12: the lights differ
        assertTrue(shown(activity).containsAll(Arrays.asList(activity.getString(R.string.bulb_settings_synch),
                "Motion detection", "Motion sensitivity")));
        assertTrue(((android.widget.CompoundButton) motion.findViewById(R.id.info_item_action_switch)).isChecked());
        // Sensitivity shows 0 because the selected lights hold different values.
        assertEquals(0, sensitivity.getProgress());

        click(motion.findViewById(R.id.info_item_action_switch));
        // setProgress alone leaves 90; onStopTrackingTouch moves it to 100, the end of the bar.
        sensitivity.setProgress(90);
        activity.onStopTrackingTouch(sensitivity);
        assertEquals(100, sensitivity.getProgress());
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(Await.until(activity::isFinishing));
        // Unchecking the motion switch stores ignore_local_motion as true on both selected bulbs.
        for (String b : new String[]{"a1", "b1"}) {
            assertTrue(tree("bulbs/" + b + "/settings").get("ignore_local_motion").getAsBoolean());
        }
        // 100 on the bar is saved as 12 on a1 and on a2 and a3 through the fixture, while b1 keeps
        // 5.
        for (String b : new String[]{"a1", "a2", "a3"}) {
            assertEquals(12, tree("bulbs/" + b + "/settings").get("rf_motion_sensitivity").getAsInt());
        }
        assertEquals(5, tree("bulbs/b1/settings").get("rf_motion_sensitivity").getAsInt());
        // The fixture carries its own ignore_local_motion flag, set from the same switch.
        assertTrue(tree("fixtures/" + fixtures.get(0).getId()).get("ignore_local_motion").getAsBoolean());
    }

    @Test
    public void createAFixtureFromBulbs() {
        // Waits for all four bulbs so the grid is built from the complete list.
        ArrayList<Fixture> bulbs = bulbs();
        // the devices tab's "+", then "other device"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixtureCreateActivity.class)
                .putExtra("extra_is_forced", false)
                .putParcelableArrayListExtra("extra_bulbs", bulbs)
                .putParcelableArrayListExtra("extra_selected_a19s", null)
                .putParcelableArrayListExtra("extra_selected_fixtures", null)
                .putExtra("extra_zone", zone)
                .putParcelableArrayListExtra("extra_fixtures", new ArrayList<Hub>())
                .putExtra("extra_site", site);
        FixtureCreateActivity activity = Robolectric.buildActivity(FixtureCreateActivity.class, intent).setup().get();
        assertTrue(shown(activity).contains(activity.getString(R.string.fixture_intro_info)));
        click(activity.findViewById(R.id.fixture_intro_yes));

        // the tunable bulbs, oldest first; the basic one is left out
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fixture_device_fragment);
        // The until result is not asserted; the count check on the next line fails instead if no
        // children appeared.
        Await.until(() -> grid.getChildCount() > 0);
        // Three tiles: the tunable a1 to a3, with b1 left out.
        assertEquals(3, grid.getChildCount());
        // One selected bulb and Create shows the minimum selection dialog, which is dismissed
        // before a second bulb is chosen.
        click(grid.getChildAt(0));
        click(activity.findViewById(R.id.fixture_create_create_button));
        assertTrue(AppStart.visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.fixture_create_min_selection_m)));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // The second tile is a2, so the fixture is made from a1 and a2 in grid order.
        click(grid.getChildAt(1));
        click(activity.findViewById(R.id.fixture_create_create_button));

        Hub fixture = fixtures(1).get(0);
        assertEquals(Arrays.asList("a1", "a2"), fixture.getDeviceIds());
        assertEquals(zone.getId(), tree("fixtures/" + fixture.getId()).get("zone_id").getAsString());
        // the grid now holds the fixture and the bulb left
        assertTrue(Await.until(() -> grid.getChildCount() == 2));
        click(activity.findViewById(R.id.fixture_create_done_button));
        assertTrue(shown(activity).contains(activity.getString(R.string.fixture_done_info)));
        // Back on the done screen keeps the activity open; only its Done button finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(activity.findViewById(R.id.fixture_done_button));
        assertTrue(activity.isFinishing());
    }
}
