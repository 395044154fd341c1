/*
 * Represents a lighting hub as Jackson reads it: a record with a device_detect_on flag beside a
 * details object. The package sets the site id, time zone and id through setters or the full
 * constructor. Most getters read through details and return null or false when it is missing. The
 * connection state combines the reported flag with how recent the last contact was, read in the
 * hub's own time zone. Hubs travel between Android components as Parcels and compare equal by id
 * alone.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.firebase.client.annotations.Nullable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Hub2 implements Parcelable {
    /**
     * The whole-minute age of the last contact up to which a hub that does not report itself
     * connected still counts as connected.
     */
    private static final int MAX_LAST_CONTACT_TIME_MINUTES = 10;

    /* Required default constructor for Jackson */
    Hub2() {
    }

    Hub2(boolean deviceDetectOn, String siteId, String buildVersion, boolean isConnected,
        String ipAddress, String lastContactTime, String id, String model,
        String softwareVersion, String timeZone, String macAddress, String lastUpdated) {
        this.deviceDetectOn = deviceDetectOn;
        // The boolean isConnected is boxed into the Boolean field of the details.
        details = new HubDetails(buildVersion, isConnected, ipAddress, lastContactTime, macAddress, model, softwareVersion, lastUpdated);
        this.id = id;
        this.siteId = siteId;
        this.timeZone = timeZone;
    }

    /**
     * Reads in the order writeToParcel writes: flag, details, site id, time zone, id; the details
     * come back through readValue with the class loader of HubDetails.
     */
    Hub2(Parcel in) {
        deviceDetectOn = in.readByte() != 0x00;
        details = (HubDetails) in.readValue(HubDetails.class.getClassLoader());
        siteId = in.readString();
        timeZone = in.readString();
        id = in.readString();
    }

    @JsonProperty("device_detect_on")
    private boolean deviceDetectOn;

    @JsonProperty("details")
    private HubDetails details;

    /**
     * These three fields carry no JsonProperty; they are set through setSiteId, setTimeZone,
     * setId, the full constructor or a Parcel.
     */
    private String siteId;

    private String timeZone;

    private String id;

    public String getSiteId() {
        return siteId;
    }

    void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public boolean isDeviceDetectOn() {
        // False whenever details is missing, even if device_detect_on itself is true.
        return details != null && deviceDetectOn;
    }

    @Nullable
    public Version getBuildVersion() {
        // Each call builds a new Version from the stored string, and returns null when details or
        // the string is missing.
        return details != null && details.buildVersion != null ? new Version(details.buildVersion) : null;
    }

    public String getIpAddress() {
        return details == null ? null : details.ipAddress;
    }

    public String getModel() {
        return details == null ? null : details.model;
    }

    @Nullable
    public Version getSoftwareVersion() {
        return details != null && details.softwareVersion != null ? new Version(details.softwareVersion) : null;
    }

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    /**
     * Determines whether or not the hub is connected.
     *
     * If the hub does not report itself as connected but has a last contact time, it is still
     * considered connected unless that contact is more than {@code MAX_LAST_CONTACT_TIME_MINUTES} ago.
     */
    public boolean isConnected() {
        // Only an explicit true counts here; a null or absent is_connected is treated as not
        // connected.
        boolean isConnected = details != null && details.isConnected != null && details.isConnected;
        Date lastContactTime = getLastContactTime();

        // A reported connection is taken as is; the last contact time is checked only when the hub
        // does not say it is connected.
        if (!isConnected && lastContactTime != null) {
            long diff = new Date().getTime() - lastContactTime.getTime();
            // toMinutes truncates, so 10 minutes 59 seconds gives 10 and still counts as
            // connected, while 11 minutes does not. A contact time in the future gives a negative
            // difference and also counts as connected.
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

            isConnected = !(diffMinutes > MAX_LAST_CONTACT_TIME_MINUTES);
        }

        return isConnected;
    }

    @Nullable
    public Date getLastContactTime() {
        // Needs details, a contact string and the hub's time zone. Without a time zone the result
        // is null, and isConnected then relies on the reported flag alone. An unparsable string
        // also gives null through DateUtils.
        return details != null && timeZone != null && details.lastContactTime != null ?
                DateUtils.toDate(details.lastContactTime, timeZone) : null;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        // Hubs are equal by id alone; two hubs with null ids are equal, which matches hashCode
        // giving 0 for a null id.
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                Hub2 hub = (Hub2) o;

                if (getId() != null) {
                    result = getId().equals(hub.getId());
                } else if (hub.getId() != null) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Hub2(Parcel); details go through writeValue, which pairs with
        // readValue there.
        dest.writeByte((byte) (deviceDetectOn ? 0x01 : 0x00));
        dest.writeValue(details);
        dest.writeString(siteId);
        dest.writeString(timeZone);
        dest.writeString(id);
    }

    public static final Parcelable.Creator<Hub2> CREATOR = new Parcelable.Creator<Hub2>() {
        @Override
        public Hub2 createFromParcel(Parcel in) {
            return new Hub2(in);
        }

        @Override
        public Hub2[] newArray(int size) {
            return new Hub2[size];
        }
    };

    String getTimeZone() {
        return timeZone;
    }

    void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Date getLastUpdated() {
        // Unlike the last contact time, this is read as UTC and not in the hub's time zone.
        return details != null && details.lastUpdated != null ? DateUtils.toDate(details.lastUpdated, "UTC") : null;
    }

    public String getMacAddress() {
        return details == null ? null : details.macAddress;
    }

    @Override
    public String toString() {
        return "Hub{" +
                "deviceDetectOn=" + deviceDetectOn +
                ", details=" + details +
                ", siteId='" + siteId + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * Holds the hub's reported state; the Boolean for is_connected lets a missing value stay null
     * instead of false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class HubDetails implements Parcelable {

        /* Required default constructor for Jackson */
        HubDetails() {
        }

        HubDetails(String buildVersion, boolean isConnected, String ipAddress,
                   String lastContactTime, String macAddress, String model,
                   String softwareVersion, String lastUpdated) {
            this.buildVersion = buildVersion;
            this.isConnected = isConnected;
            this.ipAddress = ipAddress;
            this.lastContactTime = lastContactTime;
            this.macAddress = macAddress;
            this.model = model;
            this.softwareVersion = softwareVersion;
            this.lastUpdated = lastUpdated;
        }

        /**
         * Reads in the same order writeToParcel writes, with is_connected passing through
         * ParcelUtils on both sides.
         */
        HubDetails(Parcel in) {
            buildVersion = in.readString();
            isConnected = ParcelUtils.readBoolean(in);
            ipAddress = in.readString();
            lastContactTime = in.readString();
            macAddress = in.readString();
            model = in.readString();
            softwareVersion = in.readString();
            lastUpdated = in.readString();
        }

        public static final Parcelable.Creator<HubDetails> CREATOR = new Parcelable.Creator<HubDetails>() {
            @Override
            public HubDetails createFromParcel(Parcel in) {
                return new HubDetails(in);
            }

            @Override
            public HubDetails[] newArray(int size) {
                return new HubDetails[size];
            }
        };

        @JsonProperty("build_version")
        private String buildVersion;

        @JsonProperty("is_connected")
        private Boolean isConnected;

        @JsonProperty("ip_address")
        private String ipAddress;

        @JsonProperty("last_contact_time")
        private String lastContactTime;

        @JsonProperty("mac_address")
        private String macAddress;

        @JsonProperty("model")
        private String model;

        @JsonProperty("software_version")
        private String softwareVersion;

        @JsonProperty("last_updated")
        private String lastUpdated;

        @Override
        public String toString() {
            return "Details{" +
                    "buildVersion='" + buildVersion + '\'' +
                    ", isConnected=" + isConnected +
                    ", ipAddress='" + ipAddress + '\'' +
                    ", lastContactTime='" + lastContactTime + '\'' +
                    ", macAddress='" + macAddress + '\'' +
                    ", model='" + model + '\'' +
                    ", softwareVersion='" + softwareVersion + '\'' +
                    ", lastUpdated='" + lastUpdated + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(buildVersion);
            ParcelUtils.write(isConnected, dest);
            dest.writeString(ipAddress);
            dest.writeString(lastContactTime);
            dest.writeString(macAddress);
            dest.writeString(model);
            dest.writeString(softwareVersion);
            dest.writeString(lastUpdated);
        }
    }
}
