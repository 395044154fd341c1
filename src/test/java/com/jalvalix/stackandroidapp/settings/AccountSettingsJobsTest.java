/*
 * Exercises the account part of settings. Each test starts signed in with a fresh email, a site
 * and one room, opens settings, walks into the account screen, then checks the email, email and
 * password changes, legal links, logout and account deletion. Results are confirmed against the UI
 * and against the server, via fb for the database and http for the REST API. The static open
 * helper builds SettingsActivity with the drawer's extras and is reused by the other settings
 * tests in this package.
 */
package com.jalvalix.stackandroidapp.settings;

import android.content.Intent;
import android.widget.EditText;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.EdittextActivity;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.intro.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static com.jalvalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account settings, from the settings screen home opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {

    /**
     * The address the account screen must show until a test changes it.
     */
    private String email;
    private Account account;
    private Site2 site;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        email = TestAccounts.newEmail();
        account = TestAccounts.register(email);
        site = TestAccounts.createSite("Home");
        Light2 zone = TestAccounts.createZone(site, "Den");
        // Opens settings as an admin with Den as the only room.
        settings = open(site, zone, true);
    }

    /** Opens settings as home's drawer does. */
    static SettingsActivity open(Site2 site, Light2 zone, boolean admin) {
        // A null zone becomes an empty zones list; logOut relies on this when it opens settings
        // for a new site with no room.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("extra_site", site)
                .putExtra("extra_zones", zone == null ? new ArrayList<Light2>() : new ArrayList<>(Collections.singletonList(zone)))
                .putExtra("extra_is_admin", admin);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The account screen, once it shows the account's email. */
    private void openAccount(final String shown) {
        tap(settings, R.id.settings_account_settings);
        // The email row fills in after the screen loads, so it is polled rather than read once.
        assertTrue(Await.until(() -> shown.equals(text(settings.findViewById(R.id.settings_account_email), R.id.item_text))));
        assertEquals(settings.getString(R.string.settings_account_settings), text(settings, R.id.custom_toolbar_title));
    }

    /**
     * Types into the edit screen's single field and presses save; returning the result to settings
     * is left to the caller.
     */
    private static void save(EdittextActivity edit, String typed) {
        ((EditText) edit.findViewById(R.id.edit_name)).setText(typed);
        shadowOf(edit).clickMenuItem(R.id.action_save);
    }

    @Test
    public void seeTheVersionAndTheEmail() {
        assertEquals("v1.6.3.10-production", text(settings, R.id.settings_version));
        openAccount(email);
    }

    @Test
    public void changeTheEmailAfterItsChecks() {
        openAccount(email);
        tap(settings, R.id.settings_account_email);
        EdittextActivity edit = startNext(settings, EdittextActivity.class);
        // A malformed address must raise the email-format dialog and keep the edit screen open, so
        // no result goes back.
        save(edit, "not-an-email");
        assertTrue(dialogText().contains(settings.getString(R.string.alert_email_t)));
        assertFalse(edit.isFinishing());

        String taken = TestAccounts.newEmail();
        // Registering this address directly on the API makes it taken; the clash only shows once
        // the result is returned, and the row keeps the old email.
        http("POST", Servers.API_URL + "register", "{\"email\":\"" + taken + "\",\"password\":\"secret12\"}");
        save(edit, taken);
        returnResult(settings, edit);
        final String inUse = settings.getString(R.string.alert_sign_up_email_in_use_t);
        assertTrue(Await.until(() -> dialogText() != null && dialogText().contains(inUse)));
        assertEquals(email, text(settings.findViewById(R.id.settings_account_email), R.id.item_text));

        String changed = TestAccounts.newEmail();
        tap(settings, R.id.settings_account_email);
        edit = startNext(settings, EdittextActivity.class);
        save(edit, changed);
        returnResult(settings, edit);
        final String almostDone = settings.getString(R.string.dialog_almost_done);
        assertTrue(Await.until(() -> dialogText() != null && dialogText().contains(almostDone)));
        assertEquals(changed, text(settings.findViewById(R.id.settings_account_email), R.id.item_text));
        // The site's permission entry must follow the account to its new address.
        assertTrue(fb("sites/" + site.getId() + "/permissions").contains(changed));
    }

    /**
     * Fills the old and both new password fields, then presses save.
     */
    private void typePasswords(String old, String new1, String new2) {
        ((EditText) settings.findViewById(R.id.edit_password_old)).setText(old);
        ((EditText) settings.findViewById(R.id.edit_password_new_1)).setText(new1);
        ((EditText) settings.findViewById(R.id.edit_password_new_2)).setText(new2);
        shadowOf(settings).clickMenuItem(R.id.action_save);
    }

    /**
     * Waits for a dialog containing the given text and dismisses it, so the next attempt starts
     * with no dialog open.
     */
    private void assertDialog(int title) {
        final String expected = settings.getString(title);
        assertTrue(Await.until(() -> dialogText() != null && dialogText().contains(expected)));
        dialog().dismiss();
    }

    @Test
    public void changeThePasswordAfterItsChecks() {
        openAccount(email);
        tap(settings, R.id.settings_account_password);
        assertEquals(settings.getString(R.string.settings_account_password), text(settings, R.id.custom_toolbar_title));
        // Each bad combination in turn must raise its own dialog: empty new fields, two new
        // passwords that differ, a short one, then a wrong old password reported by the server.
        typePasswords(TestAccounts.PASSWORD, "", "");
        assertDialog(R.string.alert_empty_fields_t);
        typePasswords(TestAccounts.PASSWORD, "newpass1", "newpass2");
        assertDialog(R.string.alert_sign_up_passwords_match_t);
        typePasswords(TestAccounts.PASSWORD, "short", "short");
        assertDialog(R.string.alert_password_security_t);
        typePasswords("wrong-password", "newpass1", "newpass1");
        final String invalid = settings.getString(R.string.error_settings_invalid_password_m);
        assertTrue(Await.until(() -> dialogText() != null && dialogText().contains(invalid)));
        dialog().dismiss();

        typePasswords(TestAccounts.PASSWORD, "newpass1", "newpass1");
        // back on the account screen
        assertTrue(Await.until(() -> settings.findViewById(R.id.settings_account_email) != null));
        // A login on the API with the new password must return the same account id.
        assertTrue(http("POST", Servers.API_URL + "login", "{\"email\":\"" + email + "\",\"password\":\"newpass1\"}")
                .contains(account.getId()));
    }

    @Test
    public void readTheLegalTexts() {
        openAccount(email);
        tap(settings, R.id.settings_account_legal);
        assertEquals(settings.getString(R.string.settings_account_legal), text(settings, R.id.custom_toolbar_title));
        tap(settings, R.id.settings_legal_terms);
        assertEquals(settings.getString(R.string.url_tos), shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, R.id.settings_legal_privacy);
        assertEquals(settings.getString(R.string.url_privacy), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void logOut() {
        openAccount(email);
        // Taken before logout, since logout clears the current account.
        String token = account.getLibraryToken();
        tap(settings, R.id.settings_account_logout);
        dialogYes();
        assertTrue(Await.until(() -> settings.isFinishing()));
        assertEquals(IntroActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(AccountApi.getCurrentAccount());
        // the server forgets the session
        assertTrue(Await.until(() -> {
            try {
                http("GET", Servers.API_URL + "accounts/" + account.getId() + "/email", null, token);
                return false;
            } catch (IllegalStateException expected) {
                return true;
            }
        }));

        // the next account to sign in sees its own email
        String next = TestAccounts.newEmail();
        TestAccounts.register(next);
        // A second account with a new site and no room must see its own address, not the previous
        // one.
        settings = open(TestAccounts.createSite("Flat"), null, true);
        openAccount(next);
    }

    @Test
    public void deleteTheAccount() {
        openAccount(email);
        tap(settings, R.id.settings_account_delete);
        dialogYes();
        assertTrue(Await.until(() -> settings.isFinishing()));
        assertEquals(IntroActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(AccountApi.getCurrentAccount());
        // Deleting the account removes its account node and the site it owned.
        assertEquals("null", fb("accounts/" + account.getId()));
        assertEquals("null", fb("sites/" + site.getId()));
    }
}
