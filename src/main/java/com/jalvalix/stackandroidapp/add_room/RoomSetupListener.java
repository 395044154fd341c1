/*
 * Callbacks the two add-room steps use to report to their host.
 */
package com.jalvalix.stackandroidapp.add_room;

import com.jalvalix.model.Site2;

interface RoomSetupListener {
    void onZoneTypeSelected(Site2.SiteOptions.ZoneType type);

    void onNameEntered(String name);
}
