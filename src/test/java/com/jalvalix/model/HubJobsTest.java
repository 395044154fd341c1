/*
 * Drives the data layer's hub work end to end under Robolectric: a hub found by service discovery
 * is commissioned into a fresh site, then devices, strobe, log upload, deletion and offline LAN
 * control are run through JalvaLixManager and Commissioner. Results arrive through Await
 * callbacks, and each outcome is checked twice, through the app's own listeners and through the
 * server's tree read over REST. setUp gives every test a new account and site, and tearDown
 * deletes that site so the next test can commission the hub again. Helpers such as commissioned
 * and goOfflineAndFindTheHub chain the steps that several tests need in the same order.
 */
package com.jalvalix.model;

import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.firebase.client.Firebase;
import com.google.gson.JsonElement;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.nsd.HubNsdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The data layer's hub jobs, through its own classes, against the replacement servers: the hub
 * stand-in found by the host's service discovery (stubs/nsd) and reached over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, shadows = HubNsdManager.class)
public class HubJobsTest {

    /**
     * Both the discovered service's resolved host and a commission result's host name are compared
     * with this loopback HTTPS address.
     */
    private static final String HUB_URL = "https://127.0.0.1:" + Servers.HUB_PORT;
    private Site2 site;

    @Before
    public void setUp() {
        // Order matters: Firebase and trust for the hub's HTTPS are set up before AccountApi is
        // pointed at the servers, and an account is registered before its site is made.
        Servers.configureFirebase();
        Servers.trustHub();
        AccountApi.initialize(RuntimeEnvironment.getApplication(), null);
        AccountApi.setBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Loft");
    }

    /** Deleting the site also sets the one hub stand-in free for the next test. */
    @After
    public void tearDown() {
        // await() hands back the outcome without checking it, so a failing delete does not fail
        // the test that ran before it.
        new Await<Void>() {{ JalvaLixManager.delete(site, this); }}.await();
    }

    /** What the server's tree holds at a path of the site. */
    private JsonElement tree(String path) {
        return FirebaseRest.get("sites/" + site.getId() + "/" + path);
    }

    private List<Hub2> hubs() {
        Await<List<Hub2>> hubs = new Await<List<Hub2>>() {
            // Only a non-empty list is passed to super, so get() waits past any empty first
            // delivery until the site's hub shows up.
            @Override public void onValueChange(List<Hub2> v) { if (!v.isEmpty()) super.onValueChange(v); }
        };
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putHubsListener(site, hubs).build();
        JalvaLixManager.addListeners(bundle);
        hubs.get();
        // The listener is removed at once, so it stops firing once this method has returned.
        JalvaLixManager.removeListeners(bundle);
        return hubs.value;
    }

    /** Sets up the hub as HubConnectingFragment does; answers the results in order. */
    private List<CommissionResult.Status> autoCommission() {
        final List<CommissionResult.Status> statuses = new ArrayList<>();
        Commissioner.startHubAutoCommission(site, new Await<CommissionResult>() {
            // Every result is recorded and super is never called, so the Await itself never
            // completes; the poll below watches the list instead.
            @Override public void onValueChange(CommissionResult r) { statuses.add(r.getStatus()); }
        });
        assertTrue(Await.until(() -> statuses.contains(CommissionResult.Status.SUCCESS)));
        // Discovery is stopped once SUCCESS is seen; the list, in arrival order, is the whole
        // result.
        Commissioner.stopHubAutoCommission();
        return statuses;
    }

    /** The hub set up in the site, with the site's hubs kept on this phone as the app keeps them. */
    private Hub2 commissioned() {
        autoCommission();
        final Hub2 hub = hubs().get(0);
        // The hub id reaches the site kept on the phone some time after the server lists the hub,
        // so this polls until lookupSite shows it.
        assertTrue(Await.until(() -> JalvaLixManager.lookupSite(site.getId()).getHubIds().contains(hub.getId())));
        return hub;
    }

