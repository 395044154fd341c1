/*
 * Tests the add-room screen as the home screen starts it. `setUp` registers an account, creates a
 * site with one Kitchen zone, fetches the site's zone types, builds the activity from an intent
 * carrying them, and waits until the type list shows rows. `chooseType` taps a type's row and
 * returns the name field of the next step. Each test then fills the name and presses next,
 * checking either the finished result and the stored zone, or that an empty name is refused and
 * nothing new is stored.
 */
package com.jalvalix.stackandroidapp.add_room;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.AppStart;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding a room, from the intent home starts it with: type, name, created and returned. */
@RunWith(RobolectricTestRunner.class)
public class AddRoomJobsTest {

    /**
     * Created in setUp and read by the tests to check what the server stored.
     */
    private Site2 site;
    private AddZoneActivity activity;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        Light2 kitchen = TestAccounts.createZone(site, "Kitchen");
        // The zone types are fetched first because the activity takes them from its intent; get()
        // blocks until they arrive.
        Await<List<Site2.SiteOptions.ZoneType>> types = new Await<>();
        JalvaLixManager.getZoneTypes(site, types);
        // The existing zones let the screen see that Kitchen is taken when it suggests a name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddZoneActivity.class)
                .putExtra("extra_site", site)
                .putExtra("extra_zone_types", new ArrayList<>(types.get()))
                .putExtra("extra_zones", new ArrayList<>(Collections.singletonList(kitchen)));
        activity = Robolectric.buildActivity(AddZoneActivity.class, intent).setup().get();
        // Rows are laid out asynchronously, so setUp waits until the list has children.
        Await.until(() -> list().getChildCount() > 0);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.add_room_type_list);
    }

    /** Taps the row of the type, then shows the name step. */
    private EditText chooseType(String type) {
        RecyclerView list = list();
        // Only laid-out rows are searched, so the type must be on screen; each row showing the
        // text is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppStart.visibleTexts(row).contains(type)) row.performClick();
        }
        // Idling the main looper lets the click run and the name step appear before the field is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (EditText) activity.findViewById(R.id.edit_name);
    }

    @Test
    public void chooseATypeNameTheRoomAndItIsCreatedAndReturned() {
        List<String> shown = AppStart.visibleTexts(activity.getWindow().getDecorView());
        // The type step shows its heading and the type names, including one already used by a
        // room.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Room type", "Bathroom", "Bedroom", "Kitchen")));
        // a taken name gets a number
        assertEquals("Kitchen 2", chooseType("Kitchen").getText().toString());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Pantry");
        // Next submits the name; creating the zone finishes the activity with the new zone as its
        // result.
        shadowOf(activity).clickMenuItem(R.id.action_next);

        // Creation goes through the server, so the test waits for the activity to finish.
        assertTrue(Await.until(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Light2 zone = shadowOf(activity).getResultIntent().getParcelableExtra("extra_zone");
        assertEquals("Pantry", zone.getName());
        JsonObject stored = FirebaseRest.get("sites/" + site.getId() + "/zones/" + zone.getId()).getAsJsonObject();
        assertEquals("Pantry", stored.get("name").getAsString());
        // The stored type is the chosen type, Kitchen, while the name is the one typed, Pantry.
        assertEquals("Kitchen", stored.get("type").getAsString());
    }

    @Test
    public void anEmptyNameIsRefused() {
        // A name of only spaces counts as empty.
        chooseType("Bedroom").setText("  ");
        shadowOf(activity).clickMenuItem(R.id.action_next);

        // The refusal keeps the screen open and shows the empty-fields alert.
        assertFalse(activity.isFinishing());
        List<String> dialog = AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains(activity.getString(R.string.alert_empty_fields_m)));
        // The site still holds only the Kitchen zone from setUp, so no zone was created.
        assertEquals(1, FirebaseRest.get("sites/" + site.getId() + "/zones").getAsJsonObject().size());
    }
}
