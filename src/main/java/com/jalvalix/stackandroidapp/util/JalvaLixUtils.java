/*
 * Static helpers shared by the screens. They classify fixtures by numeric product id into basic
 * and tunable-white bulbs, convert between percent and a raw brightness scale, and map a slider
 * percent to and from colour temperature in kelvin. Which colour mapping the list-based methods
 * use depends on whether any tunable-white bulb and any basic bulb are present, plus the sapphire
 * flag. Also included are version checks over hubs and bulbs, lookups by id, sleep-transition
 * detection and dimming of views when the connection status is unavailable.
 */
package com.jalvalix.stackandroidapp.util;

import android.util.Log;
import android.view.View;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Occupancy;
import com.jalvalix.model.Site;
import com.jalvalix.model.Site2;
import com.jalvalix.model.Version;
import com.jalvalix.stackandroidapp.NotificationItem;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class JalvaLixUtils {
    public static final Version VERSION_1_3_0 = new Version("1.3.0");
    public static final Version VERSION_1_2_0 = new Version("1.2.0");
    public static final Version VERSION_1_1_0 = new Version("1.1.0");
    public static final Version VERSION_1_0_6 = new Version("1.0.6");
    public static final Version VERSION_1_0_4 = new Version("1.0.4");
    /** Lowest hub software that controls a zone's lights itself (returning to auto turns them on). */
    public static final Version HUB_CONTROL_MIN_HUB_VERSION = VERSION_1_2_0;
    /** Lowest bulb firmware that takes part in hub control. */
    public static final Version HUB_CONTROL_MIN_BULB_VERSION = VERSION_1_0_6;
    /** Hubs below this software version are sent to the update screen after setup. */
    public static final Version MIN_HUB_SOFTWARE_VERSION = VERSION_1_3_0;
    /**
     * Product ids treated as tunable white in addition to the 100–199 range.
     */
    private static final List<Integer> SPECIAL_PRODUCT_IDS = Arrays.asList(10000, 10001, 10002, 10003, 11000);
    /**
     * 101 raw levels indexed by percent, rising from 0 at index 0 to 2000 at index 100; both
     * conversion methods below rely on the values being sorted ascending.
     */
    private static final int[] BRIGHTNESS_LEVELS = new int[]{
            0, 88, 96, 104, 112, 120, 128, 136, 144, 152,
            160, 168, 176, 184, 192, 200, 208, 216, 224, 232,
            240, 248, 256, 264, 272, 280, 288, 296, 304, 312,
            320, 328, 336, 344, 352, 360, 368, 376, 384, 392,
            400, 408, 419, 435, 452, 469, 486, 504, 522, 541,
            560, 579, 599, 619, 640, 661, 682, 704, 726, 748,
            771, 795, 818, 842, 867, 891, 916, 942, 968, 994,
            1021, 1048, 1075, 1103, 1131, 1160, 1189, 1218, 1248, 1278,
            1309, 1340, 1371, 1403, 1435, 1467, 1500, 1533, 1567, 1601,
            1635, 1670, 1705, 1741, 1777, 1813, 1850, 1887, 1924, 1962,
            2000
    };

    public static boolean anyBasicBulb(List<Fixture> bulbs) {
        if (bulbs != null) {
            for (Fixture bulb : bulbs) {
                if (isBasicBulb(bulb))
                    return true;
            }
        }
        return false;
    }

    public static boolean hasTunableWhiteBulb(List<Fixture> bulbs) {
        return countTunableWhiteBulbs(bulbs) > 0;
    }

    public static int countTunableWhiteBulbs(List<Fixture> bulbs) {
        int count = 0;
        if (bulbs != null) {
            for (Fixture bulb : bulbs) {
                if (isTunableWhiteBulb(bulb))
                    count++;
            }
        }
        return count;
    }

    /**
     * A missing or non-numeric product id counts as basic; for example, "42" is basic and "150" is
     * not.
     */
    public static boolean isBasicBulb(Fixture bulb) {
        String productIdString = bulb.getProductId();
        if (productIdString != null) {
            try {
                return (Integer.parseInt(productIdString) < 100);
            } catch (NumberFormatException ignore) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Unlike isBasicBulb, a missing or non-numeric id gives false, so an unknown fixture is basic
     * but not tunable. For example, "150" and "10000" are tunable, while "200" is neither basic
     * nor tunable.
     */
    public static boolean isTunableWhiteBulb(Fixture bulb) {
        boolean supported = false;
        final String productIdString = bulb.getProductId();
        if (productIdString != null) {
            try {
                final int productId = Integer.parseInt(productIdString);
                supported = (productId >= 100 && productId < 200) ||
                        SPECIAL_PRODUCT_IDS.contains(productId);
            } catch (NumberFormatException ignore) {
                // ignore
            }
        }
        return supported;
    }

    public static int percentToRawLevel(int percent) {
        // Out-of-range input is clamped, so -5 reads index 0 and 150 reads index 100; for example,
        // 50 gives 560.
        if (percent < 0)
            percent = 0;
        else if (percent > 100)
            percent = 100;
        return BRIGHTNESS_LEVELS[percent];
    }

    public static int rawLevelToPercent(int rawLevel) {
        return findNearestIndex(rawLevel, BRIGHTNESS_LEVELS);
    }

    /**
     * Values below the first entry return 0. Otherwise the method finds the first entry not
     * smaller than value, returns the last index if there is none, and picks the closer of that
     * entry and its predecessor, with ties going to the lower index. For example, 92 is equally
     * far from 88 at index 1 and 96 at index 2, so it gives 1; 50 gives 1 because 88 is nearer
     * than 0; 3000 gives 100.
     */
    private static int findNearestIndex(int value, int[] values) {
        int ret = 0;
        if (value >= values[0]) {
            int i;
            for (i = 1; i < values.length && value > values[i]; i++) ;
            if (i >= values.length)
                ret = values.length - 1;
            else if (Math.abs(value - values[i]) < Math.abs(value - values[i - 1]))
                ret = i;
            else
                ret = i - 1;
        }
        return ret;
    }

    /**
     * Returns the first integrated thermostat, or null when the list is null or has none.
     */
    public static Site.Thermostat findIntegratedThermostat(Site site) {
        if (site.getThermostats() != null) {
            for (Site.Thermostat thermostat : site.getThermostats()) {
                if (thermostat.isIntegrated())
                    return thermostat;
            }
        }
        return null;
    }

    /**
     * bulbSupport is set when a tunable-white bulb is present, and enforceMilestone when a basic
     * bulb is present. With both flags, 2200–2700 K maps to 0–14 and the rest to 14–100; with
     * sapphire, that rest splits into 2700–5000 K on 14–86 and 5000–6500 K on 86–100. With basic
     * bulbs only, 2700 K up to the max kelvin spans 0–100; otherwise 2200–5000 K does. For
     * example, mixed sapphire at 3850 K gives 14 + 1150/2300*72 = 50.
     */
    private static int colorTempToPercent(int colorTemp, boolean sapphire, boolean bulbSupport,
                                          boolean enforceMilestone) {
        float percent;
        if (bulbSupport && enforceMilestone && sapphire) {
            if (colorTemp < 2700) {
                percent = (colorTemp - 2200) / 500.0f * 14;
            } else if (colorTemp > 5000) {
                percent = 86 + (colorTemp - 5000) / 1500.0f * 14;
            } else {
                percent = 14 + (colorTemp - 2700) / 2300f * 72;
            }
        } else if (bulbSupport && enforceMilestone) {
            if (colorTemp < 2700) {
                percent = (colorTemp - 2200) / 500.0f * 14;
            } else {
                percent = 14 + (colorTemp - 2700) / 2300f * 86;
            }
        } else if (enforceMilestone) {
            percent = ((float) colorTemp - 2700) / (getMaxKelvin(sapphire) - 2700) * 100;
        } else {
            percent = ((float) colorTemp - 2200) / 2800 * 100;
        }

        // Clamping before rounding keeps kelvin values outside the chosen range from giving a
        // percent beyond 0–100.
        if (percent < 0)
            return 0;
        if (percent > 100)
            return 100;
        return Math.round(percent);
    }

    private static int getMaxKelvin(boolean sapphire) {
        return sapphire ? 6500 : 5000;
    }

    /**
     * Inverse of colorTempToPercent over the same ranges, truncating to whole kelvin. For example,
     * mixed sapphire at 50% gives 2700 + 36/72*2300 = 3850 K, and 14% gives 2700 K from the lowest
     * branch.
     */
    private static int percentToColorTemp(int percent, boolean sapphire, boolean bulbSupport,
                                          boolean enforceMilestone) {
        if (percent < 0)
            percent = 0;
        else if (percent > 100)
            percent = 100;

        if (bulbSupport && enforceMilestone && sapphire) {
            if (percent < 15) {
                return 2200 + (int) (percent / 14.0f * 500);
            } else if (percent > 85) {
                return 5000 + (int) ((percent - 86) / 14.0f * 1500);
            } else {
                return 2700 + (int) ((percent - 14) / 72.0f * 2300);
            }
        } else if (bulbSupport && enforceMilestone) {
            if (percent < 15) {
                return 2200 + (int) (percent / 14.0f * 500);
            } else {
                return 2700 + (int) ((percent - 14) / 86f * 2300);
            }
        } else if (enforceMilestone) {
            return 2700 + (int) (percent / 100.0f * (getMaxKelvin(sapphire) - 2700));
        }

        return 2200 + (int) (percent / 100.0f * 2800);
    }

    /**
     * Returns the first occupancy whose zone id equals the zone's id, or null when none matches or
     * the list is null.
     */
    public static Occupancy findZoneSchedule(List<Occupancy> occupancies, Light2 zone) {
        String roomId = zone.getId();
        if (occupancies != null) {
            for (Occupancy occupancy : occupancies) {
                if (occupancy.getZoneId().equals(roomId))
                    return occupancy;
            }
        }
        return null;
    }

    /**
     * The bulb list decides the branch: any tunable-white bulb sets bulbSupport and any basic bulb
     * sets enforceMilestone, while an empty or null list sets neither.
     */
    public static int percentToColorTempForList(List<Fixture> bulbs, int percent, boolean sapphire) {
        return percentToColorTemp(percent, sapphire, hasTunableWhiteBulb(bulbs), anyBasicBulb(bulbs));
    }

    public static int colorTempToPercentForList(List<Fixture> bulbs, int colorTemp, boolean sapphire) {
        return colorTempToPercent(colorTemp, sapphire, hasTunableWhiteBulb(bulbs), anyBasicBulb(bulbs));
    }

    public static int snapColorTempForList(List<Fixture> bulbs, int colorTemp, boolean sapphire) {
        return snapToMilestone(colorTemp, sapphire, hasTunableWhiteBulb(bulbs), anyBasicBulb(bulbs));
    }

    /**
     * Inclusive band of ±3, so for ref 14 any value from 11 to 17 matches.
     */
    private static boolean isWithinTolerance(int value, int ref) {
        return value <= ref + 3 && value >= ref - 3;
    }

    /**
     * Only the mixed branches change the value: a value within 3 of 14, or with sapphire within 3
     * of 86, becomes exactly that milestone. For example, 12 becomes 14, 88 becomes 86 only with
     * sapphire, and 20 is returned unchanged.
     */
    private static int snapToMilestone(int colorTemp, boolean sapphire, boolean bulbSupport, boolean enforceMilestone) {
        if (bulbSupport && enforceMilestone && sapphire) {
            if (isWithinTolerance(colorTemp, 14))
                return 14;
            if (isWithinTolerance(colorTemp, 86))
                return 86;
        } else if (bulbSupport && enforceMilestone) {
            if (isWithinTolerance(colorTemp, 14))
                return 14;
        }

        return colorTemp;
    }

    /**
     * True when leaving SLEEP for another mode or entering SLEEP from another; SLEEP to SLEEP and
     * changes between other modes give false.
     */
    public static boolean isSleepTransition(Light2.LightingMode oldMode, Light2.LightingMode newMode) {
        return oldMode == Light2.LightingMode.SLEEP && oldMode != newMode
                || oldMode != Light2.LightingMode.SLEEP && newMode == Light2.LightingMode.SLEEP;
    }

    /**
     * The result follows the hub's device id order, taking the first fixture with a matching id;
     * ids without a match are logged and skipped.
     */
    public static List<Fixture> findBulbsByDevice(List<Fixture> bulbs, Hub hub) {
        List<Fixture> result = new LinkedList<>();
        for (String deviceId : hub.getDeviceIds()) {
            boolean found = false;
            for (Fixture bulb : bulbs) {
                if (bulb.getId().equals(deviceId)) {
                    result.add(bulb);
                    found = true;
                    break;
                }
            }
            if (!found)
                Log.e("JalvaLixUtils", "Could not find bulb: " + deviceId);
        }
        return result;
    }

    /**
     * A null or empty list gives false, as does any hub with no software version or one below the
     * required version.
     */
    public static boolean allControllersSupport(List<Hub2> hubs, Version versionToSupport) {
        if (hubs == null || hubs.isEmpty())
            return false;
        for (Hub2 controller : hubs) {
            Version version = controller.getSoftwareVersion();
            if (version == null || version.compareTo(versionToSupport) < 0)
                return false;
        }
        return true;
    }

    /**
     * Same rule as allControllersSupport, applied to each fixture's software version.
     */
    public static boolean allBulbsSupport(List<Fixture> bulbs, Version versionToSupport) {
        if (bulbs == null || bulbs.isEmpty())
            return false;
        for (Fixture bulb : bulbs) {
            Version version = bulb.getSoftwareVersion();
            if (version == null || version.compareTo(versionToSupport) < 0)
                return false;
        }
        return true;
    }

    public static void setViewsAvailability(List<View> views, Site2.ConnectionMode connectionMode) {
        // Views are drawn at half opacity when the status is unavailable.
        float alpha = isStatusAvailable(connectionMode) ? 1.0f : 0.5f;
        for (View view : views) {
            view.setAlpha(alpha);
        }
    }

    /**
     * A null mode counts as available, as do ONLINE and NOT_APPLICABLE; any other mode does not.
     */
    public static boolean isStatusAvailable(Site2.ConnectionMode connectionMode) {
        return connectionMode == Site2.ConnectionMode.ONLINE ||
                connectionMode == Site2.ConnectionMode.NOT_APPLICABLE ||
                connectionMode == null;
    }

    /**
     * Counts notifications that report offline; a null list gives 0.
     */
    public static int countOfflineDevices(List<NotificationItem> notifications) {
        int counter = 0;
        if (notifications != null) {
            for (NotificationItem notification : notifications) {
                if (!notification.isOnline())
                    counter++;
            }
        }
        return counter;
    }
}
