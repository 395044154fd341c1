/*
 * Tests of the two home-screen widget providers, with the test playing the launcher host.
 * installProviders registers each provider's info, read from its manifest metadata. place binds a
 * new widget id and configure launches the configure screen for it. settle feeds started service
 * intents to StackWidgetService and idles the main looper until the widget is drawn. signedIn
 * builds a fresh account with sites, each given a hub and a Kitchen zone. Tests then change server
 * data through FirebaseRest or tap the widget, and check its indicators, loop text or toasts. The
 * service and lastId fields last for one test: the service is built once and ids count up from 1.
 */
package com.jalvalix.stackandroidapp.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.intro.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;

import static com.jalvalix.stackandroidapp.home.HomeStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Both home-screen widgets, with the host's part played here: placing, configuring, services. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * The android namespace URI, needed to read android: attributes from the provider XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private ServiceController<StackWidgetService> service;
    /**
     * Starts at 0, so the first placed widget gets id 1.
     */
    private int lastId;

    /** The host reads each provider's appwidget-provider XML from its manifest entry. */
    @Before
    public void installProviders() throws Exception {
        for (Class<?> provider : new Class<?>[] {StackWidgetSitePanelsProvider.class, StackWidgetSiteLoopProvider.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, provider);
            // The receiver's meta-data under the appwidget-provider key holds the resource id of
            // the provider XML.
            int xml = app.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA)
                    .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            XmlResourceParser parser = app.getResources().getXml(xml);
            // This skips the document start to reach the root appwidget-provider element, whose
            // attributes are read next.
            while (parser.next() != XmlPullParser.START_TAG) { }
            // The result is 0 when the attribute is missing.
            info.initialLayout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0);
            // The configure attribute is read as a class-name string and paired with the app's
            // package.
            info.configure = new ComponentName(app, parser.getAttributeValue(ANDROID, "configure"));
            shadowOf(widgets).addInstalledProvider(info);
        }
    }

    /** The user places a widget of the provider: the host binds an id and opens its configure screen. */
    private int place(Class<?> provider) {
        // Pre-increment gives each placed widget a new id: 1, 2 and so on.
        int id = ++lastId;
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, provider));
        return id;
    }

    private WidgetSiteSelectActivity configure(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(widgets.getAppWidgetInfo(id).configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(WidgetSiteSelectActivity.class, intent).setup().get();
    }

    private View settle(int id) {
        // Has no server-side condition, so only the drawn view is awaited.
        return settle(id, () -> true);
    }

    /** Runs the app's widget service as the host does, until the servers' data is as expected and
     *  the widget is drawn without its spinner. */
    private View settle(int id, Await.Condition servers) {
        assertTrue(Await.until(() -> {
            Intent started;
            // Each poll drains every queued service start and hands each to a single service
            // instance, building it on first use.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service == null) service = Robolectric.buildService(StackWidgetService.class).create();
                service.withIntent(started).startCommand(0, 1);
            }
            // Moving the clock 50 ms lets posted and delayed main-thread work run, including
            // widget view updates.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View view = shadowOf(widgets).getViewFor(id);
            // Finishes only when the server condition holds, the view exists and the spinner is
            // not visible; any one missing keeps polling.
            return servers.met() && view != null && view.findViewById(R.id.widget_progress).getVisibility() != View.VISIBLE;
        }));
        // The view is looked up again after the wait, so the caller gets it as it stands once the
        // condition held.
        return shadowOf(widgets).getViewFor(id);
    }

    private static boolean shows(View widget, int indicator) {
        return widget.findViewById(indicator).getVisibility() == View.VISIBLE;
    }

    /** The mode the loop widget shows. */
    private static String loopText(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_text)).getText().toString();
    }

    private void tapWidget(int id, int view) {
        // The click runs on the view the host currently holds; idling runs its main-thread
        // effects, but started services run only in a later settle.
        shadowOf(widgets).getViewFor(id).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tree(Site2 site, String path) {
        // Returns raw JSON text, so a mode comes back quoted, e.g. "\"Away\"", and callers compare
        // it that way.
        return FirebaseRest.get("sites/" + site.getId() + "/" + path).toString();
    }

    /**
     * Each named site gets a hub and a Kitchen zone; the last one created is returned, or null
     * when no names are given.
     */
    private static Site2 signedIn(String... sites) {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        Site2 site = null;
        for (String name : sites) {
            site = TestAccounts.createSite(name);
            putHub(site);
            TestAccounts.createZone(site, "Kitchen");
        }
        return site;
    }

    @Test
    public void aPanelsWidgetWithOneSiteIsLinkedToItAtOnce() {
        signedIn("Lake house");
        int id = place(StackWidgetSitePanelsProvider.class);
        WidgetSiteSelectActivity config = configure(id);
        // With a single site, configure finishes by itself without a pick.
        assertTrue(Await.until(config::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The result carries the same widget id the host passed in.
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        View widget = settle(id);
        assertTrue(shows(widget, R.id.widget_indicator_home));
        assertFalse(shows(widget, R.id.widget_indicator_away));
    }

    @Test
    public void aLoopWidgetOfSeveralSitesIsLinkedToTheOnePicked() {
        Site2 flat = signedIn("Lake house", "City flat");
        // The value is a JSON string literal, hence the inner quotes.
        FirebaseRest.put("sites/" + flat.getId() + "/mode", "\"Away\"");
        int id = place(StackWidgetSiteLoopProvider.class);
        WidgetSiteSelectActivity config = configure(id);
        assertTrue(Await.until(() -> config.findViewById(R.id.widget_site_list) != null
                && texts(config.findViewById(R.id.widget_site_list)).size() == 2));
        // The expected order is City flat before Lake house, which is not the order they were
        // created in.
        assertEquals(java.util.Arrays.asList("City flat", "Lake house"), texts(config.findViewById(R.id.widget_site_list)));
        tap(config.findViewById(R.id.widget_site_list), "City flat");
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // Away was set only on City flat, so this text shows the widget is linked to the picked
        // site.
        assertEquals(app.getString(R.string.widget_away), loopText(settle(id)));
    }

    @Test
    public void withNoSiteGetStartedLeadsToCreateASiteOrLoggedOutToTheIntro() {
        // No names, so the account has no site and the configure screen shows its empty state.
        signedIn();
        WidgetSiteSelectActivity config = configure(place(StackWidgetSitePanelsProvider.class));
        assertTrue(Await.until(() -> config.findViewById(R.id.widget_empty_create) != null));
        tap(config.findViewById(R.id.widget_empty_create));
        Intent home = shadowOf(config).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_create_site", false));
        // Leading to home ends configuration as cancelled, and the screen finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());

        // The anonymous Await passes itself to logout as the callback, and get() blocks until
        // logout answers.
        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        WidgetSiteSelectActivity loggedOut = configure(place(StackWidgetSiteLoopProvider.class));
        tap(loggedOut.findViewById(R.id.widget_empty_create));
        assertEquals(IntroActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeTheModeFromThePanelsAndFromTheLoop() {
        Site2 site = signedIn("Lake house");
        int panels = place(StackWidgetSitePanelsProvider.class);
        configure(panels);
        settle(panels);

        tapWidget(panels, R.id.widget_panel_away);
        // Waits for the server's mode to become Away before checking the indicator.
        assertTrue(shows(settle(panels, () -> tree(site, "mode").equals("\"Away\"")), R.id.widget_indicator_away));
        tapWidget(panels, R.id.widget_panel_sleep);
        // Sleep sets each zone's lighting_mode to Sleep but leaves the site mode at Home, as the
        // next line checks.
        assertTrue(shows(settle(panels, () -> tree(site, "zones").contains("\"lighting_mode\":\"Sleep\"")), R.id.widget_indicator_sleep));
        assertEquals("\"Home\"", tree(site, "mode"));

        int loop = place(StackWidgetSiteLoopProvider.class);
        configure(loop);
        // A new loop widget on the same site starts at Sleep, the state the panels left.
        assertEquals(app.getString(R.string.widget_sleep), loopText(settle(loop)));
        // sleep is followed by home, which wakes the rooms
        tapWidget(loop, R.id.widget);
        // Tapping the loop advances Sleep to Home, and the wait holds until the zones' lighting is
        // back to Auto.
        assertEquals(app.getString(R.string.widget_home), loopText(settle(loop, () -> tree(site, "zones").contains("\"lighting_mode\":\"Auto\""))));
        // The panels widget on the same site also picks up Home.
        assertTrue(shows(settle(panels), R.id.widget_indicator_home));
    }

    @Test
    public void refreshShowsTheServersModeAndTheLogoOpensTheAppOnTheSite() {
        Site2 site = signedIn("Lake house");
        int id = place(StackWidgetSitePanelsProvider.class);
        configure(id);
        settle(id);

        FirebaseRest.put("sites/" + site.getId() + "/mode", "\"Away\"");
        // The mode was written straight to the server, so only refresh makes the widget show it.
        tapWidget(id, R.id.widget_refresh);
        assertTrue(shows(settle(id), R.id.widget_indicator_away));

        tapWidget(id, R.id.widget_logo);
        // The logo's launch is recorded on the application, not on an activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("action_app", opened.getAction());
        assertEquals(site.getId(), opened.<Site2>getParcelableExtra("extra_site").getId());
    }

    @Test
    public void aSiteWithoutRoomsSaysSoWhenTapped() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        // This site gets a hub but no zone, unlike signedIn.
        putHub(TestAccounts.createSite("Shed"));
        int id = place(StackWidgetSitePanelsProvider.class);
        configure(id);
        View widget = settle(id);
        // With no zones, the home indicator is not shown.
        assertFalse(shows(widget, R.id.widget_indicator_home));

        tapWidget(id, R.id.widget_panel_home);
        assertEquals(app.getString(R.string.alert_widget_no_zones), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aModeChangeWhileTheHubIsOfflineSaysSo() {
        Site2 site = signedIn("Lake house");
        int id = place(StackWidgetSiteLoopProvider.class);
        configure(id);
        settle(id);
        // This marks the site's hub offline at hubs/hub-<site id>/details/is_connected.
        FirebaseRest.put("sites/" + site.getId() + "/hubs/hub-" + site.getId() + "/details/is_connected", "false");

        tapWidget(id, R.id.widget);
        // The toast names the mode the tap tried to set, Away, the next one after Home.
        String toast = app.getString(R.string.error_widget_site_loop_toast_format, app.getString(R.string.widget_away));
        // The wait holds until that toast appears; the widget stays on Home and the server mode is
        // unchanged.
        assertEquals(app.getString(R.string.widget_home), loopText(settle(id, () -> toast.equals(ShadowToast.getTextOfLatestToast()))));
        assertEquals("\"Home\"", tree(site, "mode"));
    }

    @Test
    public void widgetsRefreshWhenTheUserLeavesTheApp() {
        Site2 site = signedIn("Lake house");
        int id = place(StackWidgetSitePanelsProvider.class);
        configure(id);
        settle(id);

        HomeActivity home = launch("Kitchen");
        FirebaseRest.put("sites/" + site.getId() + "/mode", "\"Away\"");
        // the user presses the device's home button
        controller(home).userLeaving();
        assertTrue(shows(settle(id), R.id.widget_indicator_away));
    }
}
