/*
 * Holds one zone's occupancy as read by Gson: the flag plus the raw change time, with the zone id
 * set afterwards from the response map key by OccupancyManager. Equality and hashing cover all
 * three fields, and the manager's change filter compares polled entries with equals.
 */
package com.jalvalix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public final class Occupancy {
    @SerializedName("is_occupied")
    private boolean isOccupied;

    @SerializedName("changed_at")
    private String date;

    private String zoneId;

    public boolean isOccupied() {
        return isOccupied;
    }

    public Date getDate() {
        // The raw string is kept and parsed as UTC on each call.
        return DateUtils.toDate(date, "UTC");
    }

    public String getZoneId() {
        return zoneId;
    }

    void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Occupancy occupancy = (Occupancy) o;

        if (isOccupied != occupancy.isOccupied) return false;
        if (date != null ? !date.equals(occupancy.date) : occupancy.date != null)
            return false;
        if (zoneId != null ? !zoneId.equals(occupancy.zoneId) : occupancy.zoneId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (isOccupied ? 1 : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (zoneId != null ? zoneId.hashCode() : 0);
        return result;
    }
}
