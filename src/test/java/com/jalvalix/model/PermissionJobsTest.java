/*
 * Follows a site's permissions through invitation, promotion, a change of e-mail, removal, and an
 * invited user leaving. Each change is made through JalvaLixManager and then seen through a
 * permissions listener and read back from the server's tree. The site, the owner's account and the
 * call, until and done helpers come from the SiteJobs base class.
 */
package com.jalvalix.model;

import com.jalvalix.FirebaseRest;
import com.jalvalix.TestAccounts;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** Who may use a site: invitations, their changes, removal and leaving. */
public class PermissionJobsTest extends SiteJobs {

    private static User byEmail(List<User> users, String email) {
        // A linear search by e-mail that returns null when no user matches, which the waits below
        // use to tell when a permission has gone.
        for (User user : users) if (email.equals(user.getEmail())) return user;
        return null;
    }

    @Test
    public void addEditAndRemoveAUser() {
        Light2 zone = TestAccounts.createZone(site, "Den");
        String email = TestAccounts.newEmail();
        User added = call(cb -> JalvaLixManager.createPermissionUser(site, email, Collections.singletonList(zone.getId()), cb));
        // An invitation with no access level set comes back as USER, limited to the zone ids it
        // was given.
        assertEquals(User.AccessLevel.USER, added.getAccessLevel());
        assertEquals(Collections.singletonList(zone.getId()), added.getZoneIds());
        // Two entries are expected: the owner's own permission plus the invited one.
        List<User> users = until((b, l) -> b.putPermissionsListener(site, l), u -> u.size() == 2);
        User listed = byEmail(users, email);
        String path = "sites/" + site.getId() + "/permissions/" + listed.getId();

        User promoted = call(cb -> JalvaLixManager.update(listed,
                new User.UserUpdate.UserUpdateBuilder().setAccessLevel(User.AccessLevel.ADMIN).build(), cb));
        assertEquals(User.AccessLevel.ADMIN, promoted.getAccessLevel());
        users = until((b, l) -> b.putPermissionsListener(site, l), u -> byEmail(u, email).getAccessLevel() == User.AccessLevel.ADMIN);
        // AccessLevel.ADMIN is stored as the string "Admin".
        assertEquals("Admin", FirebaseRest.get(path + "/access_level").getAsString());

        String other = TestAccounts.newEmail();   // a new e-mail: the old permission goes, a new one comes
        User moved = call(cb -> JalvaLixManager.update(promoted, new User.UserUpdate.UserUpdateBuilder().setEmail(other).build(), cb));
        assertEquals(User.AccessLevel.ADMIN, moved.getAccessLevel());
        users = until((b, l) -> b.putPermissionsListener(site, l), u -> byEmail(u, other) != null && byEmail(u, email) == null);
        // The permission now has a new id, so the old path is gone and the new one is built from
        // moved's id.
        assertTrue(FirebaseRest.get(path).isJsonNull());
        path = "sites/" + site.getId() + "/permissions/" + moved.getId();
        assertEquals(other, FirebaseRest.get(path + "/email").getAsString());

        done(cb -> JalvaLixManager.delete(moved, cb));
        users = until((b, l) -> b.putPermissionsListener(site, l), u -> u.size() == 1);
        // Only the owner's permission is left, tied to the base class's account.
        assertEquals(account.getId(), users.get(0).getAccountId());
        assertTrue(FirebaseRest.get(path).isJsonNull());
    }

    @Test
    public void anInvitedUserLeavesTheSite() {
        Light2 zone = TestAccounts.createZone(site, "Den");
        String email = TestAccounts.newEmail();
        User invited = call(cb -> JalvaLixManager.createPermissionUser(site, email, Collections.singletonList(zone.getId()), cb));
        // The owner logs out and an account is registered under the invited e-mail, so the
        // invitation then shows the site in that account's site list.
        done(AccountApi::logout);
        Account guest = TestAccounts.register(email);
        List<Site2> sites = until((b, l) -> b.putSitesListener(l), s -> !s.isEmpty());
        assertEquals(site.getId(), sites.get(0).getId());

        List<User> users = until((b, l) -> b.putPermissionsListener(site, l), u -> u.size() == 2);
        User me = byEmail(users, email);
        assertEquals(guest.getId(), me.getAccountId());
        // Deleting one's own permission leaves the site: it disappears from the phone and from the
        // account's site list, and the permission node is gone too.
        done(cb -> JalvaLixManager.delete(me, cb));
        assertNull(JalvaLixManager.lookupSite(site.getId()));
        assertTrue(FirebaseRest.get("accounts/" + guest.getId() + "/sites/" + site.getId()).isJsonNull());
        assertTrue(FirebaseRest.get("sites/" + site.getId() + "/permissions/" + invited.getId()).isJsonNull());
    }
}
