/*
 * Tests home's side drawer and what depends on it: the screens each item opens, the
 * unread-notification badge, Home Awareness with its room pulses, the Home Awareness intro dialog
 * and the heading-out tips. Each test builds a site with HomeStart's siteWithRooms and launch,
 * then opens the drawer through openDrawer and taps items with tap. Where another screen is
 * needed, the test builds it from the intent home started, and pauses and restarts home around it.
 */
package com.jalvalix.stackandroidapp.home;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Site2;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SupportActivity;
import com.jalvalix.stackandroidapp.home_awareness.HomeAwarenessActivity;
import com.jalvalix.stackandroidapp.integrations.IntegrationsActivity;
import com.jalvalix.stackandroidapp.intro.IntroActivity;
import com.jalvalix.stackandroidapp.notifications.NotificationsActivity;
import com.jalvalix.stackandroidapp.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static com.jalvalix.stackandroidapp.home.HomeStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home's drawer and what it tells: the screens it opens, the badge, Home Awareness and its tips. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerJobsTest {

    /**
     * Opens the drawer at the start edge without animation and idles the looper so the drawer's
     * views are laid out before a tap.
     */
    private static void openDrawer(HomeActivity home) {
        // (Robolectric draws no frames, so the drawer opens without its slide)
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerOpensEachOfItsScreens() {
        siteWithRooms("Lake house", "Kitchen");
        HomeActivity home = launch("Kitchen");
        // Each row pairs a drawer item with the class it must open, or for the store item the web
        // address of the intent it starts.
        Object[][] items = {
                {R.id.drawer_notification, NotificationsActivity.class.getName()},
                {R.id.drawer_home_awareness, HomeAwarenessActivity.class.getName()},
                {R.id.drawer_integrations, IntegrationsActivity.class.getName()},
                {R.id.drawer_store, "http://shop.example/products"},
                {R.id.drawer_support, SupportActivity.class.getName()},
                {R.id.drawer_settings, SettingsActivity.class.getName()}};
        for (Object[] item : items) {
            // The drawer is opened again before each item is tapped.
            openDrawer(home);
            tap(home.findViewById((Integer) item[0]));
            Intent started = shadowOf(home).getNextStartedActivity();
            // A view intent to a web address has no component, so its data string is compared
            // instead of a class name.
            assertEquals(item[1], started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString());
        }
    }

    @Test
    public void theBadgeAndTheDrawerCountTheUnreadNotifications() {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        HomeActivity home = launch("Kitchen");
        assertFalse(home.findViewById(R.id.home_notification_indicator_layout).isShown());

        // the servers tell the site's admins of a new user
        new Await<User>() {{ JalvaLixManager.createPermissionAdmin(site, TestAccounts.newEmail(), this); }}.get();
        assertTrue(FirebaseRest.get("sites/" + site.getId() + "/notifications").toString().contains("New user"));
        assertTrue(Await.until(() -> home.findViewById(R.id.home_notification_indicator_layout).isShown()));
        assertEquals("1", text(home, R.id.home_notification_indicator));
        openDrawer(home);
        assertEquals("Notifications (1)", text(home, R.id.drawer_notification));
    }

    @Test
    public void turnHomeAwarenessOnAndOccupiedRoomsPulse() {
        Site2 site = siteWithRooms("Lake house", "Kitchen", "Den");
        HomeActivity home = launch("Kitchen", "Den");
        // Finds the kitchen's zone key by looking for the entry whose JSON contains its name.
        String kitchen = FirebaseRest.get("sites/" + site.getId() + "/zones").getAsJsonObject().entrySet().stream()
                .filter(e -> e.getValue().toString().contains("\"Kitchen\"")).findFirst().get().getKey();
        // the hub reports motion in the kitchen
        FirebaseRest.put("sites/" + site.getId() + "/occupancy/" + kitchen + "/is_occupied", "true");

        openDrawer(home);
        tap(home.findViewById(R.id.drawer_home_awareness));
        // Pausing and stopping home mirrors it going behind the awareness screen that the test
        // builds next.
        controller(home).pause().stop();
        HomeAwarenessActivity awareness = Robolectric.buildActivity(HomeAwarenessActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(awareness.getString(R.string.home_awareness_off), text(awareness, R.id.home_awareness_rooms));
        tap(awareness.findViewById(R.id.home_awareness_switch));
        // With awareness on, the text lists each room on its own line in room order, as name then
        // its state.
        assertTrue(Await.until(() -> text(awareness, R.id.home_awareness_rooms).equals("Kitchen: occupied\nDen: no motion")));

        awareness.finish();
        // Restarting and resuming home makes it show the occupancy written earlier, so the kitchen
        // tile, the first child, pulses and the den's does not.
        controller(home).restart().resume();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_zone_list);
        assertTrue(Await.until(() -> list.getChildAt(0).findViewById(R.id.zone_item_pulse).isShown()));
        assertFalse(list.getChildAt(1).findViewById(R.id.zone_item_pulse).isShown());
    }

    @Test
    public void afterLoggingInTheHomeAwarenessIntroLeadsToIt() {
        siteWithRooms("Lake house", "Kitchen");
        // the intro opens home for a result once the user has logged in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent);
        // Setting IntroActivity as the caller makes home behave as opened for a result after
        // login, which brings up the Home Awareness dialog.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(controller.get(), IntroActivity.class));
        HomeActivity home = controller.setup().get();

        // Waits for the dialog before checking its text and tapping its yes button.
        assertTrue(Await.until(() -> dialogText() != null));
        assertTrue(dialogText().contains(home.getString(R.string.home_home_awareness_m)));
        tap(dialog(), home.getString(R.string.home_home_awareness_yes));
        assertEquals(HomeAwarenessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDayAfterTheIntroHeadingOutTipsShowOnce() {
        siteWithRooms("Lake house", "Kitchen");
        // The intro time is set two days back, past the one day after which the heading-out tips
        // appear.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("pref_introducing_home_awareness", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).commit();
        HomeActivity home = launch("Kitchen");
        View overlay = home.findViewById(R.id.fragment);
        assertTrue(texts(overlay).contains(home.getString(R.string.home_away_overlay_t)));
        assertTrue(home.findViewById(R.id.home_away_overlay_arrow).isShown());

        // Tapping no hides the tips, and the second launch checks they do not come back.
        tap(home.findViewById(R.id.dialog_no));
        assertFalse(texts(overlay).contains(home.getString(R.string.home_away_overlay_t)));
        HomeActivity again = launch("Kitchen");
        assertFalse(texts(again.findViewById(R.id.fragment)).contains(home.getString(R.string.home_away_overlay_t)));
    }
}
