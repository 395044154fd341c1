/*
 * Runs the bulk-commissioning activity end to end against the configured servers. setUp points the
 * app at the test API and Firebase URLs, registers a fresh account and builds the activity. The
 * test then fills the form and presses its buttons, and tearDown deletes every site the account
 * holds through the data layer. sites() turns the listener-based JalvaLixManager into a blocking
 * read. The one test depends on its order: the first scan makes site "Lab (1)", the second finds
 * the same hub already set up, and the delete step removes sites by the entered version before the
 * counters reset and the screen finishes.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Screens;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.nsd.HubNsdManager;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.jalvalix.Screens.tap;
import static com.jalvalix.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bulk commissioning, the development tool started by its intent: every hub found on the LAN (the
 * hub stand-in, through the host's service discovery) goes into a new numbered site.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HubNsdManager.class)
public class InfiCommissionJobsTest {

    private InfiCommissionActivity activity;

    @Before
    public void setUp() {
        // This must run before the activity is built, so that every call the screen makes goes to
        // the test servers.
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        // Servers.trustHub is a test helper whose effect is not visible here. It runs before the
        // activity exists.
        Servers.trustHub();
        TestAccounts.register(TestAccounts.newEmail());
        activity = Robolectric.buildActivity(InfiCommissionActivity.class).setup().get();
    }

    /**
     * Registers the Await as the sites listener and blocks until the first snapshot arrives. It
     * then removes the bundle, so later site changes no longer reach it, and returns that first
     * list.
     */
    private List<Site2> sites() {
        Await<List<Site2>> sites = new Await<>();
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putSitesListener(sites).build();
        JalvaLixManager.addListeners(bundle);
        sites.get();
        JalvaLixManager.removeListeners(bundle);
        return sites.value;
    }

    /** Deleting the sites sets the one hub stand-in free again. */
    @After
    public void tearDown() {
        // Each delete blocks on its own callback before the next one starts. The anonymous Await
        // subclass passes itself as that callback from its instance initializer.
        for (Site2 site : sites()) new Await<Void>() {{ JalvaLixManager.delete(site, this); }}.await();
    }

    private String shows(int id) {
        return text(activity, id);
    }

    @Test
    public void commissionEachHubIntoANumberedSiteEmailTheListDeleteAndReset() {
        ((EditText) activity.findViewById(R.id.infi_name)).setText("Lab");
        ((EditText) activity.findViewById(R.id.infi_country)).setText("US");
        ((EditText) activity.findViewById(R.id.infi_zip)).setText("10001");
        ((EditText) activity.findViewById(R.id.infi_auto_email)).setText("qa@example.com");
        // Begin leaves the run paused. Scanning starts only when the toggle is pressed.
        tap(activity, R.id.infi_begin);
        assertEquals("Status: paused", shows(R.id.infi_status));

        tap(activity, R.id.infi_toggle);
        // The counters change as the scan completes in the background, so the label text is polled
        // rather than read once.
        assertTrue(Await.until(() -> shows(R.id.infi_success_count).equals("Success count: 1")));
        assertTrue(shows(R.id.infi_logs), shows(R.id.infi_logs).contains("Success! Hub added to: Lab (1)"));
        assertTrue(Await.until(() -> shows(R.id.infi_site_count).equals("Sites: 1")));
        Site2 site = sites().get(0);
        assertEquals("Lab (1)", site.getName());
        assertTrue(FirebaseRest.get("sites/" + site.getId() + "/hubs").isJsonObject());

        // scanning again finds the hub, now set up
        tap(activity, R.id.infi_toggle);
        // The tap above pauses the running scan and this one starts a new scan. That is what makes
        // the second pass find the hub again.
        tap(activity, R.id.infi_toggle);
        assertTrue(Await.until(() -> shows(R.id.infi_failure_count).equals("Failure count: 1")));
        assertTrue(shows(R.id.infi_logs).contains("Hub already setup: /127.0.0.1"));

        // the phone has a mail app
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registers a handler for a mailto SENDTO intent with the shadow package manager, so a
        // query for that intent resolves to one app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        tap(activity, R.id.infi_email_data);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"qa@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Lab info", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The hub's key is created during commissioning, so it is read back from Firebase to build
        // the expected body. The body is the site name and id, then each hub indented three
        // spaces, its fields six, and a trailing blank line.
        String hubId = FirebaseRest.get("sites/" + site.getId() + "/hubs").getAsJsonObject().entrySet().iterator().next().getKey();
        assertEquals("Lab (1): " + site.getId() + "\n   Hub 1\n      id: " + hubId + "\n      ip address: 127.0.0.1\n"
                + "      version: 2.4.1\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        // test sites whose hubs are at 2.0.0 or above go
        tap(activity, R.id.infi_delete_sites);
        AlertDialog versions = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) versions.findViewById(R.id.infi_version_a)).setText("2");
        ((TextView) versions.findViewById(R.id.infi_version_b)).setText("0");
        ((TextView) versions.findViewById(R.id.infi_version_c)).setText("0");
        // Confirms with version 2, 0, 0 entered in the dialog's three fields.
        tap(versions.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Await.until(() -> FirebaseRest.get("sites/" + site.getId()).isJsonNull()));
        // Advances the main looper clock by 3 seconds, so delayed main-thread work runs before the
        // site count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Await.until(() -> shows(R.id.infi_site_count).equals("Sites: 0")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(activity, R.id.infi_reset_logs);
        assertEquals("Success count: 0", shows(R.id.infi_success_count));
        assertEquals("Failure count: 0", shows(R.id.infi_failure_count));
        // Reset leaves the log view as an empty string, not a placeholder.
        assertEquals("", shows(R.id.infi_logs));

        // Done asks for confirmation first. The activity finishes only after yes.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Screens.dialogYes();
        assertTrue(activity.isFinishing());
    }
}
