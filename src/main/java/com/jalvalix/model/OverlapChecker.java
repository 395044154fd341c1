/*
 * Finds an enabled alarm or schedule at a site that clashes with a new or edited one. Each event
 * is turned into ActiveWindows, a list of start/end Calendar pairs in the site's time zone, placed
 * on the next occurrence of each repeat day or, with no repeat days, on today or tomorrow.
 * Schedules clash when their windows intersect, and alarms clash when a start and end are exactly
 * equal. The list overloads read each event's isOn, and the map overloads take the on state from
 * the map and look up the site with Database.querySite. The result is null when nothing clashes.
 */
package com.jalvalix.model;

import android.util.Pair;

import com.firebase.client.annotations.Nullable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class OverlapChecker {

    private OverlapChecker() {}

    /**
     * event may be null for an alarm not yet saved; no end time is passed, so every alarm window
     * starts and ends at the same instant.
     */
    @Nullable
    public static Alarm getOverlappingAlarm(Site2 site, List<Alarm> existingEvents,
                                            @Nullable Alarm event, Map<Weekday, Boolean> repeatsEveryMap, TimeOfDay time) {
        return getOverlappingEvent(site, existingEvents, event, repeatsEveryMap, time, null);
    }

    /**
     * Everything is taken from the alarm itself, and its site is looked up by site id.
     */
    @Nullable
    public static Alarm getOverlappingAlarm(Map<Alarm, Boolean> existingEvents, Alarm event) {
        return getOverlappingEvent(Database.querySite(event.getSiteId()), existingEvents,
                event, event.getRepeatsEvery(), event.getTime(), null);
    }

    /**
     * Schedule variant with explicit values; event may be null for a schedule not yet saved.
     */
    @Nullable
    public static Schedule getOverlappingSchedule(Site2 site, List<Schedule> existingEvents,
                                                  @Nullable Schedule event, Map<Weekday, Boolean> repeatsEveryMap, TimeOfDay startTime,
                                                  TimeOfDay endTime) {
        return getOverlappingEvent(site, existingEvents, event, repeatsEveryMap,
                startTime, endTime);
    }

    @Nullable
    public static Schedule getOverlappingSchedule(Map<Schedule, Boolean> existingEvents,
                                                  Schedule newEvent) {
        return getOverlappingEvent(Database.querySite(newEvent.getSiteId()), existingEvents, newEvent,
                newEvent.getRepeatsEvery(), newEvent.getStartTime(), newEvent.getEndTime());
    }

    @Nullable
    private static <T extends SiteEvent> T getOverlappingEvent(Site2 site,
                                                               List<T> existingEvents, T newEvent, Map<Weekday, Boolean> repeatsEveryMap,
                                                               TimeOfDay start, TimeOfDay end) {
        // The list is turned into an event-to-isOn map so both paths share one check; events that
        // are equal to each other collapse into one entry.
        Map<T, Boolean> eventMap = new HashMap<>();
        for (T event : existingEvents) {
            eventMap.put(event, event.isOn());
        }
        return getOverlappingEvent(site, eventMap, newEvent, repeatsEveryMap, start, end);
    }

    @Nullable
    private static <T extends SiteEvent> T getOverlappingEvent(Site2 site,
                                                               Map<T, Boolean> existingEvents, T newEvent, Map<Weekday, Boolean> repeatsEveryMap,
                                                               TimeOfDay start, TimeOfDay end) {
        // The candidate's windows are built once and compared against every existing event.
        ActiveWindows onWindow = new ActiveWindows(site, repeatsEveryMap, start, end);
        for (T event : existingEvents.keySet()) {
            boolean isOn = existingEvents.get(event);
            // Skipping the event equal to newEvent stops an edited event from clashing with its
            // own saved copy, and events marked off are ignored.
            if (!event.equals(newEvent) && isOn) {
                ActiveWindows existingWindow;
                boolean concurrent;
                // The kind of the existing event picks the test: Schedule uses interval overlap,
                // and everything else is treated as an Alarm and needs an exact match.
                if (event instanceof Schedule) {
                    existingWindow = new ActiveWindows(site, (Schedule) event);
                    concurrent = onWindow.overlaps(existingWindow);
                } else {
                    existingWindow = new ActiveWindows(site, (Alarm) event);
                    concurrent = onWindow.matches(existingWindow);
                }
                if (concurrent) {
                    // Returns the first clash found; the events are walked in HashMap order, so
                    // when several clash, which one comes back is not fixed.
                    return event;
                }
            }
        }
        return null;
    }

    private static class ActiveWindows {

        /**
         * Each pair is a start and end instant in the site's time zone.
         */
        private List<Pair<Calendar, Calendar>> activeDays;

        ActiveWindows(Site2 site, Schedule event) {
            this(site, event.getRepeatsEvery(), event.getStartTime(), event.getEndTime());
        }

        ActiveWindows(Site2 site, Alarm event) {
            this(site, event.getRepeatsEvery(), event.getTime(), null);
        }

        ActiveWindows(Site2 site, Map<Weekday, Boolean> repeatsEveryMap, TimeOfDay startTime,
                      @Nullable TimeOfDay endTime) {
            activeDays = new LinkedList<>();
            // A null map or one with no true value counts as a one-off event, giving one window
            // for today or tomorrow.
            boolean repeatsEveryDayOff = !(repeatsEveryMap != null
                    && repeatsEveryMap.containsValue(true));
            if (repeatsEveryDayOff) {
                activeDays.add(getTodaySchedule(site, startTime, endTime));
            } else {
                // Each enabled weekday gets a window on its next occurrence, today included.
                for (Weekday day : Weekday.values()) {
                    if (repeatsEveryMap.containsKey(day) && repeatsEveryMap.get(day)) {
                        Pair<Calendar, Calendar> window = getDaySchedule(site, day, startTime, endTime);
                        activeDays.add(window);
                        // A window running past midnight also repeats a week earlier, so its tail
                        // reaches into the start of the coming seven days.
                        if (window.first.get(Calendar.DAY_OF_WEEK)
                                != window.second.get(Calendar.DAY_OF_WEEK)) {
                            // Example: on a Monday, a Sunday window from 22:00 to 02:00 falls on
                            // the coming Sunday night; this copy, moved back seven days, covers
                            // Monday from 00:00 to 02:00 as well.
                            Calendar earlierStart = (Calendar) window.first.clone();
                            earlierStart.add(Calendar.DAY_OF_YEAR, -7);
                            Calendar earlierEnd = (Calendar) window.second.clone();
                            earlierEnd.add(Calendar.DAY_OF_YEAR, -7);
                            activeDays.add(new Pair<>(earlierStart, earlierEnd));
                        }
                    }
                }
            }
        }

        /**
         * A calendar set to the current moment in the site's zone; the zone comes from the string
         * the site reports.
         */
        private static Calendar getSiteCalendar(Site2 site) {
            TimeZone siteTimeZone = TimeZone.getTimeZone(site.getTimeZone());
            return Calendar.getInstance(siteTimeZone);
        }

        boolean overlaps(ActiveWindows other) {
            for (Pair<Calendar, Calendar> activeDay : activeDays) {
                for (Pair<Calendar, Calendar> otherActiveDay : other
                        .getActiveDays()) {
                    // Strict before on both sides: 08:00–10:00 and 10:00–12:00 do not overlap, but
                    // 08:00–10:01 and 10:00–12:00 do.
                    if (activeDay.first.before(otherActiveDay.second)
                            && otherActiveDay.first.before(activeDay.second)) {
                        return true;
                    }
                }
            }
            return false;
        }

        boolean matches(ActiveWindows other) {
            for (Pair<Calendar, Calendar> activeDay : activeDays) {
                for (Pair<Calendar, Calendar> otherActiveDay : other
                        .getActiveDays()) {
                    // compareTo compares instants, so this is true only for the same minute on the
                    // same date.
                    if (activeDay.first.compareTo(otherActiveDay.first) == 0
                            && activeDay.second.compareTo(otherActiveDay.second) == 0) {
                        return true;
                    }
                }
            }
            return false;
        }

        private Pair<Calendar, Calendar> getTodaySchedule(Site2 site, TimeOfDay startTime,
                                                          @Nullable TimeOfDay endTime) {
            // Without an end time, the end equals the start, as for alarms.
            Calendar start = toTodayCalendar(site, startTime);
            Calendar end = toTodayCalendar(site, endTime != null ? endTime : startTime);
            if (start.after(end)) {
                // A window that crosses midnight starts the previous day: 22:00–06:00 becomes
                // yesterday 22:00 to today 06:00.
                start.add(Calendar.DAY_OF_YEAR, -1);
            }
            Calendar today = getSiteCalendar(site);
            // If both ends have already passed, the window moves to tomorrow. Example at 07:00:
            // yesterday 22:00 to today 06:00 becomes today 22:00 to tomorrow 06:00.
            if (start.before(today) && end.before(today)) {
                start.add(Calendar.DAY_OF_YEAR, 1);
                end.add(Calendar.DAY_OF_YEAR, 1);
            }
            return new Pair<>(start, end);
        }

        private Pair<Calendar, Calendar> getDaySchedule(Site2 site, Weekday day,
                                                        TimeOfDay startTime, @Nullable TimeOfDay endTime) {
            // Both ends are first placed on the same next occurrence of the weekday.
            Calendar start = toCalendar(site, day, startTime);
            Calendar end = toCalendar(site, day, endTime != null ? endTime : startTime);
            if (start.after(end)) {
                // Example: Friday 22:00–02:00 becomes Friday 22:00 to Saturday 02:00.
                end.add(Calendar.DAY_OF_YEAR, 1);
            }
            return new Pair<>(start, end);
        }

        /**
         * Seconds and milliseconds are zeroed so that all windows line up at minute precision,
         * which matters for the exact alarm match.
         */
        private Calendar toTodayCalendar(Site2 site, TimeOfDay timeOfDay) {
            Calendar calendar = getSiteCalendar(site);
            calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.getHour());
            calendar.set(Calendar.MINUTE, timeOfDay.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        }

        private Calendar toCalendar(Site2 site, Weekday eventDay, TimeOfDay timeOfDay) {
            Calendar calendar = getSiteCalendar(site);
            int siteDay = getDay(eventDay);
            // Walks forward from today by up to six days. Unlike getTodaySchedule, a time earlier
            // today is kept on today and not moved ahead.
            while (calendar.get(Calendar.DAY_OF_WEEK) != siteDay) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.getHour());
            calendar.set(Calendar.MINUTE, timeOfDay.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        }

        /**
         * Maps Weekday onto Calendar's DAY_OF_WEEK constants so the loop in toCalendar can compare
         * them.
         */
        private int getDay(Weekday day) {
            int eventDay;
            switch (day) {
                case SUNDAY:
                    eventDay = Calendar.SUNDAY;
                    break;
                case MONDAY:
                    eventDay = Calendar.MONDAY;
                    break;
                case TUESDAY:
                    eventDay = Calendar.TUESDAY;
                    break;
                case WEDNESDAY:
                    eventDay = Calendar.WEDNESDAY;
                    break;
                case THURSDAY:
                    eventDay = Calendar.THURSDAY;
                    break;
                case FRIDAY:
                    eventDay = Calendar.FRIDAY;
                    break;
                // Saturday and any other value fall here.
                default:
                    eventDay = Calendar.SATURDAY;
                    break;
            }
            return eventDay;
        }

        /**
         * Returns the internal list itself, not a copy.
         */
        List<Pair<Calendar, Calendar>> getActiveDays() {
            return activeDays;
        }
    }
}
