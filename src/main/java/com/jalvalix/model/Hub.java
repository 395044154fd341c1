/*
 * A Parcelable hub record, filled from JSON by Jackson or Gson through the snake_case keys,
 * holding its site, zone, device ids, a local-motion flag, an enabled device id and a creation
 * timestamp string. The private Parcel constructor and writeToParcel move the same seven fields in
 * the same order, so the two must change together. Two hubs are equal when their ids are equal,
 * and hashCode follows the id in the same way. The nested HubUpdate is a Gson-only body that
 * carries a partial change of zone, local-motion flag and device ids, and it can only be made
 * through its builder.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.firebase.client.annotations.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Unknown JSON keys are skipped, so the server can add fields without breaking deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Hub extends PermissionObservables.ZoneScoped implements Parcelable {
    /**
     * Rebuilds a hub through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<Hub> CREATOR = new Creator<Hub>() {
        @Override
        public Hub createFromParcel(Parcel source) {
            return new Hub(source);
        }

        @Override
        public Hub[] newArray(int size) {
            return new Hub[size];
        }
    };
    @JsonProperty("site_id")
    @com.google.gson.annotations.SerializedName("site_id")
    String siteId;
    @JsonProperty("zone_id")
    @com.google.gson.annotations.SerializedName("zone_id")
    String zoneId;
    @JsonProperty("enabled_device_id")
    @com.google.gson.annotations.SerializedName("enabled_device_id")
    String enabledDeviceId;

    /**
     * Kept as the raw string; getCreatedAt converts it each time it is called.
     */
    @JsonProperty("created_at")
    @com.google.gson.annotations.SerializedName("created_at")
    private String createdAt;
    @JsonProperty("device_ids")
    @com.google.gson.annotations.SerializedName("device_ids")
    List<String> deviceIds;
    @JsonProperty("id")
    @com.google.gson.annotations.SerializedName("id")
    String id;
    /**
     * Boxed so that a missing JSON key stays null rather than defaulting; isIgnoringLocalMotion
     * treats null as false.
     */
    @JsonProperty("ignore_local_motion")
    @com.google.gson.annotations.SerializedName("ignore_local_motion")
    Boolean ignoreLocalMotion;

    /**
     * No-argument constructor for the JSON mappers, which then set the fields directly.
     */
    Hub() {
    }

    /**
     * The primitive flag is autoboxed, so a hub built here never has a null ignoreLocalMotion.
     */
    Hub(List<String> deviceIds, String id, boolean ignoreLocalMotion, String siteId, String zoneId,
        String enabledDeviceId, String createdAt) {
        this.deviceIds = deviceIds;
        this.id = id;
        this.ignoreLocalMotion = ignoreLocalMotion;
        this.siteId = siteId;
        this.zoneId = zoneId;
        this.enabledDeviceId = enabledDeviceId;
        this.createdAt = createdAt;
    }

    /**
     * Order must match writeToParcel exactly: the device list, id, flag, site, zone, enabled
     * device and creation time. The flag goes through ParcelUtils.readBoolean, paired with
     * ParcelUtils.write, so a boxed value that may be null can cross the parcel.
     */
    private Hub(Parcel in) {
        this.deviceIds = in.createStringArrayList();
        this.id = in.readString();
        this.ignoreLocalMotion = ParcelUtils.readBoolean(in);
        this.siteId = in.readString();
        this.zoneId = in.readString();
        this.enabledDeviceId = in.readString();
        this.createdAt = in.readString();
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public String getId() {
        return id;
    }

    /**
     * Folds a null flag into false, so a hub whose JSON lacked the key reports that it does not
     * ignore local motion.
     */
    public boolean isIgnoringLocalMotion() {
        return ignoreLocalMotion != null && ignoreLocalMotion;
    }

    /**
     * Connected means enabledDeviceId holds a value that Utils.isEmpty does not count as empty;
     * nothing else is checked.
     */
    public boolean isConnected() {
        return !Utils.isEmpty(enabledDeviceId);
    }

    public String getSiteId() {
        return siteId;
    }

    public String getZoneId() {
        return zoneId;
    }

    /**
     * Parses the stored string with DateUtils.toDate in the UTC zone on every call; the parsed
     * Date is not cached.
     */
    public Date getCreatedAt() {
        return DateUtils.toDate(createdAt, "UTC");
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read in the Parcel constructor at the same position.
        dest.writeStringList(deviceIds);
        dest.writeString(id);
        ParcelUtils.write(ignoreLocalMotion, dest);
        dest.writeString(siteId);
        dest.writeString(zoneId);
        dest.writeString(enabledDeviceId);
        dest.writeString(createdAt);
    }

    @Override
    public boolean equals(Object that) {
        // Equality rests only on id. Two different Hub objects with ids "a" and "a" are equal, "a"
        // and null are not, and two hubs that both have a null id are equal, since the null branch
        // leaves isEqual true.
        boolean isEqual = this == that;
        if (!isEqual && that != null && getClass() == that.getClass()) {
            Hub thatHub = (Hub) that;
            isEqual = true;
            if (this.getId() != null) {
                isEqual = this.getId().equals(thatHub.getId());
            } else if (thatHub.getId() != null) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every hub with a null id hashes to 0.
        return this.getId() != null ? this.getId().hashCode() : 0;
    }

    @Nullable
    @Override
    List<String> getZoneIds() {
        // Always a one-element list; if zoneId is null the list holds that single null.
        return Collections.singletonList(zoneId);
    }

    /**
     * Update body for a hub, serialized only through Gson names. Fields left null by the builder
     * are the parts the update does not carry.
     */
    public static class HubUpdate {
        @com.google.gson.annotations.SerializedName("zone_id")
        String zoneId;
        /**
         * Sent under the ignore_local_motion key even though the field is named ignoreLocation.
         */
        @com.google.gson.annotations.SerializedName("ignore_local_motion")
        Boolean ignoreLocation;
        @com.google.gson.annotations.SerializedName("device_ids")
        List<String> deviceIds;

        /**
         * Private, so every HubUpdate goes through HubUpdateBuilder.build and its check.
         */
        private HubUpdate(HubUpdateBuilder builder) {
            this.zoneId = builder.zoneId;
            this.ignoreLocation = builder.ignoreLocation;
            this.deviceIds = builder.deviceIds;
        }

        /**
         * Each setter returns the builder so calls chain; calling a setter again overwrites the
         * earlier value.
         */
        public static class HubUpdateBuilder {
            private String zoneId;
            private Boolean ignoreLocation;
            private List<String> deviceIds;

            public HubUpdateBuilder setDevices(List<String> deviceIds) {
                this.deviceIds = deviceIds;
                return this;
            }

            public HubUpdateBuilder setIgnoreLocalMotionOn(boolean ignore) {
                this.ignoreLocation = ignore;
                return this;
            }

            /**
             * Takes only the zone's id; both setZone overloads write the same field, so the last
             * one called wins.
             */
            public HubUpdateBuilder setZone(Light2 zone) {
                this.zoneId = zone.getId();
                return this;
            }

            public HubUpdateBuilder setZone(String zoneId) {
                this.zoneId = zoneId;
                return this;
            }

            public HubUpdate build() {
                // The three values are passed to Utils.hasNonNull with the message "Update cannot
                // be empty" before the update object is made.
                Utils.hasNonNull("Update cannot be empty", zoneId, ignoreLocation, deviceIds);
                return new HubUpdate(this);
            }
        }
    }
}
