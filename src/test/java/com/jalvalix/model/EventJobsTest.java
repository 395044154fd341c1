/*
 * Runs a zone's schedule and an alarm through their whole life against the server: each is created
 * through JalvaLixManager, seen through a listener, read back from the server's tree over REST,
 * then edited and deleted with the same three checks. The site and the call, until and done
 * helpers come from the SiteJobs base class, so each test only adds a zone and its own event.
 */
package com.jalvalix.model;

import com.jalvalix.FirebaseRest;
import com.jalvalix.TestAccounts;

import org.junit.Test;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Schedules and alarms of a zone. */
public class EventJobsTest extends SiteJobs {

    private static Map<Weekday, Boolean> weekdays() {
        Map<Weekday, Boolean> days = new EnumMap<>(Weekday.class);
        // An EnumMap keeps all seven keys in enum order; Monday to Friday map to true, Saturday
        // and Sunday to false.
        for (Weekday day : Weekday.values()) days.put(day, day != Weekday.SATURDAY && day != Weekday.SUNDAY);
        return days;
    }

    @Test
    public void createEditAndDeleteASchedule() {
        Light2 zone = TestAccounts.createZone(site, "Hall");
        Schedule created = call(cb -> JalvaLixManager.createSchedule(site, zone.getId(), "Evening", true,
                new TimeOfDay(18, 0), new TimeOfDay(22, 0), weekdays(), 100, 800, 3000, LightMode.AUTO, false, false, cb));
        assertEquals("Evening", created.getName());
        // The 800 passed to createSchedule is read back as the maximum brightness.
        assertEquals(800, created.getMaxBrightness());
        List<Schedule> seen = until((b, l) -> b.putSchedulesListener(zone, l), s -> !s.isEmpty());
        assertEquals(created.getId(), seen.get(0).getId());
        // Schedules are stored under the site, not under the zone, so the stored zone_id field is
        // what ties this one to the Hall zone.
        String path = "sites/" + site.getId() + "/schedules/" + created.getId();
        assertEquals(zone.getId(), FirebaseRest.get(path + "/zone_id").getAsString());

        Schedule edited = call(cb -> JalvaLixManager.update(created, new Schedule.ScheduleUpdate.ScheduleUpdateBuilder()
                .setName("Late").setEndTime(new TimeOfDay(23, 30)).setOn(false).build(), cb));
        assertEquals(new TimeOfDay(23, 30), edited.getEndTime());
        // The listener can still deliver the old list first, so the wait goes on until the first
        // schedule carries the new name.
        seen = until((b, l) -> b.putSchedulesListener(zone, l), s -> "Late".equals(s.get(0).getName()));
        assertFalse(seen.get(0).isOn());
        // The edited end time TimeOfDay(23, 30) is stored in its zero-padded "HH:mm" wire form.
        assertEquals("23:30", FirebaseRest.get(path + "/end_time").getAsString());

        done(cb -> JalvaLixManager.delete(edited, cb));
        seen = until((b, l) -> b.putSchedulesListener(zone, l), List::isEmpty);
        // Once deleted, the schedule's node reads back as JSON null.
        assertTrue(FirebaseRest.get(path).isJsonNull());
    }

    @Test
    public void createEditAndDeleteAnAlarm() {
        Light2 zone = TestAccounts.createZone(site, "Bedroom");
        Alarm created = call(cb -> JalvaLixManager.createAlarm(site, Collections.singletonList(zone.getId()), "Wake", true,
                new TimeOfDay(6, 30), weekdays(), 3500, 900, 600, cb));
        // The trailing numbers given to createAlarm map in order to color 3500, brightness 900 and
        // duration 600, as the checks here and on the duration field below show.
        assertEquals(900, created.getBrightness());
        assertEquals(3500, created.getColor());
        assertEquals(Collections.singletonList(zone.getId()), created.getZoneIds());
        List<Alarm> seen = until((b, l) -> b.putAlarmsListener(zone, l), a -> !a.isEmpty());
        assertEquals(new TimeOfDay(6, 30), seen.get(0).getTime());
        String path = "sites/" + site.getId() + "/alarms/" + created.getId();
        assertEquals(600, FirebaseRest.get(path + "/duration").getAsInt());

        Alarm edited = call(cb -> JalvaLixManager.update(created, new Alarm.AlarmUpdate.AlarmUpdateBuilder()
                .setTime(new TimeOfDay(7, 0)).setIsOn(false).build(), cb));
        assertFalse(edited.isOn());
        // This wait listens for the alarms of the whole site, and it passes once the first alarm's
        // time has become 07:00.
        seen = until((b, l) -> b.putAlarmsListener(site, l), a -> new TimeOfDay(7, 0).equals(a.get(0).getTime()));
        assertFalse(seen.get(0).isOn());
        assertEquals("07:00", FirebaseRest.get(path + "/time").getAsString());

        done(cb -> JalvaLixManager.delete(edited, cb));
        seen = until((b, l) -> b.putAlarmsListener(zone, l), List::isEmpty);
        assertTrue(FirebaseRest.get(path).isJsonNull());
    }
}