    /**
     * The phone loses the database and joins a Wi-Fi network (the host's broadcast): the site's
     * connectivity, as a zone screen watches it, goes from online to offline, then to direct once
     * the hub answers on the LAN. Answers the modes seen.
     */
    private List<Site2.ConnectionMode> goOfflineAndFindTheHub() {
        final List<Site2.ConnectionMode> modes = new ArrayList<>();
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putSiteConnectivityListener(site,
                new Await<Site2.ConnectionMode>() {
                    @Override public void onValueChange(Site2.ConnectionMode m) { modes.add(m); }
                }).build();
        JalvaLixManager.addListeners(bundle);
        assertTrue(Await.until(() -> modes.contains(Site2.ConnectionMode.ONLINE)));
        // The connectivity listener must already have reported ONLINE, or the drop to OFFLINE
        // would not be seen as a change.
        Firebase.goOffline();
        assertTrue(Await.until(() -> modes.contains(Site2.ConnectionMode.OFFLINE)));
        WifiInfo wifi = new WifiInfo.Builder().setBssid("02:00:00:00:00:01").build();
        // A Wi-Fi state broadcast carrying a WifiInfo is what makes the app look for the hub on
        // the LAN; a BSSID is set because the WifiInfo is built with one.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, wifi));
        assertTrue(Await.until(() -> modes.contains(Site2.ConnectionMode.OFFLINE_DIRECT)));
        JalvaLixManager.removeListeners(bundle);
        return modes;
    }

    @Test
    public void autoCommissionFindsTheHubAndAddsItToTheSite() {
        // A fresh hub gives exactly two results, ATTEMPTING and then SUCCESS, and nothing else.
        assertEquals(Arrays.asList(CommissionResult.Status.ATTEMPTING, CommissionResult.Status.SUCCESS), autoCommission());

        Hub2 hub = hubs().get(0);
        assertTrue(hub.isConnected());
        assertEquals("b0:c5:54:1a:2b:3c", hub.getMacAddress());
        assertTrue(tree("hub_ids").toString().contains(hub.getId()));
        assertTrue(tree("hubs/" + hub.getId() + "/details/is_connected").getAsBoolean());

        // once set up, the hub is found but refuses a second setup
        final List<CommissionResult> again = new ArrayList<>();
        Commissioner.startHubAutoCommission(site, new Await<CommissionResult>() {
            @Override public void onValueChange(CommissionResult r) { again.add(r); }
        });
        // Two results are awaited, and the second is checked: it fails and names the hub's
        // address.
        assertTrue(Await.until(() -> again.size() == 2));
        Commissioner.stopHubAutoCommission();
        assertEquals(CommissionResult.Status.FAILED, again.get(1).getStatus());
        assertEquals(HUB_URL, again.get(1).getHostName());
    }

    /** The bulk setup's scan and hub check (InfiCommissionFragment). */
    private DiscoveredHub scanAndCheck() {
        Await<NsdServiceInfo> found = new Await<>();
        Commissioner.startHubScan(found);
        // The first service the scan reports is taken, and scanning stops before that service is
        // queried.
        NsdServiceInfo service = found.get();
        Commissioner.stopHubScan();
        assertEquals(HUB_URL, HubRepository.getHostAddress(service));
        Await<DiscoveredHub> checked = new Await<>();
        // getHubInfo asks the found hub whether it can be commissioned; a hub already set up in a
        // site answers false.
        Commissioner.getHubInfo(service, checked);
        return checked.get();
    }

    @Test
    public void scanCheckAndCommissionAHubByHand() {
        DiscoveredHub checked = scanAndCheck();
        assertTrue(checked.isAbleToBeCommissioned());
        new Await<Void>() {{ Commissioner.commissionHub(site, checked, this); }}.get();

        assertTrue(tree("hub_ids").toString().contains(hubs().get(0).getId()));
        assertFalse("a commissioned hub is offered no more", scanAndCheck().isAbleToBeCommissioned());
    }

