package com.jalvalix.stackandroidapp.zone;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The zone screen's jobs, from the room a user opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest {

    private Site2 site;
    private Light2 zone;

    @Before
    public void setUp() throws Exception {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        zone = TestAccounts.createZone(site, "Den");
        // a connected hub, as the hub stand-in writes it once commissioned
        fb("PUT", "sites/" + site.getId() + "/hubs/hub-1", "{\"device_detect_on\":false,\"details\":{\"is_connected\":true,"
                + "\"software_version\":\"2.4.1\",\"build_version\":\"2.4.1\",\"mac_address\":\"b0:c5:54:1a:2b:3c\","
                + "\"ip_address\":\"127.0.0.1\",\"model\":\"Stub Hub\"}}");
        fb("PUT", "sites/" + site.getId() + "/hub_ids", "[\"hub-1\"]");
    }

    /** Opens the room as home does: the zone, its site, its bulbs, the site's rooms and hubs; waits till online. */
    private ZoneActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoneActivity.class)
                .putExtra("extra_zone", zone).putExtra("extra_site", site)
                .putParcelableArrayListExtra("extra_bulbs", new ArrayList<Fixture>())
                .putParcelableArrayListExtra("extra_zones", new ArrayList<>(java.util.Collections.singletonList(zone)))
                .putExtra("extra_prompt_bulbs", false)
                .putParcelableArrayListExtra("extra_hubs", new ArrayList<Hub2>())
                .putExtra("extra_is_admin", true);
        final ZoneActivity activity = Robolectric.buildActivity(ZoneActivity.class, intent).setup().get();
        assertTrue(Await.until(() -> activity.findViewById(R.id.zone_tab_settings).isEnabled()));
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Firebase REST view of the servers' tree. */
    static String fb(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Servers.FIREBASE_URL + "/" + path + ".json?auth="
                + Servers.FIREBASE_SECRET).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes("UTF-8")); }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String zonePath() {
        return "sites/" + site.getId() + "/zones/" + zone.getId();
    }

    @Test
    public void openTheRoomWithItsTabsKeptLive() throws Exception {
        ZoneActivity activity = open();
        assertEquals("Den", text(activity, R.id.custom_toolbar_title));
        int[] tabs = {R.id.zone_tab_schedule, R.id.zone_tab_bulbs, R.id.zone_tab_settings, R.id.zone_tab_controls};
        Class<?>[] shown = {SchedulesFragment.class, DevicesFragment.class, SettingsFragment.class, ControlsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity.findViewById(tabs[i]));
            assertTrue(activity.findViewById(tabs[i]).isActivated());
            assertEquals(shown[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass());
        }
        // another phone renames the room: the title follows
        fb("PUT", zonePath() + "/name", "\"Study\"");
        assertTrue(Await.until(() -> "Study".equals(text(activity, R.id.custom_toolbar_title))));
    }

    @Test
    public void stillAwayPromptSetsTheSiteBackHome() throws Exception {
        fb("PUT", "sites/" + site.getId() + "/mode", "\"Away\"");
        Await<Site2> away = new Await<Site2>() {
            @Override public void onValueChange(Site2 v) { if (v.getMode() == Site2.SiteMode.AWAY) super.onValueChange(v); }
        };
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putSiteListener(site, away).build();
        JalvaLixManager.addListeners(bundle);
        site = away.get();
        JalvaLixManager.removeListeners(bundle);
        ZoneActivity activity = open();
        android.app.Dialog prompt = dialog();
        assertTrue(prompt.isShowing());
        click(prompt.findViewById(R.id.dialog_yes));
        assertTrue(Await.until(() -> {
            try { return fb("GET", "sites/" + site.getId() + "/mode", null).equals("\"Home\""); } catch (Exception e) { return false; }
        }));
    }

    @Test
    public void renameTheRoom() throws Exception {
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        click(activity.findViewById(R.id.zone_settings_name));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("Den", edit.getStringExtra("extra_starting_text"));
        shadowOf(activity).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent().putExtra("extra_text_submitted", "Library"));
        assertTrue(Await.until(() -> "Library".equals(text(activity, R.id.custom_toolbar_title))));
        assertEquals("\"Library\"", fb("GET", zonePath() + "/name", null));
    }
}
