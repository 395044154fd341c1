/*
 * Exercises the data layer's zone, bulb, fixture and switch jobs on the site that the inherited
 * setup provides. Each test makes a change through JalvaLixManager and checks it three ways: the
 * value the job returns, the value a listener reports once a condition holds, and the raw value
 * read back from the Firebase tree over REST. Devices that only a hub would create are first
 * written straight into the tree.
 */
package com.jalvalix.model;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.TestAccounts;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Zones, bulbs, fixtures and switches of a site. */
public class DeviceJobsTest extends SiteJobs {

    @Test
    public void createRenameChangeAndDeleteAZone() {
        Light2 zone = TestAccounts.createZone(site, "Den");
        // createZone takes the site's first zone type, which on the replacement servers is Living
        // Room.
        assertEquals("Living Room", zone.getType());
        String path = "sites/" + site.getId() + "/zones/" + zone.getId();
        assertEquals("Den", FirebaseRest.get(path + "/name").getAsString());

        Light2.LightUpdate update = new Light2.LightUpdate.Builder().setName("Study").setLightingModeManual()
                .setIsOn(true).setBrightness(500).build();
        Light2 updated = call(cb -> JalvaLixManager.update(zone, update, cb));
        assertEquals("Study", updated.getName());
        assertEquals(Light2.LightingMode.MANUAL, updated.getLightingMode());
        // The condition requires both the new brightness and the new name, so an earlier report
        // still showing the old zone does not end the wait.
        Light2 seen = until((b, l) -> b.putZoneListener(zone, l), z -> z.getBrightness() == 500 && "Study".equals(z.getName()));
        assertEquals(Light2.LightingMode.MANUAL, seen.getLightingMode());
        // The model exposes the mode as the MANUAL enum, while the tree stores the text Manual.
        assertEquals("Manual", FirebaseRest.get(path + "/lighting_mode").getAsString());

        done(cb -> JalvaLixManager.delete(zone, cb));
        List<Light2> zones = until((b, l) -> b.putZonesListener(site, l), List::isEmpty);
        assertTrue(zones.isEmpty());
        // Deleting the zone removes its whole node, which the REST read returns as JSON null.
        assertTrue(FirebaseRest.get(path).isJsonNull());
    }

    @Test
    public void aRefusedZoneChangeIsReported() {
        Light2 zone = TestAccounts.createZone(site, "Den");
        Await<Light2> refused = new Await<>();
        // The servers refuse a nightlight brightness of 5000, so the job fails with
        // invalid_request.
        JalvaLixManager.update(zone, new Light2.LightUpdate.Builder().setNightlightBrightness(5000).build(), refused);
        assertEquals("invalid_request", refused.await().error.getCode());
        // The stored nightlight brightness is still 100, so the refused change wrote nothing.
        assertEquals(100, FirebaseRest.get("sites/" + site.getId() + "/zones/" + zone.getId() + "/nightlight_brightness").getAsInt());
    }

    @Test
    public void assignSetAndDeleteBulbs() {
        Light2 zone = TestAccounts.createZone(site, "Kitchen");
        List<Fixture> bulbs = seedBulbs("aa01", "aa02");
        // The seeded motion_timeout of 900 reads back as 15 minutes, so the tree holds it in
        // seconds (900 / 60 = 15).
        assertEquals(15, bulbs.get(0).getMotionTimeout(TimeUnit.MINUTES));

        done(cb -> JalvaLixManager.assignBulbs(bulbs, zone, cb));
        List<Fixture> inZone = until((b, l) -> b.putBulbsListener(zone, l), z -> z.size() == 2);
        assertEquals(zone.getId(), inZone.get(1).getZoneId());
        assertEquals(zone.getId(), FirebaseRest.get(bulbPath(bulbs.get(0)) + "/zone_id").getAsString());

        Fixture set = call(cb -> JalvaLixManager.update(bulbs.get(0),
                new Fixture.ValidatedSettings.SettingsBuilder().setBrightness(300).setColor(4000).build(), cb));
        assertEquals(300, set.getBrightness());
        // setColor(4000) lands in the tree as settings/color_temperature.
        assertEquals(4000, FirebaseRest.get(bulbPath(set) + "/settings/color_temperature").getAsInt());

        // Assigning to a null zone takes the second bulb out of its zone; afterwards only the
        // first bulb remains there, and the second bulb's node has no zone_id key at all.
        done(cb -> JalvaLixManager.assignBulbs(bulbs.subList(1, 2), null, cb));
        inZone = until((b, l) -> b.putBulbsListener(zone, l), z -> z.size() == 1);
        assertEquals(bulbs.get(0).getId(), inZone.get(0).getId());
        assertFalse(FirebaseRest.get(bulbPath(bulbs.get(1))).getAsJsonObject().has("zone_id"));

        done(cb -> JalvaLixManager.delete(bulbs, cb));
        List<Fixture> left = until((b, l) -> b.putBulbsListener(site, l), List::isEmpty);
        assertTrue(left.isEmpty());
        // Deleting every bulb of the site leaves no bulbs node under it.
        assertTrue(FirebaseRest.get("sites/" + site.getId() + "/bulbs").isJsonNull());
    }

