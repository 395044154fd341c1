/*
 * Exercises the integrations screen against the test servers. The setup uses a fresh account, a
 * site "Home" with zone "Den", and a connected hub written straight into Firebase, then opens the
 * activity with the extras it reads. connect() walks the Nest flow through its intro, the web
 * sign-in and an optional structure choice, handing each finished screen's result back to the
 * screen that started it, and returns the Nest settings screen. The Nest tests assert on the
 * site's Nest node, read through fb and fbIs, and on switch states. The IFTTT and Alexa test
 * checks only the URIs of the activities started.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.jalvalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Nest, IFTTT and Alexa, from the integrations screen home opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationsJobsTest {

    private Site2 site;
    private Light2 zone;
    private IntegrationsActivity integrations;
    /**
     * The Firebase path of the site's Nest node. fbIs appends sub-paths to it.
     */
    private String nest;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        zone = TestAccounts.createZone(site, "Den");
        nest = "sites/" + site.getId() + "/integrations/nest";
        // a connected hub, as the hub stand-in writes it once commissioned
        fbPut("sites/" + site.getId() + "/hubs/hub-1", "{\"device_detect_on\":false,\"details\":{\"is_connected\":true,"
                + "\"software_version\":\"2.4.1\",\"mac_address\":\"b0:c5:54:1a:2b:3c\",\"ip_address\":\"127.0.0.1\"}}");
        // Lists the hub's key under hub_ids next to the hub data, which the hubs listener below
        // waits on.
        fbPut("sites/" + site.getId() + "/hub_ids", "[\"hub-1\"]");
        // Only a non-empty list completes the Await, so a snapshot that arrives before the hub is
        // visible is skipped.
        Await<List<Hub2>> hubs = new Await<List<Hub2>>() {
            @Override public void onValueChange(List<Hub2> value) { if (!value.isEmpty()) super.onValueChange(value); }
        };
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putHubsListener(site, hubs).build();
        JalvaLixManager.addListeners(bundle);
        // Copied into an ArrayList, which putExtra accepts as a Serializable. The listener is
        // removed right after the first non-empty list.
        ArrayList<Hub2> loaded = new ArrayList<>(hubs.get());
        JalvaLixManager.removeListeners(bundle);
        // as home's drawer opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegrationsActivity.class)
                .putExtra("extra_site", site).putExtra("extra_hubs", loaded)
                .putExtra("extra_zones", new ArrayList<>(Collections.singletonList(zone)))
                .putExtra("extra_is_admin", true);
        integrations = Robolectric.buildActivity(IntegrationsActivity.class, intent).setup().get();
    }

    /** Picks the item of the selection dialog on screen. */
    private static void choose(final String item) {
        // Polls until a dialog lists the item. Only rows that are laid out are searched, so an
        // item scrolled out of view ends in fail.
        assertTrue(item, Await.until(() -> dialog() != null && dialogText().contains(item)));
        RecyclerView list = (RecyclerView) dialog().findViewById(R.id.selectable_item_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is on exact text, so "Home" does not match "Home 2".
            if (item.equals(text(list.getChildAt(i), R.id.selectable_item_text))) {
                tap(list.getChildAt(i));
                return;
            }
        }
        fail(item);
    }

    /** Connects Nest as a user does, up to the Nest settings it opens; the sign-in page's redirect brings the code. */
    private NestSettingsActivity connect(String code, String structure) {
        tap(integrations, R.id.integrations_nest);
        NestActivity intro = startNext(integrations, NestActivity.class);
        tap(intro, R.id.integration_nest);
        NestAuthActivity auth = startNext(intro, NestAuthActivity.class);
        WebView web = (WebView) auth.findViewById(R.id.webview);
        // Before the redirect is sent, the web view must already have loaded the OAuth login page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://home.nest.com/login/oauth2"));
        // shouldOverrideUrlLoading must return true for the redirect carrying the code. That means
        // the screen takes the URL itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                auth.getString(R.string.url_nest_redirect) + "?state=s&code=" + code));
        assertTrue(Await.until(auth::isFinishing));
        // Results travel back in start order: auth to intro, then intro to integrations.
        returnResult(intro, auth);
        // Callers pass null when the account has a single structure and no choice dialog is
        // expected.
        if (structure != null) choose(structure);
        assertTrue(Await.until(intro::isFinishing));
        returnResult(integrations, intro);
        // The screen that opens next is the Nest settings, which the caller keeps open.
        return startNext(integrations, NestSettingsActivity.class);
    }

    private static View switchOf(android.app.Activity activity, int row) {
        // The switch is looked up inside the given row, because the same switch id can repeat
        // across rows.
        return activity.findViewById(row).findViewById(R.id.info_item_action_switch);
    }

    private boolean fbIs(String path, String json) {
        // Compares raw JSON text. Strings need their quotes, as in "\"Warm\"", while booleans and
        // null are bare.
        return fb(nest + path).equals(json);
    }

    @Test
    public void connectNestWithSeveralStructuresAndChooseTheThermostat() {
        NestSettingsActivity settings = connect("nest-auth-code-1", "Home");
        choose("Upstairs");
        // The four flags are written asynchronously, so they are polled together until all hold.
        assertTrue(Await.until(() -> fbIs("/thermostats/thermostat-up/integrated", "true")
                && fbIs("/home_away_sync_on", "true") && fbIs("/protect_alerts_on", "true")
                && fbIs("/temperature_variation_on", "true")));
        assertEquals("\"structure-home\"", fb(nest + "/structure/id"));
        assertTrue(Await.until(() -> ((android.widget.Checkable) switchOf(settings, R.id.integrations_nest_protect)).isChecked()));
    }

    @Test
    public void connectNestWithOneStructureThenHomeAwaySyncAndProtectAlerts() {
        // Finishing the settings screen returns control to the integrations screen, which is
        // tapped next.
        connect("nest-auth-code-2", null).finish();
        assertTrue(Await.until(() -> fbIs("/thermostats/thermostat-flat/integrated", "true")
                && fbIs("/home_away_sync_on", "true") && fbIs("/temperature_variation_on", "true")));
        assertEquals("\"Flat\"", fb(nest + "/structure/name"));

        // connected, Nest opens its settings
        tap(integrations, R.id.integrations_nest);
        NestSettingsActivity settings = startNext(integrations, NestSettingsActivity.class);
        assertTrue(Await.until(() -> ((android.widget.Checkable) switchOf(settings, R.id.integrations_nest_home_away)).isChecked()));

        tap(switchOf(settings, R.id.integrations_nest_home_away));
        assertTrue(Await.until(() -> fbIs("/home_away_sync_on", "false")));
        // no Protect in this home: the switch refuses
        tap(switchOf(settings, R.id.integrations_nest_protect));
        assertTrue(dialogText().contains(settings.getString(R.string.alert_protect_required_t)));
        assertFalse(((android.widget.Checkable) switchOf(settings, R.id.integrations_nest_protect)).isChecked());
        assertEquals("false", fb(nest + "/protect_alerts_on"));
    }

    @Test
    public void roomTemperatureVariation() {
        NestSettingsActivity settings = connect("nest-auth-code-1", "Home");
        choose("Upstairs");
        assertTrue(Await.until(() -> fbIs("/temperature_variation_on", "true")));
        // Taps repeatedly until the temperature list exists, because taps made before the settings
        // load do not open it.
        assertTrue(Await.until(() -> {
            tap(settings, R.id.integrations_nest_variation);
            return settings.findViewById(R.id.integrations_nest_temperature_list) != null;
        }));
        assertTrue(Await.until(() -> "Upstairs".equals(text(settings.findViewById(R.id.integrations_nest_thermostat), R.id.info_item_action_text))));
        // Only the first row is checked, since the site holds the single zone "Den".
        View row = ((RecyclerView) settings.findViewById(R.id.integrations_nest_temperature_list)).getChildAt(0);
        assertEquals("Den", text(row, R.id.integrations_temperature_title));
        tap(row.findViewById(R.id.integrations_nest_warm));
        String zonePath = "sites/" + site.getId() + "/zones/" + zone.getId() + "/temp_setting";
        assertTrue(Await.until(() -> fb(zonePath).equals("\"Warm\"")));

        tap(settings, R.id.integrations_nest_thermostat);
        choose("Hallway");
        // Choosing Hallway moves the integration: the new thermostat is marked true and the
        // previous one false.
        assertTrue(Await.until(() -> fbIs("/thermostats/thermostat-hall/integrated", "true")
                && fbIs("/thermostats/thermostat-up/integrated", "false")));
        tap(switchOf(settings, R.id.integrations_nest_variation));
        assertTrue(Await.until(() -> fbIs("/temperature_variation_on", "false")));
        // Turning variation off hides the temperature list rather than removing it.
        assertTrue(Await.until(() -> !settings.findViewById(R.id.integrations_nest_temperature_list).isShown()));
    }

    @Test
    public void disconnectNest() {
        NestSettingsActivity settings = connect("nest-auth-code-2", null);
        assertTrue(Await.until(() -> fbIs("/home_away_sync_on", "true")));
        tap(settings, R.id.integrations_nest_delete);
        dialogYes();
        assertTrue(settings.isFinishing());
        // The settings screen finishes with result code 915 for its caller.
        assertEquals(915, shadowOf(settings).getResultCode());
        // fb returns the text "null" once the whole Nest node is deleted.
        assertTrue(Await.until(() -> fb(nest).equals("null")));
    }

    @Test
    public void iftttAndAlexa() {
        tap(integrations, R.id.integrations_ifttt);
        // IFTTT opens its URL directly, with no in-app screen between.
        assertEquals(integrations.getString(R.string.integrations_ifttt_url),
                shadowOf(integrations).getNextStartedActivity().getDataString());

        tap(integrations, R.id.integrations_amazon);
        AmazonActivity amazon = startNext(integrations, AmazonActivity.class);
        tap(amazon, R.id.integrations_amazon_connect);
        assertEquals("market://details?id=com.amazon.dee.app", shadowOf(amazon).getNextStartedActivity().getDataString());
        TextView support = (TextView) amazon.findViewById(R.id.integrations_alexa_support);
        Spanned text = (Spanned) support.getText();
        // Invokes the first clickable span of the support text directly, with the TextView as the
        // clicked view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(support);
        assertEquals(amazon.getString(R.string.url_support_alexa), shadowOf(amazon).getNextStartedActivity().getDataString());
    }
}