    @Test
    public void devicesTheHubFindsJoinTheRequestedZones() {
        Hub2 hub = commissioned();
        Light2 kitchen = TestAccounts.createZone(site, "Kitchen");
        Light2 hall = TestAccounts.createZone(site, "Hall");
        Await<List<Fixture>> bulbs = new Await<>();
        Await<List<Device>> switches = new Await<>();
        // Bulbs go to the kitchen and switches to the hall; each kind reports the devices it
        // assigned through its own Await.
        CommissionRequest request = new CommissionRequest.Builder().assignBulbs(kitchen, bulbs)
                .assignLightSwitches(Collections.singletonList(hall), switches).build();
        new Await<Void>() {{ Commissioner.startDeviceCommission(hub, request, this); }}.get();
        // Starting device commission sets the hub's device_detect_on flag in the tree, and
        // stopping it below clears the flag.
        assertTrue(tree("hubs/" + hub.getId() + "/device_detect_on").getAsBoolean());

        int found = bulbs.get().size();
        // The count delivered must equal the number of entries under the site's bulbs, so each
        // bulb found is reported once and none is left out.
        assertEquals("every bulb the hub found, once", tree("bulbs").getAsJsonObject().entrySet().size(), found);
        for (Fixture bulb : bulbs.get()) {
            assertEquals(kitchen.getId(), bulb.getZoneId());
            assertEquals(kitchen.getId(), tree("bulbs/" + bulb.getId() + "/zone_id").getAsString());
        }
        Device wallSwitch = switches.get().get(0);
        assertEquals(Collections.singletonList(hall.getId()), wallSwitch.getZoneIds());
        assertEquals(hall.getId(), tree("switches/" + wallSwitch.getId() + "/zone_ids/0").getAsString());

        new Await<Void>() {{ Commissioner.stopDeviceCommission(hub, this); }}.get();
        assertFalse(tree("hubs/" + hub.getId() + "/device_detect_on").getAsBoolean());
    }

    /** A switch on the hub with no join time is assigned along with the switches the hub finds. */
    @Test
    public void aSwitchWithNoJoinTimeIsAssignedWithTheOthers() {
        Hub2 hub = commissioned();
        Light2 hall = TestAccounts.createZone(site, "Hall");
        // The switch is written straight into the tree with the hub's id and no join time field,
        // so it is already on the hub before detection starts.
        FirebaseRest.put("sites/" + site.getId() + "/switches/switch-sw0009", "{\"id\": \"switch-sw0009\", \"hub_id\": \""
                + hub.getId() + "\", \"model\": \"Wall Switch 1\", \"created_at\": \"2026-01-05T10:00:00Z\"}");
        Await<List<Device>> switches = new Await<List<Device>>() {
            // Detection fires once per list, so get() waits for a list of two: the switch written
            // above plus one the hub finds.
            @Override public void onValueChange(List<Device> v) { if (v.size() == 2) super.onValueChange(v); }
        };
        CommissionRequest request = new CommissionRequest.Builder()
                .assignLightSwitches(Collections.singletonList(hall), switches).build();
        new Await<Void>() {{ Commissioner.startDeviceCommission(hub, request, this); }}.get();

        switches.get();
        assertEquals(hall.getId(), tree("switches/switch-sw0009/zone_ids/0").getAsString());
        new Await<Void>() {{ Commissioner.stopDeviceCommission(hub, this); }}.get();
    }

