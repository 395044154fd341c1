/*
 * Lighting schedule for a single zone: whether lights are on, brightness bounds, colour
 * temperature, auto-dim, motion response, start and end times and the weekdays it repeats on.
 * Jackson or Gson fill it through matching snake_case keys, the package constructor builds it
 * directly, and Android passes it between components as a Parcelable whose write and read order
 * must match field for field. Times are kept as strings and turned into a new TimeOfDay on each
 * getter call, and the repeat map alone decides isOneTime and occurs. Identity for equals and
 * hashCode is the id only. The nested ScheduleUpdate, made by ScheduleUpdateBuilder, holds a
 * partial change with boxed fields so unset values stay null, and gets its zone and site IDs from
 * setIds before it is sent.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * A Schedule determines when a {@link Light2} should be on and what settings the
 * {@link Light2} should use when on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Schedule extends PermissionObservables.ZoneScoped implements Parcelable, SiteEvent {

    /**
     * Every field carries the same key for Jackson (JsonProperty) and Gson (SerializedName), so
     * both libraries map the same JSON.
     */
    @JsonProperty("auto_dim_on") @com.google.gson.annotations.SerializedName("auto_dim_on")
    private boolean isAutoDimOn;
    @JsonProperty("color_temperature") @com.google.gson.annotations.SerializedName("color_temperature")
    private int color;
    /**
     * Kept as the raw string; getEndTime parses it into a TimeOfDay on each call.
     */
    @JsonProperty("end_time") @com.google.gson.annotations.SerializedName("end_time")
    private String endTime;
    @JsonProperty("is_on") @com.google.gson.annotations.SerializedName("is_on")
    private boolean isOn;
    @JsonProperty("max_brightness") @com.google.gson.annotations.SerializedName("max_brightness")
    private int maxBrightness;
    @JsonProperty("min_brightness") @com.google.gson.annotations.SerializedName("min_brightness")
    private int minBrightness;
    @JsonProperty("name") @com.google.gson.annotations.SerializedName("name")
    private String name;
    /**
     * Enum, so the Parcel code writes and reads it as a Serializable.
     */
    @JsonProperty("respond_to_motion") @com.google.gson.annotations.SerializedName("respond_to_motion")
    private LightMode respondToMotion;
    @JsonProperty("start_time") @com.google.gson.annotations.SerializedName("start_time")
    private String startTime;
    @JsonProperty("zone_id") @com.google.gson.annotations.SerializedName("zone_id")
    private String zoneId;
    /**
     * Weekday to repeat flag; null or all-false marks a one-time schedule.
     */
    @JsonProperty("repeats_every") @com.google.gson.annotations.SerializedName("repeats_every")
    private EnumMap<Weekday, Boolean> repeatsEvery;
    /**
     * Sole basis of equals and hashCode.
     */
    @JsonProperty("id") @com.google.gson.annotations.SerializedName("id")
    private String id;
    @JsonProperty("site_id") @com.google.gson.annotations.SerializedName("site_id")
    private String siteId;

    /* package */ Schedule() {
        // Present for the Jackson deserializer
    }

    /* package */ Schedule(boolean isAutoDimOn,
                           int color,
                           String endTime,
                           boolean isOn,
                           int maxBrightness,
                           int minBrightness,
                           String name,
                           LightMode respondToMotion,
                           String startTime,
                           String zoneId,
                           EnumMap<Weekday, Boolean> repeatsEvery,
                           String id,
                           String siteId) {
        this.isAutoDimOn = isAutoDimOn;
        this.color = color;
        this.endTime = endTime;
        this.isOn = isOn;
        this.maxBrightness = maxBrightness;
        this.minBrightness = minBrightness;
        this.name = name;
        this.respondToMotion = respondToMotion;
        this.startTime = startTime;
        this.zoneId = zoneId;
        this.repeatsEvery = repeatsEvery;
        this.id = id;
        this.siteId = siteId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back from a byte
     * where any non-zero value is true.
     */
    private Schedule(Parcel in) {
        isAutoDimOn = in.readByte() != 0;
        color = in.readInt();
        endTime = in.readString();
        isOn = in.readByte() != 0;
        maxBrightness = in.readInt();
        minBrightness = in.readInt();
        name = in.readString();
        respondToMotion = (LightMode) in.readSerializable();
        startTime = in.readString();
        zoneId = in.readString();
        //noinspection unchecked
        repeatsEvery = ParcelUtils.readEnumBooleanMap(Weekday.class, in);
        id = in.readString();
        siteId = in.readString();
    }

    /**
     * The days on which this schedule repeats. Null, or without any true value, for a
     * "one time" schedule.
     */
    /* package */ Map<Weekday, Boolean> getRepeatsEvery() {
        return this.repeatsEvery;
    }

    @Override
    public boolean isOneTime() {
        // One-time when there is no map or no day is true, e.g. {MONDAY: false} is one-time and
        // {MONDAY: true} is not.
        return repeatsEvery == null || !repeatsEvery.containsValue(true);
    }

    public boolean isAlsAdjustOn() {
        return isAutoDimOn;
    }

    public int getColor() {
        return color;
    }

    public TimeOfDay getEndTime() {
        // A new TimeOfDay is parsed from the stored string on every call.
        return new TimeOfDay(endTime);
    }

    @Override
    public boolean isOn() {
        return isOn;
    }

    public int getMaxBrightness() {
        return maxBrightness;
    }

    public int getMinBrightness() {
        return minBrightness;
    }

    @Override
    public String getName() {
        return name;
    }

    public LightMode getRespondToMotion() {
        return respondToMotion;
    }

    public TimeOfDay getStartTime() {
        // Same as getEndTime: a new TimeOfDay per call from the stored string.
        return new TimeOfDay(startTime);
    }

    @Override
    public boolean occurs(Weekday day) {
        // The null and containsKey checks come before get so the Boolean is not unboxed from a
        // missing entry, e.g. {MONDAY: true} gives occurs(MONDAY) true and occurs(TUESDAY) false.
        return repeatsEvery != null
                && repeatsEvery.containsKey(day)
                && repeatsEvery.get(day);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so Schedule never equals an object of another type.
        if (o == null || getClass() != o.getClass()) return false;

        Schedule schedule = (Schedule)o;

        // Schedules are equal by ID; two null IDs count as equal
        if (getId() != null) {
            // Other fields play no part: two schedules with one id but different names are equal.
            return getId().equals(schedule.getId());
        }
        else {
            return schedule.getId() == null;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals; a null id hashes to 0 so id-less schedules share
        // one bucket.
        return getId() != null
                ? getId().hashCode()
                : 0;
    }

    /**
     * A Schedule has only one Zone that it controls.
     * @return a List with the Schedule's only Zone's ID. This List will never be null or empty.
     */
    @Override
    public List<String> getZoneIds() {
        // The list always has one element, which is null when no zone ID was set.
        return Collections.singletonList(zoneId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format; any field added here must be read at the same place in
        // the Parcel constructor.
        dest.writeByte((byte)(isAutoDimOn ? 1 : 0));
        dest.writeInt(color);
        dest.writeString(endTime);
        dest.writeByte((byte)(isOn ? 1 : 0));
        dest.writeInt(maxBrightness);
        dest.writeInt(minBrightness);
        dest.writeString(name);
        dest.writeSerializable(respondToMotion);
        dest.writeString(startTime);
        dest.writeString(zoneId);
        // Written by ParcelUtils in the slot where the Parcel constructor reads it back with
        // readEnumBooleanMap.
        ParcelUtils.writeSerializableBooleanMap(repeatsEvery, dest);
        dest.writeString(id);
        dest.writeString(siteId);
    }

    /**
     * Android uses this creator to rebuild Schedule objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Override
    public String getSiteId() {
        return this.siteId;
    }

    /**
     * A wrapper around the schedule that includes all of the fields that can be updated (including
     * the zone id, so that a {@link Schedule} can be moved from one {@link Light2} to another).
     */
    public static class ScheduleUpdate {

        /**
         * Gson names only; boxed types let a field stay null when the builder did not set it.
         */
        @com.google.gson.annotations.SerializedName("name") private String name;
        @com.google.gson.annotations.SerializedName("repeats_every") private Map<Weekday, Boolean> repeatsEvery;
        @com.google.gson.annotations.SerializedName("start_time") private String startTime;
        @com.google.gson.annotations.SerializedName("end_time") private String endTime;
        @com.google.gson.annotations.SerializedName("respond_to_motion") private LightMode respondToMotion;
        @com.google.gson.annotations.SerializedName("auto_dim_on") private Boolean isAlsOn;
        @com.google.gson.annotations.SerializedName("min_brightness") private Integer minBrightness;
        @com.google.gson.annotations.SerializedName("max_brightness") private Integer maxBrightness;
        @com.google.gson.annotations.SerializedName("color_temperature") private Integer color;
        @com.google.gson.annotations.SerializedName("is_on") private Boolean isOn;
        @com.google.gson.annotations.SerializedName("zone_id") private String zoneId;

        /**
         * Not set by the builder; only setIds fills it.
         */
        @com.google.gson.annotations.SerializedName("site_id") private String siteId;

        /**
         * Copies every builder field; siteId stays null until setIds.
         */
        private ScheduleUpdate(ScheduleUpdateBuilder builder) {
            name = builder.name;
            repeatsEvery = builder.repeatsEvery;
            startTime = builder.startTime;
            endTime = builder.endTime;
            respondToMotion = builder.respondToMotion;
            isAlsOn = builder.isAlsOn;
            minBrightness = builder.minBrightness;
            maxBrightness = builder.maxBrightness;
            color = builder.color;
            isOn = builder.isOn;
            zoneId = builder.zoneId;
        }

        /**
         * Takes the zone ID from the given list if no zone was set on this update, and sets the
         * site ID.
         * @param zoneIds The {@link Light2} IDs of the schedule being updated.
         * @param siteId The site id.
         */
        /* package */ void setIds(List<String> zoneIds, String siteId) {
            // Exactly one zone is expected
            Assert.assertEquals(zoneIds.size(), 1);
            // A zone set through the builder wins, which lets an update move a schedule to another
            // Light2; otherwise the schedule's own single zone is used.
            if (this.zoneId == null) {
                // Reached only after the assertion passes, so index 0 is the only entry.
                this.zoneId = zoneIds.get(0);
            }
            this.siteId = siteId;
        }

        /* package */ Boolean getIsOn() {
            // Null means the caller did not choose an on state.
            return isOn;
        }

        /* package */ void setIsOn(boolean isOn) {
            // Lets a caller fill the on state after build, e.g. from the schedule being changed.
            this.isOn = isOn;
        }

        /* package */ TimeOfDay getStartTime() {
            // Null when no start time was set; otherwise parsed fresh on each call.
            return startTime == null
                    ? null
                    : new TimeOfDay(startTime);
        }

        /* package */ TimeOfDay getEndTime() {
            return endTime == null
                    ? null
                    : new TimeOfDay(endTime);
        }

        /**
         * Collects the fields to change; any setter left uncalled leaves its field null in the
         * built update.
         */
        public static class ScheduleUpdateBuilder {

            private String name;
            private Map<Weekday, Boolean> repeatsEvery;
            private String startTime;
            private String endTime;
            private LightMode respondToMotion;
            private Boolean isAlsOn;
            private Integer minBrightness, maxBrightness, color;
            private Boolean isOn;
            private String zoneId;


            /**
             * Keeps only the zone's ID.
             */
            public ScheduleUpdateBuilder setZone(Light2 zone) {
                this.zoneId = zone.getId();
                return this;
            }

            public ScheduleUpdateBuilder setZone(String zoneId) {
                this.zoneId = zoneId;
                return this;
            }

            public ScheduleUpdateBuilder setName(String name) {
                this.name = name;
                return this;
            }

            public ScheduleUpdateBuilder setRepeatsEvery(Map<Weekday, Boolean> repeatsEvery) {
                this.repeatsEvery = repeatsEvery;
                return this;
            }

            public ScheduleUpdateBuilder setStartTime(TimeOfDay startTime) {
                // Stored via toString so the update holds the same string form Schedule keeps; a
                // null argument throws NullPointerException.
                this.startTime = startTime.toString();
                return this;
            }

            public ScheduleUpdateBuilder setEndTime(TimeOfDay endTime) {
                // Same string conversion as setStartTime.
                this.endTime = endTime.toString();
                return this;
            }

            public ScheduleUpdateBuilder setRespondToMotion(LightMode respondToMotion) {
                this.respondToMotion = respondToMotion;
                return this;
            }

            /**
             * Boxed into a Boolean so an unset value differs from false.
             */
            public ScheduleUpdateBuilder setAlsAdjustOn(boolean isAlsOn) {
                this.isAlsOn = isAlsOn;
                return this;
            }

            public ScheduleUpdateBuilder setMinBrightness(int minBrightness) {
                this.minBrightness = minBrightness;
                return this;
            }

            public ScheduleUpdateBuilder setMaxBrightness(int maxBrightness) {
                this.maxBrightness = maxBrightness;
                return this;
            }

            public ScheduleUpdateBuilder setColor(int color) {
                this.color = color;
                return this;
            }

            public ScheduleUpdateBuilder setOn(boolean isOn) {
                this.isOn = isOn;
                return this;
            }

            /**
             * Checks the fields through Utils.hasNonNull with the given message before building.
             */
            public ScheduleUpdate build() {
                // Must have at least one non-null field to update
                Utils.hasNonNull("Update cannot be empty", name, repeatsEvery, startTime, endTime,
                        respondToMotion, isAlsOn, minBrightness, maxBrightness, color, isOn);
                // The builder hands itself to the private constructor, which copies its fields.
                return new ScheduleUpdate(this);
            }
        }

    }

}
