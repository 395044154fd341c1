/*
 * Drives the room screen through Robolectric. Each test writes site data with put, opens
 * ZoneActivity through open(), acts with click, drag or menu items, and then polls with
 * Await.until until the screen or the stored values match. Writes made by the screen are read back
 * with zoneValue or get after a wait, because they land asynchronously. Tests that need the screen
 * to start in a given state (site away, room asleep) write that state and re-read site or zone
 * before open(). They do this because open() passes those objects to the screen in its intent.
 */
package com.jalvalix.stackandroidapp.zone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.jalvalix.Await;
import com.jalvalix.model.Alarm;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The room screen, its controls and sleep, from the room a user opens, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest extends ZoneScreens {

    @Test
    public void openTheRoomWithItsTabsKeptLive() {
        // The extra basic bulb has no zone_id, so it joins the site but not Den; the settings
        // check further down relies on it staying outside the room.
        seedBulb("bulb-09", "10", null);   // a basic bulb outside the room
        ZoneActivity activity = open();
        assertEquals("Den", text(activity, R.id.custom_toolbar_title));
        // tabs and shown are paired by index: clicking tabs[i] must activate that tab and put an
        // instance of shown[i] in the fragment container.
        int[] tabs = {R.id.zone_tab_schedule, R.id.zone_tab_bulbs, R.id.zone_tab_settings, R.id.zone_tab_controls};
        Class<?>[] shown = {SchedulesFragment.class, DevicesFragment.class, SettingsFragment.class, ControlsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity.findViewById(tabs[i]));
            assertTrue(activity.findViewById(tabs[i]).isActivated());
            assertEquals(shown[i], shownTab(activity).getClass());
        }
        // another phone renames the room: the title follows
        put("zones/" + zone.getId() + "/name", "'Study'");
        assertTrue(Await.until(() -> "Study".equals(text(activity, R.id.custom_toolbar_title))));
        // the room's own bulbs are all tunable: no cooler colour setting
        click(activity.findViewById(R.id.zone_tab_settings));
        assertFalse(activity.findViewById(R.id.zone_settings_cooler_color).isShown());
        // the hub drops off: the other tabs dim and ask to go online; back online they open
        put("hubs/hub-1/details/is_connected", "false");
        View schedule = activity.findViewById(R.id.zone_tab_schedule);
        assertTrue(Await.until(() -> schedule.getAlpha() < 1));
        click(schedule);
        assertTrue(dialog().isShowing());
        // The prompt is dismissed before reconnecting, so the later tap on the schedule tab is
        // checked with no dialog in the way.
        click(dialog().findViewById(R.id.dialog_yes));
        put("hubs/hub-1/details/is_connected", "true");
        assertTrue(Await.until(() -> schedule.getAlpha() == 1));
        click(schedule);
        assertTrue(shownTab(activity) instanceof SchedulesFragment);
    }

    @Test
    public void stillAwayPromptSetsTheSiteBackHome() {
        put("mode", "'Away'");
        // This Await only passes on a site whose mode reads AWAY, so site is replaced with a copy
        // carrying the new mode before open() hands it to the screen; the listener is removed
        // right after.
        Await<Site2> away = new Await<Site2>() {
            @Override public void onValueChange(Site2 v) { if (v.getMode() == Site2.SiteMode.AWAY) super.onValueChange(v); }
        };
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putSiteListener(site, away).build();
        JalvaLixManager.addListeners(bundle);
        site = away.get();
        JalvaLixManager.removeListeners(bundle);
        open();
        Dialog prompt = dialog();
        assertTrue(prompt.isShowing());
        click(prompt.findViewById(R.id.dialog_yes));
        // Answering yes writes the site's mode back to Home, read here from the stored value.
        assertTrue(Await.until(() -> "Home".equals(get("mode").getAsString())));
    }

    @Test
    public void renameTheRoom() {
        ZoneActivity activity = open();
        click(activity.findViewById(R.id.zone_tab_settings));
        click(activity.findViewById(R.id.zone_settings_name));
        // The name row starts an editor primed with the current name; receiveResult plays back
        // that editor returning "Library" under extra_text_submitted, as if the user typed it.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("Den", edit.getStringExtra("extra_starting_text"));
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("extra_text_submitted", "Library"));
        assertTrue(Await.until(() -> "Library".equals(text(activity, R.id.custom_toolbar_title))));
        assertEquals("Library", zoneValue("name").getAsString());
    }

    /**
     * Reads an integer from the room's settings, for example setting("brightness") reads
     * zones/<id>/settings/brightness.
     */
    private int setting(String name) {
        return zoneValue("settings/" + name).getAsInt();
    }

    @Test
    public void setBrightnessAndColour() {
        ZoneActivity activity = open();
        SeekBar brightness = activity.findViewById(R.id.zone_control_seek_brightness);
        ColorSeekBar colour = activity.findViewById(R.id.zone_control_seek_color);
        drag(brightness, 0.5f);
        drag(colour, 0.9f);
        int percent = brightness.getProgress(), kelvin = colour.getColorTemperature();
        // A drag to half the track lands near 50 but not exactly, since the touch position passes
        // through padding and the bar's range; 30 to 70 leaves room for that.
        assertTrue(percent > 30 && percent < 70);
        assertEquals(percent + "%", text(activity, R.id.control_cur_brightness));
        // The colour temperature is awaited first because the writes are asynchronous; once it
        // matches, brightness is checked as the raw level the shown percentage converts to, and
        // the room must be on.
        assertTrue(Await.until(() -> setting("color_temperature") == kelvin));
        assertEquals(JalvaLixUtils.percentToRawLevel(percent), setting("brightness"));
        assertTrue(zoneValue("settings/is_on").getAsBoolean());
    }

    @Test
    public void applyAMoodThenReturnToAuto() {
        ZoneActivity activity = open();
        // Auto shows selected only once the room's lighting mode has loaded, hence the wait.
        assertTrue(Await.until(() -> activity.findViewById(R.id.zone_mood_auto).isActivated()));
        click(activity.findViewById(R.id.zone_mood_focus));
        assertEquals(activity.getString(R.string.zone_mood_focus_selected), text(activity, R.id.zone_control_selection_text));
        // Focus is expected to write its own colour temperature and brightness and switch the room
        // to Manual; Auto then writes Auto back and reselects its button.
        assertTrue(Await.until(() -> setting("color_temperature") == 5000 && setting("brightness") == 2000));
        assertTrue(Await.until(() -> "Manual".equals(zoneValue("lighting_mode").getAsString())));
        click(activity.findViewById(R.id.zone_mood_auto));
        assertTrue(Await.until(() -> "Auto".equals(zoneValue("lighting_mode").getAsString())));
        assertTrue(Await.until(() -> activity.findViewById(R.id.zone_mood_auto).isActivated()));
        assertEquals(activity.getString(R.string.zone_mood_auto_selected), text(activity, R.id.zone_control_selection_text));
    }

    @Test
    public void sleepShowsTheNextWakeupAndSlideWakes() {
        ZoneActivity activity = open();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_sleep));
        // clickMenuItem does not run queued main-thread work the way click does, so the looper is
        // idled before the shown tab is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof SleepFragment);
        assertTrue(Await.until(() -> "Sleep".equals(zoneValue("lighting_mode").getAsString())));
        // every wake-up time of a new room is 07:00
        assertEquals(activity.getString(R.string.zone_sleep_info_wakeup_format, "7:00 am"), text(activity, R.id.zone_sleep_info));

        // Dragging the slider to its far end is the slide gesture that wakes the room: the
        // controls tab comes back and the mode returns to Auto.
        drag(activity.findViewById(R.id.slider_seekbar), 1f);
        assertTrue(Await.until(() -> shownTab(activity) instanceof ControlsFragment));
        assertTrue(Await.until(() -> "Auto".equals(zoneValue("lighting_mode").getAsString())));
    }

    @Test
    public void setOrEditAnAlarmFromTheSleepView() {
        // The room is put to sleep before the screen opens, and zone is re-read so the intent
        // carries the Sleep mode; the screen then opens straight on the sleep tab.
        put("zones/" + zone.getId() + "/lighting_mode", "'Sleep'");
        zone = ZoneScreens.<Light2>first(a -> new ListenerBundle.ListenerBundleBuilder().putZonesListener(site, a)).get(0);
        ZoneActivity activity = open();
        assertTrue(shownTab(activity) instanceof SleepFragment);
        click(activity.findViewById(R.id.zone_sleep_set_an_alarm));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), editor.getComponent().getClassName());
        // With no alarm for the room, set an alarm starts the editor with no alarm passed.
        assertNull(editor.getParcelableExtra("extra_alarm"));
        // no alarm comes first: Edit opens the wake-up times
        click(activity.findViewById(R.id.zone_sleep_edit));
        Intent wakeup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), wakeup.getComponent().getClassName());
        assertTrue(wakeup.getBooleanExtra("extra_only_wakeup", false));

        // a one-time alarm two minutes from now, an hour before every wake-up time
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        // The alarm goes two minutes ahead and every wake-up one hour after it, wrapping with %
        // 24: at 23:10 the alarm is 23:12 and each wake-up is 00:12. later carries its own quotes
        // so it is written as a JSON string.
        String later = String.format("'%02d:%02d'", (at.get(Calendar.HOUR_OF_DAY) + 1) % 24, at.get(Calendar.MINUTE));
        put("zones/" + zone.getId() + "/wakeup_times", "{'Sunday':" + later + ",'Monday':" + later + ",'Tuesday':" + later
                + ",'Wednesday':" + later + ",'Thursday':" + later + ",'Friday':" + later + ",'Saturday':" + later + "}");
        put("alarms/alarm-1", "{'id':'alarm-1','site_id':'" + site.getId() + "','name':'Up','time':'"
                + String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)) + "','is_on':true,"
                + "'brightness':1000,'color_temperature':2700,'duration':0,'zone_ids':{'" + zone.getId() + "':true}}");
        // The alarm now comes before the wake-up times, so the info line shows it, formatted as
        // h:mm a in lower case, for example "11:12 pm".
        String shown = activity.getString(R.string.zone_sleep_info_alarm_format,
                new SimpleDateFormat("h:mm a").format(at.getTime()).toLowerCase());
        assertTrue(Await.until(() -> shown.equals(text(activity, R.id.zone_sleep_info))));
        // With an alarm coming first, Edit opens the alarm editor on alarm-1 instead of the
        // wake-up times.
        click(activity.findViewById(R.id.zone_sleep_edit));
        editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("alarm-1", ((Alarm) editor.getParcelableExtra("extra_alarm")).getId());
    }
}
