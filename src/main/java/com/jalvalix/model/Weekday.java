/*
 * Lists the seven weekdays, each holding its capitalised name as used in JSON. Gson reads and
 * writes that name through SerializedName, and Jackson through the @JsonValue toString, so both
 * libraries use the same string.
 */
package com.jalvalix.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Days of the week with their JSON names.
 */
public enum Weekday {
    @com.google.gson.annotations.SerializedName("Sunday") SUNDAY("Sunday"),
    @com.google.gson.annotations.SerializedName("Monday") MONDAY("Monday"),
    @com.google.gson.annotations.SerializedName("Tuesday") TUESDAY("Tuesday"),
    @com.google.gson.annotations.SerializedName("Wednesday") WEDNESDAY("Wednesday"),
    @com.google.gson.annotations.SerializedName("Thursday") THURSDAY("Thursday"),
    @com.google.gson.annotations.SerializedName("Friday") FRIDAY("Friday"),
    @com.google.gson.annotations.SerializedName("Saturday") SATURDAY("Saturday");

    private final String jsonValue;

    Weekday(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    /**
     * Also affects string concatenation and logging: SUNDAY prints as "Sunday", not as its
     * constant name.
     */
    @Override
    @JsonValue
    public String toString() {
        return this.jsonValue;
    }
}
