package com.jalvalix.stackandroidapp.home;

import android.content.Intent;

import com.jalvalix.Await;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.add_room.AddZoneActivity;
import com.jalvalix.stackandroidapp.hub_setup.HubSetupActivity;
import com.jalvalix.stackandroidapp.site_config.CreateSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.jalvalix.stackandroidapp.home.HomeJobsTest.waitForResultRequest;
import static com.jalvalix.stackandroidapp.home.HomeStart.*;
import static org.junit.Assert.*;

/** Other screens lead into the open home screen (single top) with what it should do next. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    /** The intent the other screens start home with (CLEAR_TOP lands it on the open one). */
    private static Intent link(HomeActivity home, String extra) {
        return new Intent(home, HomeActivity.class).putExtra(extra, true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void settingsLeadToCreateASiteAndToTheHubSetupOfTheSiteShown() {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        HomeActivity home = launch("Kitchen");

        deliver(home, link(home, "extra_create_site"));
        waitForResultRequest(home, CreateSiteActivity.class);
        deliver(home, link(home, "extra_hub"));
        Intent hubSetup = waitForResultRequest(home, HubSetupActivity.class);
        assertEquals(site.getId(), hubSetup.<Site2>getParcelableExtra("extra_site").getId());
    }

    @Test
    public void setupRequiredOpensTheFirstMissingStepAndTheAppLinkOpensItsSite() {
        siteWithRooms("Lake house");
        Site2 shed = TestAccounts.createSite("Shed");
        HomeActivity home = launch();
        assertTrue(Await.until(() -> ReflectionHelpers.getField(home, "zoneTypes") != null));

        // a site with its hub but no room: add one
        deliver(home, link(home, "extra_create_zone"));
        waitForResultRequest(home, AddZoneActivity.class);

        // a notification or widget opens the app on another site
        deliver(home, new Intent(home, HomeActivity.class).setAction("action_app").putExtra("extra_site", shed)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(Await.until(() -> texts(home.getWindow().getDecorView()).contains("Shed")
                && home.findViewById(R.id.home_add_hub).isShown()));
        // a site without a hub: set one up
        deliver(home, link(home, "extra_create_zone"));
        Intent hubSetup = waitForResultRequest(home, HubSetupActivity.class);
        assertEquals(shed.getId(), hubSetup.<Site2>getParcelableExtra("extra_site").getId());
    }
}
