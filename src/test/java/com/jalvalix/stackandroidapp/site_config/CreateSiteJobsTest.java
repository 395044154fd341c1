/*
 * Robolectric tests drive the site-creation screen against the test servers. setUp points the app
 * at those servers, registers a fresh account and sets the SIM country. Each test builds
 * CreateSiteActivity from an intent, taps home or business, fills in a name and postal code, then
 * reads back the site the server stored. The first test starts from HomeActivity, captures the
 * intent home requested, hands the result back to home and checks that hub setup is requested next
 * for the same site. The helpers shown, tap and create all use the activity field, so a test must
 * set it first.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.AppStart;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.home.HomeStart;
import com.jalvalix.stackandroidapp.hub_setup.HubSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Creating a site, as home starts it (no country given): home or business, named, created, returned, made current. */
@RunWith(RobolectricTestRunner.class)
public class CreateSiteJobsTest {

    private CreateSiteActivity activity;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        // No country is passed when creation starts, and the first test expects the stored site's
        // country to be "GB", matching this lower-case SIM country.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("gb");
    }

    /** The screen the activity asked for with startActivityForResult. */
    private static Intent requested(Activity from, Class<?> screen) {
        // A one-element array lets the lambda keep the last intent it took between polls, since a
        // lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        assertTrue(screen.getSimpleName(), Await.until(() -> {
            // Each poll takes the next queued start-for-result intent; a request for a different
            // screen is taken and dropped, so polling moves past earlier unrelated requests.
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null) started[0] = next.intent;
            return started[0] != null && screen.getName().equals(started[0].getComponent().getClassName());
        }));
        return started[0];
    }

    private List<String> shown() {
        // Texts come from the whole window, so headings and buttons count as well as list rows.
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    private void tap(View view) {
        view.performClick();
        // The boolean from Await.until is ignored, so a spinner that never hides does not fail
        // here; the later assertions catch it.
        Await.until(() -> !activity.findViewById(R.id.progress).isShown());
    }

    /** Fills the form and creates; answers the site stored on the server. */
    private JsonObject create(String name, String postal) {
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_postal)).setText(postal);
        activity.findViewById(R.id.create_site).performClick();
        // The screen reports creation by finishing, so the result code and intent are read only
        // after that.
        assertTrue(Await.until(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Site2 site = shadowOf(activity).getResultIntent().getParcelableExtra("extra_site");
        assertEquals(name, site.getName());
        // Re-reading the site by its id from the server checks what was stored, not just the
        // parcel handed back.
        return FirebaseRest.get("sites/" + site.getId()).getAsJsonObject();
    }

    @Test
    public void withNoSiteHomeOpensItAHomeIsCreatedAndBecomesTheCurrentSite() {
        HomeActivity home = HomeStart.start();
        Intent create = requested(home, CreateSiteActivity.class);
        // setup() runs the create, start and resume steps, so the views exist before they are
        // read.
        activity = Robolectric.buildActivity(CreateSiteActivity.class, create).setup().get();
        assertTrue(shown().containsAll(Arrays.asList("Home", "Business")));
        tap(activity.findViewById(R.id.site_config_home));
        assertTrue(shown().toString(), shown().containsAll(Arrays.asList("Your home", "House name", "Create House")));

        JsonObject stored = create("Cottage", "SW1A 1AA");
        assertEquals("Cottage", stored.get("name").getAsString());
        assertEquals("House", stored.get("site_type").getAsString());
        assertFalse(stored.get("is_commercial").getAsBoolean());
        assertEquals("GB", stored.get("country").getAsString());
        assertEquals("SW1A 1AA", stored.get("postal_code").getAsString());

        // Home gets the same request intent back with the screen's code and data, as the platform
        // delivers an activity result.
        shadowOf(home).receiveResult(create, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Hub setup must be requested for the id the server stored, checked on the next line.
        Intent hubSetup = requested(home, HubSetupActivity.class);
        assertEquals(stored.get("id").getAsString(), hubSetup.<Site2>getParcelableExtra("extra_site").getId());
        assertTrue(Await.until(() -> AppStart.visibleTexts(home.getWindow().getDecorView()).contains("Cottage")));
    }

    @Test
    public void createABusinessOfATypeFromTheServer() {
        // The extra is present but holds null, so the screen gets an explicit absent country.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSiteActivity.class)
                .putExtra("extra_country", (String) null);
        activity = Robolectric.buildActivity(CreateSiteActivity.class, intent).setup().get();
        tap(activity.findViewById(R.id.site_config_business));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.site_config_business_list);
        // The business types load from the server, so rows appear only after that request answers.
        Await.until(() -> list.getChildCount() > 0);
        // An exact list also pins the order: the heading, then the three types.
        assertEquals(Arrays.asList("Business type", "Office", "Retail", "Warehouse"), shown());
        // Child 1 is the second row; the next check expects the form that row opens to be
        // Retail's.
        tap(list.getChildAt(1));
        assertTrue(shown().toString(), shown().containsAll(Arrays.asList("Your business", "Retail name")));

        JsonObject stored = create("Corner shop", "EC1A 1BB");
        assertEquals("Retail", stored.get("site_type").getAsString());
        // A business is stored as commercial, while the home in the first test is not.
        assertTrue(stored.get("is_commercial").getAsBoolean());
    }
}
