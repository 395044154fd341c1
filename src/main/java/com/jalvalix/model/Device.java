/*
 * Models one device in a site as read from JSON through Jackson or Gson, and lets it be passed
 * between Android components as a Parcelable. Date strings are kept raw and parsed into UTC dates
 * only when their getters run. Identity rests on the device id alone, so equals and hashCode treat
 * devices with the same id as one. A nested builder makes an update that carries only a zone id
 * list, taken either from zone objects or from given ids.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.firebase.client.annotations.Nullable;

import java.util.Date;
import java.util.List;

@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public final class Device extends PermissionObservables.ZoneScoped implements Parcelable {

    /**
     * The ID of the site that contains the device.
     */
    String siteId;

    /**
     * The model of the device.
     */
    @com.google.gson.annotations.SerializedName( "model" )
    @com.fasterxml.jackson.annotation.JsonProperty("model") String model;

    /**
     * The name of the manufacturer of the device.
     */
    @com.google.gson.annotations.SerializedName( "manufacturer" )
    @com.fasterxml.jackson.annotation.JsonProperty("manufacturer") String manufacturer;

    /**
     * The ID by which this device is referenced.
     */
    @com.google.gson.annotations.SerializedName( "id" )
    @com.fasterxml.jackson.annotation.JsonProperty("id") String id;

    /**
     * The zone ids to which the device is assigned. Could be null.
     */
    @com.google.gson.annotations.SerializedName( "zone_ids" )
    @com.fasterxml.jackson.annotation.JsonProperty("zone_ids") List<String> zoneIds;

    /**
     * The ID of the hub that the device is connected to.
     */
    @com.google.gson.annotations.SerializedName( "hub_id" )
    @com.fasterxml.jackson.annotation.JsonProperty("hub_id") String hubId;

    /**
     * The time at which this device was created.
     */
    @com.google.gson.annotations.SerializedName( "created_at" )
    @com.fasterxml.jackson.annotation.JsonProperty("created_at") private String createdAt;

    /**
     * Date the device last joined the network.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("last_joined_at") @com.google.gson.annotations.SerializedName( "last_joined_at" )
    String lastJoinedAt;

    // -------------------
    // Constructor
    // -------------------

    Device(String lastJoinedDate, String model, String manufacturer, List<String> zoneIds,
           String id, String siteId, String hubId, String createdAt){
        // The first argument is the last-joined date and the last is createdAt; both are raw date
        // strings, so swapping them would go unnoticed by the compiler.
        this.lastJoinedAt = lastJoinedDate;
        this.model = model;
        this.manufacturer = manufacturer;
        this.zoneIds = zoneIds;
        this.id = id;
        this.siteId = siteId;
        this.hubId = hubId;
        this.createdAt = createdAt;
    }

    // An empty constructor is required for deserialization.
    Device() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (lastJoinedAt, model,
     * manufacturer, id, zone ids, siteId, hubId, createdAt); changing one side without the other
     * would shift every later value into the wrong field.
     */
    private Device(Parcel source) {
        lastJoinedAt = source.readString();
        model = source.readString();
        manufacturer = source.readString();
        id = source.readString();
        zoneIds = source.createStringArrayList();
        siteId = source.readString();
        hubId = source.readString();
        createdAt = source.readString();
    }

    // -------------------
    // Device Variables
    // -------------------

    public String getSiteId() {
        return siteId;
    }

    void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public Date getCreatedAt() {
        // The raw string is parsed as UTC on each call.
        return DateUtils.toDate(createdAt, "UTC");
    }

    String getHubId() {
        return hubId;
    }

    public Date getLastJoinedAt() {
        return DateUtils.toDate(lastJoinedAt, "UTC");
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    @Nullable
    public List<String> getZoneIds() {
        return zoneIds;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual;
        if (this == o) isEqual = true;
        else if (o == null || getClass() != o.getClass()) isEqual = false;
        else {
            Device device = (Device) o;
            // Two devices with null ids count as equal, which matches hashCode using 0 for a null
            // id.
            isEqual = getId() != null ? getId().equals(device.getId()) : device.getId() == null;
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null id gives 31 + 0 = 31; any other id gives 31 plus that id's hash.
        return 31 + (getId() != null ? getId().hashCode() : 0);
    }

    // -------------------
    // Parcelable Implementation
    // -------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastJoinedAt);
        dest.writeString(model);
        dest.writeString(manufacturer);
        dest.writeString(id);
        // Written as a string list so the Parcel constructor can rebuild it with
        // createStringArrayList, which returns an ArrayList whatever List type was written, and
        // null for a null list.
        dest.writeStringList(zoneIds);
        dest.writeString(siteId);
        dest.writeString(hubId);
        dest.writeString(createdAt);
    }

    /**
     * Android rebuilds devices from a Parcel through this creator, which must stay a public static
     * field named CREATOR.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    // -------------------
    // Update Device
    // -------------------

    public static class DeviceUpdate {

        private DeviceUpdate(Builder builder) {
            // The flag is true once setZones or setZoneIds has run, and only then are the zone ids
            // copied.
            if (builder.wereZonesSet) {
                this.zoneIds = builder.zoneIds;
            }
        }

        @com.google.gson.annotations.SerializedName( "zone_ids" )
        List<String> zoneIds;

        public static class Builder {
            private List<String> zoneIds;
            /**
             * Boxed, so it stays null rather than false until a setter runs; build hands it to
             * Utils.hasNonNull for the empty-update check.
             */
            private Boolean wereZonesSet;

            public Builder setZones(List<Light2> zones) {
                // Keeps only the ids of the given Light2 objects, converted by Utils.toIds.
                this.zoneIds = Utils.toIds(zones);
                this.wereZonesSet = true;
                return this;
            }

            public Builder setZoneIds(List<String> zoneIds) {
                // Passing null still marks zones as set, so the update then carries a null zone
                // list.
                this.zoneIds = zoneIds;
                this.wereZonesSet = true;
                return this;
            }

            public DeviceUpdate build() {
                Utils.hasNonNull("Update cannot be empty", wereZonesSet);
                return new DeviceUpdate(this);
            }
        }
    }
}
