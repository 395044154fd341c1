/*
 * Drives the app's shared screens under Robolectric: error dialogs that offer Report, the support
 * screen, the one-line text editor, and the day, room and single-item pickers opened as their
 * callers open them. Most tests reach a screen through `home`, which registers a new account and
 * site, launches the app from its launcher and waits for the home screen to show the site. They
 * then walk the UI with the tap, startNext, returnResult and dialog helpers imported from Screens.
 * Outcomes are checked on screen, in the intents the screens start and on the servers.
 */
package com.jalvalix.stackandroidapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.hub_setup.TroubleshootActivity;
import com.jalvalix.stackandroidapp.settings.SettingsActivity;
import com.jalvalix.stackandroidapp.zone.ScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.jalvalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shared screens: error dialogs with Report, support, and the pickers with their callers. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    /**
     * Set by `home` or by a test that builds its own site; later calls in the same test read it.
     */
    private Site2 site;

    /** The texts of the dialog on screen once one shows. */
    static String shownDialog() {
        // Waits for a dialog to appear before reading it; the tests compare the result as one
        // string holding title, message and button labels.
        Await.until(() -> dialog() != null);
        return dialogText();
    }

    /** A new user of a new site on the home screen. */
    private HomeActivity home() {
        // The base URLs are set before any account call so both the helpers and the app talk to
        // the replacement servers.
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Lake house");
        // The cast holds because a signed-in user lands on the home screen after launch follows
        // every started activity.
        HomeActivity home = (HomeActivity) AppStart.launch();
        // The site name arrives from the servers asynchronously, so the test polls until it shows.
        assertTrue(Await.until(() -> texts(home.getWindow().getDecorView()).contains("Lake house")));
        return home;
    }

    /**
     * Opens the drawer without animation so its item can be tapped at once, then follows the
     * activity the item starts, which must be of the given type.
     */
    private static <T extends Activity> T fromDrawer(HomeActivity home, int item, Class<T> type) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        tap(home, item);
        return startNext(home, type);
    }

    /** The row of a picker's list that shows the text. */
    private static View row(Activity picker, String text) {
        // Only direct children of the picker's list are searched; a missing row fails with the
        // texts present, so the failure shows what was on screen.
        ViewGroup list = picker.findViewById(R.id.selection_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void anOtherErrorOffersReportWhichMailsTheLogAndUploadsTheHubLogs() {
        HomeActivity home = home();
        // a second user of the site makes this account its last admin, which the backend won't delete
        new Await<User>() {{ JalvaLixManager.createPermissionUser(site, TestAccounts.newEmail(), Collections.<String>emptyList(), this); }}.get();
        // Read now so the end of the test can confirm the account still holds the site.
        Account account = AccountApi.getCurrentAccount();
        SettingsActivity settings = fromDrawer(home, R.id.drawer_settings, SettingsActivity.class);
        tap(settings, R.id.settings_account_settings);
        tap(settings, R.id.settings_account_delete);
        dialogYes();
        // The backend refuses the delete, so the app shows its generic error with a Report button.
        assertEquals("Something went wrong Could not delete your account. Please try again. Report OK", shownDialog());

        // the phone has a mail app
        ResolveInfo mailApp = new ResolveInfo();
        // Registering a resolver for a mailto SENDTO intent makes the package manager report a
        // mail app, so Report can start the mail intent.
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        // In this dialog the Report button carries the dialog_no id.
        tap(dialog().findViewById(R.id.dialog_no));
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@smartbulb.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Android error report (version 1.6.3.10)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // the hub-log upload reaches the backend, which finds no hub of the site to take the logs from
        assertEquals("Something went wrong Could not upload the hub logs. Please try again. Report OK", shownDialog());
        // The account record still lists the site, showing the account was not deleted.
        assertTrue(fb("accounts/" + account.getId()).contains(site.getId()));
    }

    @Test
    public void supportOpensRequestCallFaqAndHubTroubleshooting() {
        SupportActivity support = fromDrawer(home(), R.id.drawer_support, SupportActivity.class);
        tap(support, R.id.support_submit_request);
        // Each support button starts an outside intent, read back in the order they were tapped.
        assertEquals("https://support.smartbulb.example/requests/new", shadowOf(support).getNextStartedActivity().getDataString());
        tap(support, R.id.support_call_support);
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:18005550100", call.getDataString());
        tap(support, R.id.support_faq);
        assertEquals("https://example.com/help/bulbs", shadowOf(support).getNextStartedActivity().getDataString());
        tap(support, R.id.support_hub_troubleshooting);
        // Hub troubleshooting stays in the app; non-empty texts show the screen rendered.
        TroubleshootActivity troubleshoot = startNext(support, TroubleshootActivity.class);
        assertFalse(texts(troubleshoot.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void editOneLineOfTextWithTheEmailCheckAndTheSavePromptOnBack() {
        HomeActivity home = home();
        Account account = AccountApi.getCurrentAccount();
        SettingsActivity settings = fromDrawer(home, R.id.drawer_settings, SettingsActivity.class);
        tap(settings, R.id.settings_account_settings);
        tap(settings, R.id.settings_account_email);
        EdittextActivity edit = startNext(settings, EdittextActivity.class);
        EditText field = edit.findViewById(R.id.edit_name);
        // A value without an at sign fails the email check on save.
        field.setText("ann.example.com");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("Invalid email Please enter a valid email address. OK", shownDialog());
        dialogYes();
        // Dismissing the error leaves the editor open for another try.
        assertFalse(edit.isFinishing());

        String email = TestAccounts.newEmail();
        field.setText(email);
        // Leaving with an unsaved change prompts to save; OK saves and finishes the editor.
        edit.onBackPressed();
        assertEquals("Save your changes? Cancel OK", shownDialog());
        dialogYes();
        // Hands the editor's result to the settings screen, which shows the new address.
        returnResult(settings, edit);
        assertTrue(texts(settings.findViewById(R.id.settings_account_email)).contains(email));
        // The server updates asynchronously, so the account's email is polled over the API with
        // the account's token until it matches.
        assertTrue(Await.until(() -> http("GET", Servers.API_URL + "accounts/" + account.getId() + "/email", null,
                account.getLibraryToken()).contains(email)));
    }

    @Test
    public void pickWeekdaysAndRoomsForAnAlarm() {
        // This test skips `home` and builds the alarm screen straight from an intent, as its
        // caller would.
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Lake house");
        Light2 bedroom = TestAccounts.createZone(site, "Bedroom");
        Light2 kitchen = TestAccounts.createZone(site, "Kitchen");
        // The extras give the site, the zone being scheduled, all rooms to choose from and an
        // empty bulb list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("extra_site", site).putExtra("extra_zone", bedroom)
                .putExtra("extra_zones", new ArrayList<>(Arrays.asList(bedroom, kitchen)))
                .putExtra("extra_bulbs", new ArrayList<Fixture>());
        ScheduleActivity alarm = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();

        tap(alarm, R.id.schedule_edit_repeats);
        DaySelectionActivity days = startNext(alarm, DaySelectionActivity.class);
        // Each tap toggles a day; back returns the choice to the alarm screen.
        tap(row(days, "Monday"));
        tap(row(days, "Wednesday"));
        days.onBackPressed();
        returnResult(alarm, days);
        // Chosen days show as activated views, and an untouched day such as Sunday stays off.
        assertTrue(alarm.findViewById(R.id.zone_schedule_monday).isActivated());
        assertTrue(alarm.findViewById(R.id.zone_schedule_wednesday).isActivated());
        assertFalse(alarm.findViewById(R.id.zone_schedule_sunday).isActivated());

        View location = alarm.findViewById(R.id.schedule_edit_location_alarm);
        // The location row starts with the zone passed in extra_zone.
        assertTrue(texts(location).contains("Bedroom"));
        tap(location);
        ZoneSelectionActivity rooms = startNext(alarm, ZoneSelectionActivity.class);
        // Tapping the only chosen room clears it, so back is refused with a prompt until a room is
        // chosen.
        tap(row(rooms, "Bedroom"));
        rooms.onBackPressed();
        assertEquals("Select at least one room. OK", shownDialog());
        dialogYes();
        tap(row(rooms, "Kitchen"));
        rooms.onBackPressed();
        returnResult(alarm, rooms);
        // Kitchen replaces Bedroom as the alarm's location once the picker returns.
        assertTrue(texts(location).contains("Kitchen"));
    }

    @Test
    public void pickOneItem() {
        // as the devices tab asks, to move bulbs to another room
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSelectionActivity.class)
                .putExtra("extra_title", "Move to")
                .putStringArrayListExtra("extra_selection", new ArrayList<>(Arrays.asList("Bedroom", "Kitchen")))
                .putExtra("extra_which", 0);
        // extra_which 0 preselects the first item, so Bedroom shows activated.
        SingleSelectionActivity pick = Robolectric.buildActivity(SingleSelectionActivity.class, intent).setup().get();
        assertTrue(row(pick, "Bedroom").isActivated());
        // A single tap finishes the picker with its result; no back press is needed.
        tap(row(pick, "Kitchen"));
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("Kitchen", shadowOf(pick).getResultIntent().getStringExtra("extra_item"));
        // extra_which comes back as the tapped item's index, 1 for Kitchen.
        assertEquals(1, shadowOf(pick).getResultIntent().getIntExtra("extra_which", -1));
    }
}
