/*
 * Holds the options for a device commissioning run: a zone for newly found bulbs with a listener
 * for them, and a list of zones for light switches with a listener for those. Instances are only
 * made through Builder, which checks its arguments. The getters are package-private, so only code
 * in this package reads the request.
 */
package com.jalvalix.model;

import java.util.List;

public final class CommissionRequest {

    private Listener<List<Fixture>> bulbCommissionListener;
    private Listener<List<Device>> switchCommissionListener;
    private Light2 bulbsZone;
    private List<Light2> switchesZones;

    /**
     * Copies the builder's fields; the switches' zone list is stored as passed, so later changes
     * to the caller's list show up in the request.
     */
    private CommissionRequest(Builder builder) {
        this.bulbsZone = builder.bulbsZone;
        this.switchesZones = builder.switchesZones;
        this.bulbCommissionListener = builder.bulbCommissionListener;
        this.switchCommissionListener = builder.switchCommissionListener;
    }

    Listener<List<Fixture>> getBulbCommissionListener() {
        return bulbCommissionListener;
    }

    Listener<List<Device>> getSwitchCommissionListener() {
        return switchCommissionListener;
    }

    Light2 getBulbsZone() {
        return bulbsZone;
    }

    List<Light2> getSwitchesZones() {
        return switchesZones;
    }

    public static class Builder {

        private Listener<List<Fixture>> bulbCommissionListener;
        private Listener<List<Device>> switchCommissionListener;
        private Light2 bulbsZone;
        private List<Light2> switchesZones;

        /**
         * Register bulbs to be assigned to a zone
         * @param zoneToAssign zone to assign the bulbs to
         * @param bulbCommissionListener listener to aggregate bulbs into
         */
        public Builder assignBulbs(Light2 zoneToAssign, Listener<List<Fixture>> bulbCommissionListener) {
            // A second call replaces the zone and listener set by the first; the listener itself
            // is not null-checked.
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
        public Builder assignLightSwitches(List<Light2> zonesToAssignSwitchesTo,
                                           Listener<List<Device>> switchCommissionListener) {
            // Rejects both a null list and an empty one.
            if (zonesToAssignSwitchesTo == null || zonesToAssignSwitchesTo.isEmpty()) {
                throw new IllegalArgumentException("Zones cannot be empty");
            }
            this.switchCommissionListener = switchCommissionListener;
            this.switchesZones = zonesToAssignSwitchesTo;
            return this;
        }

        public CommissionRequest build() {
            // Both listeners go to Utils.hasNonNull; a builder on which neither assign method was
            // called holds two nulls here.
            Utils.hasNonNull("Update cannot be empty",
                    bulbCommissionListener, switchCommissionListener);
            return new CommissionRequest(this);
        }
    }
}
