/*
 * Drives the notifications screen end to end under Robolectric. setUp signs in a new admin with
 * one site, one room and two room-less bulbs written straight into the database, then invites a
 * second user through the server. Each test opens the screen with the same intent extras, waits on
 * the visible row titles, then taps, swipes or presses menu items. It then polls the database
 * through fb until the server-side effect shows. titles and tapRow read only rows attached to the
 * RecyclerView, so they depend on the list being shown and laid out.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.add_room.AddZoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.jalvalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notifications and unassigned lights, from the notifications screen home opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {

    /**
     * String.format template with three %s slots, filled in order with the bulb id, the site id
     * and the MAC address; every other field is fixed, so every seeded bulb reports itself
     * connected on hub-1 and carries no room field.
     */
    private static final String BULB = "{\"id\":\"%s\",\"site_id\":\"%s\",\"hub_id\":\"hub-1\",\"is_connected\":true,\"product\":\"101\","
            + "\"software_vs\":\"1.7.0\",\"mac_address\":\"%s\",\"settings\":{\"brightness\":1000,\"color_temperature\":2700}}";

    private Site2 site;
    private Light2 den;
    private String user;
    private String unassigned;
    private NotificationsActivity screen;

    @Before
    public void setUp() {
        // Runs before any account or site call so that register, createSite and the manager calls
        // below all go to the Servers URLs.
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        den = TestAccounts.createZone(site, "Den");
        // two lights the site's hub found, in no room yet, as the hub stand-in writes them
        for (String id : new String[]{"a1", "a2"}) {
            // Writes sites/<site>/bulbs/bulb-a1 and bulb-a2, each with a MAC whose last group is
            // its own id, so the two entries never share an id or MAC.
            fbPut("sites/" + site.getId() + "/bulbs/bulb-" + id, String.format(BULB, "bulb-" + id, site.getId(), "00:17:88:01:00:aa:" + id));
        }
        // the server notifies the admins of a new user
        user = TestAccounts.newEmail();
        Await<User> added = new Await<>();
        // Gives the invited email access to Den alone; blocking on added.get() makes the server
        // call finish before any test opens the screen.
        JalvaLixManager.createPermissionUser(site, user, Collections.singletonList(den.getId()), added);
        added.get();
        // Read once from resources so every assertion compares against the same localized title of
        // the unassigned-lights row.
        unassigned = RuntimeEnvironment.getApplication().getString(R.string.notifications_unassigned_t);
    }

    /** Opens notifications as home's drawer does. */
    private void open() {
        // Zone types are fetched synchronously because the intent must already carry them;
        // extra_notifications is an empty list, so any row the screen shows has to be loaded by
        // the screen itself.
        Await<List<Site2.SiteOptions.ZoneType>> types = new Await<>();
        JalvaLixManager.getZoneTypes(site, types);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class)
                .putExtra("extra_site", site)
                .putExtra("extra_zones", new ArrayList<>(Collections.singletonList(den)))
                .putExtra("extra_zone_types", new ArrayList<>(types.get()))
                .putExtra("extra_notifications", new ArrayList<NotificationItem>());
        // setup() takes the activity through create, start and resume, so the list exists when the
        // helpers read it.
        screen = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
    }

    /** The titles the list shows, once it shows the one named (null: once the listeners had time to answer). */
    private List<String> titles(final String shown) {
        // With null there is no title to wait for, so settle() only lets pending work run;
        // otherwise Await.until polls, and a failed wait reports the missing title as the
        // assertion message.
        if (shown == null) settle();
        else assertTrue(shown, Await.until(() -> titles().contains(shown)));
        return titles();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notifications_list);
        // Reads only attached child rows and returns nothing when the list is missing or hidden,
        // so an empty result can mean either no rows or no visible list.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.notifications_title));
        }
        return titles;
    }

    private void tapRow(String title) {
        // Waits for the row first, failing the test if it never appears; the tap then goes to the
        // row's content view, not the row itself.
        titles(title);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notifications_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.notifications_title))) {
                tap(list.getChildAt(i).findViewById(R.id.notifications_content));
                return;
            }
        }
    }

    private String bulbs() {
        return fb("sites/" + site.getId() + "/bulbs");
    }

    @Test
    public void listTheNotificationsAndNonAdminsSeeNone() {
        open();
        // The unassigned-lights row is expected at index 0, ahead of the New user row.
        assertEquals(unassigned, titles("New user").get(0));
        assertFalse(screen.findViewById(R.id.notifications_empty).isShown());

        // The double-brace subclass lets logout report back into this Await, and get() blocks
        // until it has; the invited user then signs in and reopens the screen.
        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        TestAccounts.register(user);
        open();
        assertTrue(titles(null).isEmpty());
        assertTrue(screen.findViewById(R.id.notifications_empty).isShown());
    }

    @Test
    public void openANotificationThenDeleteIt() {
        open();
        tapRow("New user");
        assertEquals("New user", text(screen, R.id.notifications_title));
        assertEquals(user + " now has user access", text(screen, R.id.notifications_info));
        String notifications = "sites/" + site.getId() + "/notifications";
        // Opening the detail must mark the notification read on the server; the assertion message
        // carries the current notifications JSON.
        assertTrue(fb(notifications), Await.until(() -> fb(notifications).contains("\"is_read\":true")));

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // The database answers "null" once the node is gone, which here means the only
        // notification was removed.
        assertTrue(Await.until(() -> fb(notifications).equals("null")));
        assertFalse(titles(unassigned).contains("New user"));
    }

    @Test
    public void deleteANotificationBySwipingItLeft() {
        open();
        titles("New user");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notifications_list);
        // Child 1 is the New user row, since index 0 holds the unassigned-lights row.
        View row = list.getChildAt(1);
        // Touch starts at the vertical middle and 90% of the width; for a 1000 px row, x = 900.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each stepping x down by x/10: with x = 900 they go 810, 720, … 0,
        // then UP lands at x = 0 at t + 110.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        // Idles the main looper two seconds so the swipe animation and the delete it triggers get
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Await.until(() -> fb("sites/" + site.getId() + "/notifications").equals("null")));
        assertEquals(Collections.singletonList(unassigned), titles(unassigned));
    }

    @Test
    public void removeAllUnassignedLights() {
        open();
        tapRow(unassigned);
        // The no button removes the lights themselves: the whole bulbs node must become "null".
        tap(screen, R.id.notifications_button_no);
        assertTrue(Await.until(() -> bulbs().equals("null")));
        // Waits for the screen to come back from the detail view to the list before reading
        // titles.
        assertTrue(Await.until(() -> screen.findViewById(R.id.notifications_list) != null));
        assertFalse(titles("New user").contains(unassigned));
    }

    @Test
    public void flashTheUnassignedLightsThenAssignThemToARoom() {
        open();
        tapRow(unassigned);
        tap(screen, R.id.notifications_button);
        assertEquals(screen.getString(R.string.notifications_assign_lights_title), text(screen, R.id.custom_toolbar_title));
        // Two rows are expected: Den and, as the next test uses, a new-room entry at index 1.
        assertTrue(Await.until(() -> ((RecyclerView) screen.findViewById(R.id.notification_zone_list)).getChildCount() == 2));
        // the server relays it to the site's hubs; a refusal would be reported as an error
        List<ErrorManager.ErrorEvent> errors = new ArrayList<>();
        // Collects every error event from here on; settle() lets the flash request complete before
        // the list is checked.
        ErrorManager.getInstance().addListener(errors::add);
        tap(screen, R.id.notification_flash_unassigned_lights);
        settle();
        assertTrue(errors.isEmpty());

        RecyclerView zones = (RecyclerView) screen.findViewById(R.id.notification_zone_list);
        assertEquals("Den", text(zones.getChildAt(0), R.id.zone_item_title));
        tap(zones.getChildAt(0));
        // Splitting on Den's id gives 3 pieces when the id occurs twice inside the JSON, one per
        // bulb; e.g. "x ID y ID z" splits into x, y, z.
        assertTrue(Await.until(() -> bulbs().split(den.getId()).length == 3));
        assertFalse(titles("New user").contains(unassigned));
    }

    @Test
    public void assignTheUnassignedLightsToANewRoom() {
        open();
        tapRow(unassigned);
        tap(screen, R.id.notifications_button);
        assertTrue(Await.until(() -> ((RecyclerView) screen.findViewById(R.id.notification_zone_list)).getChildCount() == 2));
        tap(((RecyclerView) screen.findViewById(R.id.notification_zone_list)).getChildAt(1));
        // startNext returns the AddZoneActivity the screen launched for the new-room row.
        AddZoneActivity add = startNext(screen, AddZoneActivity.class);
        RecyclerView types = (RecyclerView) add.findViewById(R.id.add_room_type_list);
        assertTrue(Await.until(() -> types.getChildCount() > 0));
        tap(types.getChildAt(0));
        ((EditText) add.findViewById(R.id.edit_name)).setText("Pantry");
        shadowOf(add).clickMenuItem(R.id.action_next);
        assertTrue(Await.until(add::isFinishing));
        // Waits until the add screen finishes, then hands its result back to the notifications
        // screen.
        returnResult(screen, add);
        // The created room as AddZoneActivity returned it, whose id the bulbs must now carry.
        Light2 pantry = shadowOf(add).getResultIntent().getParcelableExtra("extra_zone");
        assertEquals("Pantry", pantry.getName());
        assertTrue(Await.until(() -> bulbs().split(pantry.getId()).length == 3));
    }
}
