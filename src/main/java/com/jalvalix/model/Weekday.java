package com.jalvalix.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Days of the week with their JSON names.
 */
public enum Weekday {
    /**
     * Each constant's annotation name matches the string given to its constructor. Keep the two
     * identical when editing.
     */
    @com.google.a.a.c_2(a = "Sunday") SUNDAY("Sunday"),
    @com.google.a.a.c_2(a = "Monday") MONDAY("Monday"),
    @com.google.a.a.c_2(a = "Tuesday") TUESDAY("Tuesday"),
    @com.google.a.a.c_2(a = "Wednesday") WEDNESDAY("Wednesday"),
    @com.google.a.a.c_2(a = "Thursday") THURSDAY("Thursday"),
    @com.google.a.a.c_2(a = "Friday") FRIDAY("Friday"),
    @com.google.a.a.c_2(a = "Saturday") SATURDAY("Saturday");

    private final String jsonValue;

    Weekday(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    /**
     * Returns the JSON name, for example "Sunday" rather than "SUNDAY", so any string conversion
     * sees that form.
     */
    @Override
    @JsonValue
    public String toString() {
        return this.jsonValue;
    }
}
