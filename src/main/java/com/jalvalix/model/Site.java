/*
 * Models a site's settings and devices as read from JSON: three feature flags, a Structure, and
 * string-keyed maps of Thermostat and Protect entries. Every nested type is also Parcelable, so a
 * whole site can be passed between Android components. The site id sits outside the JSON mapping
 * and comes from the constructor or setSiteId. getThermostats and getProtects turn the maps into
 * newly sorted lists, and equals and hashCode work on those lists, so map keys and the site id
 * take no part in equality. SiteUpdate and its builder gather the fields to change, and a field
 * that was never set stays null.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.firebase.client.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Site implements Parcelable {

    /**
     * The URL to be opened in order to perform the OAuth authentication process that pairs the site
     * with a Nest account.
     */
    public static final String NEST_AUTH_URL =
            "https://home.nest.com/login/oauth2?client_id=YOUR_NEST_CLIENT_ID&state=YOUR_OAUTH_STATE";

    /**
     * Rebuilds a site through the private Parcel constructor, whose read order must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<Site> CREATOR = new Parcelable.Creator<Site>() {
        public Site createFromParcel(Parcel source) {
            return new Site(source);
        }

        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

    @JsonProperty("structure")
    Structure structure;

    /**
     * getProtects uses only the values of this map. getProtectMap hands out the map itself, keys
     * included.
     */
    @JsonProperty("protects")
    Map<String, Protect> protects;
    @JsonProperty("thermostats")
    Map<String, Thermostat> thermostats;
    @JsonProperty("home_away_sync_on")
    boolean homeAwaySyncOn;
    @JsonProperty("protect_alerts_on")
    boolean protectAlertsOn;
    @JsonProperty("temperature_variation_on")
    boolean roomTemperatureVariationOn;

    /**
     * Lets Jackson create an empty instance before it fills the annotated fields.
     */
    Site() {
    }

    Site(boolean homeAwaySyncOn, boolean protectAlertsOn, boolean roomTemperatureVariationOn,
         Structure structure, Map<String, Thermostat> thermostats,
         Map<String, Protect> protects, String id) {
        this.homeAwaySyncOn = homeAwaySyncOn;
        this.protectAlertsOn = protectAlertsOn;
        this.roomTemperatureVariationOn = roomTemperatureVariationOn;
        this.structure = structure;
        this.thermostats = thermostats;
        this.protects = protects;
        this.siteId = id;
    }

    /**
     * Reads the three flag bytes, then the structure, then each device map preceded by a presence
     * byte in which 1 means a map follows, and finally the site id. A map written as null leaves
     * its presence byte at 0, so the field stays null here.
     */
    private Site(Parcel in) {
        homeAwaySyncOn = in.readByte() != 0;
        protectAlertsOn = in.readByte() != 0;
        roomTemperatureVariationOn = in.readByte() != 0;
        // readValue uses the class loader to find Structure's CREATOR. It mirrors writeValue,
        // which also handles a null structure.
        structure = (Structure) in.readValue(Structure.class.getClassLoader());
        if (in.readByte() == 1) {
            thermostats = ParcelUtils.readMap(in, Thermostat.class);
        }

        if (in.readByte() == 1) {
            protects = ParcelUtils.readMap(in, Protect.class);
        }
        this.siteId = in.readString();
    }

    public boolean isHomeAwaySyncOn() {
        return homeAwaySyncOn;
    }

    public boolean isProtectAlertsOn() {
        return protectAlertsOn;
    }

    public boolean isRoomTemperatureVariationOn() {
        return roomTemperatureVariationOn;
    }

    @Nullable
    Structure getStructure() {
        return structure;
    }

    /**
     * Returns null when the map is null; otherwise it returns a new list of the map's values on
     * every call, so changing the list does not touch the map. Values are sorted by name and then
     * by id: names "Hall", "Attic", "Hall" with ids b, c, a come out as Attic/c, Hall/a, Hall/b.
     */
    @Nullable
    public List<Thermostat> getThermostats() {
        final List<Thermostat> thermostats;
        if (this.thermostats == null) {
            thermostats = null;
        } else {
            // TODO consider using a TreeMap instead so no sorting needed.
            thermostats = new ArrayList<>(this.thermostats.values());
            Collections.sort(thermostats, new Comparator<Thermostat>() {
                @Override
                public int compare(Thermostat lhs, Thermostat rhs) {
                    // compareTo is called on each name, and on the ids when names tie, so those
                    // must be non-null for sorting to complete.
                    int ret = lhs.getName().compareTo(rhs.getName());
                    if (ret == 0) {
                        ret = lhs.getId().compareTo(rhs.getId());
                    }
                    return ret;
                }
            });
        }
        return thermostats;
    }

    /**
     * Same null handling, copying and name-then-id ordering as getThermostats, applied to the
     * Protect values.
     */
    @Nullable
    public List<Protect> getProtects() {
        final List<Protect> protects;
        if (this.protects == null) {
            protects = null;
        } else {
            // TODO consider using a TreeMap instead so no sorting needed.
            protects = new ArrayList<>(this.protects.values());
            Collections.sort(protects, new Comparator<Protect>() {
                @Override
                public int compare(Protect lhs, Protect rhs) {
                    // As with thermostats, names, and ids on a tie, must be non-null here.
                    int ret = lhs.getName().compareTo(rhs.getName());
                    if (ret == 0) {
                        ret = lhs.getId().compareTo(rhs.getId());
                    }
                    return ret;
                }
            });
        }
        return protects;
    }

    /**
     * Returns the backing map itself rather than a sorted copy, so changes made through it change
     * this site.
     */
    Map<String, Protect> getProtectMap() {
        return protects;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: three flag bytes, the structure, each map
     * behind a presence byte of 0 or 1, and then the site id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (homeAwaySyncOn ? 1 : 0));
        dest.writeByte((byte) (protectAlertsOn ? 1 : 0));
        dest.writeByte((byte) (roomTemperatureVariationOn ? 1 : 0));
        dest.writeValue(structure);
        // The presence byte lets the reader know whether to read a map, since a null map writes
        // nothing after it.
        if (thermostats == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            ParcelUtils.writeParcelableMap(thermostats, dest);
        }

        if (protects == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            ParcelUtils.writeParcelableMap(protects, dest);
        }
        dest.writeString(this.siteId);
    }

    /**
     * Device lists are compared in sorted order, and Thermostat and Protect elements compare by id
     * alone. The site id is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;

        if (getThermostats() != null ? !getThermostats().equals(site.getThermostats())
                : site.getThermostats() != null)
            return false;
        if (getProtects() != null ? !getProtects().equals(site.getProtects())
                : site.getProtects() != null)
            return false;
        if (getStructure() != null ? !getStructure().equals(site.getStructure())
                : site.getStructure() != null)
            return false;
        if (isHomeAwaySyncOn() != site.isHomeAwaySyncOn()) return false;
        if (isProtectAlertsOn() != site.isProtectAlertsOn()) return false;
        return isRoomTemperatureVariationOn() == site.isRoomTemperatureVariationOn();
    }

    /**
     * Combines the same fields as equals with the usual multiplier of 31, where a true flag adds 1
     * and a null field adds 0. With all flags true and everything else null, the steps give 1, 32,
     * 993, 30783, 954273 and then 29582463.
     */
    @Override
    public int hashCode() {
        int result = (isHomeAwaySyncOn() ? 1 : 0);
        result = 31 * result + (isProtectAlertsOn() ? 1 : 0);
        result = 31 * result + (isRoomTemperatureVariationOn() ? 1 : 0);
        result = 31 * result + (getStructure() != null ? getStructure().hashCode() : 0);
        result = 31 * result + (getThermostats() != null ? getThermostats().hashCode() : 0);
        return 31 * result + (getProtects() != null ? getProtects().hashCode() : 0);
    }

    /**
     * Written to and read from Parcels, but left out of JSON annotations, equals and hashCode.
     */
    private String siteId;

    String getSiteId() {
        return siteId;
    }

    void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Thermostat implements Parcelable {

        public static final Parcelable.Creator<Thermostat> CREATOR =
                new Parcelable.Creator<Thermostat>() {
                    public Thermostat createFromParcel(Parcel source) {
                        return new Thermostat(source);
                    }

                    public Thermostat[] newArray(int size) {
                        return new Thermostat[size];
                    }
                };

        String id;
        @JsonProperty("name")
        String name;

        @JsonProperty("integrated")
        boolean integrated;

        private String structureId;

        Thermostat() {
        }

        Thermostat(String id, String name, boolean integrated, String structureId) {
            this.id = id;
            this.name = name;
            this.integrated = integrated;
            this.structureId = structureId;
        }

        /**
         * Reads the id, the name, the integrated flag as a byte (non-zero means true) and the
         * structure id, in the same order writeToParcel writes them.
         */
        private Thermostat(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.integrated = in.readByte() != 0;
            this.structureId = in.readString();
        }

        public boolean isIntegrated() {
            return integrated;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        void setId(String id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeByte((byte) (this.integrated ? 1 : 0));
            dest.writeString(this.structureId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Thermostat that = (Thermostat) o;

            // Null-safe comparison by id alone, so two thermostats with the same id and different
            // names are equal.
            return !(id != null ? !id.equals(that.id) : that.id != null);

        }

        @Override
        public int hashCode() {
            return (id != null ? id.hashCode() : 0);
        }

        String getStructureId() {
            return structureId;
        }

        void setStructureId(String structureId) {
            this.structureId = structureId;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Structure implements Parcelable {

        public static final Parcelable.Creator<Structure> CREATOR =
                new Parcelable.Creator<Structure>() {
                    public Structure createFromParcel(Parcel source) {
                        return new Structure(source);
                    }

                    public Structure[] newArray(int size) {
                        return new Structure[size];
                    }
                };

        /**
         * Although the HTTP API uses <strong>structure_id</strong> as opposed
         * to <strong>id</strong> for this field, it should be noted that the SDK in fact uses the
         * latter name for this.
         */
        @JsonProperty("id")
        @SerializedName("structure_id")
        private String id;

        @JsonProperty("name")
        private String name;

        Structure() {
        }

        Structure(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads the id and then the name, which is the order writeToParcel uses.
         */
        private Structure(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Structure structure = (Structure) o;

            // Compares by id alone, with two null ids counting as equal.
            return !(getId() != null ? !getId().equals(structure.getId()) : structure.getId() != null);
        }

        @Override
        public int hashCode() {
            return (getId() != null ? getId().hashCode() : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
        }

        public String getId() {
            return id;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Protect implements Parcelable {
        public static final Parcelable.Creator<Protect> CREATOR =
                new Parcelable.Creator<Protect>() {
                    public Protect createFromParcel(Parcel source) {
                        return new Protect(source);
                    }

                    public Protect[] newArray(int size) {
                        return new Protect[size];
                    }
                };

        String id;
        @JsonProperty("name")
        String name;

        Protect() {
        }

        private Protect(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        Protect(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Protect protect = (Protect) o;

            // Null-safe comparison by id alone; names are ignored.
            return !(id != null ? !id.equals(protect.id) : protect.id != null);
        }

        @Override
        public int hashCode() {
            return (id != null ? id.hashCode() : 0);
        }
    }

    /**
     * Every field is a reference type, so null marks a value that was never set on the builder.
     */
    public static final class SiteUpdate {
        private Boolean homeAwaySyncOn;
        private Boolean protectAlertsOn;
        private Boolean roomTemperatureVariationOn;
        private Thermostat thermostat;


        private Structure structure;

        /**
         * Copies the builder's values as they are when build runs, so later builder calls do not
         * change this update.
         */
        SiteUpdate(SiteUpdateBuilder builder) {
            this.homeAwaySyncOn = builder.homeAwaySyncOn;
            this.protectAlertsOn = builder.protectAlertsOn;
            this.roomTemperatureVariationOn = builder.roomTemperatureVariationOn;
            this.thermostat = builder.thermostat;
            this.structure = builder.structure;
        }

        Thermostat getThermostat() {
            return thermostat;
        }

        Boolean getRoomTemperatureVariationOn() {
            return roomTemperatureVariationOn;
        }

        Boolean getHomeAwaySyncOn() {
            return homeAwaySyncOn;
        }

        Boolean getProtectAlertsOn() {
            return protectAlertsOn;
        }

        Structure getStructure() {
            return structure;
        }

        public static final class SiteUpdateBuilder {
            private Boolean homeAwaySyncOn;
            private Boolean protectAlertsOn;
            private Boolean roomTemperatureVariationOn;
            private Thermostat thermostat;
            private Structure structure;

            public SiteUpdateBuilder() {
            }

            public SiteUpdateBuilder setHomeAwaySyncOn(boolean homeAwaySyncOn) {
                this.homeAwaySyncOn = homeAwaySyncOn;
                return this;
            }

            public SiteUpdateBuilder setProtectAlertsOn(boolean protectAlertsOn) {
                this.protectAlertsOn = protectAlertsOn;
                return this;
            }

            public SiteUpdateBuilder setRoomTemperatureVariationOn(boolean roomTemperatureVariationOn) {
                this.roomTemperatureVariationOn = roomTemperatureVariationOn;
                return this;
            }

            public SiteUpdateBuilder setThermostat(Thermostat thermostat) {
                this.thermostat = thermostat;
                return this;
            }

            public SiteUpdateBuilder setStructure(Structure structure) {
                this.structure = structure;
                return this;
            }

            /**
             * All five fields, any of which may still be null, go to Utils.hasNonNull with the
             * message "Update cannot be empty" before the update is built.
             */
            public SiteUpdate build() {
                Utils.hasNonNull(
                        "Update cannot be empty",
                        this.homeAwaySyncOn,
                        this.protectAlertsOn,
                        this.roomTemperatureVariationOn,
                        this.thermostat,
                        this.structure);
                return new SiteUpdate(this);
            }
        }
    }
}
