/*
 * Models a site that may arrive from Jackson or Gson as flat fields, as a nested settings block,
 * or both. When settings is present, most getters read from it instead of the flat fields. Tokens
 * missing from a parsed site are filled lazily from Database using the resolved id. The class and
 * its nested option types are Parcelable, written and read in a fixed field order. SiteUpdate
 * builds a partial update body for Gson, and SiteOptions carries residential and commercial option
 * lists with their zone types.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.firebase.client.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Jackson skips unknown JSON keys here instead of failing, and Gson ignores unknown keys by
 * default, so extra server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Site2 implements Parcelable {
    /**
     * Rebuilds a site through the Parcel constructor, which must read fields in the same order
     * that writeToParcel writes them.
     */
    public static final Creator<Site2> CREATOR = new Creator<Site2>() {
        @Override
        public Site2 createFromParcel(Parcel parcel) {
            return new Site2(parcel);
        }

        @Override
        public Site2[] newArray(int size) {
            return new Site2[size];
        }
    };

    // region fields
    @JsonProperty("id")
    @SerializedName("id")
    private String id;
    /**
     * Read from "site_id". getId falls back to it when id is null, and the full constructor sets
     * it equal to id so both routes give the same value.
     */
    @JsonProperty("site_id")
    @SerializedName("site_id")
    private String compatId;
    @JsonProperty("is_commercial")
    @SerializedName("is_commercial")
    private boolean isCommercial;
    @JsonProperty("site_type")
    @SerializedName("site_type")
    private String siteType;
    @JsonProperty("house_sitting_on")
    @SerializedName("house_sitting_on")
    private boolean isHouseSittingOn;
    @JsonProperty("name")
    @SerializedName("name")
    private String name;
    @JsonProperty("postal_code")
    @SerializedName("postal_code")
    private String postalCode;
    @JsonProperty("mode")
    @SerializedName("mode")
    private SiteMode mode;
    @JsonProperty("time_zone")
    @SerializedName("time_zone")
    private String timeZone;
    @JsonProperty("offline_token")
    @SerializedName("offline_token")
    private String offlineToken;
    /**
     * Only Gson has a name declared for this field. It may be null after parsing, in which case
     * getHubAccessToken fills it from Database on first use.
     */
    @SerializedName("hub_access_token")
    private String hubAccessToken;
    @JsonProperty("country")
    @SerializedName("country")
    private String country;
    @JsonProperty("hub_ids")
    @SerializedName("hub_ids")
    private List<String> hubIds;
    /**
     * Nested block that takes over when non-null: each getter except the two token getters then
     * reads settings and ignores the matching flat field. It has no token fields, so tokens always
     * come from the outer object.
     */
    @JsonProperty("settings")
    @SerializedName("settings")
    private SiteSettings settings;
    // endregion

    Site2(String id,
          String offlineToken,
          String hubAccessToken,
          boolean isCommercial,
          boolean isHouseSittingOn,
          String name,
          String siteType,
          String timeZone,
          String postalCode,
          String country,
          SiteMode mode,
          List<String> hubIds) {
        this.id = id;
        // Kept equal to id so that the fallback in getId gives the same id whichever field is
        // later cleared.
        this.compatId = id;
        this.isCommercial = isCommercial;
        this.name = name;
        this.siteType = siteType;
        this.timeZone = timeZone;
        this.postalCode = postalCode;
        this.isHouseSittingOn = isHouseSittingOn;
        this.mode = mode;
        this.offlineToken = offlineToken;
        this.hubAccessToken = hubAccessToken;
        this.country = country;
        this.hubIds = hubIds;

    }

    /**
     * Gives JSON libraries a no-argument way to build the object; every field stays null or false
     * until filled.
     */
    Site2() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made to
     * both. mode and settings come back through readValue with their class loaders, and a list
     * written as null comes back from createStringArrayList as null.
     */
    Site2(Parcel in) {
        this.id = in.readString();
        this.compatId = in.readString();
        this.isCommercial = in.readByte() != 0;
        this.siteType = in.readString();
        this.isHouseSittingOn = in.readByte() != 0;
        this.name = in.readString();
        this.postalCode = in.readString();
        this.mode = (SiteMode) in.readValue(SiteMode.class.getClassLoader());
        this.timeZone = in.readString();
        this.offlineToken = in.readString();
        this.hubAccessToken = in.readString();
        this.country = in.readString();
        this.hubIds = in.createStringArrayList();
        this.settings = (SiteSettings) in.readValue(SiteSettings.class.getClassLoader());
    }

    List<String> getHubIds() {
        // The choice depends only on whether settings exists, not on its contents. Example:
        // settings present with hubIds null and flat hubIds ["a"] returns null, not ["a"]. The
        // same rule holds for mode, name, postal code, time zone, type, country and both flags.
        return settings == null ? hubIds : settings.hubIds;
    }

    public SiteMode getMode() {
        return settings == null ? mode : settings.mode;
    }

    /**
     * createdAt exists only in settings as a string. It is converted by DateUtils.toDate with the
     * zone name "UTC", and the result is null when settings or its createdAt is missing.
     */
    @Nullable
    public Date getCreatedAt() {
        return (settings == null || settings.createdAt == null)
                ? null
                : DateUtils.toDate(settings.createdAt, "UTC");
    }

    public boolean isHouseSittingOn() {
        return settings == null ? isHouseSittingOn : settings.isHouseSittingOn;
    }

    public String getId() {
        // Resolution order is settings id, then settings compatId, then flat id, then flat
        // compatId. Example: settings with id null and compatId "s1" gives "s1" even if the flat
        // id is "f1". Without settings, flat id null and compatId "c1" gives "c1".
        return settings == null || settings.getId() == null
                ? id == null ? compatId : id
                : settings.getId();
    }

    /**
     * Changes only the flat id, so getId ignores it whenever settings yields an id. Because equals
     * and hashCode use getId, changing the id of a site already in a hash set or map can hide it
     * there.
     */
    void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return settings == null ? name : settings.name;
    }

    public String getPostalCode() {
        return settings == null ? postalCode : settings.postalCode;
    }

    public String getTimeZone() {
        return settings == null ? timeZone : settings.timeZone;
    }

    public boolean isCommercial() {
        return settings == null ? isCommercial : settings.isCommercial;
    }

    public String getType() {
        return settings == null ? siteType : settings.siteType;
    }

    public String getCountry() {
        return settings == null ? country : settings.country;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Booleans are written as one byte each, 1 or 0, and read back as byte != 0.
        parcel.writeString(this.id);
        parcel.writeString(this.compatId);
        parcel.writeByte((byte) (this.isCommercial ? 1 : 0));
        parcel.writeString(this.siteType);
        parcel.writeByte((byte) (this.isHouseSittingOn ? 1 : 0));
        parcel.writeString(this.name);
        parcel.writeString(this.postalCode);
        parcel.writeValue(this.mode);
        parcel.writeString(this.timeZone);
        parcel.writeString(this.offlineToken);
        parcel.writeString(this.hubAccessToken);
        parcel.writeString(this.country);
        parcel.writeStringList(this.hubIds);
        // writeValue records the Parcelable's class so readValue in the constructor can find
        // SiteSettings.CREATOR; a null settings round-trips as null.
        parcel.writeValue(this.settings);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site2 otherSite = (Site2) o;

        // Equality is by resolved id alone, so two sites with the same id but different names or
        // modes are equal. hashCode uses the same id, which keeps the two consistent for hash sets
        // and maps.
        return getId().equals(otherSite.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    boolean areSdkUserMonitoredFieldsEqual(Site2 otherSite) {
        // Unlike equals, this compares every raw stored field, flat and tokens included, plus the
        // whole settings block through SiteSettings.equals, so a change in either form counts as a
        // difference. Each object field is compared null-safely, and mode can use == because it is
        // an enum.
        return isCommercial == otherSite.isCommercial && isHouseSittingOn == otherSite.isHouseSittingOn
                && (compatId != null ? compatId.equals(otherSite.compatId) : otherSite.compatId == null)
                && (id != null ? id.equals(otherSite.id) : otherSite.id == null)
                && (siteType != null ? siteType.equals(otherSite.siteType) : otherSite.siteType == null)
                && (name != null ? name.equals(otherSite.name) : otherSite.name == null)
                && (postalCode != null ? postalCode.equals(otherSite.postalCode) : otherSite.postalCode == null)
                && mode == otherSite.mode
                && (timeZone != null ? timeZone.equals(otherSite.timeZone) : otherSite.timeZone == null)
                && (offlineToken != null ? offlineToken.equals(otherSite.offlineToken) : otherSite.offlineToken == null)
                && (hubAccessToken != null ? hubAccessToken.equals(otherSite.hubAccessToken) : otherSite.hubAccessToken == null)
                && (country != null ? country.equals(otherSite.country) : otherSite.country == null)
                && (hubIds != null ? hubIds.equals(otherSite.hubIds) : otherSite.hubIds== null)
                && (settings != null ? settings.equals(otherSite.settings) : otherSite.settings== null);
    }

    public String getHubAccessToken() {
        // Lazy fill: the token is looked up through the stored site with the resolved id and
        // cached on this object. If no site is found or its token is also null, the field stays
        // null and the next call queries again.
        if (hubAccessToken == null) {
            Site2 site = Database.querySite(getId());
            if (site != null) {
                hubAccessToken = site.hubAccessToken;
            }
        }

        return hubAccessToken;
    }

    public String getOfflineToken() {
        // Same lazy lookup and caching as getHubAccessToken, applied to the offline token.
        if (offlineToken == null) {
            Site2 site = Database.querySite(getId());
            if (site != null) {
                offlineToken = site.offlineToken;
            }
        }

        return offlineToken;
    }

    /**
     * Mirror of the outer fields as sent inside a settings object. Some JSON keys differ:
     * "site_name" and "site_mode" here, against "name" and "mode" outside.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class SiteSettings implements Parcelable {
        public static final Creator<SiteSettings> CREATOR = new Creator<SiteSettings>() {
            @Override
            public SiteSettings createFromParcel(Parcel parcel) {
                return new SiteSettings(parcel);
            }

            @Override
            public SiteSettings[] newArray(int size) {
                return new SiteSettings[size];
            }
        };

        @JsonProperty("id")
        @SerializedName("id")
        private String id;

        @JsonProperty("site_id")
        @SerializedName("site_id")
        private String compatId;

        @JsonProperty("is_commercial")
        @SerializedName("is_commercial")
        private boolean isCommercial;

        @JsonProperty("site_type")
        @SerializedName("site_type")
        private String siteType;

        @JsonProperty("house_sitting_on")
        @SerializedName("house_sitting_on")
        private boolean isHouseSittingOn;

        @JsonProperty("site_name")
        @SerializedName("site_name")
        private String name;

        @JsonProperty("postal_code")
        @SerializedName("postal_code")
        private String postalCode;

        @JsonProperty("site_mode")
        @SerializedName("site_mode")
        private SiteMode mode;

        @JsonProperty("time_zone")
        @SerializedName("time_zone")
        private String timeZone;

        @JsonProperty("country")
        @SerializedName("country")
        private String country;

        @JsonProperty("hub_ids")
        @SerializedName("hub_ids")
        private List<String> hubIds;

        /**
         * Kept as the raw string and converted to a Date only in Site2.getCreatedAt.
         */
        @JsonProperty("created_at")
        @SerializedName("created_at")
        private String createdAt;

        SiteSettings() {

        }

        /**
         * The order matches this class's writeToParcel, not the outer one. There are no token
         * fields here, and createdAt is last.
         */
        private SiteSettings(Parcel in) {
            this.id = in.readString();
            this.compatId = in.readString();
            this.isCommercial = in.readByte() != 0;
            this.siteType = in.readString();
            this.isHouseSittingOn = in.readByte() != 0;
            this.name = in.readString();
            this.postalCode = in.readString();
            this.mode = (SiteMode) in.readValue(SiteMode.class.getClassLoader());
            this.timeZone = in.readString();
            this.country = in.readString();
            this.hubIds = in.createStringArrayList();
            this.createdAt = in.readString();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.id);
            parcel.writeString(this.compatId);
            parcel.writeByte((byte) (this.isCommercial ? 1 : 0));
            parcel.writeString(this.siteType);
            parcel.writeByte((byte) (this.isHouseSittingOn ? 1 : 0));
            parcel.writeString(this.name);
            parcel.writeString(this.postalCode);
            parcel.writeValue(this.mode);
            parcel.writeString(this.timeZone);
            parcel.writeString(this.country);
            parcel.writeStringList(this.hubIds);
            parcel.writeString(this.createdAt);
        }

        public String getId() {
            // Prefers id and falls back to compatId. The outer getId relies on this to choose
            // between settings and flat fields.
            return id == null ? compatId : id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SiteSettings that = (SiteSettings) o;

            // Compares every field, so two settings blocks with the same id but a different name
            // or country are not equal. This feeds areSdkUserMonitoredFieldsEqual.
            return isCommercial == that.isCommercial && isHouseSittingOn == that.isHouseSittingOn
                    && (id != null ? id.equals(that.id) : that.id == null)
                    && (compatId != null ? compatId.equals(that.compatId) : that.compatId == null)
                    && (siteType != null ? siteType.equals(that.siteType) : that.siteType == null)
                    && (name != null ? name.equals(that.name) : that.name == null)
                    && (postalCode != null ? postalCode.equals(that.postalCode) : that.postalCode == null)
                    && mode == that.mode
                    && (timeZone != null ? timeZone.equals(that.timeZone) : that.timeZone == null)
                    && (country != null ? country.equals(that.country) : that.country == null)
                    && (hubIds != null ? hubIds.equals(that.hubIds) : that.hubIds == null)
                    && (createdAt != null ? createdAt.equals(that.createdAt) : that.createdAt == null);
        }

        @Override
        public int hashCode() {
            // Hashes only id, compatId, name, mode and createdAt. Objects equal under equals agree
            // on these, so the hash stays consistent; leaving out the other fields only widens
            // collisions.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (compatId != null ? compatId.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (mode != null ? mode.hashCode() : 0);
            result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
            return result;
        }
    }

    /**
     * Partial update body for Gson. Fields are boxed or nullable, so anything left unset stays
     * null, and Gson omits null fields by default, so only the values that were set are sent.
     */
    public static final class SiteUpdate {

        @SerializedName("house_sitting_on")
        private final Boolean isHouseSittingOn;

        @SerializedName("name")
        private final String name;

        @SerializedName("postal_code")
        private final String postalCode;

        @SerializedName("mode")
        private final SiteMode siteMode;

        @SerializedName("time_zone")
        private final String timeZone;

        @SerializedName("country")
        private final String country;



        /**
         * Copies the builder's values once, so later builder calls do not change an update that
         * has already been built.
         */
        private SiteUpdate(SiteUpdateBuilder builder) {
            this.isHouseSittingOn = builder.isHouseSittingOn;
            this.name = builder.name;
            this.postalCode = builder.postalCode;
            this.siteMode = builder.siteMode;
            this.timeZone = builder.timeZone;
            this.country = builder.country;
        }

        /**
         * Every value starts null, meaning "not part of the update". Each setter returns the
         * builder so calls can be chained.
         */
        public static final class SiteUpdateBuilder {
            private Boolean isHouseSittingOn;
            private String name;
            private String postalCode;
            private SiteMode siteMode;
            private String timeZone;

            private String country;

            public SiteUpdateBuilder setCountry(String country) {
              this.country = country;
              return this;
            }

            /**
             * Takes a primitive that is autoboxed, so once set this value cannot be put back to
             * null through the builder.
             */
            public SiteUpdateBuilder setIsHouseSittingOn(boolean houseSittingOn) {
                isHouseSittingOn = houseSittingOn;
                return this;
            }

            public SiteUpdateBuilder setName(String name) {
                this.name = name;
                return this;
            }

            public SiteUpdateBuilder setPostalCode(String postalCode) {
                this.postalCode = postalCode;
                return this;
            }

            public SiteUpdateBuilder setMode(SiteMode mode) {
                this.siteMode = mode;
                return this;
            }

            public SiteUpdateBuilder setTimeZone(String timeZone) {
                this.timeZone = timeZone;
                return this;
            }

            public SiteUpdate build() {
                // Passes the message and all six values to Utils.hasNonNull before the update is
                // constructed.
                Utils.hasNonNull("Update cannot be empty", isHouseSittingOn,
                        name, postalCode, siteMode, timeZone, country);
                return new SiteUpdate(this);
            }
        }

    }

    /**
     * Holds the option lists for residential and commercial sites as given to the constructor.
     */
    public static final class SiteOptions {
        private List<SiteOption> residentialOptions;
        private List<SiteOption> commercialOptions;

        SiteOptions(List<SiteOption> residentialOptions, List<SiteOption> commercialOptions) {
            this.residentialOptions = residentialOptions;
            this.commercialOptions = commercialOptions;
        }

        public List<SiteOption> getCommercialSiteOptions() {
            // Returns a read-only view: callers cannot add or remove items, but the view shows
            // later changes to the backing list. Collections.unmodifiableList throws
            // NullPointerException for a null list.
            return Collections.unmodifiableList(commercialOptions);
        }

        public List<SiteOption> getResidentialSiteOptions() {
            return Collections.unmodifiableList(residentialOptions);
        }

        /**
         * One selectable site option, with a name, a commercial flag and its zone types. It is
         * Parcelable so it can be passed in a Parcel.
         */
        public static final class SiteOption implements Parcelable {
            public static final Creator<SiteOption> CREATOR = new Creator<SiteOption>() {
                @Override
                public SiteOption createFromParcel(Parcel parcel) {
                    return new SiteOption(parcel);
                }

                @Override
                public SiteOption[] newArray(int size) {
                    return new SiteOption[size];
                }
            };
            private final String name;
            private final boolean isCommercial;
            private final List<ZoneType> zoneTypes;

            SiteOption(String name, boolean isCommercial, List<ZoneType> zoneTypes) {
                this.name = name;
                this.zoneTypes = zoneTypes;
                this.isCommercial = isCommercial;
            }

            private SiteOption(Parcel in) {
                this.name = in.readString();
                this.isCommercial = in.readByte() != 0;
                // The list is created here and filled by readList with ZoneType's class loader, so
                // after unparceling it is a LinkedList and never null.
                this.zoneTypes = new LinkedList<>();
                in.readList(zoneTypes, ZoneType.class.getClassLoader());
            }

            public String getName() {
                return name;
            }

            List<ZoneType> getZoneTypes() {
                return zoneTypes;
            }

            boolean isCommercial() {
                return isCommercial;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(this.name);
                parcel.writeByte((byte) (this.isCommercial ? 1 : 0));
                parcel.writeList(this.zoneTypes);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SiteOption that = (SiteOption) o;

                // List equality is element by element through ZoneType.equals and does not depend
                // on the list class, so a LinkedList from a parcel equals an ArrayList with the
                // same zone types in the same order.
                return isCommercial() == that.isCommercial()
                        && (getName() != null ? getName().equals(that.getName()) : that.getName() == null)
                        && getZoneTypes().equals(that.getZoneTypes());

            }

            @Override
            public int hashCode() {
                // Combines name, zone list and flag, the same fields equals uses, with the usual
                // multiply-by-31 step.
                int result = getName() != null ? getName().hashCode() : 0;
                result = 31 * result + getZoneTypes().hashCode();
                result = 31 * result + (isCommercial() ? 1 : 0);
                return result;
            }
        }

        /**
         * A zone kind with a name and a commercial flag. Its equality and hash use both fields.
         */
        public static final class ZoneType implements Parcelable {
            public static final Creator<ZoneType> CREATOR = new Creator<ZoneType>() {
                @Override
                public ZoneType createFromParcel(Parcel parcel) {
                    return new ZoneType(parcel);
                }

                @Override
                public ZoneType[] newArray(int size) {
                    return new ZoneType[size];
                }
            };
            private final String name;
            private final boolean isCommercial;

            ZoneType(String name, boolean isCommercial) {
                this.name = name;
                this.isCommercial = isCommercial;
            }

            private ZoneType(Parcel in) {
                this.name = in.readString();
                this.isCommercial = in.readByte() != 0;
            }

            public String getName() {
                return name;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(this.name);
                parcel.writeByte((byte) (this.isCommercial ? 1 : 0));
            }

            public boolean isCommercial() {
                return isCommercial;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                ZoneType zoneType = (ZoneType) o;

                // Two zone types are equal when they share the commercial flag and have equal
                // names, a null name matching only another null.
                return isCommercial() == zoneType.isCommercial()
                        && (getName() != null ? getName().equals(zoneType.getName())
                        : zoneType.getName() == null);

            }

            @Override
            public int hashCode() {
                int result = getName() != null ? getName().hashCode() : 0;
                result = 31 * result + (isCommercial() ? 1 : 0);
                return result;
            }
        }

        /**
         * Gson target for an object holding a "primary" string array. The getter returns that
         * array itself, so changes made by callers show in this holder.
         */
        static class PrimaryHolder {
            @SerializedName("primary")
            private String[] primary;

            String[] getPrimary() {
                return this.primary;
            }
        }
    }

    public enum ConnectionMode {
        ONLINE,
        OFFLINE_DIRECT,
        OFFLINE,
        NOT_APPLICABLE
    }

    /**
     * Gson reads and writes the constants as "Home" and "Away" through SerializedName, and Jackson
     * writes them through getJsonValue, so both libraries use the same strings.
     */
    public enum SiteMode {
        @SerializedName("Home")
        HOME("Home"),
        @SerializedName("Away")
        AWAY("Away");
        private final String jsonValue;

        SiteMode(String key) {
            this.jsonValue = key;
        }

        @JsonValue
        String getJsonValue() {
            return jsonValue;
        }
    }
}
