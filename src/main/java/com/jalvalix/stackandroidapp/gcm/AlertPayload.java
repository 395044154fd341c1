/*
 * Reads an alert push message from the GCM data bundle. The category and site id are read as plain
 * strings, and the alert field is parsed by Gson from a JSON string into AlertDetails.
 * StackGcmListenerService calls hasAlertKeys before constructing one.
 */
package com.jalvalix.stackandroidapp.gcm;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** Alert fields from the gcm alert payload */
class AlertPayload {
    private final String category;
    private final String siteId;
    private final AlertDetails alert;

    public AlertPayload(Bundle bundle) {
        category = bundle.getString("category");
        siteId = bundle.getString("site-id");
        alert = new Gson().fromJson(bundle.getString("alert"), AlertDetails.class);
    }

    public static boolean hasAlertKeys(Bundle bundle) {
        return bundle.containsKey("category") &&
                bundle.containsKey("site-id") &&
                bundle.containsKey("alert");
    }

    public String getSiteId() {
        return siteId;
    }

    public AlertDetails getAlert() {
        return alert;
    }

    static class AlertDetails {
        /**
         * Gson fills these private fields from the hyphenated JSON keys named in the annotations,
         * by reflection rather than through setters.
         */
        @SerializedName("loc-args") private String[] locArgs;
        @SerializedName("action-loc-key") private String actionLocKey;

        public String getFirstLocArg() {
            return locArgs[0];
        }

        public boolean isMotionResult() {
            return "MOT_RES".equals(actionLocKey);
        }
    }
}
