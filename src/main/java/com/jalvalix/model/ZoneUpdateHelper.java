package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.concurrent.TimeUnit;

/**
 * Parts of a zone update that the REST requests don't carry: the name, written to the zone's
 * Firebase node, and the zone as it stands after the update, reported when the update succeeds
 * through the hubs on the LAN.
 */
class ZoneUpdateHelper {

    private static final String FIREBASE_ZONE_NAME_FORMAT = "/sites/%s/zones/%s/name";

    static void checkNameUpdate(Firebase firebase, Light2 zone, Light2.LightUpdate update) {
        String name = update.getName();
        if (name != null) {
            firebase.child(String.format(FIREBASE_ZONE_NAME_FORMAT, zone.getSiteId(), zone.getId()))
                    .setValue(name);
        }
    }

    /**
     * A copy of the zone with the update's name, lighting mode, brightness and color in place.
     */
    static Light2 buildCompatZone(Light2 zone, Light2.LightUpdate update) {
        TimeUnit s = TimeUnit.SECONDS;
        return new Light2(zone.getId(), zone.getType(),
                update.getName() != null ? update.getName() : zone.getName(), zone.getSiteId(),
                zone.isNightlightModeOn(), zone.getNightlightTimeout(s), zone.getNightlightBrightness(),
                zone.getNightlightColor(), zone.isReturnToAutoOn(), zone.getReturnToAutoTimeout(s),
                zone.getRespondToMotion(), zone.isAutoColorShiftOn(), zone.isAutoBrightnessShiftOn(),
                zone.getWakeupTimes(),
                update.getLightingMode() != null ? update.getLightingMode() : zone.getLightingMode(),
                null, zone.getTempSetting(),
                update.color != null ? update.color : zone.getCompatColor(),
                update.brightness != null ? update.brightness : zone.getCompatBrightness(),
                zone.getMinBrightness(), zone.getMaxBrightness(), zone.getMotionRise(s),
                zone.getMotionFall(s), zone.getMotionTimeout(s), zone.isAlsAdjustOn(),
                zone.getCreatedAtCompat());
    }
}
