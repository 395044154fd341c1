/*
 * Tests the home screen against the running servers: rooms, site name and mode background, offline
 * states, site switching, Away, Home and Sleep modes, opening, deleting, reordering and adding
 * rooms, and the first-site flow. Each test builds its site with HomeStart's siteWithRooms and
 * starts home with launch or start, then drives it with tap, dialog and returnResult. Changes from
 * elsewhere are made by writing the database tree over REST, and results are checked in the tree
 * and in home's views, some through private fields read by reflection. waitForResultRequest is
 * shared with other tests in this package.
 */
package com.jalvalix.stackandroidapp.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageSwitcher;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.add_room.AddZoneActivity;
import com.jalvalix.stackandroidapp.hub_setup.HubSetupActivity;
import com.jalvalix.stackandroidapp.site_config.CreateSiteActivity;
import com.jalvalix.stackandroidapp.settings.SettingsActivity;
import com.jalvalix.stackandroidapp.zone.ZoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.jalvalix.stackandroidapp.home.HomeStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home: the site's rooms and what a user does with them, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Returns the JSON text under the path, so tests compare it as a string or search it.
     */
    private static String tree(String path) {
        return FirebaseRest.get(path).toString();
    }

    /**
     * Reports which background the image switcher shows by the id of its current child.
     */
    private static int shownBackground(HomeActivity home) {
        ImageSwitcher bg = (ImageSwitcher) home.findViewById(R.id.home_bg);
        return bg.getCurrentView().getId();
    }

    @Test
    public void seeTheRoomsTheSiteNameAndTheModesBackground() {
        Site2 site = siteWithRooms("Lake house", "Kitchen", "Den", "Porch");
        HomeActivity home = launch("Kitchen", "Den", "Porch");
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("Lake house", "Add room")));
        assertEquals(R.id.home_bg_home, shownBackground(home));

        // another phone sets the site Away: the clouds come
        FirebaseRest.put("sites/" + site.getId() + "/mode", "\"Away\"");
        assertTrue(Await.until(() -> home.findViewById(R.id.home_clouds_left).isShown()));
        // and a room asleep gives the night background
        String zone = FirebaseRest.get("sites/" + site.getId() + "/zones").getAsJsonObject().entrySet().iterator().next().getKey();
        FirebaseRest.put("sites/" + site.getId() + "/zones/" + zone + "/lighting_mode", "\"Sleep\"");
        assertTrue(Await.until(() -> shownBackground(home) == R.id.home_bg_sleep));
    }

    @Test
    public void offlineShowsThePanelAndRetryReloads() {
        siteWithRooms("Cabin", "Loft");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the network so it can be put back before Retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = start();
        // the rooms arrive, but without a network they stay behind the panel
        assertTrue(Await.until(() -> ReflectionHelpers.getField(home, "zones") != null));
        assertTrue(home.findViewById(R.id.home_hub_offline_text).isShown());
        // An empty room list while the panel covers them.
        assertEquals(Arrays.asList(), rooms(home));

        shadowOf(cm).setActiveNetworkInfo(network);
        tap(home.findViewById(R.id.home_hub_offline_button));
        // Once the network is back, Retry reloads and Loft is listed.
        assertTrue(Await.until(() -> rooms(home).equals(Arrays.asList("Loft"))));
        assertFalse(home.findViewById(R.id.home_hub_offline_text).isShown());
    }

    @Test
    public void aSiteWhoseHubIsOfflineShowsTheOfflinePanel() {
        Site2 site = siteWithRooms("Barn", "Stable");
        // Marks the site's hub, keyed hub-<site id>, as disconnected before home starts.
        FirebaseRest.put("sites/" + site.getId() + "/hubs/hub-" + site.getId() + "/details/is_connected", "false");
        HomeActivity home = start();
        // connectionState is read by reflection until home has worked out that the hub is OFFLINE.
        assertTrue(Await.until(() -> ReflectionHelpers.getField(home, "connectionState") == Site2.ConnectionMode.OFFLINE));
        assertTrue(home.findViewById(R.id.home_hub_offline_text).isShown());
        assertEquals(Arrays.asList(), rooms(home));
    }

    @Test
    public void switchToAnotherSiteWhichIsKeptAsTheLastSite() {
        siteWithRooms("Lake house", "Kitchen");
        Site2 second = TestAccounts.createSite("City flat");
        putHub(second);
        TestAccounts.createZone(second, "Study");
        HomeActivity home = launch("Kitchen");

        tap(home.findViewById(R.id.toolbar_title));
        // The site picker opens from the toolbar title and is tapped by the site name it shows.
        tap(home.findViewById(R.id.fragment_site_select), "City flat");
        assertTrue(Await.until(() -> rooms(home).equals(Arrays.asList("Study"))));
        assertTrue(texts(home.getWindow().getDecorView()).contains("City flat"));
        // The chosen site is stored as pref_last_site_id, which the next launch uses.
        assertEquals(second.getId(), PreferenceManager.getDefaultSharedPreferences(home).getString("pref_last_site_id", null));

        // the next start opens on it
        HomeActivity again = launch("Study");
        assertTrue(texts(again.getWindow().getDecorView()).contains("City flat"));
    }

    @Test
    public void setAwayThenHomeAndTheFirstAwayOverlayLeadsToAwaySettings() {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        HomeActivity home = launch("Kitchen");

        tap(home.findViewById(R.id.toolbar_icon));
        assertTrue(texts(dialog()).contains(home.getString(R.string.home_site_status_title)));
        tap(dialog(), "Away");
        assertTrue(Await.until(() -> tree("sites/" + site.getId() + "/mode").equals("\"Away\"")));
        assertTrue(home.findViewById(R.id.home_clouds_left).isShown());
        // The first time a site goes Away, home overlays a prompt whose yes leads to the away
        // settings.
        assertTrue(texts(home.findViewById(R.id.fragment)).contains(home.getString(R.string.home_away_overlay_first_t)));

        tap(home.findViewById(R.id.dialog_yes));
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // extra_open_away_settings asks settings to open on its away section.
        assertTrue(settings.getBooleanExtra("extra_open_away_settings", false));
        assertFalse(texts(home.findViewById(R.id.fragment)).contains(home.getString(R.string.home_away_overlay_first_t)));

        tap(home.findViewById(R.id.toolbar_icon));
        tap(dialog(), "Home");
        assertTrue(Await.until(() -> tree("sites/" + site.getId() + "/mode").equals("\"Home\"")));
    }

    @Test
    public void putAllRoomsToSleepAndWakeThem() {
        Site2 site = siteWithRooms("Lake house", "Kitchen", "Den");
        HomeActivity home = launch("Kitchen", "Den");
        String zones = "sites/" + site.getId() + "/zones";

        tap(home.findViewById(R.id.toolbar_icon));
        tap(dialog(), "Sleep");
        // The background changes as soon as Sleep is chosen, before the servers answer.
        assertEquals(R.id.home_bg_sleep, shownBackground(home));
        // Splitting the zones JSON on the Sleep value gives 3 pieces when both rooms hold it: two
        // rooms, two occurrences, three pieces.
        assertTrue(Await.until(() -> tree(zones).split("\"lighting_mode\":\"Sleep\"").length == 3));
        // home hears of it
        assertTrue(Await.until(() -> ReflectionHelpers.<List<Light2>>getField(home, "zones").stream()
                .allMatch(zone -> zone.getLightingMode() == Light2.LightingMode.SLEEP)));

        tap(home.findViewById(R.id.toolbar_icon));
        tap(dialog(), "Home");
        // Home puts the rooms back to Auto, again counted as 3 pieces for two rooms.
        assertTrue(Await.until(() -> tree(zones).split("\"lighting_mode\":\"Auto\"").length == 3));
        assertTrue(Await.until(() -> shownBackground(home) == R.id.home_bg_home));
    }

    @Test
    public void openARoom() {
        Site2 site = siteWithRooms("Lake house", "Kitchen", "Den");
        HomeActivity home = launch("Kitchen", "Den");

        tap(home.findViewById(R.id.home_zone_list), "Den");
        Intent zone = shadowOf(home).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("Den", zone.<Light2>getParcelableExtra("extra_zone").getName());
        assertEquals(site.getId(), zone.<Site2>getParcelableExtra("extra_site").getId());
        // Opening an existing room does not prompt for bulbs; only a newly added one does.
        assertFalse(zone.getBooleanExtra("extra_prompt_bulbs", true));
    }

    @Test
    public void deleteARoom() {
        Site2 site = siteWithRooms("Lake house", "Kitchen", "Den");
        HomeActivity home = launch("Kitchen", "Den");

        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_zone_list);
        // A long click puts the tiles into edit mode, showing each tile's delete button.
        list.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.getChildAt(1).findViewById(R.id.zone_item_delete));
        assertTrue(texts(dialog()).contains(home.getString(R.string.home_zone_delete_m_format, "Den")));
        // The list drops Den at once, while the tree is polled until Den is gone there too.
        tap(dialog().findViewById(R.id.dialog_yes));

        assertEquals(Arrays.asList("Kitchen"), rooms(home));
        assertTrue(Await.until(() -> !tree("sites/" + site.getId() + "/zones").contains("\"Den\"")));
    }

    /** Drags the room tile's icon onto the other tile, as a finger does. */
    private static void drag(RecyclerView list, View from, View to) {
        // x and y are the icon's middle in the list's coordinates; dx and dy are the offset from
        // the dragged tile to the target tile.
        View icon = from.findViewById(R.id.zone_item_icon);
        int[] at = new int[2], icon0 = new int[2];
        list.getLocationInWindow(at);
        icon.getLocationInWindow(icon0);
        float x = icon0[0] - at[0] + icon.getWidth() / 2f, y = icon0[1] - at[1] + icon.getHeight() / 2f;
        float dx = to.getLeft() - from.getLeft(), dy = to.getTop() - from.getTop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // a little past the target's middle, as a finger does
        for (int i = 1; i <= 25; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The lift comes at 600 ms, after the last move at 500 ms, and the 500 ms idle lets the
        // move animations finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx * 1.25f, y + dy * 1.25f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void reorderRoomsByDraggingAndTheOrderStaysAfterARestart() {
        siteWithRooms("Lake house", "Kitchen", "Den", "Porch");
        HomeActivity home = launch("Kitchen", "Den", "Porch");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_zone_list);

        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(0).findViewById(R.id.zone_item_delete).isShown());
        // Dragging Kitchen onto Porch's place gives Den, Porch, Kitchen, and the launch below
        // checks that order after a restart.
        drag(list, list.getChildAt(0), list.getChildAt(2));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.getChildAt(0).findViewById(R.id.zone_item_delete).isShown());
        assertEquals(Arrays.asList("Den", "Porch", "Kitchen"), rooms(home));

        launch("Den", "Porch", "Kitchen");
    }

    /** Touches the screen at the point of the window, as a finger does. */
    private static void touch(HomeActivity home, float x, float y) {
        // A down and an up 50 ms later at one point make a tap that goes through the activity's
        // own touch handling.
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTouchAboveOrBesideTheRoomsLeavesEditMode() {
        siteWithRooms("Lake house", "Kitchen");
        HomeActivity home = launch("Kitchen");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_zone_list);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View tile = list.getChildAt(0);
        // One point is 10 pixels above the list, the other 20 pixels inside its right edge at the
        // height of the only tile, where no tile sits.
        float[][] touches = {{at[0] + list.getWidth() / 2f, at[1] - 10}, // above
                {at[0] + list.getWidth() - 20, at[1] + tile.getTop() + tile.getHeight() / 2f}}; // beside, in its row
        for (float[] xy : touches) {
            // Edit mode is entered again for each touch because the previous touch left it.
            list.getChildAt(0).performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.getChildAt(0).findViewById(R.id.zone_item_delete).isShown());
            touch(home, xy[0], xy[1]);
            assertFalse(list.getChildAt(0).findViewById(R.id.zone_item_delete).isShown());
        }
    }

    @Test
    public void addARoomWhichOpensWithTheAddBulbPrompt() {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        HomeActivity home = launch("Kitchen");
        // Waits for the room types to load before tapping Add room.
        assertTrue(Await.until(() -> ReflectionHelpers.getField(home, "zoneTypes") != null));

        tap(home.findViewById(R.id.home_zone_list), home.getString(R.string.home_add_room));
        // The add screen is built from the intent home started for a result, and its result is
        // handed back through returnResult.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        AddZoneActivity add = Robolectric.buildActivity(AddZoneActivity.class, started).setup().get();
        RecyclerView types = (RecyclerView) add.findViewById(R.id.add_room_type_list);
        assertTrue(Await.until(() -> types.getChildCount() > 0));
        tap(types, "Bedroom");
        ((EditText) add.findViewById(R.id.edit_name)).setText("Nursery");
        shadowOf(add).clickMenuItem(R.id.action_next);
        assertTrue(Await.until(add::isFinishing));
        returnResult(home, started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        Intent zone = shadowOf(home).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("Nursery", zone.<Light2>getParcelableExtra("extra_zone").getName());
        // A newly added room opens with the bulb prompt on.
        assertTrue(zone.getBooleanExtra("extra_prompt_bulbs", false));
        assertTrue(tree("sites/" + site.getId() + "/zones").contains("\"Nursery\""));
        assertTrue(Await.until(() -> rooms(home).equals(Arrays.asList("Kitchen", "Nursery"))));
    }

    @Test
    public void withNoSiteCreateTheFirstSiteThenSetUpItsHub() {
        // Registers an account with no site, so home asks for a site to be created first.
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        HomeActivity home = start();
        Intent create = waitForResultRequest(home, CreateSiteActivity.class);

        Site2 site = TestAccounts.createSite("Beach house");
        returnResult(home, create, Activity.RESULT_OK, new Intent().putExtra("extra_site", site));
        Intent hubSetup = waitForResultRequest(home, HubSetupActivity.class);
        assertEquals(site.getId(), hubSetup.<Site2>getParcelableExtra("extra_site").getId());
        assertTrue(Await.until(() -> texts(home.getWindow().getDecorView()).contains("Beach house")));

        // the hub set up, home offers the first room
        putHub(site);
        returnResult(home, hubSetup, Activity.RESULT_OK, null);
        assertTrue(texts(home.findViewById(R.id.fragment)).contains(home.getString(R.string.home_add_zone_overlay)));
        assertTrue(Await.until(() -> ReflectionHelpers.getField(home, "zoneTypes") != null
                && ReflectionHelpers.getField(home, "connectionState") == Site2.ConnectionMode.ONLINE));
        tap(home.findViewById(R.id.home_add_zone_overlay_circle));
        assertEquals(AddZoneActivity.class.getName(), waitForResultRequest(home, AddZoneActivity.class).getComponent().getClassName());
    }

    /**
     * Polls the requests home started for a result, keeping the latest, until one is for the given
     * screen; each poll takes the request off the shadow's queue, so requests for other screens
     * are used up on the way.
     */
    static Intent waitForResultRequest(HomeActivity home, Class<?> screen) {
        Intent[] started = new Intent[1];
        // The assertion message is the screen's simple name, which shows which request never came.
        assertTrue(screen.getSimpleName(), Await.until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            if (next != null) started[0] = next.intent;
            return started[0] != null && screen.getName().equals(started[0].getComponent().getClassName());
        }));
        return started[0];
    }
}
