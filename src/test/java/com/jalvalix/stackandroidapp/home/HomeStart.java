package com.jalvalix.stackandroidapp.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.AppStart;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of home jobs: a new user with a site, its hub and rooms on the servers, the app
 * launched from the launcher onto home; and what a user taps and reads there.
 */
public final class HomeStart {

    private HomeStart() {
    }

    /** Signs up a new user with a site holding an online hub and the rooms, in that order. */
    public static Site2 siteWithRooms(String name, String... rooms) {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        Site2 site = TestAccounts.createSite(name);
        putHub(site);
        for (String room : rooms) TestAccounts.createZone(site, room);
        return site;
    }

    /** A hub online at the site, as the servers record a commissioned one. */
    public static void putHub(Site2 site) {
        FirebaseRest.put("sites/" + site.getId() + "/hubs/hub-" + site.getId(),
                "{\"device_detect_on\": false, \"details\": {\"is_connected\": true}}");
        FirebaseRest.put("sites/" + site.getId() + "/hub_ids", "[\"hub-" + site.getId() + "\"]");
    }

    /** Launches the app from the launcher; answers the home screen it opened (maybe under another). */
    public static HomeActivity start() {
        final HomeActivity[] home = new HomeActivity[1];
        Application.ActivityLifecycleCallbacks watch = new EmptyActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof HomeActivity) home[0] = (HomeActivity) activity;
            }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(watch);
        AppStart.launch();
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(watch);
        return home[0];
    }

    /** Launches the app and waits until home shows the rooms (none: until it has loaded) online. */
    public static HomeActivity launch(String... rooms) {
        final HomeActivity home = start();
        assertTrue("rooms " + rooms(home), Await.until(() -> rooms(home).equals(Arrays.asList(rooms))
                && ReflectionHelpers.getField(home, "connectionState") == Site2.ConnectionMode.ONLINE));
        // a moment later the loading screen sees all is in and goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.findViewById(R.id.home_loading).isShown());
        return home;
    }

    /** The room tiles' names, in grid order. */
    public static List<String> rooms(HomeActivity home) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_zone_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.zone_item_title);
            if (title != null) names.add(title.getText().toString());
        }
        return names;
    }

    public static List<String> texts(View view) {
        return AppStart.visibleTexts(view);
    }

    /** Taps the view and runs what the tap posted. */
    public static void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the clickable view around the text shown under root. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text + " in " + texts(root), view != null);
        while (!view.isClickable()) view = (View) view.getParent();
        tap(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** What the host drives the screen's life with. */
    public static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The host's part when a started screen finishes: home pauses, gets the result, resumes. */
    public static void returnResult(HomeActivity home, Intent request, int code, Intent data) {
        ActivityController<?> controller = controller(home);
        controller.pause().stop();
        shadowOf(home).receiveResult(request, code, data);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part when another screen starts home again: the open one gets the intent. */
    public static void deliver(HomeActivity home, Intent intent) {
        controller(home).newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the dialog on screen, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : String.join(" ", texts(dialog.getWindow().getDecorView()));
    }

    /** The root view of the dialog on screen (failing when there is none). */
    public static View dialog() {
        assertTrue("no dialog", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static class EmptyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
