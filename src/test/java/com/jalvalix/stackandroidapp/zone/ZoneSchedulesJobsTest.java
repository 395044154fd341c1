/*
 * Checks the room's schedule tab and the ScheduleActivity editor. Tests seed schedules and alarms
 * straight into the site data, open the room and wait on scheduleTab until the list shows the
 * expected rows. The editor helper builds ScheduleActivity from the intent the room screen fires,
 * through Add or a row tap, and the gesture helpers fill it in. save waits for the editor to
 * finish, after which only reads back the single stored alarm or schedule. Refusals, from an
 * overlapping time or a failed write, are checked through the latest dialog and the unchanged
 * stored values.
 */
package com.jalvalix.stackandroidapp.zone;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.jalvalix.Await;
import com.jalvalix.Screens;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Alarm;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Schedule;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The room's schedule tab and the alarm and schedule editor, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class ZoneSchedulesJobsTest extends ZoneScreens {

    /**
     * Monday to Friday as the seeds write it, with only those five keys present.
     */
    private static final String WEEKDAYS = "{'Monday':true,'Tuesday':true,'Wednesday':true,'Thursday':true,'Friday':true}";
    /**
     * The editor stores all seven days, so the expected form adds Sunday false before and Saturday
     * false after and switches to double quotes:
     * {"Sunday":false,"Monday":true,…,"Friday":true,"Saturday":false}. It is compared with
     * JsonElement.toString(), so key order and quoting must match exactly.
     */
    private static final String WEEKDAYS_SAVED = WEEKDAYS.replace("{", "{'Sunday':false,").replace("}", ",'Saturday':false}")
            .replace('\'', '"');

    /** A schedule and an alarm of the room, as the backend writes them. */
    private void seedSchedule(String id, String name, String start, String end, boolean on) {
        // Each seeded schedule repeats on weekdays, so two seeded with crossing hours overlap on
        // those days; the motion, dimming, brightness and colour fields are fixed.
        put("schedules/" + id, "{'id':'" + id + "','site_id':'" + site.getId() + "','zone_id':'" + zone.getId() + "','name':'"
                + name + "','start_time':'" + start + "','end_time':'" + end + "','is_on':" + on + ",'repeats_every':" + WEEKDAYS
                + ",'respond_to_motion':'Auto','auto_dim_on':false,'min_brightness':400,'max_brightness':2000,'color_temperature':3000}");
    }

    private void seedAlarm(String id, String name, String time) {
        // Seeded alarms repeat on weekdays and belong to this room alone through zone_ids.
        put("alarms/" + id, "{'id':'" + id + "','site_id':'" + site.getId() + "','name':'" + name + "','time':'" + time
                + "','is_on':true,'brightness':1000,'color_temperature':2700,'duration':0,'repeats_every':" + WEEKDAYS
                + ",'zone_ids':{'" + zone.getId() + "':true}}");
    }

    /** Opens the schedule tab and answers its rows by name once it shows this many, among them these. */
    private Map<String, View> scheduleTab(ZoneActivity activity, int rows, String... names) {
        click(activity.findViewById(R.id.zone_tab_schedule));
        RecyclerView list = activity.findViewById(R.id.zone_sleep_schedule_list);
        Map<String, View> byName = new LinkedHashMap<>();
        // The map is cleared and rebuilt on each poll because rows bind asynchronously. The check
        // passes only when the laid-out rows and the adapter's count both equal rows and every
        // given name is among them. LinkedHashMap keeps the on-screen order. Rows sharing a name
        // would collapse into one entry and fail the size check.
        assertTrue(Await.until(() -> {
            byName.clear();
            for (int i = 0; i < laidOut(list); i++) byName.put(text(list.getChildAt(i), R.id.zone_schedule_name), list.getChildAt(i));
            return byName.size() == rows && list.getAdapter().getItemCount() == rows && byName.keySet().containsAll(Arrays.asList(names));
        }));
        return byName;
    }

    private boolean on(String path) {
        // Reads is_on of a stored schedule or alarm, for example on("alarms/alarm-1").
        return get(path + "/is_on").getAsBoolean();
    }

    @Test
    public void scheduleTabListsAndTurnsThemOnOrOff() {
        seedSchedule("schedule-1", "Evening", "18:00", "20:00", true);
        seedSchedule("schedule-2", "Late", "19:00", "21:00", false);
        seedAlarm("alarm-1", "Up", "07:00");
        Map<String, View> rows = scheduleTab(open(), 3);
        // The alarm's row is expected before the two schedules.
        assertEquals(Arrays.asList("Up", "Evening", "Late"), new ArrayList<>(rows.keySet()));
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

    /** A switch the server refuses to save goes back to the schedule's saved state. */
    @Test
    public void aRefusedSwitchShowsTheSavedState() {
        seedSchedule("schedule-1", "Evening", "18:00", "20:00", true);
        CompoundButton evening = scheduleTab(open(), 1).get("Evening").findViewById(R.id.zone_schedule_switch);
        // the server no longer accepts the session
        Screens.http("DELETE", Servers.API_URL + "login", null, AccountApi.getCurrentAccount().getLibraryToken());
        click(evening);
        assertTrue(Await.until(() -> dialog() != null && dialog().isShowing()));
        // The stored value stays on, and the switch is expected to be checked again after the
        // failed write.
        assertTrue(on("schedules/schedule-1"));
        assertTrue("the switch shows the saved state", evening.isChecked());
    }

    @Test
    public void scheduleTabOpensTheEditor() {
        seedSchedule("schedule-1", "Evening", "18:00", "20:00", true);
        seedAlarm("alarm-1", "Up", "07:00");
        ZoneActivity activity = open();
        Map<String, View> rows = scheduleTab(activity, 2);
        // Add starts the editor with no schedule; a schedule row passes its Schedule under
        // extra_schedule and an alarm row its Alarm under extra_alarm.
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
        // A null row means Add; otherwise the named row is tapped once scheduleTab sees it among
        // the expected count. Either way the next started intent is built into a running
        // ScheduleActivity.
        if (row == null) {
            scheduleTab(activity, rows);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add));
        } else {
            click(scheduleTab(activity, rows, row).get(row));
        }
        ScheduleActivity editor = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle(1000);   // its lists of the site's alarms and the room's schedules
        return editor;
    }

    private static void name(ScheduleActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.schedule_edit_name)).setText(name);
    }

    /** Days picked from the repeat row: Monday to Friday. */
    private static void pickWeekdays(ScheduleActivity editor) {
        click(editor.findViewById(R.id.schedule_edit_repeats));
        // The day picker is played back as returning seven flags, Sunday at index 0 to Saturday at
        // index 6, which is what yields WEEKDAYS_SAVED.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_selected_days", new boolean[]{false, true, true, true, true, true, false}));
    }

    private static void save(ScheduleActivity editor) {
        // Saving is asynchronous, so the helper waits for the editor to finish before anything
        // reads stored data.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(Await.until(editor::isFinishing));
    }

    /** The one alarm or schedule of the site. */
    private JsonObject only(String kind) {
        // Fails unless exactly one entry is stored under kind; when nothing is stored the value is
        // not an object and getAsJsonObject throws.
        JsonObject all = get(kind).getAsJsonObject();
        assertEquals(1, all.size());
        return all.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    @Test
    public void createEditAndDeleteAnAlarm() {
        // A second room lets the location picker return two rooms, checked through the size of
        // zone_ids.
        Light2 hall = TestAccounts.createZone(site, "Hall");
        // Opened through Add on an empty list; the editor starts on the alarm form, since no tab
        // is picked before saving and an alarm is stored.
        ScheduleActivity editor = editor(0, null);
        name(editor, "Wake");
        pickWeekdays(editor);
        setTime(editor, R.id.schedule_edit_alarm_time, 7, 30);
        SeekBar brightness = editor.findViewById(R.id.zone_control_seek_brightness);
        drag(brightness, 0.3f);
        ColorSeekBar colour = editor.findViewById(R.id.zone_control_seek_color);
        drag(colour, 0.8f);
        // The gentle switch is expected to set the stored duration to 10.
        flip(editor, R.id.schedule_edit_alarm_gentle);
        click(editor.findViewById(R.id.schedule_edit_location_alarm));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_selected", new ArrayList<>(Arrays.asList(zone, hall))));
        save(editor);
        JsonObject alarm = only("alarms");
        assertEquals("Wake", alarm.get("name").getAsString());
        assertEquals("07:30", alarm.get("time").getAsString());
        assertEquals(WEEKDAYS_SAVED, alarm.get("repeats_every").toString());
        assertEquals(JalvaLixUtils.percentToRawLevel(brightness.getProgress()), alarm.get("brightness").getAsInt());
        assertEquals(colour.getColorTemperature(), alarm.get("color_temperature").getAsInt());
        assertEquals(10, alarm.get("duration").getAsInt());
        assertEquals(2, alarm.get("zone_ids").getAsJsonObject().size());

        // Re-opening through the row named Wake loads the saved alarm; renaming and saving updates
        // that single entry rather than adding one.
        editor = editor(1, "Wake");
        assertEquals("Wake", text(editor, R.id.schedule_edit_name));
        name(editor, "Rise");
        save(editor);
        assertEquals("Rise", only("alarms").get("name").getAsString());

        editor = editor(1, "Rise");
        click(editor.findViewById(R.id.schedule_edit_delete));
        assertTrue(Await.until(editor::isFinishing));
        // Deleting the only alarm leaves nothing under alarms, which reads back as JSON null.
        assertTrue(get("alarms").isJsonNull());
    }

    @Test
    public void createEditAndDeleteASchedule() {
        ScheduleActivity editor = editor(0, null);
        // The event tab switches the editor to a schedule, whose start and end are set through the
        // time picker dialog.
        click(editor.findViewById(R.id.schedule_edit_event_tab));
        name(editor, "Evening");
        pickWeekdays(editor);
        setTime(editor, R.id.schedule_event_start, 18, 0);
        setTime(editor, R.id.schedule_event_end, 22, 15);
        // Flipping occupancy is expected to store respond_to_motion as Off, while auto_dim_on is
        // expected true without touching its switch.
        flip(editor, R.id.schedule_edit_occupancy);
        // Both brightness rows contain a seek bar with the same id, so each is looked up inside
        // its own row.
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
        // The new schedule is tied to the room the editor was opened from.
        assertEquals(zone.getId(), schedule.get("zone_id").getAsString());

        editor = editor(1, "Evening");
        // Flipping the als switch on the second edit turns auto_dim_on off, saved together with
        // the new end time.
        flip(editor, R.id.schedule_edit_als);
        setTime(editor, R.id.schedule_event_end, 21, 0);
        save(editor);
        assertEquals("21:00", only("schedules").get("end_time").getAsString());
        assertFalse(only("schedules").get("auto_dim_on").getAsBoolean());

        editor = editor(1, "Evening");
        click(editor.findViewById(R.id.schedule_edit_delete));
        assertTrue(Await.until(editor::isFinishing));
        assertTrue(get("schedules").isJsonNull());
    }

    @Test
    public void anOverlappingAlarmOrScheduleIsRefused() {
        // The seeded alarm Up at 07:00 and schedule Evening 18:00 to 20:00, both on weekdays, are
        // the two entries the new ones clash with.
        seedSchedule("schedule-1", "Evening", "18:00", "20:00", true);
        seedAlarm("alarm-1", "Up", "07:00");
        ScheduleActivity editor = editor(2, null);
        name(editor, "Early");
        pickWeekdays(editor);
        // A new weekday alarm at 07:00 clashes with Up, and the message names the room Den.
        setTime(editor, R.id.schedule_edit_alarm_time, 7, 0);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(text(dialog().findViewById(R.id.message)).contains("Den"));
        click(dialog().findViewById(R.id.dialog_yes));

        click(editor.findViewById(R.id.schedule_edit_event_tab));
        // In the same editor the event tab tries 19:00 to 21:00, which crosses Evening, and the
        // message names Evening.
        setTime(editor, R.id.schedule_event_start, 19, 0);
        setTime(editor, R.id.schedule_event_end, 21, 0);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(text(dialog().findViewById(R.id.message)).contains("Evening"));
        // After a short wait the editor is still open and the site still holds one alarm and one
        // schedule, so neither refused save was stored.
        settle(500);
        assertFalse(editor.isFinishing());
        assertEquals(1, get("alarms").getAsJsonObject().size());
        assertEquals(1, get("schedules").getAsJsonObject().size());
    }

    /** Auto, tapped in the alarm editor, is shown selected. */
    @Test
    public void theAlarmEditorSelectsAutoMood() {
        // Auto is looked up inside the alarm editor's mood controls.
        View auto = editor(0, null).findViewById(R.id.schedule_mood_controls).findViewById(R.id.zone_mood_auto);
        click(auto);
        assertTrue(auto.isActivated());
    }

    @Test
    public void backWithUnsavedChangesOffersToSave() {
        ScheduleActivity editor = editor(0, null);
        // An untouched editor closes on back with no prompt.
        editor.onBackPressed();
        assertTrue("nothing changed: it closes", editor.isFinishing());

        editor = editor(0, null);
        name(editor, "Nap");
        // After a name change, back keeps the editor open and asks; yes saves, and the result is
        // stored as an alarm named Nap.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        click(dialog().findViewById(R.id.dialog_yes));
        assertTrue(Await.until(editor::isFinishing));
        assertEquals("Nap", only("alarms").get("name").getAsString());
    }
}