    @Test
    public void theHubAnswersOnTheLanWhileTheDatabaseIsOffline() {
        Hub2 hub = commissioned();
        // Firebase.goOffline and goOnline are static, so the finally brings the connection back
        // even if the modes differ.
        try {
            assertEquals(Arrays.asList(Site2.ConnectionMode.ONLINE, Site2.ConnectionMode.OFFLINE,
                    Site2.ConnectionMode.OFFLINE_DIRECT), goOfflineAndFindTheHub());
        } finally {
            Firebase.goOnline();
        }
        // After the LAN answer, the hub's local database entry holds the hub's HTTPS address as
        // its host.
        assertEquals(HUB_URL, Database.queryHubEntry(hub.getId()).getHost());
    }

    @Test
    public void aLightingChangeGoesThroughTheHubWhenTheCloudFails() {
        commissioned();
        Light2 zone = TestAccounts.createZone(site, "Den");
        AccountApi.setBaseUrls("http://127.0.0.1:9/", Servers.FIREBASE_URL);   // the backend can't be reached
        Await<Light2> updated = new Await<>();
        try {
            // The update below is sent only once the site is in OFFLINE_DIRECT, with the backend
            // unreachable.
            goOfflineAndFindTheHub();
            // as the zone's controls send it
            JalvaLixManager.update(zone, new Light2.LightUpdate.Builder().setColor(3000).setBrightness(400).build(), updated);
            assertEquals(zone.getId(), updated.get().getId());
        } finally {
            Firebase.goOnline();
            AccountApi.setBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        }
        // These reads run after the database is back online; setColor(3000) is stored as
        // color_temperature and setBrightness(400) as brightness.
        assertEquals(400, tree("zones/" + zone.getId() + "/settings/brightness").getAsInt());
        assertEquals(3000, tree("zones/" + zone.getId() + "/settings/color_temperature").getAsInt());
    }

    @Test
    public void strobeFlashesTheBulbsOfAZone() {
        Hub2 hub = commissioned();
        Light2 kitchen = TestAccounts.createZone(site, "Kitchen");
        Strobe strobe = new Strobe.Builder(true, Strobe.Selection.SELECTED)
                .setZones(Collections.singletonList(kitchen)).setStrobeCount(3).build();
        Await<Void> nothing = new Await<>();
        JalvaLixManager.strobe(strobe, nothing);
        // Before any bulb is assigned to the kitchen, a strobe of it fails with
        // CODE_INVALID_REQUEST.
        assertEquals("a zone without bulbs", ApiError.CODE_INVALID_REQUEST, nothing.await().error.getCode());

        Await<List<Fixture>> bulbs = new Await<>();
        CommissionRequest request = new CommissionRequest.Builder().assignBulbs(kitchen, bulbs).build();
        // Bulbs are assigned and detection stopped first, so the same strobe then succeeds.
        new Await<Void>() {{ Commissioner.startDeviceCommission(hub, request, this); }}.get();
        bulbs.get();
        new Await<Void>() {{ Commissioner.stopDeviceCommission(hub, this); }}.get();
        new Await<Void>() {{ JalvaLixManager.strobe(strobe, this); }}.get();
    }

    @Test
    public void deletingTheHubTakesItOffTheSiteAndFreesIt() {
        Hub2 hub = commissioned();
        new Await<Void>() {{ JalvaLixManager.delete(hub, this); }}.get();

        // Deleting the hub removes both its node and its id from hub_ids.
        assertTrue(tree("hubs/" + hub.getId()).isJsonNull());
        assertFalse(tree("hub_ids").toString().contains(hub.getId()));
        assertTrue("the hub can be set up again", scanAndCheck().isAbleToBeCommissioned());
    }

    @Test
    public void hubLogsUploadFromASiteWithAHub() {
        Await<Void> noHub = new Await<>();
        JalvaLixManager.uploadHubLogs(site, noHub);
        // With no hub in the site, the upload fails with the code hubs_unreachable; after
        // commissioning, the same call succeeds.
        assertEquals("hubs_unreachable", noHub.await().error.getCode());

        commissioned();
        new Await<Void>() {{ JalvaLixManager.uploadHubLogs(site, this); }}.get();
    }
}
