/*
 * Checks the data layer's rules with no server behind them, under Robolectric: schedule and alarm
 * overlap, weekday occurrence, TimeOfDay parsing, how ApiError maps failures, parcelling a zone,
 * and the checks in the zone update builder. Alarms and zones are parsed with the REST client's
 * own Retrofit converter, so the JSON field names are tested as the app reads them, while
 * schedules are built directly. AccountApi is given base URLs before each test so that converter
 * exists.
 */
package com.jalvalix.model;


import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.*;

/** The rules the data layer's jobs rest on that need no server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ModelRulesTest {

    /**
     * A fixed site "s1" with the "UTC" time zone; the schedules and alarms below carry the same
     * site id.
     */
    private final Site2 site = new Site2("s1", null, null, false, false, "Home", "house",
            "UTC", "12345", "US", Site2.SiteMode.HOME, null);

    @Before
    public void setUp() {
        AccountApi.initialize(RuntimeEnvironment.getApplication(), null);
        // AccountApi needs base URLs before getRetrofit can give a converter; no test here sends a
        // request to them.
        AccountApi.setBaseUrls("http://localhost:1/", "http://localhost:2");
    }

    private static Map<Weekday, Boolean> days(Weekday... on) {
        // Every weekday starts false and only the days given become true, so with no days the map
        // holds seven false values.
        Map<Weekday, Boolean> map = new EnumMap<>(Weekday.class);
        for (Weekday day : Weekday.values()) map.put(day, false);
        for (Weekday day : on) map.put(day, true);
        return map;
    }

    private static Schedule schedule(String id, String start, String end, Weekday... on) {
        // Each schedule has zone "z1", site "s1", the given id and the name "s" plus that id; the
        // day map is copied into a new EnumMap.
        return new Schedule(false, 3000, end, true, 100, 0, "s" + id, LightMode.AUTO, start, "z1",
                new EnumMap<>(days(on)), id, "s1");
    }

    /** An alarm as the REST client parses it. */
    private static Alarm alarm(String id, String time, boolean isOn, String repeats) throws IOException {
        // The JSON is built by hand; a null repeats leaves out repeats_every, and zone_ids is a
        // map that the converter turns into a list of ids.
        return AccountApi.getRetrofit().<Alarm>responseBodyConverter(Alarm.class, new Annotation[0])
                .convert(ResponseBody.create(MediaType.parse("application/json"), "{\"id\":\"" + id + "\",\"site_id\":\"s1\",\"name\":\"a\",\"time\":\""
                + time + "\",\"is_on\":" + isOn + ",\"zone_ids\":{\"z1\":true}"
                + (repeats == null ? "" : ",\"repeats_every\":" + repeats) + "}"));
    }

    @Test
    public void schedulesOverlapOnlyWhenTheirWindowsShareADay() {
        Schedule monday = schedule("1", "09:00", "10:00", Weekday.MONDAY);
        // Monday 9:30 to 11:00 overlaps Monday 9:00 to 10:00, while 10:30 starts after that window
        // ends and Tuesday shares no day with it.
        assertSame(monday, OverlapChecker.getOverlappingSchedule(site, Collections.singletonList(monday),
                null, days(Weekday.MONDAY), new TimeOfDay(9, 30), new TimeOfDay(11, 0)));
        assertNull(OverlapChecker.getOverlappingSchedule(site, Collections.singletonList(monday),
                null, days(Weekday.MONDAY), new TimeOfDay(10, 30), new TimeOfDay(11, 0)));
        assertNull(OverlapChecker.getOverlappingSchedule(site, Collections.singletonList(monday),
                null, days(Weekday.TUESDAY), new TimeOfDay(9, 30), new TimeOfDay(11, 0)));
        // an edited schedule doesn't clash with itself
        assertNull(OverlapChecker.getOverlappingSchedule(site, Collections.singletonList(monday),
                monday, days(Weekday.MONDAY), new TimeOfDay(9, 30), new TimeOfDay(11, 0)));
        // a window past midnight reaches into the next day
        Schedule night = schedule("2", "22:00", "02:00", Weekday.MONDAY);
        // Monday 22:00 to 02:00 runs into Tuesday up to 02:00, so Tuesday 01:00 to 03:00 overlaps
        // it.
        assertSame(night, OverlapChecker.getOverlappingSchedule(site, Collections.singletonList(night),
                null, days(Weekday.TUESDAY), new TimeOfDay(1, 0), new TimeOfDay(3, 0)));
    }

    /** A weekly window past midnight clashes with an early window on the next day, whatever today is. */
    @Test
    public void aWindowPastMidnightClashesWithTheNextMorningOnEveryWeekday() {
        Weekday[] week = Weekday.values();
        for (int i = 0; i < week.length; i++) {
            Schedule night = schedule("2", "22:00", "02:00", week[i]);
            // The next day wraps with a modulo, so the last weekday is paired with the first one.
            assertSame(week[i].toString(), night, OverlapChecker.getOverlappingSchedule(site, Collections.singletonList(night),
                    null, days(week[(i + 1) % week.length]), new TimeOfDay(1, 0), new TimeOfDay(3, 0)));
        }
    }

    @Test
    public void alarmsClashOnlyAtTheSameMinuteAndWhenOn() throws IOException {
        Alarm on = alarm("a1", "07:00", true, "{\"Monday\":true}");
        Alarm off = alarm("a2", "07:00", false, "{\"Monday\":true}");
        // Alarms clash only at the same minute: 07:00 matches, 07:01 does not, and an alarm that
        // is off never clashes.
        assertSame(on, OverlapChecker.getOverlappingAlarm(site, Collections.singletonList(on),
                null, days(Weekday.MONDAY), new TimeOfDay(7, 0)));
        assertNull(OverlapChecker.getOverlappingAlarm(site, Collections.singletonList(on),
                null, days(Weekday.MONDAY), new TimeOfDay(7, 1)));
        assertNull(OverlapChecker.getOverlappingAlarm(site, Collections.singletonList(off),
                null, days(Weekday.MONDAY), new TimeOfDay(7, 0)));
    }

    @Test
    public void eventsOccurOnTheirDaysAndOneTimeWithoutAny() throws IOException {
        Alarm weekly = alarm("a1", "07:00", true, "{\"Monday\":true,\"Tuesday\":false}");
        assertTrue(weekly.occurs(Weekday.MONDAY));
        assertFalse(weekly.occurs(Weekday.TUESDAY));
        // Sunday is absent from repeats_every and counts as not occurring, the same as Tuesday's
        // explicit false.
        assertFalse(weekly.occurs(Weekday.SUNDAY));
        assertFalse(weekly.isOneTime());
        // An alarm with no repeats_every, or a schedule with every day false, is one-time.
        assertTrue(alarm("a2", "07:00", true, null).isOneTime());
        assertTrue(schedule("3", "09:00", "10:00").isOneTime());
        assertEquals(new TimeOfDay(7, 0), weekly.getTime());
        assertEquals(Collections.singletonList("z1"), weekly.getZoneIds());
    }

    @Test
    public void timeOfDayRoundTripsThroughItsWireForm() {
        TimeOfDay time = new TimeOfDay("07:05");
        assertEquals(7, time.getHour());
        assertEquals(5, time.getMinute());
        // toString pads both fields to two digits, so parsing its output gives back an equal time.
        assertEquals("07:05", time.toString());
        assertEquals(time, new TimeOfDay(time.toString()));
        assertTrue(new TimeOfDay(9, 0).compareTo(new TimeOfDay(10, 0)) < 0);
    }

    private static Response<Object> error(int code, String body) {
        // The okhttp response builder needs a request, protocol and message, so placeholder values
        // fill them; only the code and the body matter here.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message("x")
                .protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://localhost/x").build()).build();
        return Response.error(ResponseBody.create(MediaType.parse("application/json"), body), raw);
    }

    @Test
    public void apiErrorMapsBodiesAndHttpCodes() {
        // The code and message are taken from a nested error object.
        ApiError nested = ApiError.from(error(400, "{\"error\":{\"code\":\"bad_thing\",\"message\":\"m\"}}"));
        assertEquals(new ApiError("bad_thing", "m"), nested);
        // HTTP 422 maps to CODE_INVALID_REQUEST whatever code its body carries.
        assertEquals(ApiError.CODE_INVALID_REQUEST, ApiError.from(error(422, "{\"code\":\"validation\",\"response\":\"r\"}")).getCode());
        ApiError unparsable = ApiError.from(error(500, "not json"));
        assertEquals(ApiError.CODE_UNKNOWN_ERROR, unparsable.getCode());
        // An unreadable body gives CODE_UNKNOWN_ERROR with the raw body as the message.
        assertEquals("not json", unparsable.getMessage());
        assertEquals(ApiError.CODE_FEATURE_UNSUPPORTED, ApiError.from(error(405, "")).getCode());
        assertEquals(ApiError.CODE_NETWORK_ERROR, ApiError.from(new IOException("down")).getCode());
        // An ApiError turned into a Throwable maps back to an equal ApiError.
        assertEquals(new ApiError("c", "m"), ApiError.from(new ApiError("c", "m").toThrowable()));
    }

    /** A zone read from the server keeps its creation time through a parcel. */
    @Test
    public void zoneKeepsItsCreationTimeThroughAParcel() throws IOException {
        Light2 zone = AccountApi.getRetrofit().<Light2>responseBodyConverter(Light2.class, new Annotation[0])
                .convert(ResponseBody.create(MediaType.parse("application/json"),
                        "{\"id\":\"z1\",\"site_id\":\"s1\",\"name\":\"Den\",\"wakeup_times\":{},\"created_at\":\"2024-05-01T10:00:00\"}"));
        Date created = zone.getCreatedAt();
        assertNotNull(created);
        Parcel parcel = Parcel.obtain();
        zone.writeToParcel(parcel, 0);
        // The read position is reset to 0 after writing, so CREATOR reads the zone from its start.
        parcel.setDataPosition(0);
        assertEquals(created, Light2.CREATOR.createFromParcel(parcel).getCreatedAt());
        parcel.recycle();
    }

    @Test
    public void zoneUpdateBuilderChecks() {
        try {
            // An update with no field set fails when built.
            new Light2.LightUpdate.Builder().build();
            fail("an empty update builds");
        } catch (RuntimeException expected) {
        }
        try {
            new Light2.LightUpdate.Builder().setBrightness(50).setLightingModeAuto().build();
            fail("auto with a brightness builds");
        } catch (RuntimeException expected) {
        }
        try {
            // The empty wake-up map is refused by the setter itself, before build is ever called.
            new Light2.LightUpdate.Builder().setWakeupTimes(Collections.<Weekday, TimeOfDay>emptyMap());
            fail("partial wake-up times are taken");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("Den", new Light2.LightUpdate.Builder().setName("Den").build().getName());
    }
}
