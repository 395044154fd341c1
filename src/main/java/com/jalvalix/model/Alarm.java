/*
 * Models one alarm as read from Firebase by Jackson, carried between Android components as a
 * Parcel, and changed through AlarmUpdate. Each stored field has matching Jackson and Gson names,
 * so the same snake_case keys serve the database and the request bodies. The time stays an "HH:mm"
 * string and becomes a TimeOfDay only when read. Zone ids stay a map and become a list only when
 * read. Identity is the alarm id alone, and AlarmUpdate collects only the fields a caller sets,
 * for AlarmManager to send.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Alarm wakes the {@link Light2}s it applies to at a time of day: the lights rise to its
 * brightness and color over its duration. Stored at /sites/{site_id}/alarms/{alarm_id}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Alarm extends PermissionObservables.ZoneScoped implements Parcelable, SiteEvent {

    @JsonProperty("color_temperature") @com.google.gson.annotations.SerializedName("color_temperature")
    private int color;
    @JsonProperty("is_on") @com.google.gson.annotations.SerializedName("is_on")
    private boolean isOn;
    @JsonProperty("brightness") @com.google.gson.annotations.SerializedName("brightness")
    private int brightness;
    /**
     * Zone ids arrive as the keys of a map; getZoneIds builds the list from it.
     */
    @JsonProperty("zone_ids") @com.google.gson.annotations.SerializedName("zone_ids")
    private Map<String, Boolean> zoneIds;
    @JsonProperty("name") @com.google.gson.annotations.SerializedName("name")
    private String name;
    @JsonProperty("duration") @com.google.gson.annotations.SerializedName("duration")
    private int duration;
    @JsonProperty("time") @com.google.gson.annotations.SerializedName("time")
    private String time;
    /**
     * Keyed by weekday; a day missing from the map counts the same as one mapped to false in
     * occurs and isOneTime.
     */
    @JsonProperty("repeats_every") @com.google.gson.annotations.SerializedName("repeats_every")
    private EnumMap<Weekday, Boolean> repeatsEvery;
    @JsonProperty("id") @com.google.gson.annotations.SerializedName("id")
    private String id;
    @JsonProperty("site_id") @com.google.gson.annotations.SerializedName("site_id")
    private String siteId;

    /* package */ Alarm() {
        // Present for the Jackson deserializer
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving or adding a field on
     * one side only would shift every later read.
     */
    private Alarm(Parcel in) {
        color = in.readInt();
        isOn = in.readByte() != 0;
        brightness = in.readInt();
        //noinspection unchecked
        zoneIds = (HashMap<String, Boolean>) in.readSerializable();
        name = in.readString();
        duration = in.readInt();
        time = in.readString();
        repeatsEvery = ParcelUtils.readEnumBooleanMap(Weekday.class, in);
        id = in.readString();
        siteId = in.readString();
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean isOn() {
        return isOn;
    }

    public int getBrightness() {
        return brightness;
    }

    @Override
    public List<String> getZoneIds() {
        return Utils.getZoneIds(zoneIds);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Seconds over which the lights rise.
     */
    public int getDuration() {
        return duration;
    }

    public TimeOfDay getTime() {
        // A new TimeOfDay is parsed on every call, so the stored time must be a non-null "HH:mm"
        // string, which the TimeOfDay constructor splits on colons.
        return new TimeOfDay(time);
    }

    /**
     * The days on which this alarm repeats. Null, or without any true value, for a one-time alarm.
     */
    public Map<Weekday, Boolean> getRepeatsEvery() {
        return repeatsEvery;
    }

    @Override
    public boolean isOneTime() {
        // For example, {MONDAY=false} has no true value and so counts as one-time, as does a null
        // map.
        return repeatsEvery == null || !repeatsEvery.containsValue(true);
    }

    @Override
    public boolean occurs(Weekday day) {
        // A day absent from the map gives false at the containsKey check, so get never returns
        // null for it here.
        return repeatsEvery != null
                && repeatsEvery.containsKey(day)
                && repeatsEvery.get(day);
    }

    public String getId() {
        return id;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    /**
     * Two alarms are equal when their ids match, or when both ids are null, whatever their other
     * fields hold; hashCode follows the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Alarm alarm = (Alarm) o;
        return id != null ? id.equals(alarm.id) : alarm.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        dest.writeByte((byte) (isOn ? 1 : 0));
        dest.writeInt(brightness);
        // Copied into a HashMap because the Parcel constructor casts what it reads back to
        // HashMap, whatever Map type Jackson built.
        dest.writeSerializable(zoneIds == null ? null : new HashMap<>(zoneIds));
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeString(time);
        ParcelUtils.writeSerializableBooleanMap(repeatsEvery, dest);
        dest.writeString(id);
        dest.writeString(siteId);
    }

    /**
     * Lets Android rebuild alarms, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * The fields of an alarm that can be changed; unset fields stay null and are not sent.
     */
    public static class AlarmUpdate {
        @com.google.gson.annotations.SerializedName("name") private String name;
        @com.google.gson.annotations.SerializedName("time") private String time;
        @com.google.gson.annotations.SerializedName("repeats_every") private Map<Weekday, Boolean> repeatsEvery;
        /**
         * Boxed types let null mean unset, so setIsOn(false) sends false, while a builder that
         * never calls setIsOn leaves the field out.
         */
        @com.google.gson.annotations.SerializedName("is_on") private Boolean isOn;
        @com.google.gson.annotations.SerializedName("brightness") private Integer brightness;
        @com.google.gson.annotations.SerializedName("color_temperature") private Integer color;
        @com.google.gson.annotations.SerializedName("duration") private Integer duration;
        @com.google.gson.annotations.SerializedName("zone_ids") private List<String> zoneIds;

        private AlarmUpdate(AlarmUpdateBuilder builder) {
            this.name = builder.name;
            this.time = builder.time;
            this.repeatsEvery = builder.repeatsEvery;
            this.isOn = builder.isOn;
            this.brightness = builder.brightness;
            this.color = builder.color;
            this.duration = builder.duration;
            this.zoneIds = builder.zoneIds;
        }

        /**
         * Each setter stores one value and returns the builder for chaining; build copies all of
         * them into a new AlarmUpdate.
         */
        public static class AlarmUpdateBuilder {
            private String name;
            private String time;
            private Map<Weekday, Boolean> repeatsEvery;
            private Boolean isOn;
            private Integer brightness;
            private Integer color;
            private Integer duration;
            private List<String> zoneIds;

            public AlarmUpdateBuilder setName(String name) {
                this.name = name;
                return this;
            }

            public AlarmUpdateBuilder setTime(TimeOfDay time) {
                // Stored as the "HH:mm" string, so new TimeOfDay(7, 5) becomes "07:05"; a null
                // time throws here.
                this.time = time.toString();
                return this;
            }

            public AlarmUpdateBuilder setRepeatsEvery(Map<Weekday, Boolean> repeatsEvery) {
                this.repeatsEvery = repeatsEvery;
                return this;
            }

            public AlarmUpdateBuilder setIsOn(boolean isOn) {
                this.isOn = isOn;
                return this;
            }

            public AlarmUpdateBuilder setBrightness(int brightness) {
                this.brightness = brightness;
                return this;
            }

            public AlarmUpdateBuilder setColor(int color) {
                this.color = color;
                return this;
            }

            public AlarmUpdateBuilder setDuration(int duration) {
                this.duration = duration;
                return this;
            }

            public AlarmUpdateBuilder setZoneIds(List<String> zoneIds) {
                this.zoneIds = zoneIds;
                return this;
            }

            public AlarmUpdate build() {
                // Every field is passed to Utils.hasNonNull, with the message "Update cannot be
                // empty", before the update is built.
                Utils.hasNonNull("Update cannot be empty", name, time, repeatsEvery, isOn,
                        brightness, color, duration, zoneIds);
                return new AlarmUpdate(this);
            }
        }
    }
}