    @Test
    public void createChangeAndDeleteAFixture() {
        Light2 zone = TestAccounts.createZone(site, "Office");
        List<Fixture> bulbs = seedBulbs("bb01", "bb02");
        List<String> ids = Arrays.asList(bulbs.get(0).getId(), bulbs.get(1).getId());

        // Creating a fixture from existing bulb ids marks each member bulb with the fixture's id,
        // which is checked below on the second bulb.
        Hub fixture = call(cb -> JalvaLixManager.createFixture(zone, ids, cb));
        assertEquals(ids, fixture.getDeviceIds());
        List<Hub> fixtures = until((b, l) -> b.putFixturesListener(zone, l), f -> f.size() == 1);
        assertEquals(fixture.getId(), fixtures.get(0).getId());
        String path = "sites/" + site.getId() + "/fixtures/" + fixture.getId();
        assertEquals(fixture.getId(), FirebaseRest.get(bulbPath(bulbs.get(1)) + "/fixture_id").getAsString());

        // Cutting the device list down to the first id and turning on ignore_local_motion must
        // show both in the returned fixture and in the tree.
        Hub changed = call(cb -> JalvaLixManager.update(fixture, new Hub.HubUpdate.HubUpdateBuilder()
                .setDevices(ids.subList(0, 1)).setIgnoreLocalMotionOn(true).build(), cb));
        assertEquals(ids.subList(0, 1), changed.getDeviceIds());
        assertTrue(changed.isIgnoringLocalMotion());
        assertTrue(FirebaseRest.get(path + "/ignore_local_motion").getAsBoolean());

        done(cb -> JalvaLixManager.delete(changed, cb));
        fixtures = until((b, l) -> b.putFixturesListener(zone, l), List::isEmpty);
        assertTrue(fixtures.isEmpty());
        assertTrue(FirebaseRest.get(path).isJsonNull());
    }

    @Test
    public void assignAndDeleteASwitch() {
        Light2 zone = TestAccounts.createZone(site, "Porch");
        String path = "sites/" + site.getId() + "/switches/switch-sw9";
        // The switch is written straight into the tree, as a hub would write it, and the site-wide
        // listener is awaited until the switch appears.
        FirebaseRest.put(path, "{\"id\":\"switch-sw9\",\"created_at\":\"2024-05-01T10:00:00Z\",\"model\":\"Wall Switch 1\","
                + "\"manufacturer\":\"Stub Devices\",\"hub_id\":\"hub-1\",\"last_joined_at\":\"2024-05-01T10:00:00Z\"}");
        List<Device> switches = until((b, l) -> b.putLightSwitchesListener(site, l), s -> !s.isEmpty());
        Device device = switches.get(0);

        Device assigned = call(cb -> JalvaLixManager.update(device,
                new Device.DeviceUpdate.Builder().setZoneIds(Collections.singletonList(zone.getId())).build(), cb));
        // zone_ids is a list, stored in the tree as an array whose first entry is the zone id.
        assertEquals(Collections.singletonList(zone.getId()), assigned.getZoneIds());
        List<Device> inZone = until((b, l) -> b.putLightSwitchesListener(zone, l), s -> s.size() == 1);
        assertEquals(device.getId(), inZone.get(0).getId());
        assertEquals(zone.getId(), FirebaseRest.get(path + "/zone_ids/0").getAsString());

        done(cb -> JalvaLixManager.delete(assigned, cb));
        switches = until((b, l) -> b.putLightSwitchesListener(site, l), List::isEmpty);
        assertTrue(switches.isEmpty());
        assertTrue(FirebaseRest.get(path).isJsonNull());
    }

    /** Bulbs as the site's hub writes them when they join it. */
    private List<Fixture> seedBulbs(String... macs) {
        // Each bulb gets the id bulb-<suffix>, a MAC address ending in that suffix and a full set
        // of settings, written whole with PUT.
        for (String mac : macs) {
            FirebaseRest.put("sites/" + site.getId() + "/bulbs/bulb-" + mac, "{\"id\":\"bulb-" + mac + "\",\"site_id\":\""
                    + site.getId() + "\",\"hub_id\":\"hub-1\",\"is_connected\":true,\"mac_address\":\"00:17:88:01:00:" + mac
                    + "\",\"product\":\"A19 Smart Bulb\",\"software_vs\":\"1.7.0\",\"created_at\":\"2024-05-01T10:00:00Z\","
                    + "\"last_joined_at\":\"2024-05-01T10:00:00Z\",\"settings\":{\"brightness\":1000,\"color_temperature\":2700,"
                    + "\"max_brightness\":1000,\"min_brightness\":0,\"motion_timeout\":900,\"motion_rise\":1,\"motion_fall\":2}}");
        }
        // Returns the bulbs as the app's listener reports them, once it reports as many as were
        // seeded (two for aa01 and aa02), so the tests work with the app's objects rather than the
        // JSON written.
        return until((b, l) -> b.putBulbsListener(site, l), list -> list.size() == macs.length);
    }

    private String bulbPath(Fixture bulb) {
        // The bulb's node under the site, the base path for REST reads of its fields.
        return "sites/" + site.getId() + "/bulbs/" + bulb.getId();
    }
}
