/*
 * Static helpers shared by the model classes. They check strings for emptiness, test network
 * reachability through Android's ConnectivityManager, convert tag lists to and from
 * comma-separated text, and extract zone ids from maps and zone lists. The guard methods throw
 * instead of returning a flag, so they run at the start of an operation before any work.
 * managerCheck chains the login-state check with areNotNull.
 */
package com.jalvalix.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class Utils {

    static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Keeps only the keys mapped to true and sorts them, so the order doesn't depend on the map's
     * iteration order; a null map gives an empty list.
     */
    static List<String> getZoneIds(Map<String, Boolean> zoneMap) {
        List<String> zoneIds = new LinkedList<>();
        if (zoneMap != null) {
            for (String zoneId : zoneMap.keySet()) {
                if (zoneMap.get(zoneId)) {
                    zoneIds.add(zoneId);
                }
            }
        }

        Collections.sort(zoneIds);
        return zoneIds;
    }

    static String toCsv(String[] tags) {
        return tags == null ? "" : toCsv(Arrays.asList(tags));
    }

    static String toCsv(List<String> tags) {
        if (tags == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(tag).append(",");
        }

        // Drops the comma appended after the last tag, e.g. ["a","b"] builds "a,b," and returns
        // "a,b"; an empty list returns "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    /**
     * tags must not be null. Empty pieces from adjacent commas are skipped and the rest trimmed,
     * e.g. "a,, b" gives [a, b].
     */
    static List<String> fromCsv(String tags) {
        String[] zones = tags.split(",");
        List<String> tagList = new LinkedList<>();

        for (String zone : zones) {
            if (!zone.isEmpty()) {
                tagList.add(zone.trim());
            }
        }

        return tagList;
    }

    /**
     * Checks whether the user is logged in or not based on whether the current account is
     * <code>null</code>.
     *
     * @param requireAuth Whether to require authentication or reject authentication
     * @param objects     The objects that should not be <code>null</code>.
     */
    static void managerCheck(boolean requireAuth, Object... objects) {
        // Login state comes only from whether AccountApi reports a current account.
        boolean isLoggedIn = AccountApi.getCurrentAccount() != null;

        // Throws when the state differs from the required one in either direction; the null check
        // on the arguments runs only after this passes.
        if (isLoggedIn != requireAuth) {
            String message = requireAuth
                    ? "Must be logged in"
                    : "Must be logged out";
            throw new RuntimeException(message);
        }

        areNotNull(objects);
    }

    static void areNotNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Cannot pass null argument");
            }
        }
    }

    /**
     * Throws with the given message only when every argument is null, or when none are passed; one
     * non-null argument is enough, which is how Strobe.Builder.build requires at least one target.
     */
    static void hasNonNull(String errorIfTrue, Object... objects) {
        boolean isAllNull = true;

        for (Object object : objects) {
            if (object != null) {
                isAllNull = false;
            }
        }

        if (isAllNull) {
            throw new RuntimeException(errorIfTrue);
        }
    }

    /**
     * Retrieves a list of zone ids.
     *
     * @throws RuntimeException If zones span multiple sites
     */
    static List<String> toIds(List<Light2> zones) {
        List<String> zoneIds = new LinkedList<>();

        if (zones != null) {
            String siteId = null;

            // The first zone's site id becomes the reference and each later zone must match it,
            // else the method throws; a null list gives an empty list.
            for (Light2 zone : zones) {
                zoneIds.add(zone.getId());

                if (siteId == null) {
                    siteId = zone.getSiteId();
                } else {
                    if (!siteId.equals(zone.getSiteId())) {
                        throw new RuntimeException("All zones must belong to the same site");
                    }
                }
            }
        }

        return zoneIds;
    }
}
