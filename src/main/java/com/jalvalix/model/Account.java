/*
 * Holds an account's id, API access token, database token and token expiry as read from JSON, and
 * turns the current account's access token into an HTTP bearer header value for request code
 * elsewhere in the package. Nested types carry per-site permissions and moods read through
 * Jackson, and a builder that collects per-site motion alert switches into an update object.
 * Equality and hashing use only the account id, so two instances with different tokens but the
 * same id are equal.
 */
package com.jalvalix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.firebase.client.annotations.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class Account {

    // This should prevent people from instantiating this class on their own. Equality is by
    // account id only.
    // -------------------

    Account(String accountId, String accessToken, String databaseToken, String tokenExpirationDate) {
        // Package-private, so code outside this package cannot call it; none of the four values is
        // checked here.
        this.accountId = accountId;
        this.accessToken = accessToken;
        this.databaseToken = databaseToken;
        this.tokenExpirationDate = tokenExpirationDate;
    }

    // -------------------

    /**
     * Used by other managers to create a bearer token ("Bearer some_token") that is attached to
     * the headers of API requests. Returns null when there is no current account.
     */
    @Nullable
    static String getBearerToken() {
        // Looks up the current account on every call, so a sign-out or account switch shows up in
        // the next header; an access token of abc gives Bearer abc.
        final Account account = AccountApi.getCurrentAccount();
        return account == null
                ? null
                : String.format("Bearer %s", account.getLibraryToken());
    }

    // -------------------
    // Instance Variables
    // -------------------

    @com.google.gson.annotations.SerializedName("account_id")
    private final String accountId;

    /**
     * Gson maps these JSON keys to the fields, but the getters use other names: access_token is
     * returned by getLibraryToken and firebase_token by getDatabaseToken.
     */
    @com.google.gson.annotations.SerializedName("access_token")
    private final String accessToken;

    @com.google.gson.annotations.SerializedName("firebase_token")
    private final String databaseToken;

    @com.google.gson.annotations.SerializedName("token_expiration")
    private final String tokenExpirationDate;

    // -------------------

    public String getId() {
        return accountId;
    }

    public String getLibraryToken() {
        return accessToken;
    }

    public String getDatabaseToken() {
        return databaseToken;
    }

    public Date getTokenExpirationDate() {
        // Parses the stored string through DateUtils on each call rather than keeping a Date.
        return DateUtils.toDate(tokenExpirationDate);
    }

    public boolean hasTokenExpired() {
        // Date.after is strict, so a token whose expiry equals the current millisecond still
        // counts as not expired.
        final Date now = new Date();
        return now.after(getTokenExpirationDate());
    }

    // -------------------

    /**
     * All accounts with the same id are considered equivalent.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual;
        if (this == o) isEqual = true;
        else if (o == null || getClass() != o.getClass()) isEqual = false;
        else {
            Account account = (Account) o;
            // Only ids are compared, which keeps equals consistent with hashCode below, since that
            // hashes the id alone.
            isEqual = accountId.equals(account.accountId);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return accountId.hashCode();
    }

    // -------------------
    // Account Permissions
    // -------------------

    /**
     * Class containing account permissions and moods. Each permission is scoped to
     * a particular site.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AccountPermissions {

        AccountPermissions() {
        }

        /**
         * Keyed by site id, since getPermission looks entries up with a site's id; null when the
         * JSON had no sites key.
         */
        @JsonProperty("sites")
        private Map<String, SitePermission> permissions;

        @JsonProperty("moods")
        private Map<String, Light> moods;

        public List<Light> getMoods() {
            // Builds a fresh LinkedList of the map's values on each call, so changes to the list
            // leave the map alone; null rather than empty when no moods were read.
            return moods == null
                    ? null
                    : new LinkedList<>(moods.values());
        }

        /**
         * Unlike getMoods, this returns the live map itself.
         */
        Map<String, Light> getMoodsMap() {
            return moods;
        }

        /**
         * Whether the account has admin privileges in the given site.
         */
        public boolean isAdmin(Site2 site) {
            // A site with no entry, or no sites map at all, reads as not admin rather than
            // failing.
            final SitePermission sitePermission = getPermission(site.getId());
            return sitePermission != null && sitePermission.isAdmin();
        }

        /**
         * Whether motion alerts are enabled for the account in the given site.
         */
        public boolean isMotionAlertsOn(Site2 site) {
            final SitePermission sitePermission = getPermission(site.getId());
            return sitePermission != null && sitePermission.isMotionAlertsOn();
        }

        @Nullable
        SitePermission getPermission(String siteId) {
            return permissions == null
                    ? null
                    : permissions.get(siteId);
        }

        // -------------------

        /**
         * Permissions of the current account within a single site.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        static class SitePermission {
            @JsonProperty("is_admin")
            private boolean isAdmin;

            @JsonProperty("motion_alerts_on")
            private boolean motionAlertsOn;

            @JsonProperty("zone_ids")
            private Map<String, String> zoneIds;

            Map<String, String> getZoneIds() {
                return zoneIds;
            }

            boolean isMotionAlertsOn() {
                return motionAlertsOn;
            }

            boolean includes(String zoneId) {
                // An admin counts as having every zone in the site; otherwise the zone id must be
                // a key of zoneIds, and a missing map means no zones.
                return isAdmin || (zoneIds != null && zoneIds.containsKey(zoneId));
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                SitePermission that = (SitePermission) o;
                if (isAdmin() != that.isAdmin()) return false;
                if (motionAlertsOn != that.motionAlertsOn) return false;
                // Compares all three fields, with zoneIds counting as equal when both maps are
                // null.
                return zoneIds != null ? zoneIds.equals(that.zoneIds) : that.zoneIds == null;

            }

            boolean isAdmin() {
                return isAdmin;
            }
        }
    }

    // -------------------
    // Account Update
    // -------------------

    public static class MotionAlertsUpdate {
        private MotionAlertsUpdate(Builder builder) {
            // Keeps the builder's map by reference, so later setMotionAlertsOn calls on the same
            // builder also change this update.
            this.motionAlertsMap = builder.motionAlertsMap;
        }

        HashMap<Site2, Boolean> getMotionAlertsMap() {
            return motionAlertsMap;
        }

        private HashMap<Site2, Boolean> motionAlertsMap;

        public static class Builder {
            private HashMap<Site2, Boolean> motionAlertsMap;

            public Builder setMotionAlertsOn(Site2 site, boolean on) {
                if (site == null) {
                    throw new IllegalArgumentException("Site cannot be null");
                }
                if (motionAlertsMap == null) {
                    motionAlertsMap = new HashMap<>();
                }
                // A second call for the same site replaces the earlier value, because the site is
                // the map key.
                motionAlertsMap.put(site, on);
                return this;
            }

            public MotionAlertsUpdate build() {
                // The map stays null until setMotionAlertsOn has run once, so a builder with no
                // sites passes null to this check.
                Utils.hasNonNull("Update cannot be empty", motionAlertsMap);
                return new MotionAlertsUpdate(this);
            }
        }
    }

}
