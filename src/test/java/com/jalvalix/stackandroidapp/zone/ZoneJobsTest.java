package com.jalvalix.stackandroidapp.zone;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Alarm;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Schedule;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.devices.AddBulbActivity;
import com.jalvalix.stackandroidapp.devices.AddSwitchActivity;
import com.jalvalix.stackandroidapp.devices.BulbSettingsActivity;
import com.jalvalix.stackandroidapp.devices.FixtureCreateActivity;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The zone screen's jobs, from the room a user opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest {

    private Site2 site;
    private Light2 zone;

    @Before
    public void setUp() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Home");
        zone = TestAccounts.createZone(site, "Den");
        // a connected hub, as the hub stand-in writes it once commissioned
        FirebaseRest.put("sites/" + site.getId() + "/hubs/hub-1", "{\"device_detect_on\":false,\"details\":{\"is_connected\":true,"
                + "\"software_version\":\"2.4.1\",\"build_version\":\"2.4.1\",\"mac_address\":\"b0:c5:54:1a:2b:3c\","
                + "\"ip_address\":\"127.0.0.1\",\"model\":\"Stub Hub\"}}");
        FirebaseRest.put("sites/" + site.getId() + "/hub_ids", "[\"hub-1\"]");
        seedBulb("bulb-01", "100", zone.getId());
    }

    /** A bulb that joined the site's hub, as the hub stand-in writes it, in the room given (or none). */
    private void seedBulb(String id, String product, String zoneId) {
        FirebaseRest.put("sites/" + site.getId() + "/bulbs/" + id, "{\"id\":\"" + id + "\",\"site_id\":\"" + site.getId()
                + "\",\"hub_id\":\"hub-1\",\"is_connected\":true,\"product\":\"" + product + "\",\"software_vs\":\"1.7.0\","
                + "\"mac_address\":\"00:17:88:01:00:aa:" + id.substring(id.length() - 2) + "\","
                + (zoneId == null ? "" : "\"zone_id\":\"" + zoneId + "\",")
                + "\"settings\":{\"ignore_local_motion\":false,\"rf_motion_sensitivity\":5}}");
    }

    /** The first non-empty answer of a listener put in the bundle. */
    static <T> List<T> first(java.util.function.Function<Await<List<T>>, ListenerBundle.ListenerBundleBuilder> put) {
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
    private ZoneActivity open() {
        List<Hub2> hubs = ZoneJobsTest.<Hub2>first(a -> new ListenerBundle.ListenerBundleBuilder().putHubsListener(site, a));
        List<Light2> zones = ZoneJobsTest.<Light2>first(a -> new ListenerBundle.ListenerBundleBuilder().putZonesListener(site, a));
        List<Fixture> bulbs = ZoneJobsTest.<Fixture>first(a -> new ListenerBundle.ListenerBundleBuilder().putBulbsListener(zone, a));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoneActivity.class)
                .putExtra("extra_zone", zone).putExtra("extra_site", site)
                .putParcelableArrayListExtra("extra_bulbs", new ArrayList<>(bulbs))
                .putParcelableArrayListExtra("extra_zones", new ArrayList<>(zones))
                .putExtra("extra_prompt_bulbs", false)
                .putParcelableArrayListExtra("extra_hubs", new ArrayList<>(hubs))
                .putExtra("extra_is_admin", true);
        final ZoneActivity activity = Robolectric.buildActivity(ZoneActivity.class, intent).setup().get();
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

    static String text(android.app.Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static void click(View view) {
        assertTrue(view.performClick() || view instanceof CompoundButton);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String zonePath() {
        return "sites/" + site.getId() + "/zones/" + zone.getId();
    }

    @Test
    public void openTheRoomWithItsTabsKeptLive() {
        seedBulb("bulb-09", "10", null);   // a basic bulb outside the room
        ZoneActivity activity = open();
        assertEquals("Den", text(activity, R.id.custom_toolbar_title));
        int[] tabs = {R.id.zone_tab_schedule, R.id.zone_tab_bulbs, R.id.zone_tab_settings, R.id.zone_tab_controls};
        Class<?>[] shown = {SchedulesFragment.class, DevicesFragment.class, SettingsFragment.class, ControlsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity.findViewById(tabs[i]));
            assertTrue(activity.findViewById(tabs[i]).isActivated());
            assertEquals(shown[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass());
        }
        // another phone renames the room: the title follows
        FirebaseRest.put(zonePath() + "/name", "\"Study\"");
        assertTrue(Await.until(() -> "Study".equals(text(activity, R.id.custom_toolbar_title))));
        // the room's own bulbs are all tunable: no cooler colour setting
        click(activity.findViewById(R.id.zone_tab_settings));
        assertFalse(activity.findViewById(R.id.zone_settings_cooler_color).isShown());
        // the hub drops off: the other tabs dim and ask to go online; back online they open
        FirebaseRest.put("sites/" + site.getId() + "/hubs/hub-1/details/is_connected", "false");
        View schedule = activity.findViewById(R.id.zone_tab_schedule);
        assertTrue(Await.until(() -> schedule.getAlpha() < 1));
        click(schedule);
        assertTrue(dialog().isShowing());
        click(dialog().findViewById(R.id.dialog_yes));
        FirebaseRest.put("sites/" + site.getId() + "/hubs/hub-1/details/is_connected", "true");
        assertTrue(Await.until(() -> schedule.getAlpha() == 1));
        click(schedule);
        assertTrue(shownTab(activity) instanceof SchedulesFragment);
    }

    @Test
    public void stillAwayPromptSetsTheSiteBackHome() {
        FirebaseRest.put("sites/" + site.getId() + "/mode", "\"Away\"");
        Await<Site2> away = new Await<Site2>() {
            @Override public void onValueChange(Site2 v) { if (v.getMode() == Site2.SiteMode.AWAY) super.onValueChange(v); }
        };
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putSiteListener(site, away).build();
        JalvaLixManager.addListeners(bundle);
        site = away.get();
        JalvaLixManager.removeListeners(bundle);
        ZoneActivity activity = open();
        android.app.Dialog prompt = dialog();
        assertTrue(prompt.isShowing());
        click(prompt.findViewById(R.id.dialog_yes));
        assertTrue(Await.until(() -> "Home".equals(FirebaseRest.get("sites/" + site.getId() + "/mode").getAsString())));
    }

    @Test
    public void renameTheRoom() {
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        click(activity.findViewById(R.id.zone_settings_name));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("Den", edit.getStringExtra("extra_starting_text"));
        shadowOf(activity).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent().putExtra("extra_text_submitted", "Library"));
        assertTrue(Await.until(() -> "Library".equals(text(activity, R.id.custom_toolbar_title))));
        assertEquals("Library", FirebaseRest.get(zonePath() + "/name").getAsString());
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

    private int setting(String name) {
        return FirebaseRest.get(zonePath() + "/settings/" + name).getAsInt();
    }

    @Test
    public void setBrightnessAndColour() {
        ZoneActivity activity = open();
        SeekBar brightness = activity.findViewById(R.id.zone_control_seek_brightness);
        ColorSeekBar colour = activity.findViewById(R.id.zone_control_seek_color);
        drag(brightness, 0.5f);
        drag(colour, 0.9f);
        int percent = brightness.getProgress(), kelvin = colour.getColorTemperature();
        assertTrue(percent > 30 && percent < 70);
        assertEquals(percent + "%", text(activity, R.id.control_cur_brightness));
        assertTrue(Await.until(() -> setting("color_temperature") == kelvin));
        assertEquals(JalvaLixUtils.percentToRawLevel(percent), setting("brightness"));
        assertTrue(FirebaseRest.get(zonePath() + "/settings/is_on").getAsBoolean());
    }

    @Test
    public void applyAMoodThenReturnToAuto() {
        ZoneActivity activity = open();
        assertTrue(Await.until(() -> activity.findViewById(R.id.zone_mood_auto).isActivated()));
        click(activity.findViewById(R.id.zone_mood_focus));
        assertEquals(activity.getString(R.string.zone_mood_focus_selected), text(activity, R.id.zone_control_selection_text));
        assertTrue(Await.until(() -> setting("color_temperature") == 5000 && setting("brightness") == 2000));
        assertTrue(Await.until(() -> "Manual".equals(FirebaseRest.get(zonePath() + "/lighting_mode").getAsString())));
        click(activity.findViewById(R.id.zone_mood_auto));
        assertTrue(Await.until(() -> "Auto".equals(FirebaseRest.get(zonePath() + "/lighting_mode").getAsString())));
        assertTrue(Await.until(() -> activity.findViewById(R.id.zone_mood_auto).isActivated()));
        assertEquals(activity.getString(R.string.zone_mood_auto_selected), text(activity, R.id.zone_control_selection_text));
    }

    private String lightingMode() {
        return FirebaseRest.get(zonePath() + "/lighting_mode").getAsString();
    }

    private Object shownTab(ZoneActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void sleepShowsTheNextWakeupAndSlideWakes() {
        ZoneActivity activity = open();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_sleep));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof SleepFragment);
        assertTrue(Await.until(() -> "Sleep".equals(lightingMode())));
        // every wake-up time of a new room is 07:00
        assertEquals(activity.getString(R.string.zone_sleep_info_wakeup_format, "7:00 am"), text(activity, R.id.zone_sleep_info));

        drag(activity.findViewById(R.id.slider_seekbar), 1f);
        assertTrue(shownTab(activity) instanceof ControlsFragment);
        assertTrue(Await.until(() -> "Auto".equals(lightingMode())));
    }

    @Test
    public void setOrEditAnAlarmFromTheSleepView() {
        FirebaseRest.put(zonePath() + "/lighting_mode", "\"Sleep\"");
        zone = ZoneJobsTest.<Light2>first(a -> new ListenerBundle.ListenerBundleBuilder().putZonesListener(site, a)).get(0);
        ZoneActivity activity = open();
        assertTrue(shownTab(activity) instanceof SleepFragment);
        click(activity.findViewById(R.id.zone_sleep_set_an_alarm));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), editor.getComponent().getClassName());
        assertNull(editor.getParcelableExtra("extra_alarm"));
        // no alarm comes first: Edit opens the wake-up times
        click(activity.findViewById(R.id.zone_sleep_edit));
        Intent wakeup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), wakeup.getComponent().getClassName());
        assertTrue(wakeup.getBooleanExtra("extra_only_wakeup", false));

        // a one-time alarm two minutes from now, an hour before every wake-up time
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        String later = String.format("\"%02d:%02d\"", (at.get(Calendar.HOUR_OF_DAY) + 1) % 24, at.get(Calendar.MINUTE));
        FirebaseRest.put(zonePath() + "/wakeup_times", "{\"Sunday\":" + later + ",\"Monday\":" + later + ",\"Tuesday\":" + later
                + ",\"Wednesday\":" + later + ",\"Thursday\":" + later + ",\"Friday\":" + later + ",\"Saturday\":" + later + "}");
        FirebaseRest.put("sites/" + site.getId() + "/alarms/alarm-1", "{\"id\":\"alarm-1\",\"site_id\":\"" + site.getId()
                + "\",\"name\":\"Up\",\"time\":\"" + time + "\",\"is_on\":true,\"brightness\":1000,\"color_temperature\":2700,"
                + "\"duration\":0,\"zone_ids\":{\"" + zone.getId() + "\":true}}");
        String shown = activity.getString(R.string.zone_sleep_info_alarm_format,
                new java.text.SimpleDateFormat("h:mm a").format(at.getTime()).toLowerCase());
        assertTrue(Await.until(() -> shown.equals(text(activity, R.id.zone_sleep_info))));
        click(activity.findViewById(R.id.zone_sleep_edit));
        editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("alarm-1", ((Alarm) editor.getParcelableExtra("extra_alarm")).getId());
    }

    /** In the room: a fixture of two bulbs, a bulb of its own and a switch, as the hub and backend write them. */
    private void seedDevices() {
        seedBulb("bulb-02", "100", zone.getId());
        seedBulb("bulb-03", "100", zone.getId());
        String site1 = "sites/" + site.getId();
        FirebaseRest.put(site1 + "/fixtures/fixture-1", "{\"id\":\"fixture-1\",\"site_id\":\"" + site.getId() + "\",\"zone_id\":\""
                + zone.getId() + "\",\"device_ids\":[\"bulb-02\",\"bulb-03\"],\"enabled_device_id\":\"bulb-02\",\"ignore_local_motion\":false}");
        FirebaseRest.put(site1 + "/switches/switch-1", "{\"id\":\"switch-1\",\"hub_id\":\"hub-1\",\"model\":\"Wall Switch 1\","
                + "\"manufacturer\":\"Stub Devices\",\"zone_ids\":[\"" + zone.getId() + "\"]}");
    }

    /** Opens the devices tab and answers its grid once it shows this many tiles. */
    private RecyclerView devicesTab(ZoneActivity activity, int tiles) {
        click(activity.findViewById(R.id.zone_tab_bulbs));
        RecyclerView grid = activity.findViewById(R.id.zone_devices_list);
        assertTrue(Await.until(() -> grid.getAdapter().getItemCount() == tiles));
        return grid;
    }

    /** The tile of the view type (0 add, 1 bulb, 2 switch, 3 fixture). */
    static View tile(RecyclerView grid, int type) {
        assertTrue(Await.until(() -> laidOut(grid) == grid.getAdapter().getItemCount()));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == type) return grid.getChildAt(i);
        }
        throw new AssertionError("no tile of type " + type);
    }

    /** Lays the list out on a tall screen; answers how many rows it shows. */
    static int laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildCount();
    }

    /** Taps the option showing the text in the dialog on screen. */
    static void choose(String option) {
        View v = find(dialog().getWindow().getDecorView(), option);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper for a while. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        Await.until(() -> System.currentTimeMillis() > end);
    }

    private void longPress(View tile) {
        assertTrue(tile.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void devicesTabShowsTheRoomsDevicesAndInfo() {
        seedDevices();
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        for (int type = 0; type < 4; type++) assertNotNull(tile(grid, type));
        assertEquals(activity.getString(R.string.zone_devices_info_connected_format, "Den"),
                text(activity, R.id.zone_devices_info_connected));
        assertTrue(activity.findViewById(R.id.zone_devices_info).isShown());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_info));
        assertFalse(activity.findViewById(R.id.zone_devices_info).isShown());
        // a bulb joins the room: it shows
        seedBulb("bulb-04", "10", zone.getId());
        assertTrue(Await.until(() -> grid.getAdapter().getItemCount() == 5));
    }

    @Test
    public void tappingABulbOrFixtureFlashesIt() {
        seedDevices();
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        click(tile(grid, 1));
        click(tile(grid, 3));
        settle(2000);
        assertNull("the server took both", dialog());
    }

    @Test
    public void moveOrRemoveTheSelection() {
        seedDevices();
        Light2 hall = TestAccounts.createZone(site, "Hall");
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        longPress(tile(grid, 1));
        choose(activity.getString(R.string.zone_devices_options_assign_new_room));
        Intent rooms = shadowOf(activity).getNextStartedActivity();
        assertTrue(rooms.getStringArrayListExtra("extra_selection").contains("Hall"));
        shadowOf(activity).receiveResult(rooms, android.app.Activity.RESULT_OK, new Intent().putExtra("extra_item", "Hall"));
        assertTrue(Await.until(() -> grid.getAdapter().getItemCount() == 3));
        assertEquals(hall.getId(), FirebaseRest.get("sites/" + site.getId() + "/bulbs/bulb-01/zone_id").getAsString());

        longPress(tile(grid, 2));
        choose(activity.getString(R.string.zone_devices_options_remove));
        longPress(tile(grid, 3));
        choose(activity.getString(R.string.zone_devices_options_remove));
        assertTrue(Await.until(() -> FirebaseRest.get("sites/" + site.getId() + "/fixtures/fixture-1").isJsonNull()
                && FirebaseRest.get("sites/" + site.getId() + "/switches/switch-1/zone_ids").isJsonNull()));
        // the switch leaves, the fixture's two bulbs show on their own
        assertTrue(Await.until(() -> grid.getAdapter().getItemViewType(0) == 1 && grid.getAdapter().getItemViewType(1) == 1
                && grid.getAdapter().getItemCount() == 3));
    }

    private String started(ZoneActivity activity) {
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void motionSettingsOrAFixtureFromTheSelection() {
        seedDevices();
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        longPress(tile(grid, 1));
        choose(activity.getString(R.string.zone_devices_options_bulb_settings));
        assertEquals(BulbSettingsActivity.class.getName(), started(activity));
        List<Fixture> selected = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("extra_selected_bulbs");
        assertEquals("bulb-01", selected.get(0).getId());

        longPress(tile(grid, 3));
        choose(activity.getString(R.string.zone_devices_options_create_fixture));
        assertEquals(FixtureCreateActivity.class.getName(), started(activity));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals("bulb-01", ((Fixture) create.getParcelableArrayListExtra("extra_selected_a19s").get(0)).getId());
        assertEquals("fixture-1", ((Hub) create.getParcelableArrayListExtra("extra_selected_fixtures").get(0)).getId());
    }

    @Test
    public void addADevice() {
        seedDevices();
        ZoneActivity activity = open();
        RecyclerView grid = devicesTab(activity, 4);
        int[] options = {R.string.devices_add_lights, R.string.devices_add_switches, R.string.devices_add_fixture};
        Class<?>[] screens = {AddBulbActivity.class, AddSwitchActivity.class, FixtureCreateActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(tile(grid, 0));
            choose(activity.getString(options[i]));
            Intent add = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), add.getComponent().getClassName());
            assertEquals(zone.getId(), ((Light2) add.getParcelableExtra("extra_zone")).getId());
        }
    }

    private static final String WEEKDAYS = "{\"Monday\":true,\"Tuesday\":true,\"Wednesday\":true,\"Thursday\":true,\"Friday\":true}";

    /** A schedule and an alarm of the room, as the backend writes them. */
    private void seedSchedule(String id, String name, String start, String end, boolean on) {
        FirebaseRest.put("sites/" + site.getId() + "/schedules/" + id, "{\"id\":\"" + id + "\",\"site_id\":\"" + site.getId()
                + "\",\"zone_id\":\"" + zone.getId() + "\",\"name\":\"" + name + "\",\"start_time\":\"" + start + "\",\"end_time\":\""
                + end + "\",\"is_on\":" + on + ",\"repeats_every\":" + WEEKDAYS + ",\"respond_to_motion\":\"Auto\",\"auto_dim_on\":false,"
                + "\"min_brightness\":400,\"max_brightness\":2000,\"color_temperature\":3000}");
    }

    private void seedAlarm(String id, String name, String time) {
        FirebaseRest.put("sites/" + site.getId() + "/alarms/" + id, "{\"id\":\"" + id + "\",\"site_id\":\"" + site.getId()
                + "\",\"name\":\"" + name + "\",\"time\":\"" + time + "\",\"is_on\":true,\"brightness\":1000,\"color_temperature\":2700,"
                + "\"duration\":0,\"repeats_every\":" + WEEKDAYS + ",\"zone_ids\":{\"" + zone.getId() + "\":true}}");
    }

    /** Opens the schedule tab and answers its rows by name once it shows these (or this many). */
    private java.util.Map<String, View> scheduleTab(ZoneActivity activity, int rows, String... names) {
        click(activity.findViewById(R.id.zone_tab_schedule));
        RecyclerView list = activity.findViewById(R.id.zone_sleep_schedule_list);
        java.util.Map<String, View> byName = new java.util.LinkedHashMap<>();
        assertTrue(Await.until(() -> {
            byName.clear();
            for (int i = 0; i < laidOut(list); i++) byName.put(text(list.getChildAt(i), R.id.zone_schedule_name), list.getChildAt(i));
            return byName.size() == rows && list.getAdapter().getItemCount() == rows
                    && byName.keySet().containsAll(java.util.Arrays.asList(names));
        }));
        return byName;
    }

    private boolean on(String path) {
        return FirebaseRest.get("sites/" + site.getId() + "/" + path + "/is_on").getAsBoolean();
    }

    @Test
    public void scheduleTabListsAndTurnsThemOnOrOff() {
        seedSchedule("schedule-1", "Evening", "18:00", "20:00", true);
        seedSchedule("schedule-2", "Late", "19:00", "21:00", false);
        seedAlarm("alarm-1", "Up", "07:00");
        ZoneActivity activity = open();
        java.util.Map<String, View> rows = scheduleTab(activity, 3);
        assertEquals(java.util.Arrays.asList("Up", "Evening", "Late"), new ArrayList<>(rows.keySet()));
        // an overlapping schedule is refused with its message
        CompoundButton late = rows.get("Late").findViewById(R.id.zone_schedule_switch);
        click(late);
        assertTrue(Await.until(() -> dialog() != null && dialog().isShowing()));
        assertTrue(text(dialog().findViewById(R.id.message)).contains("Evening"));
        assertFalse(late.isChecked());
        click(dialog().findViewById(R.id.dialog_yes));
        // once the other is off it goes on
        click(rows.get("Evening").findViewById(R.id.zone_schedule_switch));
        assertTrue(Await.until(() -> !on("schedules/schedule-1")));
        click(late);
        assertTrue(Await.until(() -> on("schedules/schedule-2")));
        click(rows.get("Up").findViewById(R.id.zone_schedule_switch));
        assertTrue(Await.until(() -> !on("alarms/alarm-1")));
    }

    @Test
    public void scheduleTabOpensTheEditor() {
        seedSchedule("schedule-1", "Evening", "18:00", "20:00", true);
        seedAlarm("alarm-1", "Up", "07:00");
        ZoneActivity activity = open();
        java.util.Map<String, View> rows = scheduleTab(activity, 2);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getParcelableExtra("extra_schedule"));
        click(rows.get("Evening"));
        assertEquals("schedule-1", ((Schedule) shadowOf(activity).getNextStartedActivity().getParcelableExtra("extra_schedule")).getId());
        click(rows.get("Up"));
        assertEquals("alarm-1", ((Alarm) shadowOf(activity).getNextStartedActivity().getParcelableExtra("extra_alarm")).getId());
    }

    /** From the room's schedule tab: Add, or a tap on the row of that name; the editor it opens. */
    private ScheduleActivity editor(int rows, String row) {
        ZoneActivity activity = open();
        java.util.Map<String, View> byName = row == null ? scheduleTab(activity, rows) : scheduleTab(activity, rows, row);
        if (row == null) assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add));
        else click(byName.get(row));
        ScheduleActivity editor = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle(1000);   // its lists of the site's alarms and the room's schedules
        return editor;
    }

    /** Turns the picker a tap on the time row opens to h:m, and OK. */
    static void setTime(android.app.Activity activity, int row, int h, int m) {
        click(activity.findViewById(row));
        android.app.Dialog picker = dialog();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(h, m));
        click(picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
    }

    /** Days picked from the repeat row: Monday to Friday. */
    static void pickWeekdays(ScheduleActivity editor) {
        click(editor.findViewById(R.id.schedule_edit_repeats));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("extra_selected_days", new boolean[]{false, true, true, true, true, true, false}));
    }

    static void flip(android.app.Activity screen, int infoItem) {
        click(screen.findViewById(infoItem).findViewById(R.id.info_item_action_switch));
    }

    private void save(ScheduleActivity editor) {
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(Await.until(editor::isFinishing));
    }

    private JsonObject only(String kind) {
        java.util.Set<java.util.Map.Entry<String, JsonElement>> all = FirebaseRest.get("sites/" + site.getId() + "/" + kind).getAsJsonObject().entrySet();
        assertEquals(1, all.size());
        return all.iterator().next().getValue().getAsJsonObject();
    }

    private static final String WEEKDAYS_SAVED = "{\"Sunday\":false,\"Monday\":true,\"Tuesday\":true,\"Wednesday\":true,"
            + "\"Thursday\":true,\"Friday\":true,\"Saturday\":false}";

    @Test
    public void createEditAndDeleteAnAlarm() {
        Light2 hall = TestAccounts.createZone(site, "Hall");
        ScheduleActivity editor = editor(0, null);
        ((EditText) editor.findViewById(R.id.schedule_edit_name)).setText("Wake");
        pickWeekdays(editor);
        setTime(editor, R.id.schedule_edit_alarm_time, 7, 30);
        SeekBar brightness = editor.findViewById(R.id.zone_control_seek_brightness);
        drag(brightness, 0.3f);
        ColorSeekBar colour = editor.findViewById(R.id.zone_control_seek_color);
        drag(colour, 0.8f);
        flip(editor, R.id.schedule_edit_alarm_gentle);
        click(editor.findViewById(R.id.schedule_edit_location_alarm));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_selected", new ArrayList<>(java.util.Arrays.asList(zone, hall))));
        save(editor);
        JsonObject alarm = only("alarms");
        assertEquals("Wake", alarm.get("name").getAsString());
        assertEquals("07:30", alarm.get("time").getAsString());
        assertEquals(WEEKDAYS_SAVED, alarm.get("repeats_every").toString());
        assertEquals(JalvaLixUtils.percentToRawLevel(brightness.getProgress()), alarm.get("brightness").getAsInt());
        assertEquals(colour.getColorTemperature(), alarm.get("color_temperature").getAsInt());
        assertEquals(10, alarm.get("duration").getAsInt());
        assertEquals(2, alarm.get("zone_ids").getAsJsonObject().size());

        editor = editor(1, "Wake");
        assertEquals("Wake", text(editor, R.id.schedule_edit_name));
        ((EditText) editor.findViewById(R.id.schedule_edit_name)).setText("Rise");
        save(editor);
        assertEquals("Rise", only("alarms").get("name").getAsString());

        editor = editor(1, "Rise");
        click(editor.findViewById(R.id.schedule_edit_delete));
        assertTrue(Await.until(editor::isFinishing));
        assertTrue(FirebaseRest.get("sites/" + site.getId() + "/alarms").isJsonNull());
    }

    @Test
    public void createEditAndDeleteASchedule() {
        ScheduleActivity editor = editor(0, null);
        click(editor.findViewById(R.id.schedule_edit_event_tab));
        ((EditText) editor.findViewById(R.id.schedule_edit_name)).setText("Evening");
        pickWeekdays(editor);
        setTime(editor, R.id.schedule_event_start, 18, 0);
        setTime(editor, R.id.schedule_event_end, 22, 15);
        flip(editor, R.id.schedule_edit_occupancy);
        SeekBar min = editor.findViewById(R.id.schedule_min_brightness_slider).findViewById(R.id.schedule_brightness_slider);
        SeekBar max = editor.findViewById(R.id.schedule_max_brightness_slider).findViewById(R.id.schedule_brightness_slider);
        drag(min, 0.2f);
        drag(max, 0.7f);
        ColorSeekBar colour = editor.findViewById(R.id.schedule_control_seek_color);
        drag(colour, 0.3f);
        save(editor);
        JsonObject schedule = only("schedules");
        assertEquals("Evening", schedule.get("name").getAsString());
        assertEquals("18:00", schedule.get("start_time").getAsString());
        assertEquals("22:15", schedule.get("end_time").getAsString());
        assertEquals(WEEKDAYS_SAVED, schedule.get("repeats_every").toString());
        assertEquals("Off", schedule.get("respond_to_motion").getAsString());
        assertTrue(schedule.get("auto_dim_on").getAsBoolean());
        assertEquals(JalvaLixUtils.percentToRawLevel(min.getProgress()), schedule.get("min_brightness").getAsInt());
        assertEquals(JalvaLixUtils.percentToRawLevel(max.getProgress()), schedule.get("max_brightness").getAsInt());
        assertEquals(colour.getColorTemperature(), schedule.get("color_temperature").getAsInt());
        assertEquals(zone.getId(), schedule.get("zone_id").getAsString());

        editor = editor(1, "Evening");
        flip(editor, R.id.schedule_edit_als);
        setTime(editor, R.id.schedule_event_end, 21, 0);
        save(editor);
        assertEquals("21:00", only("schedules").get("end_time").getAsString());
        assertFalse(only("schedules").get("auto_dim_on").getAsBoolean());

        editor = editor(1, "Evening");
        click(editor.findViewById(R.id.schedule_edit_delete));
        assertTrue(Await.until(editor::isFinishing));
        assertTrue(FirebaseRest.get("sites/" + site.getId() + "/schedules").isJsonNull());
    }

    @Test
    public void anOverlappingAlarmOrScheduleIsRefused() {
        seedSchedule("schedule-1", "Evening", "18:00", "20:00", true);
        seedAlarm("alarm-1", "Up", "07:00");
        ScheduleActivity editor = editor(2, null);
        ((EditText) editor.findViewById(R.id.schedule_edit_name)).setText("Early");
        pickWeekdays(editor);
        setTime(editor, R.id.schedule_edit_alarm_time, 7, 0);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(text(dialog().findViewById(R.id.message)).contains("Den"));
        click(dialog().findViewById(R.id.dialog_yes));

        click(editor.findViewById(R.id.schedule_edit_event_tab));
        setTime(editor, R.id.schedule_event_start, 19, 0);
        setTime(editor, R.id.schedule_event_end, 21, 0);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(text(dialog().findViewById(R.id.message)).contains("Evening"));
        settle(500);
        assertFalse(editor.isFinishing());
        assertEquals(1, FirebaseRest.get("sites/" + site.getId() + "/alarms").getAsJsonObject().size());
        assertEquals(1, FirebaseRest.get("sites/" + site.getId() + "/schedules").getAsJsonObject().size());
    }

    @Test
    public void backWithUnsavedChangesOffersToSave() {
        ScheduleActivity editor = editor(0, null);
        editor.onBackPressed();
        assertTrue("nothing changed: it closes", editor.isFinishing());

        editor = editor(0, null);
        ((EditText) editor.findViewById(R.id.schedule_edit_name)).setText("Nap");
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        click(dialog().findViewById(R.id.dialog_yes));
        assertTrue(Await.until(editor::isFinishing));
        assertEquals("Nap", only("alarms").get("name").getAsString());
    }

    /** The user types the number into the picker's field and leaves it. */
    static void dial(View hourMinute, int picker, int value) {
        ViewGroup wheel = hourMinute.findViewById(picker);
        EditText input = null;
        for (int i = 0; i < wheel.getChildCount(); i++) if (wheel.getChildAt(i) instanceof EditText) input = (EditText) wheel.getChildAt(i);
        input.requestFocus();
        input.setText(String.valueOf(value));
        input.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonElement zoneValue(String name) {
        return FirebaseRest.get(zonePath() + "/" + name);
    }

    /** The screen the settings row opens, started as the host does. */
    private <A extends android.app.Activity> A fromSettings(ZoneActivity activity, int row, Class<A> screen) {
        click(activity.findViewById(row));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void settingsTabAutoDimCoolerColourAndNightlight() {
        // a hub older than 1.0.4 has the nightlight row; a basic bulb brings the cooler colour row
        FirebaseRest.put("sites/" + site.getId() + "/hubs/hub-1/details/software_version", "\"1.0.0\"");
        seedBulb("bulb-02", "10", zone.getId());
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        assertFalse(activity.findViewById(R.id.zone_settings_auto).isShown());
        flip(activity, R.id.zone_settings_ambient);
        flip(activity, R.id.sleep_edit_nightlight);
        flip(activity, R.id.zone_settings_cooler_color);
        assertTrue(Await.until(() -> zoneValue("auto_dim_on").getAsBoolean() && zoneValue("nightlight_mode_on").getAsBoolean()));
        assertTrue(new ZonePreferenceDatabase(activity).isCooler(zone));
        // all three show so when the tab opens again
        click(activity.findViewById(R.id.zone_tab_controls));
        click(activity.findViewById(R.id.zone_tab_settings));
        for (int row : new int[]{R.id.zone_settings_ambient, R.id.sleep_edit_nightlight, R.id.zone_settings_cooler_color}) {
            assertTrue(Await.until(() -> ((InfoItemView) activity.findViewById(row)).isActionChecked()));
        }
    }

    @Test
    public void autoModeShiftsAndReturnToAuto() {
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        AutoActivity auto = fromSettings(activity, R.id.zone_settings_auto, AutoActivity.class);
        flip(auto, R.id.auto_circadian_brightness);
        flip(auto, R.id.auto_circadian_color);
        assertTrue(Await.until(() -> zoneValue("auto_brightness_shift_on").getAsBoolean() && zoneValue("auto_color_shift_on").getAsBoolean()));
        click(auto.findViewById(R.id.auto_return));
        assertEquals(auto.getString(R.string.auto_mode_return_to_auto), text(auto, R.id.custom_toolbar_title));
        click(auto.findViewById(R.id.auto_mode_switch));
        dial(auto.findViewById(R.id.auto_mode_hour_minute), R.id.view_hour, 2);
        assertTrue(Await.until(() -> zoneValue("return_to_auto_on").getAsBoolean() && zoneValue("return_to_auto_timeout").getAsInt() == 2 * 3600));
        auto.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Await.until(() -> text(auto.findViewById(R.id.auto_return), R.id.info_item_action_text).startsWith("2")));
    }

    @Test
    public void sleepSettingsNightlightTimeoutAndWakeupTimes() {
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        SleepActivity sleep = fromSettings(activity, R.id.zone_settings_sleep, SleepActivity.class);
        flip(sleep, R.id.sleep_edit_nightlight);
        SeekBar brightness = sleep.findViewById(R.id.sleep_nightlight_seek);
        drag(brightness, 0.25f);
        assertTrue(Await.until(() -> zoneValue("nightlight_mode_on").getAsBoolean()
                && zoneValue("nightlight_brightness").getAsInt() == JalvaLixUtils.percentToRawLevel(brightness.getProgress())));
        click(sleep.findViewById(R.id.sleep_edit_nightlight_timeout));
        dial(sleep.findViewById(R.id.sleep_timeout_view), R.id.view_minute, 5);
        assertTrue(Await.until(() -> zoneValue("nightlight_timeout").getAsInt() == 5 * 60));
        sleep.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(sleep.findViewById(R.id.sleep_edit_wake_up));
        setTime(sleep, R.id.sleep_wakeup_tuesday, 6, 45);
        assertTrue(Await.until(() -> "06:45".equals(zoneValue("wakeup_times/Tuesday").getAsString())));
        assertEquals("07:00", zoneValue("wakeup_times/Wednesday").getAsString());
    }

    @Test
    public void occupancyResponseAutoManualWithTimeoutOrOff() {
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        OccupancyTimeoutActivity occupancy = fromSettings(activity, R.id.zone_settings_occupancy, OccupancyTimeoutActivity.class);
        assertFalse(occupancy.findViewById(R.id.zone_occupancy_time).isShown());
        click(occupancy.findViewById(R.id.zone_occupancy_manual));
        dial(occupancy.findViewById(R.id.zone_occupancy_time), R.id.view_minute, 20);
        assertTrue(Await.until(() -> "On".equals(zoneValue("respond_to_motion").getAsString())
                && zoneValue("motion_timeout").getAsInt() == 20 * 60));
        click(occupancy.findViewById(R.id.zone_occupancy_off));
        assertTrue(Await.until(() -> "Off".equals(zoneValue("respond_to_motion").getAsString())));
        click(occupancy.findViewById(R.id.zone_occupancy_auto));
        assertTrue(Await.until(() -> "Auto".equals(zoneValue("respond_to_motion").getAsString())));
        // the settings tab shows it
        assertTrue(Await.until(() -> activity.getString(R.string.zone_settings_occupancy_timeout_auto)
                .equals(text(activity.findViewById(R.id.zone_settings_occupancy), R.id.info_item_action_text))));
    }
}
