package com.jalvalix.stackandroidapp.zone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the zone screens' tests share: a signed-in admin with a site, a room "Den" with one tunable
 * bulb and a connected hub (written as the hub stand-in writes them), the room opened as home opens
 * it, and a user's gestures on its views.
 */
abstract class ZoneScreens {

    protected Site2 site;
    protected Light2 zone;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        zone = TestAccounts.createZone(site, "Den");
        put("hubs/hub-1", "{'device_detect_on':false,'details':{'is_connected':true,'software_version':'2.4.1',"
                + "'build_version':'2.4.1','mac_address':'b0:c5:54:1a:2b:3c','ip_address':'127.0.0.1','model':'Stub Hub'}}");
        put("hub_ids", "['hub-1']");
        seedBulb("bulb-01", "100", zone.getId());
    }

    /** Writes the JSON (single quotes for double) at the path under the site. */
    protected void put(String path, String json) {
        FirebaseRest.put("sites/" + site.getId() + "/" + path, json.replace('\'', '"'));
    }

    /** The value at the path under the site. */
    protected JsonElement get(String path) {
        return FirebaseRest.get("sites/" + site.getId() + "/" + path);
    }

    /** The room's value of that name. */
    protected JsonElement zoneValue(String name) {
        return get("zones/" + zone.getId() + "/" + name);
    }

    /** A bulb that joined the hub (product 100 tunable, 10 basic), in the room given or none. */
    protected void seedBulb(String id, String product, String zoneId) {
        put("bulbs/" + id, "{'id':'" + id + "','site_id':'" + site.getId() + "','hub_id':'hub-1','is_connected':true,"
                + "'product':'" + product + "','software_vs':'1.7.0','mac_address':'00:17:88:01:00:aa:" + id.substring(5) + "',"
                + (zoneId == null ? "" : "'zone_id':'" + zoneId + "',") + "'settings':{'ignore_local_motion':false}}");
    }

    /** The first non-empty answer of a listener put in the bundle. */
    static <T> List<T> first(Function<Await<List<T>>, ListenerBundle.ListenerBundleBuilder> put) {
        Await<List<T>> await = new Await<List<T>>() {
            @Override public void onValueChange(List<T> v) { if (!v.isEmpty()) super.onValueChange(v); }
        };
        ListenerBundle bundle = put.apply(await).build();
        JalvaLixManager.addListeners(bundle);
        List<T> value = await.get();
        JalvaLixManager.removeListeners(bundle);
        return value;
    }

    /** Opens the room as home does: the zone, its site, its bulbs, the site's rooms and hubs; waits till online. */
    protected ZoneActivity open() {
        List<Hub2> hubs = ZoneScreens.<Hub2>first(a -> new ListenerBundle.ListenerBundleBuilder().putHubsListener(site, a));
        List<Light2> zones = ZoneScreens.<Light2>first(a -> new ListenerBundle.ListenerBundleBuilder().putZonesListener(site, a));
        List<Fixture> bulbs = ZoneScreens.<Fixture>first(a -> new ListenerBundle.ListenerBundleBuilder().putBulbsListener(zone, a));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoneActivity.class)
                .putExtra("extra_zone", zone).putExtra("extra_site", site)
                .putParcelableArrayListExtra("extra_bulbs", new ArrayList<>(bulbs))
                .putParcelableArrayListExtra("extra_zones", new ArrayList<>(zones))
                .putExtra("extra_prompt_bulbs", false)
                .putParcelableArrayListExtra("extra_hubs", new ArrayList<>(hubs))
                .putExtra("extra_is_admin", true);
        ZoneActivity activity = Robolectric.buildActivity(ZoneActivity.class, intent).setup().get();
        assertTrue(Await.until(() -> connectivity(activity) == Site2.ConnectionMode.ONLINE));
        return activity;
    }

    /** What the screen knows of the site's connection (online alone opens every tab; unknown looks the same). */
    static Site2.ConnectionMode connectivity(ZoneActivity activity) {
        try {
            java.lang.reflect.Field field = ZoneActivity.class.getDeclaredField("siteConnectivity");
            field.setAccessible(true);
            return (Site2.ConnectionMode) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen a tap on the view starts, started as the host does. */
    static <A extends Activity> A started(Activity from, int view, Class<A> screen) {
        click(from.findViewById(view));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Object shownTab(ZoneActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(View view) {
        assertTrue(view.performClick() || view instanceof CompoundButton);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flips the switch of an info item row. */
    static void flip(Activity screen, int infoItem) {
        click(screen.findViewById(infoItem).findViewById(R.id.info_item_action_switch));
    }

    /** A finger drags the bar's thumb to the fraction of its width. */
    static void drag(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the picker a tap on the time row opens to h:m, and OK. */
    static void setTime(Activity activity, int row, int h, int m) {
        click(activity.findViewById(row));
        Dialog picker = dialog();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(h, m));
        click(picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
    }

    /** Types the number into the hour or minute wheel of an hour-minute view and leaves it. */
    static void dial(View hourMinute, int wheel, int value) {
        ViewGroup picker = hourMinute.findViewById(wheel);
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                EditText input = (EditText) picker.getChildAt(i);
                input.requestFocus();
                input.setText(String.valueOf(value));
                input.clearFocus();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the option showing the text in the dialog on screen. */
    static void choose(String option) {
        View v = find(dialog().getWindow().getDecorView(), option);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Lays the list out on a tall screen; answers how many rows it shows. */
    static int laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildCount();
    }

    /** Runs the main looper for a while. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        Await.until(() -> System.currentTimeMillis() > end);
    }
}
