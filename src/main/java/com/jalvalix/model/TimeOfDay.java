package com.jalvalix.model;

import java.util.Locale;

/**
 * A time of day, to the minute. Its string form "HH:mm" is the form the REST and Firebase data
 * use for start, end, alarm and wake-up times.
 */
public final class TimeOfDay implements Comparable<TimeOfDay> {

    private final int hour;
    private final int minute;

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Reads "HH:mm"; seconds after a second colon are ignored.
     */
    public TimeOfDay(String time) {
        String[] parts = time.split(":");
        this.hour = Integer.parseInt(parts[0].trim());
        this.minute = Integer.parseInt(parts[1].trim());
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public int compareTo(TimeOfDay other) {
        return (hour * 60 + minute) - (other.hour * 60 + other.minute);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeOfDay that = (TimeOfDay) o;
        return hour == that.hour && minute == that.minute;
    }

    @Override
    public int hashCode() {
        return hour * 60 + minute;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
