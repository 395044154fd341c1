/*
 * Covers the site part of settings. setUp signs in a new admin with a site, a room and a connected
 * hub written into the database, then opens settings through AccountSettingsJobsTest.open. Tests
 * navigate with open, which retries a row until its target view is shown. They change values
 * through the edit screen, switches, the seek bar and menus, then poll fb for the server-side
 * result. Where settings hands off to home, the started intent is fed to a HomeActivity
 * controller, and the test checks which activity home starts.
 */
package com.jalvalix.stackandroidapp.settings;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.EdittextActivity;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.gcm.RegistrationIntentService;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.home_awareness.HomeAwarenessDatabase;
import com.jalvalix.stackandroidapp.hub_setup.HubSetupActivity;
import com.jalvalix.stackandroidapp.hub_setup.TroubleshootActivity;
import com.jalvalix.stackandroidapp.site_config.CreateSiteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.jalvalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Site settings, hubs, nightlight, away and add-a-location, from the settings screen home opens. */
@RunWith(RobolectricTestRunner.class)
public class SiteSettingsJobsTest {

    private Site2 site;
    private Light2 zone;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        zone = TestAccounts.createZone(site, "Den");
        // a connected hub, as the hub stand-in writes it once commissioned
        fbPut("sites/" + site.getId() + "/hubs/hub-1", "{\"device_detect_on\":false,\"details\":{\"is_connected\":true,"
                + "\"software_version\":\"2.4.1\",\"build_version\":\"2.4.1\",\"mac_address\":\"b0:c5:54:1a:2b:3c\","
                + "\"ip_address\":\"127.0.0.1\",\"model\":\"Stub Hub\"}}");
        // hub_ids lists hub-1 next to the hub node itself.
        fbPut("sites/" + site.getId() + "/hub_ids", "[\"hub-1\"]");
        settings = AccountSettingsJobsTest.open(site, zone, true);
    }

    /** Taps the row until the screen it opens is there (rows whose data the host is still loading answer with a dialog). */
    private void open(final int row, final int shows) {
        // Each pass dismisses any dialog an earlier tap raised before tapping again, and stops
        // once the target view exists and is shown.
        assertTrue(Await.until(() -> {
            if (dialog() != null) dialog().dismiss();
            tap(settings, row);
            return settings.findViewById(shows) != null && settings.findViewById(shows).isShown();
        }));
    }

    /**
     * Types a value through the edit screen, returns it to settings and reads the row back; the
     * site name row shows its value in item_text, other rows in info_item_action_text.
     */
    private String edit(int row, String typed) {
        tap(settings, row);
        EdittextActivity edit = startNext(settings, EdittextActivity.class);
        ((EditText) edit.findViewById(R.id.edit_name)).setText(typed);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        returnResult(settings, edit);
        return text(settings.findViewById(row), row == R.id.settings_site_name ? R.id.item_text : R.id.info_item_action_text);
    }

    /**
     * The switch inside an info row, which tap toggles.
     */
    private View switchOf(int row) {
        return settings.findViewById(row).findViewById(R.id.info_item_action_switch);
    }

    @Test
    public void addALocationOpensTheCreateSiteFlowOnHome() {
        // Home is built first so a live controller can receive the intent via newIntent, as an
        // already-running home would.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        tap(settings, R.id.settings_add_location);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        home.newIntent(intent);
        assertNotNull(startNext(home.get(), CreateSiteActivity.class));
    }

    @Test
    public void renameTheSiteAndChangeItsPostalCode() {
        open(R.id.settings_site_settings, R.id.settings_site_name);
        // The toolbar title embeds the site name through a format string, so it must change after
        // the rename.
        assertEquals(settings.getString(R.string.settings_site_settings_format, "Home"), text(settings, R.id.custom_toolbar_title));
        assertEquals("Cottage", edit(R.id.settings_site_name, "Cottage"));
        // The database holds the name as a JSON string, hence the quotes in the expected value.
        assertTrue(Await.until(() -> fb("sites/" + site.getId() + "/name").equals("\"Cottage\"")));
        assertTrue(Await.until(() -> settings.getString(R.string.settings_site_settings_format, "Cottage")
                .equals(text(settings, R.id.custom_toolbar_title))));
        assertEquals("94110", edit(R.id.settings_site_zip, "94110"));
        assertTrue(Await.until(() -> fb("sites/" + site.getId() + "/postal_code").equals("\"94110\"")));
    }

    @Test
    public void turnRoomOccupancyOnAndOff() {
        open(R.id.settings_site_settings, R.id.settings_site_room_occupancy);
        // Room occupancy is kept in this local store, so each tap is checked synchronously,
        // without polling.
        HomeAwarenessDatabase store = new HomeAwarenessDatabase(settings);
        tap(switchOf(R.id.settings_site_room_occupancy));
        assertTrue(store.getRecord(site.getId()).isEnabled());
        tap(switchOf(R.id.settings_site_room_occupancy));
        assertFalse(store.getRecord(site.getId()).isEnabled());
    }

    @Test
    public void deleteTheSite() {
        open(R.id.settings_site_settings, R.id.settings_site_delete);
        tap(settings, R.id.settings_site_delete);
        dialogYes();
        assertTrue(Await.until(() -> fb("sites/" + site.getId()).equals("null")));
        // After deletion, settings must start home with FLAG_ACTIVITY_CLEAR_TASK so the old
        // screens are dropped.
        assertTrue(Await.until(() -> {
            Intent next = shadowOf(settings).getNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName())
                    && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        }));
    }

    @Test
    public void hubsListDetailsTroubleshootingAndAddAHub() {
        open(R.id.settings_site_settings, R.id.settings_site_hub);
        open(R.id.settings_site_hub, R.id.settings_hub_list);
        View row = ((android.support.v7.widget.RecyclerView) settings.findViewById(R.id.settings_hub_list)).getChildAt(0);
        // The seeded hub has is_connected true, so its row must read online.
        assertEquals(settings.getString(R.string.settings_hub_online), text(row, R.id.info));

        tap(settings, R.id.settings_hub_troubleshoot);
        assertNotNull(startNext(settings, TroubleshootActivity.class));
        tap(settings, R.id.settings_hub_add);
        // Adding a hub goes through home with extra_hub true, which home must turn into
        // HubSetupActivity.
        Intent toHome = shadowOf(settings).getNextStartedActivity();
        assertTrue(toHome.getBooleanExtra("extra_hub", false));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.newIntent(toHome);
        assertNotNull(startNext(home.get(), HubSetupActivity.class));

        // The same hub row, tapped after the hand-offs, opens the hub detail with the seeded
        // values.
        tap(row);
        assertEquals(settings.getString(R.string.hub_title), text(settings, R.id.custom_toolbar_title));
        assertEquals("Stub Hub", text(settings.findViewById(R.id.settings_hub_model), R.id.item_text));
        assertEquals("127.0.0.1", text(settings.findViewById(R.id.settings_hub_ip), R.id.item_text));
        assertEquals("b0:c5:54:1a:2b:3c", text(settings.findViewById(R.id.settings_hub_mac), R.id.item_text));
    }

    @Test
    public void nightlightPerRoom() {
        open(R.id.settings_site_settings, R.id.settings_site_sleep);
        open(R.id.settings_site_sleep, R.id.nightlight_title);
        // The nightlight list has a single entry because Den is the site's only room.
        assertEquals("Den", text(settings, R.id.nightlight_title));
        tap(settings, R.id.nightlight_title);
        String zonePath = "sites/" + site.getId() + "/zones/" + zone.getId();
        // Each tap on the title toggles nightlight mode; the second tap further down turns it back
        // off.
        assertTrue(Await.until(() -> fb(zonePath + "/nightlight_mode_on").equals("true")));

        SeekBar bar = (SeekBar) settings.findViewById(R.id.sleep_nightlight_seek);
        assertTrue(bar.isShown());
        bar.setProgress(50);
        // The listener is called directly with fromUser true, as a drag would, after setProgress
        // set the value.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        assertEquals(settings.getString(R.string.brightness_format, 50), text(settings, R.id.nightlight_text));
        // The database stores the app's raw level for 50 percent, not the percentage, so the
        // expected value comes from the same conversion.
        String raw = String.valueOf(com.jalvalix.stackandroidapp.util.JalvaLixUtils.percentToRawLevel(50));
        assertTrue(Await.until(() -> fb(zonePath + "/nightlight_brightness").equals(raw)));

        tap(settings, R.id.nightlight_title);
        assertTrue(Await.until(() -> fb(zonePath + "/nightlight_mode_on").equals("false")));
    }

    @Test
    public void awayMotionAlertsAndHouseSitting() {
        open(R.id.settings_site_settings, R.id.settings_site_away);
        open(R.id.settings_site_away, R.id.settings_away_motion_alerts);
        tap(switchOf(R.id.settings_away_house_sitting));
        assertTrue(Await.until(() -> fb("sites/" + site.getId() + "/house_sitting_on").equals("true")));

        tap(switchOf(R.id.settings_away_motion_alerts));
        // the device registers for push first: the host runs the service the screen started
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).handleIntent();
        assertTrue(Await.until(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean("pref_sent_token_to_server", false)));
        // Motion alerts are stored per account under each site, not on the site node.
        String alerts = "accounts/" + com.jalvalix.model.AccountApi.getCurrentAccount().getId()
                + "/sites/" + site.getId() + "/motion_alerts_on";
        assertTrue(Await.until(() -> fb(alerts).equals("true")));
        tap(switchOf(R.id.settings_away_motion_alerts));
        assertTrue(Await.until(() -> fb(alerts).equals("false")));
        tap(switchOf(R.id.settings_away_house_sitting));
        assertTrue(Await.until(() -> fb("sites/" + site.getId() + "/house_sitting_on").equals("false")));
    }
}
