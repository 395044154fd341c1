/*
 * Tests the users list under site settings. setUp signs in an admin with a site and two rooms, Den
 * and Attic. Tests invite more users through the manager, open the list as admin or not, and act
 * on rows: adding a user with room access or as an admin, changing a user's type, removing one and
 * leaving the site. Results are checked in the list rows and in the site's permissions node,
 * searched by permission.
 */
package com.jalvalix.stackandroidapp.settings;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneSelectionActivity;
import com.jalvalix.stackandroidapp.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.jalvalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The site's users, from site settings, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class UsersJobsTest {

    private String admin;
    private Site2 site;
    private Light2 den;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        admin = TestAccounts.newEmail();
        TestAccounts.register(admin);
        site = TestAccounts.createSite("Home");
        den = TestAccounts.createZone(site, "Den");
        // Attic gives the room picker a second entry to toggle.
        TestAccounts.createZone(site, "Attic");
    }

    /** Settings as home opens them, then site settings, then users. */
    private void openUsers(boolean isAdmin) {
        settings = AccountSettingsJobsTest.open(site, den, isAdmin);
        // Two hops, site settings then users, each with the same dismiss-and-retry loop as
        // SiteSettingsJobsTest.open.
        for (int[] step : new int[][]{{R.id.settings_site_settings, R.id.settings_site_users},
                {R.id.settings_site_users, R.id.settings_permission_list}}) {
            assertTrue(Await.until(() -> {
                if (dialog() != null) dialog().dismiss();
                tap(settings, step[0]);
                return settings.findViewById(step[1]) != null && settings.findViewById(step[1]).isShown();
            }));
        }
    }

    /** The list's row for the email, once it shows. */
    private View row(final String email) {
        // One-element array so the lambda can store the match; if several rows match, the last one
        // wins.
        final View[] found = new View[1];
        assertTrue(email, Await.until(() -> {
            ViewGroup list = (RecyclerView) settings.findViewById(R.id.settings_permission_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (email.equals(text(list.getChildAt(i), R.id.title))) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private String permissions() {
        return fb("sites/" + site.getId() + "/permissions");
    }

    /** The server's permission entry for the email, or null. */
    private org.json.JSONObject permission(String email) throws Exception {
        // Permissions are keyed by id, so entries are scanned for a matching email field; null
        // when none matches.
        org.json.JSONObject all = new org.json.JSONObject(permissions());
        for (java.util.Iterator<String> ids = all.keys(); ids.hasNext(); ) {
            org.json.JSONObject p = all.getJSONObject(ids.next());
            if (email.equals(p.getString("email"))) return p;
        }
        return null;
    }

    private void invite(String email) {
        Await<User> added = new Await<>();
        // The invite grants Den alone and blocks until the server answers.
        JalvaLixManager.createPermissionUser(site, email, Collections.singletonList(den.getId()), added);
        added.get();
    }

    @Test
    public void listTheUsers() {
        openUsers(true);
        assertEquals(settings.getString(R.string.permission_admin), text(row(admin), R.id.info));
        assertTrue(settings.findViewById(R.id.settings_permission_add).isShown());
    }

    @Test
    public void addAUserWithRoomsAndAnAdmin() throws Exception {
        openUsers(true);
        String user = TestAccounts.newEmail();
        tap(settings, R.id.settings_permission_add);
        ((EditText) settings.findViewById(R.id.settings_permission_email_edit)).setText(admin);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertTrue(dialogText().contains(settings.getString(R.string.settings_permission_exists_m)));
        dialog().dismiss();

        ((EditText) settings.findViewById(R.id.settings_permission_email_edit)).setText(user);
        tap(settings, R.id.settings_permissions_access);
        ZoneSelectionActivity rooms = startNext(settings, ZoneSelectionActivity.class);
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.selection_list);
        // Attic is toggled; afterwards the summary must read Den alone, and the server's zone_ids
        // must hold only Den's id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Attic".equals(text(list.getChildAt(i), R.id.selectable_item_text))) tap(list.getChildAt(i));
        }
        // Going back from the picker returns the selection as its result.
        rooms.onBackPressed();
        returnResult(settings, rooms);
        assertEquals("Den", text(settings.findViewById(R.id.settings_permissions_access), R.id.item_text));
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertEquals(settings.getString(R.string.permission_user), text(row(user), R.id.info));
        assertEquals("User", permission(user).getString("access_level"));
        // zone_ids is stored as an object keyed by position, so one room reads {"0": id}.
        assertEquals("{\"0\":\"" + den.getId() + "\"}", permission(user).get("zone_ids").toString());

        String second = TestAccounts.newEmail();
        tap(settings, R.id.settings_permission_add);
        ((EditText) settings.findViewById(R.id.settings_permission_email_edit)).setText(second);
        tap(settings, R.id.settings_permissions_user_type);
        PermissionTypeActivity type = startNext(settings, PermissionTypeActivity.class);
        tap(type, R.id.settings_permissions_admin_group);
        returnResult(settings, type);
        // Choosing admin hides the room access row.
        assertFalse(settings.findViewById(R.id.settings_permissions_access).isShown());
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertEquals(settings.getString(R.string.permission_admin), text(row(second), R.id.info));
        assertEquals("Admin", permission(second).getString("access_level"));
    }

    @Test
    public void editAUser() throws Exception {
        String user = TestAccounts.newEmail();
        invite(user);
        openUsers(true);
        tap(row(user));
        tap(settings, R.id.settings_permissions_user_type);
        PermissionTypeActivity type = startNext(settings, PermissionTypeActivity.class);
        tap(type, R.id.settings_permissions_admin_group);
        returnResult(settings, type);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        // Polled because the row's label updates only after the save reaches the list.
        assertTrue(Await.until(() -> settings.getString(R.string.permission_admin).equals(text(row(user), R.id.info))));
        assertEquals("Admin", permission(user).getString("access_level"));
    }

    @Test
    public void removeAUser() {
        String user = TestAccounts.newEmail();
        invite(user);
        openUsers(true);
        tap(row(user));
        tap(settings, R.id.settings_permission_delete);
        dialogYes();
        assertTrue(Await.until(() -> !permissions().contains(user)));
        assertTrue(Await.until(() -> settings.findViewById(R.id.settings_permission_list) != null));
    }

    @Test
    public void leaveASite() {
        String user = TestAccounts.newEmail();
        invite(user);
        // Logs the admin out and signs the invited user in, so the list is opened without admin
        // rights and shows no add button.
        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        Account account = TestAccounts.register(user);
        openUsers(false);
        assertFalse(settings.findViewById(R.id.settings_permission_add).isShown());
        tap(row(user));
        tap(settings, R.id.settings_permission_delete);
        dialogYes();
        assertTrue(Await.until(() -> !permissions().contains(user)));
        // Leaving also removes the site from the account's own sites, and settings then returns to
        // home.
        assertEquals("null", fb("accounts/" + account.getId() + "/sites/" + site.getId()));
        assertTrue(Await.until(() -> {
            Intent next = shadowOf(settings).getNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }
}
