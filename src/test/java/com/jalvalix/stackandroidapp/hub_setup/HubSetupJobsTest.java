/*
 * Drives the hub setup screen for one freshly registered user's site and checks what the setup
 * writes on the servers and which screens follow. Each test starts from the same activity, built
 * in setUp with the first site as its extra. Each test clicks through with helpers from
 * TroubleshootJobsTest, polls the site's hub records over REST, and moves the main looper clock on
 * with runFor. Every site a test creates goes into the shared list so tearDown can delete it.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.CommissionResult;
import com.jalvalix.model.Commissioner;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Site2;
import com.jalvalix.nsd.HubNsdManager;
import com.jalvalix.stackandroidapp.AppStart;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jalvalix.stackandroidapp.hub_setup.TroubleshootJobsTest.click;
import static com.jalvalix.stackandroidapp.hub_setup.TroubleshootJobsTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hub setup as home starts it for the current site: the hub stand-in is found on the LAN through
 * the host's service discovery (stubs/nsd), set up in the site, and the next screen follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HubNsdManager.class)
public class HubSetupJobsTest {

    /**
     * Index 0 is the site the activity was started for; a test that creates more sites must add
     * them here or tearDown will not delete them.
     */
    private final List<Site2> sites = new ArrayList<>();
    private ActivityController<HubSetupActivity> controller;
    private HubSetupActivity activity;

    @Before
    public void setUp() {
        // Base URLs are set before registering so the account and site calls below reach the test
        // servers.
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        Servers.trustHub();
        TestAccounts.register(TestAccounts.newEmail());
        sites.add(TestAccounts.createSite("Home"));
        // setup() takes the activity through create, start and resume, so its views exist when a
        // test begins.
        controller = Robolectric.buildActivity(HubSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HubSetupActivity.class).putExtra("extra_site", sites.get(0)));
        activity = controller.setup().get();
    }

    /** Deleting the sites sets the one hub stand-in free again. */
    @After
    public void tearDown() {
        // The instance initializer passes the Await itself as the delete callback, and await()
        // blocks until it answers, so sites are deleted one after another.
        for (Site2 site : sites) new Await<Void>() {{ JalvaLixManager.delete(site, this); }}.await();
    }

    /** Lets the hub answer (in real time), then the screen's clock run on by the seconds given. */
    private static void runFor(int seconds) {
        // Two seconds of wall time pass first; then the paused main looper's clock jumps by the
        // given seconds, so runFor(6) runs anything the screen posted up to six seconds ahead. The
        // result of until is ignored.
        long answered = System.currentTimeMillis() + 2000;
        Await.until(() -> System.currentTimeMillis() > answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theHubIsFoundAndSetUpInTheSite() {
        assertTrue(shown(activity).contains("Set up your House hub"));
        click(activity.findViewById(R.id.hub_setup_connect));

        String site = "sites/" + sites.get(0).getId();
        // The hubs node reads as non-object until the setup writes it, so this polls until it is a
        // JSON object.
        assertTrue(Await.until(() -> FirebaseRest.get(site + "/hubs").isJsonObject()));
        // The hub id is not known in advance; the first key under hubs is taken as the one the
        // setup wrote.
        String hubId = FirebaseRest.get(site + "/hubs").getAsJsonObject().entrySet().iterator().next().getKey();
        assertTrue(FirebaseRest.get(site + "/hubs/" + hubId + "/details/is_connected").getAsBoolean());
        assertTrue(FirebaseRest.get(site + "/hub_ids").toString().contains(hubId));
        // The connected text appears only after the screen's delayed steps run on the advanced
        // clock.
        runFor(6);
        assertTrue(shown(activity).toString(), shown(activity).contains("Your hub is connected."));

        click(activity.findViewById(R.id.hub_setup_next));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aHubThatFailsShowsTheFailureScreenThenTroubleshootAndTryAgain() {
        // the hub on this network is already set up in another site
        sites.add(TestAccounts.createSite("Cabin"));
        // Collects every status the commissioner reports; once SUCCESS is seen the hub belongs to
        // Cabin, so Home's attempt below must fail.
        List<CommissionResult.Status> statuses = new ArrayList<>();
        Commissioner.startHubAutoCommission(sites.get(1), new Await<CommissionResult>() {
            @Override public void onValueChange(CommissionResult r) { statuses.add(r.getStatus()); }
        });
        assertTrue(Await.until(() -> statuses.contains(CommissionResult.Status.SUCCESS)));
        Commissioner.stopHubAutoCommission();

        click(activity.findViewById(R.id.hub_setup_connect));
        runFor(6);
        List<String> failure = shown(activity);
        assertTrue(failure.toString(), failure.contains("Could not connect to your hub"));
        assertTrue(failure.toString(), failure.contains("Hub is already commissioned"));
        // The failed attempt leaves no hubs node under the Home site.
        assertTrue(FirebaseRest.get("sites/" + sites.get(0).getId() + "/hubs").isJsonNull());

        click(activity.findViewById(R.id.hub_setup_troubleshoot));
        TroubleshootActivity troubleshoot = TroubleshootJobsTest.next(activity, TroubleshootActivity.class);
        RecyclerView list = (RecyclerView) troubleshoot.findViewById(R.id.troubleshoot_setup_list);
        Await.until(() -> list.getChildCount() > 0);
        click(list.getChildAt(0));
        // with the site, its page offers to try again
        assertTrue(troubleshoot.findViewById(R.id.troubleshoot_try_again).isShown());
        click(troubleshoot.findViewById(R.id.troubleshoot_try_again));
        assertTrue(troubleshoot.isFinishing());
        Intent again = shadowOf(troubleshoot).getNextStartedActivity();
        assertEquals(HubSetupActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Kept to prove the retry replaced the failure fragment rather than reusing it.
        Object failed = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Hands the troubleshoot intent to the open activity, as FLAG_ACTIVITY_CLEAR_TOP would on
        // a device.
        controller.newIntent(again);
        runFor(6);
        // connected again, and failed again
        assertNotSame(failed, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        assertTrue(shown(activity).contains("Hub is already commissioned"));
        click(activity.findViewById(R.id.hub_setup_skip));
        assertTrue(activity.isFinishing());
        // Skipping after a failure ends the screen with RESULT_CANCELED, not RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void skipSetup() {
        // The skip menu item opens a confirmation dialog first; the test then checks that its
        // dialog_no button finishes the screen as cancelled.
        shadowOf(activity).clickMenuItem(R.id.action_skip);
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Skip hub setup?"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
