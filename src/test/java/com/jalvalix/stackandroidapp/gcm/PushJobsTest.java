package com.jalvalix.stackandroidapp.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.jalvalix.stackandroidapp.home.HomeStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Motion-alert push: the phone registered with the servers, the alert notification and its actions. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The test application and its notification manager, whose shadow records what the service
     * posts and cancels.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The host hands a motion alert for the site to the app's listener service. */
    private static void motionAlert(String siteId) {
        // The category selects the motion handling, site-id picks the site whose name goes in the
        // title, and the alert JSON's loc-args supply the room named in the text.
        Intent message = new Intent().putExtra("from", "sender").putExtra("category", "MOTION").putExtra("site-id", siteId)
                .putExtra("alert", "{\"loc-args\": [\"Kitchen\"], \"action-loc-key\": \"MOT_RES\"}");
        // Creates the service and delivers the message through onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(StackGcmListenerService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void motionAlertsOnRegisterThisPhoneWithTheServers() throws Exception {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        launch("Kitchen");

        // the user turns motion alerts on (the away settings' call)
        new Await<Void>() {{ JalvaLixManager.update(new Account.MotionAlertsUpdate.Builder().setMotionAlertsOn(site, true).build(), this); }}.get();
        // A one-element array lets the polling lambda keep the started intent it found.
        Intent[] started = new Intent[1];
        assertTrue(Await.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        assertEquals(RegistrationIntentService.class.getName(), started[0].getComponent().getClassName());
        // the host runs the intent service: its worker hands the intent over
        Robolectric.buildService(RegistrationIntentService.class, started[0]).create().get().onHandleIntent(started[0]);

        // The token is asked for with the same sender id and scope the registration uses, so it
        // matches the one sent to the servers.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        String account = AccountApi.getCurrentAccount().getId();
        // The token must appear under this account's android devices, and the preference must
        // record that it was sent.
        assertTrue(Await.until(() -> FirebaseRest.get("devices/" + account + "/android").toString().contains(token)));
        assertTrue(Await.until(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_sent_token_to_server", false)));
    }

    @Test
    public void aMotionAlertShowsANotificationThatDismissClears() throws Exception {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        launch("Kitchen");

        motionAlert(site.getId());
        Notification shown = shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION);
        // The title carries the site's name and the text the room from loc-args.
        assertEquals("Motion at Lake house", shadowOf(shown).getContentTitle().toString());
        assertEquals("Motion detected: Kitchen", shadowOf(shown).getContentText().toString());
        assertEquals("Dismiss", shown.actions[0].title.toString());
        assertEquals("I'm home", shown.actions[1].title.toString());

        // Sending the Dismiss action's pending intent and idling the looper cancels the
        // notification.
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION));
    }

    @Test
    public void imHomeSetsTheSiteHomeAndTheNotificationOpensHomeOnThatSite() throws Exception {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        FirebaseRest.put("sites/" + site.getId() + "/mode", "\"Away\"");
        HomeActivity home = launch("Kitchen");

        motionAlert(site.getId());
        Notification shown = shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION);
        shown.actions[1].actionIntent.send();
        assertTrue(Await.until(() -> FirebaseRest.get("sites/" + site.getId() + "/mode").getAsString().equals("Home")));
        assertTrue(Await.until(() -> shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION) == null));

        // Tapping the notification body opens home with the alert's site as extra_site.
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(site.getId(), opened.<Site2>getParcelableExtra("extra_site").getId());
        // deliver hands the intent to the home already running, which must then show that site.
        deliver(home, opened);
        assertTrue(texts(home.getWindow().getDecorView()).contains("Lake house"));
    }

    @Test
    public void aSecondSitesAlertReplacesTheFirstAndTheNotificationOpensHomeOnTheSecond() throws Exception {
        Site2 lake = siteWithRooms("Lake house", "Kitchen");
        Site2 flat = TestAccounts.createSite("City flat");
        putHub(flat);
        HomeActivity home = launch("Kitchen");

        motionAlert(lake.getId());
        // Both alerts use the same id, so the flat's alert replaces the lake house's and its
        // content intent points at the flat.
        motionAlert(flat.getId());
        Notification shown = shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION);
        assertEquals("Motion at City flat", shadowOf(shown).getContentTitle().toString());
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(flat.getId(), opened.<Site2>getParcelableExtra("extra_site").getId());
        deliver(home, opened);
        assertTrue(Await.until(() -> texts(home.getWindow().getDecorView()).contains("City flat")));
    }

    @Test
    public void anAlertForASiteThisPhoneDoesNotKnowShowsNothingAndAFailedImHomeSaysSo() throws Exception {
        Site2 site = siteWithRooms("Lake house", "Kitchen");
        launch("Kitchen");
        // An id for which no site is known produces no notification at all.
        motionAlert("site-unknown");
        assertNull(shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION));

        motionAlert(site.getId());
        Notification shown = shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION);
        new Await<Void>() {{ JalvaLixManager.delete(site, this); }}.get();
        shown.actions[1].actionIntent.send();
        assertTrue(Await.until(() -> app.getString(R.string.notification_cannot_update_site_mode).equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(shadowOf(notifications).getNotification(StackGcmListenerService.ID_ALERT_NOTIFICATION));
    }
}
