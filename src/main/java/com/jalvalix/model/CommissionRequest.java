package com.jalvalix.model;

import java.util.List;

/**
 * Built only through Builder. Fields are copied once in the constructor, and the list of switch
 * zones is kept by reference.
 */
public final class CommissionRequest {

    private ValueListener<List<Fixture>> bulbCommissionListener;
    private ValueListener<List<Device>> switchCommissionListener;
    private FixtureScope bulbsZone;
    private List<FixtureScope> switchesZones;

    private CommissionRequest(Builder builder) {
        this.bulbsZone = builder.bulbsZone;
        this.switchesZones = builder.switchesZones;
        this.bulbCommissionListener = builder.bulbCommissionListener;
        this.switchCommissionListener = builder.switchCommissionListener;
    }

    ValueListener<List<Fixture>> getBulbCommissionListener() {
        return bulbCommissionListener;
    }

    ValueListener<List<Device>> getSwitchCommissionListener() {
        return switchCommissionListener;
    }

    FixtureScope getBulbsZone() {
        return bulbsZone;
    }

    List<FixtureScope> getSwitchesZones() {
        return switchesZones;
    }

    public static class Builder {

        private ValueListener<List<Fixture>> bulbCommissionListener;
        private ValueListener<List<Device>> switchCommissionListener;
        private FixtureScope bulbsZone;
        private List<FixtureScope> switchesZones;

        /**
         * Register bulbs to be assigned to a zone
         * @param zoneToAssign zone to assign the bulbs to
         * @param bulbCommissionListener listener to aggregate bulbs into
         */
        public Builder assignBulbs(FixtureScope zoneToAssign, ValueListener<List<Fixture>> bulbCommissionListener) {
            // A null zone is refused, but the listener is not checked here. Calling this again
            // replaces both values.
            if (zoneToAssign == null) {
                throw new IllegalArgumentException("Zone cannot be null");
            }
            this.bulbCommissionListener = bulbCommissionListener;
            this.bulbsZone = zoneToAssign;
            return this;
        }

        /**
         * Register light switches to be assigned to zones
         * @param zonesToAssignSwitchesTo zones to assign the switches to
         * @param switchCommissionListener listener to aggregate switches into
         */
        public Builder assignLightSwitches(List<FixtureScope> zonesToAssignSwitchesTo,
                                           ValueListener<List<Device>> switchCommissionListener) {
            // A null or empty list is refused. The list is stored as given, so later changes by
            // the caller show up in the request.
            if (zonesToAssignSwitchesTo == null || zonesToAssignSwitchesTo.isEmpty()) {
                throw new IllegalArgumentException("Zones cannot be empty");
            }
            this.switchCommissionListener = switchCommissionListener;
            this.switchesZones = zonesToAssignSwitchesTo;
            return this;
        }

        public CommissionRequest build() {
            // A builder on which neither assign method was called leaves both listeners null. Both
            // listeners go to Preconditions.hasNonNull with this message.
            Preconditions.hasNonNull("Update cannot be empty",
                    bulbCommissionListener, switchCommissionListener);
            return new CommissionRequest(this);
        }
    }
}
