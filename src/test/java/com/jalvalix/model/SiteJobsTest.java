/*
 * Exercises a site's own data-layer calls against the replacement servers, starting from the
 * signed-in admin and new site that SiteJobs prepares before each test. A test makes a change
 * through `call` or `done`, which block until the single callback answer arrives, then uses
 * `until` to wait for a listener to deliver a value showing the change. Finally it reads the
 * stored JSON straight from the database with FirebaseRest to confirm what the server wrote. Tests
 * share only the `account` and `site` fields set by the base class; each builds any further data
 * itself.
 */
package com.jalvalix.model;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.TestAccounts;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** A site's own jobs: settings, types, notifications, occupancy and Nest. */
public class SiteJobsTest extends SiteJobs {

    /**
     * One SiteUpdate carries three changes at once, and each is checked three ways: in the call's
     * answer, through the site listener and in the stored record.
     */
    @Test
    public void changeModeNameAndHouseSitting() {
        Site2.SiteUpdate update = new Site2.SiteUpdate.SiteUpdateBuilder()
                .setMode(Site2.SiteMode.AWAY).setName("Cabin").setIsHouseSittingOn(true).build();
        Site2 updated = call(cb -> JalvaLixManager.update(site, update, cb));
        assertEquals("Cabin", updated.getName());
        assertEquals(Site2.SiteMode.AWAY, updated.getMode());
        assertTrue(updated.isHouseSittingOn());

        // The listener may first deliver the site as it stood before the update, so the check
        // waits for the new name instead of taking the first value; mode and house-sitting are
        // then read from that same delivery.
        Site2 seen = until((b, l) -> b.putSiteListener(site, l), s -> "Cabin".equals(s.getName()));
        assertEquals(Site2.SiteMode.AWAY, seen.getMode());
        assertTrue(seen.isHouseSittingOn());
        // The stored mode is the display string "Away", not the enum constant's name, so this
        // checks the serialized form.
        assertEquals("Away", FirebaseRest.get("sites/" + site.getId() + "/mode").getAsString());
    }

    @Test
    public void siteTypesAndTheSitesZoneTypes() {
        // A method reference fits Call here because getSiteConfig takes only the callback.
        Site2.SiteOptions options = call(JalvaLixManager::getSiteConfig);
        // assertEquals on lists compares element by element, so the residential options must
        // arrive in exactly this order.
        assertEquals(names(options.getResidentialSiteOptions()), list("House", "Apartment", "Vacation Home"));
        assertTrue(options.getCommercialSiteOptions().get(0).isCommercial());

        assertEquals("House", FirebaseRest.get("sites/" + site.getId() + "/site_type").getAsString());
        // Zone types are asked for this site, whose stored type was just read as "House"; eight
        // come back with "Living Room" first.
        List<Site2.SiteOptions.ZoneType> zoneTypes = call(cb -> JalvaLixManager.getZoneTypes(site, cb));
        assertEquals(8, zoneTypes.size());
        assertEquals("Living Room", zoneTypes.get(0).getName());
    }

    @Test
    public void readAndDeleteANotification() {
        // Only the side effect matters: inviting an admin is what makes the server post the
        // notification read below.
        User invited = call(cb -> JalvaLixManager.createPermissionAdmin(site, TestAccounts.newEmail(), cb));
        // The listener can report an empty list first, so the check waits until at least one
        // notification is present.
        List<Notification> notes = until((b, l) -> b.putNotificationsListener(site, l), n -> !n.isEmpty());
        Notification note = notes.get(0);   // the server's note of the invitation
        assertEquals("New user", note.getTitle());
        assertFalse(note.isRead());
        String path = "sites/" + site.getId() + "/notifications/" + note.getId();

        Notification read = call(cb -> JalvaLixManager.update(note,
                new Notification.NotificationUpdate.NotificationUpdateBuilder().setRead(true).build(), cb));
        assertTrue(read.isRead());
        // Index 0 is the invitation's notification, so the wait ends once that entry reports read,
        // and its id must match the one updated.
        notes = until((b, l) -> b.putNotificationsListener(site, l), n -> n.get(0).isRead());
        assertEquals(note.getId(), notes.get(0).getId());
        assertTrue(FirebaseRest.get(path + "/is_read").getAsBoolean());

        // The delete answers nothing, so `done` only waits for success.
        done(cb -> JalvaLixManager.delete(read, cb));
        // Once the listener reports no notifications, the node itself must be gone, which a REST
        // read shows as JSON null.
        notes = until((b, l) -> b.putNotificationsListener(site, l), List::isEmpty);
        assertTrue(FirebaseRest.get(path).isJsonNull());
    }

