package com.jalvalix.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * A request to strobe bulbs, fixtures or zones.
 */
public final class Strobe {

    @SerializedName("bulb_ids")
    private List<String> bulbIds;

    @SerializedName("zone_ids")
    private List<String> zoneIds;

    @SerializedName("strobe_count")
    private Integer strobeCount;

    @SerializedName("on")
    private boolean on;

    /**
     * Describes the devices being strobed.
     */
    public enum Selection {

        @SerializedName("unassigned")
        UNASSIGNED,

        @SerializedName("selected")
        SELECTED,
    }

    @SerializedName("description")
    private Selection description;

    transient private String siteId;

    /**
     * Checks that the current site id is the same as the new ones or sets the
     * site id if undefined.
     *
     * @param newId The site id
     */
    private void checkSiteId(String newId) {
        if (siteId == null) {
            siteId = newId;
        } else if (!siteId.equals(newId)) {
            throw new RuntimeException("All strobe devices must belong to same site");
        }
    }

    /**
     * Gets the site associated with the strobe.
     *
     * @return The site id
     */
    String getSiteId() {
        return siteId;
    }

    /**
     * Builds {@code Strobe} instances.
     */
    public static final class Builder {

        private List<Fixture> bulbs;
        private List<Hub> fixtures;
        private List<Light2> zones;
        private Integer strobeCount;
        private final boolean enableStrobe;
        private Strobe.Selection description;

        /**
         * Creates a builder with the given state and description.
         *
         * @param enableStrobe Whether to set or unset the strobe
         * @param description  The description of the lights.
         */
        public Builder(boolean enableStrobe, Strobe.Selection description) {
            this.enableStrobe = enableStrobe;
            this.description = description;
        }

        /**
         * Will strobe the bulbs.  All bulbs must belong to the same site.
         *
         * @param bulbs The bulbs to strobe.
         *
         * @return This builder
         *
         * @throws IllegalArgumentException On {@code null} or empty input parameter
         */
        public Builder setBulbs(List<Fixture> bulbs) {
            if (bulbs == null || bulbs.isEmpty()) {
                throw new IllegalArgumentException("Bulbs cannot be empty");
            }

            this.bulbs = bulbs;
            return this;
        }

        /**
         * Will strobe the fixtures.
         *
         * @param fixtures The fixtures to strobe.
         * @return This builder
         *
         * @throws IllegalArgumentException On {@code null} or empty input parameter
         */
        public Builder setFixtures(List<Hub> fixtures) {
            if (fixtures == null || fixtures.isEmpty()) {
                throw new IllegalArgumentException("Fixtures cannot be empty");
            }

            this.fixtures = fixtures;
            return this;
        }

        /**
         * Will strobe the lights the given number of times.
         *
         * @param strobeCount The number of times to strobe the lights.
         * @return This builder
         */
        public Builder setStrobeCount(int strobeCount) {
            this.strobeCount = strobeCount;
            return this;
        }

        /**
         * Will strobe the zones.
         *
         * @param zones The zones to strobe.
         * @return This builder
         *
         * @throws RuntimeException On {@code null} or empty input {@code zones}
         */
        public Builder setZones(List<Light2> zones) {
            if (zones == null || zones.isEmpty()) {
                throw new RuntimeException("Zones cannot be empty");
            }

            this.zones = zones;
            return this;
        }

        /**
         * The {@code Strobe} which has been built including all the fixtures,
         * zones, and strobe count
         *
         * @return The built {@code Strobe}
         */
        public Strobe build() {
            Utils.hasNonNull("The strobe has no target set", zones, fixtures, bulbs);

            return new Strobe(this);
        }
    }

    /**
     * Use {@link Builder}
     */
    private Strobe(Builder builder) {
        this.on = builder.enableStrobe;

        List<String> deviceIds = new LinkedList<>();

        if (builder.bulbs != null) {
            for (Fixture bulb : builder.bulbs) {
                checkSiteId(bulb.getSiteId());
                deviceIds.add(bulb.getId());
            }

            this.bulbIds = deviceIds;
        }

        if (builder.fixtures != null) {
            for (Hub fixture : builder.fixtures) {
                checkSiteId(fixture.getSiteId());
                for (String bulbId : fixture.getDeviceIds()) {
                    deviceIds.add(bulbId);
                }
            }

            this.bulbIds = deviceIds;
        }

        if (builder.zones != null) {
            List<String> zoneIds = new LinkedList<>();

            for (Light2 zone : builder.zones) {
                checkSiteId(zone.getSiteId());
                zoneIds.add(zone.getId());
            }

            this.zoneIds = zoneIds;
        }

        this.strobeCount = builder.strobeCount;
        this.description = builder.description;
    }
}
