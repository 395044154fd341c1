package com.jalvalix.stackandroidapp;

import android.app.Activity;
import android.view.View;

import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start from the launcher, logged in with an account the servers hold (logged out: AppStart). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loggedInLandsOnHomeWithTheSiteAndItsRooms() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        Site2 site = TestAccounts.createSite("Lake house");
        TestAccounts.createZone(site, "Kitchen");
        TestAccounts.createZone(site, "Porch");
        putHub(site);

        Activity screen = AppStart.launch();
        assertEquals(HomeActivity.class, screen.getClass());
        // the site and its rooms arrive from the servers
        final View root = screen.getWindow().getDecorView();
        final List<String> expected = Arrays.asList("Lake house", "Kitchen", "Porch");
        Await.until(() -> AppStart.visibleTexts(root).containsAll(expected));
        assertTrue(AppStart.visibleTexts(root).toString(), AppStart.visibleTexts(root).containsAll(expected));
    }

    /** A hub online at the site, as the servers record a commissioned one (the one hub stand-in commissions once). */
    static void putHub(Site2 site) {
        FirebaseRest.put("sites/" + site.getId() + "/hubs", "{\"hub-start\": {\"device_detect_on\": false, \"details\": {\"is_connected\": true}}}");
        FirebaseRest.put("sites/" + site.getId() + "/hub_ids", "[\"hub-start\"]");
    }
}