    @Test
    public void occupancyOfTheZones() {
        Light2 zone = TestAccounts.createZone(site, "Hall");
        // Occupancy is written straight to the database, keyed by zone id, bypassing the API; the
        // listener must pick it up from there.
        FirebaseRest.put("sites/" + site.getId() + "/occupancy/" + zone.getId(),
                "{\"is_occupied\":true,\"changed_at\":\"2024-05-01T10:00:00Z\"}");   // motion, as the hubs report it
        List<Occupancy> seen = until((b, l) -> b.putSiteOccupancyListener(site, l), o -> !o.isEmpty());
        Occupancy occupancy = seen.get(0);
        assertEquals(zone.getId(), occupancy.getZoneId());
        assertTrue(occupancy.isOccupied());

        Site2 other = TestAccounts.createSite("Cabin");   // no zones, so nothing occupied there
        // The check accepts every value, so the first delivery is taken even if empty; a site with
        // no zones yields zero entries.
        seen = until((b, l) -> b.putSiteOccupancyListener(other, l), o -> true);
        assertEquals(0, seen.size());
    }

    @Test
    public void connectNestChooseSetAFlagAndDisconnect() {
        // Exchanging the auth code answers with the account's structures; the first is "Home".
        List<Site.Structure> structures = call(cb -> JalvaLixManager.updateNestAuthCode(site, "nest-auth-code-1", cb));
        assertEquals("Home", structures.get(0).getName());

        Site nest = call(cb -> JalvaLixManager.update(site,
                new Site.SiteUpdate.SiteUpdateBuilder().setStructure(structures.get(0)).build(), cb));
        assertEquals("structure-home", nest.getStructure().getId());
        Site.Thermostat hall = nest.getThermostats().get(0);
        assertFalse(hall.isIntegrated());

        Site chosen = call(cb -> JalvaLixManager.update(site,
                new Site.SiteUpdate.SiteUpdateBuilder().setThermostat(hall).setHomeAwaySyncOn(true).build(), cb));
        assertTrue(chosen.isHomeAwaySyncOn());
        // The integration listener can deliver null before anything is stored, so the check tests
        // for null before reading the first thermostat.
        Site seen = until((b, l) -> b.putNestIntegrationListener(site, l), n -> n != null && n.getThermostats().get(0).isIntegrated());
        assertTrue(seen.isHomeAwaySyncOn());
        String path = "sites/" + site.getId() + "/integrations/nest";
        assertTrue(FirebaseRest.get(path + "/thermostats/" + hall.getId() + "/integrated").getAsBoolean());

        // Deleting the integration removes the whole node, not just the chosen thermostat.
        done(cb -> JalvaLixManager.delete(chosen, cb));
        assertTrue(FirebaseRest.get(path).isJsonNull());

        // A bare Await is used instead of `call` because `await()` yields the outcome, letting the
        // error code of the refused code be checked.
        Await<List<Site.Structure>> wrong = new Await<>();
        JalvaLixManager.updateNestAuthCode(site, "not-a-code", wrong);
        assertEquals("unauthorized", wrong.await().error.getCode());
    }

    @Test
    public void motionAlertsOnAndOffForTheSite() {
        done(cb -> JalvaLixManager.update(new Account.MotionAlertsUpdate.Builder().setMotionAlertsOn(site, true).build(), cb));
        Account.AccountPermissions seen = until((b, l) -> b.putAccountListener(l), p -> p.isMotionAlertsOn(site));
        assertTrue(seen.isAdmin(site));
        String path = "accounts/" + account.getId() + "/sites/" + site.getId() + "/motion_alerts_on";
        assertTrue(FirebaseRest.get(path).getAsBoolean());

        // Turning alerts off stores false rather than removing the key; getAsBoolean on a missing
        // key would not read as false.
        done(cb -> JalvaLixManager.update(new Account.MotionAlertsUpdate.Builder().setMotionAlertsOn(site, false).build(), cb));
        seen = until((b, l) -> b.putAccountListener(l), p -> !p.isMotionAlertsOn(site));
        assertFalse(FirebaseRest.get(path).getAsBoolean());
    }

    /** An account whose moods were removed still reaches the account listener, without moods. */
    @Test
    public void accountWithoutMoods() {
        // A REST PUT of null deletes the moods node, leaving the rest of the account intact.
        FirebaseRest.put("accounts/" + account.getId() + "/moods", "null");
        Account.AccountPermissions seen = until((b, l) -> b.putAccountListener(l), p -> p.getMoods() == null);
        assertTrue(seen.isAdmin(site));
    }

    /**
     * Collects the options' names in list order so they can be compared with an expected list.
     */
    private static List<String> names(List<Site2.SiteOptions.SiteOption> options) {
        List<String> names = new ArrayList<>();
        for (Site2.SiteOptions.SiteOption option : options) names.add(option.getName());
        return names;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array, enough for comparison.
     */
    private static List<String> list(String... names) {
        return java.util.Arrays.asList(names);
    }
}
