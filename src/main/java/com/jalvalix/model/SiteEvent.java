/*
 * Common contract for site events: name, site, on state, zones and weekday occurrence.
 */
package com.jalvalix.model;

import java.util.List;

public interface SiteEvent {
    boolean occurs(Weekday day);

    boolean isOneTime();

    String getName();

    String getSiteId();

    boolean isOn();

    List<String> getZoneIds();
}
