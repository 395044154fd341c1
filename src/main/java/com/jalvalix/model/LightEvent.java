/*
 * A read-only, Jackson-mapped light event holding colour temperature, on state, brightness,
 * duration, time, name, account, id, a per-zone map and an optional per-weekday repeat map. It is
 * zone-scoped through getZoneIds, which turns the zone map into a list with Utils.getZoneIds.
 * Unknown JSON keys are ignored.
 */
package com.jalvalix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.firebase.client.annotations.Nullable;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
class LightEvent extends PermissionObservables.ZoneScoped {
    /**
     * Filled from the color_temperature key even though the field is named color.
     */
    @JsonProperty("color_temperature")
    private int color;

    @JsonProperty("is_on")
    private boolean isOn;

    @JsonProperty("brightness")
    private int brightness;

    /**
     * Keyed by zone id with a Boolean per zone; it may be absent and is read only through
     * getZoneIds.
     */
    @JsonProperty("zone_ids")
    @Nullable
    private Map<String, Boolean> zoneIds;

    @JsonProperty("name")
    private String name;

    @JsonProperty("duration")
    private int duration;

    @JsonProperty("time")
    private String time;

    @JsonProperty("account_id")
    private String accountId;

    /**
     * Keyed by Weekday; it may be null when the event sets no repeat days.
     */
    @JsonProperty("repeats_every")
    @Nullable
    private EnumMap<Weekday, Boolean> repeatsEvery;

    @JsonProperty("id")
    private String id;

    String getAccountId() {
        return accountId;
    }

    int getBrightness() {
        return brightness;
    }

    int getColor() {
        return color;
    }

    int getDuration() {
        return duration;
    }

    boolean isOn() {
        return isOn;
    }

    String getName() {
        return name;
    }

    @Nullable
    EnumMap<Weekday, Boolean> getRepeatsEvery() {
        return repeatsEvery;
    }

    String getTime() {
        return time;
    }

    @Nullable
    @Override
    List<String> getZoneIds() {
        return Utils.getZoneIds(zoneIds);
    }

    String getId() {
        return id;
    }
}
