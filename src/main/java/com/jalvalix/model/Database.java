/*
 * Persists the SDK's local state in two stores. One SharedPreferences file holds the API and
 * database endpoints, the account credentials and the site options as JSON. Two SQLite helpers
 * cache the sites and the confirmed hub-to-host mappings. Each static facade method builds a fresh
 * helper from AccountApi's application context and delegates to it. Every helper method opens,
 * uses and closes its database within that one call, so no connection is kept between calls.
 * delete() wipes both database files and every preference together.
 */
package com.jalvalix.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.firebase.client.annotations.Nullable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Database {

    /**
     * All of these keys live in the single file returned by getPreferences, so delete() clears
     * every one of them, including the endpoints.
     */
    private static final String PREF_API_URL = "pref_api_url";
    private static final String PREF_FIREBASE_URL = "pref_firebase_url";
    private static final String KEY_SITE_CONFIG = "site_config_2";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_TOKEN_EXPIRATION = "token_expiration";

    /**
     * Both endpoints go through one editor. commit() writes synchronously, so a getter called
     * right afterwards sees the new values.
     */
    static void saveEndpoints(String apiUrl, String firebaseUrl) {
        getPreferences()
                .edit()
                .putString(PREF_API_URL, apiUrl)
                .putString(PREF_FIREBASE_URL, firebaseUrl)
                .commit();
    }

    /**
     * Returns the built-in default until saveEndpoints has stored a value.
     */
    static String getCurrentApiUrl() {
        SharedPreferences pref = getPreferences();
        return pref.getString(PREF_API_URL, "https://api.vendor.example/");
    }

    static String getCurrentDatabaseUrl() {
        SharedPreferences pref = getPreferences();
        return pref.getString(PREF_FIREBASE_URL, "https://database.vendor.example");
    }

    /**
     * Builds an Account only when all four keys are present. If any one is missing, for example
     * after delete(), the result is null rather than a partly filled Account. The expiration is
     * passed on as the string that saveAccount produced with DateUtils.fromDate.
     */
    @Nullable
    public static Account getAccount() {
        SharedPreferences pref = getPreferences();

        String accountId = pref.getString(KEY_ACCOUNT_ID, null);
        String accessToken = pref.getString(KEY_ACCESS_TOKEN, null);
        String firebaseToken = pref.getString(KEY_FIREBASE_TOKEN, null);
        String expiryDateString = pref.getString(KEY_TOKEN_EXPIRATION, null);

        if (accountId != null && accessToken != null && firebaseToken != null && expiryDateString != null) {
            return new Account(accountId, accessToken, firebaseToken, expiryDateString);
        } else {
            return null;
        }
    }

    /**
     * Removes both SQLite files and every preference key. Afterwards getAccount and
     * querySiteConfig return null and the URL getters fall back to their defaults.
     */
    public static void delete() {
        AccountApi.getApplicationContext().deleteDatabase(SiteDatabase.DATABASE_NAME);
        AccountApi.getApplicationContext().deleteDatabase(HubDatabase.DATABASE_NAME);
        getPreferences()
                .edit()
                .clear()
                .commit();
    }

    /**
     * Counterpart of getAccount: writes the same four keys in one synchronous commit. The library
     * token goes under the access-token key and the database token under the Firebase-token key.
     */
    static void saveAccount(Account account) {

        Date tokenExpiration = account.getTokenExpirationDate();

        getPreferences()
                .edit()
                .putString(KEY_ACCOUNT_ID, account.getId())
                .putString(KEY_ACCESS_TOKEN, account.getLibraryToken())
                .putString(KEY_FIREBASE_TOKEN, account.getDatabaseToken())
                .putString(KEY_TOKEN_EXPIRATION, DateUtils.fromDate(tokenExpiration))
                .commit();
    }

    /**
     * Every preference read or written by this class goes through this one private-mode file.
     */
    static SharedPreferences getPreferences() {
        return AccountApi.getApplicationContext().getSharedPreferences("com.jalvalix.sdk", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the whole cached site list; passing an empty list leaves the table empty. See
     * SiteDatabase.update(List).
     */
    public static void update(List<Site2> sites) {
        SiteDatabase siteDatabase = new SiteDatabase(AccountApi.getApplicationContext());
        siteDatabase.update(sites);
    }

    public static void insert(Site2 site) {
        SiteDatabase siteDatabase = new SiteDatabase(AccountApi.getApplicationContext());
        siteDatabase.insert(site);
    }

    public static void update(Site2 site) {
        SiteDatabase db = new SiteDatabase(AccountApi.getApplicationContext());
        db.update(site);
    }

    /**
     * Deletes by id only; no other field of the given site is compared.
     */
    public static void delete(Site2 site) {
        delete(site.getId());
    }

    public static void delete(String siteId) {
        SiteDatabase siteDatabase = new SiteDatabase(AccountApi.getApplicationContext());
        siteDatabase.delete(siteId);
    }

    /**
     * Each call opens a new helper and connection, and returns a new list that belongs to the
     * caller.
     */
    public static ArrayList<Site2> querySites() {
        SiteDatabase db = new SiteDatabase(AccountApi.getApplicationContext());
        return db.querySites();
    }

    @Nullable
    public static Site2 querySite(String siteId) {
        SiteDatabase db = new SiteDatabase(AccountApi.getApplicationContext());
        return db.querySite(siteId);
    }

    /**
     * Returns null when no hub row has this id.
     */
    @Nullable
    public static HubDatabase.HubEntry queryHubEntry(String hubId) {
        HubDatabase db = new HubDatabase(AccountApi.getApplicationContext());
        return db.getHubEntryFromHubId(hubId);
    }

    public static void insert(HubDatabase.HubEntry hub) {
        HubDatabase db = new HubDatabase(AccountApi.getApplicationContext());
        db.insert(hub);
    }

    /**
     * Host is not unique in the table. When several rows share a host, the first row the query
     * yields is returned, with no ordering applied; the result is null when none match.
     */
    public static HubDatabase.HubEntry queryHost(String host) {
        HubDatabase db = new HubDatabase(AccountApi.getApplicationContext());
        return db.getHubEntryFromHost(host);
    }

    public static void delete(HubDatabase.HubEntry hub) {
        HubDatabase db = new HubDatabase(AccountApi.getApplicationContext());
        db.delete(hub);
    }

    /**
     * Reads the JSON written by save() and returns null if nothing was saved. Malformed JSON makes
     * Gson throw instead of returning null.
     */
    @Nullable
    public static Site2.SiteOptions querySiteConfig() {

        SharedPreferences pref = getPreferences();

        String json = pref.getString(KEY_SITE_CONFIG, null);

        Site2.SiteOptions options = null;

        if (json != null) {
            Gson gson = new Gson();
            options = gson.fromJson(json, Site2.SiteOptions.class);
        }

        return options;
    }

    /**
     * Unlike the account and endpoint writes, apply() persists to disk asynchronously. A
     * querySiteConfig call made right afterwards still sees the new value, because
     * SharedPreferences updates its in-memory copy at once.
     */
    public static void save(Site2.SiteOptions options) {

        Gson gson = new Gson();
        String json = gson.toJson(options);

        SharedPreferences pref = getPreferences();

        pref
                .edit()
                .putString(KEY_SITE_CONFIG, json)
                .apply();
    }

    /**
     * SQLite keeps booleans as integers: 0 reads back as false, while 1 or any other non-zero
     * value such as 2 reads as true.
     */
    private static boolean intToBool(int value) {
        return value != 0;
    }

    /**
     * Caches sites in one table. Booleans are stored as integers, the mode as its enum ordinal,
     * and the hub ids as one CSV string built by Utils.
     */
    static class SiteDatabase extends SQLiteOpenHelper {

        /**
         * Raising this number triggers onUpgrade, which drops the table and discards every cached
         * site.
         */
        private static final int DATABASE_VERSION = 9;
        static final String DATABASE_NAME = "Sites.db";

        /**
         * Every column except id is NOT NULL. A site with a null name, token, country and so on
         * therefore fails to insert, and SQLiteDatabase.insert reports that by returning -1 rather
         * than throwing.
         */
        private static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + SiteEntry.TABLE_NAME + " (" +
                        SiteEntry.COL_ID + " INT PRIMARY KEY, " +
                        SiteEntry.COL_HOUSE_SITTING_ON + " INT NOT NULL, " +
                        SiteEntry.COL_MODE + " INT NOT NULL, " +
                        SiteEntry.COL_NAME + " TEXT NOT NULL, " +
                        SiteEntry.COL_TYPE + " TEXT NOT NULL, " +
                        SiteEntry.COL_IS_COMMERCIAL + " INT NOT NULL, " +
                        SiteEntry.COL_TIMEZONE + " TEXT NOT NULL, " +
                        SiteEntry.COL_OFFLINE_TOKEN + " TEXT NOT NULL, " +
                        SiteEntry.COL_HUB_ACCESS_TOKEN + " TEXT NOT NULL, " +
                        SiteEntry.COL_COUNTRY + " TEXT NOT NULL, " +
                        SiteEntry.COL_HUB_IDS + " TEXT NOT NULL, " +
                        SiteEntry.COL_POSTAL_CODE + " TEXT NOT NULL)";

        private static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + SiteEntry.TABLE_NAME;

        /**
         * Holds only table and column names; the private constructor prevents instances.
         */
        static class SiteEntry {

            private SiteEntry() {

            }

            static final String TABLE_NAME = "sites";
            static final String COL_ID = "id";
            static final String COL_HOUSE_SITTING_ON = "house_sitting_on";
            static final String COL_MODE = "mode";
            static final String COL_NAME = "name";
            static final String COL_TYPE = "type";
            static final String COL_IS_COMMERCIAL = "is_commercial";
            static final String COL_TIMEZONE = "time_zone";
            static final String COL_OFFLINE_TOKEN = "offline_token";
            static final String COL_HUB_ACCESS_TOKEN = "hub_access_token";
            static final String COL_COUNTRY = "country";
            static final String COL_HUB_IDS = "hub_ids";
            static final String COL_POSTAL_CODE = "postal_code";
        }

        SiteDatabase(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * Nothing is migrated on a version change. After an upgrade, querySites returns an empty
         * list until sites are inserted again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        /**
         * With no where clause every row is removed, while the table itself stays.
         */
        private void deleteAll() {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(SiteEntry.TABLE_NAME, null, null);
            db.close();
        }

        /**
         * Clears the table, then inserts each site in turn. Each insert opens and closes its own
         * connection, with no transaction around the loop, so an exception partway through leaves
         * only the sites inserted up to that point.
         */
        public void update(List<Site2> sites) {
            deleteAll();
            for (Site2 site : sites) {
                insert(site);
            }
        }

        /**
         * Matches the row by id and rewrites the listed columns. When no row has this id, nothing
         * is written and no row is added.
         */
        void update(Site2 site) {

            SQLiteDatabase db = getWritableDatabase();

            String whereClause = String.format("%s=?", SiteEntry.COL_ID);
            String[] whereArgs = new String[]{site.getId()};

            ContentValues values = new ContentValues();
            values.put(SiteEntry.COL_HOUSE_SITTING_ON, site.isHouseSittingOn());
            values.put(SiteEntry.COL_NAME, site.getName());
            values.put(SiteEntry.COL_OFFLINE_TOKEN, site.getOfflineToken());
            values.put(SiteEntry.COL_COUNTRY, site.getCountry());
            // Stored as the enum ordinal, so reordering the SiteMode constants changes how
            // existing rows are read back in cursorToSite.
            values.put(SiteEntry.COL_MODE, site.getMode().ordinal());
            values.put(SiteEntry.COL_TYPE, site.getType());
            values.put(SiteEntry.COL_IS_COMMERCIAL, site.isCommercial());
            values.put(SiteEntry.COL_TIMEZONE, site.getTimeZone());
            values.put(SiteEntry.COL_POSTAL_CODE, site.getPostalCode());
            values.put(SiteEntry.COL_HUB_IDS, Utils.toCsv(site.getHubIds()));

            db.update(SiteEntry.TABLE_NAME, values, whereClause, whereArgs);
            db.close();
        }

        /**
         * This is a plain insert. A site whose id already exists violates the primary key, and
         * SQLiteDatabase.insert then returns -1 without throwing. The return value is not checked
         * here, so the older row stays in place.
         */
        void insert(Site2 site) {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(SiteEntry.COL_HOUSE_SITTING_ON, site.isHouseSittingOn());
            values.put(SiteEntry.COL_ID, site.getId());
            values.put(SiteEntry.COL_NAME, site.getName());
            values.put(SiteEntry.COL_OFFLINE_TOKEN, site.getOfflineToken());
            values.put(SiteEntry.COL_COUNTRY, site.getCountry());
            values.put(SiteEntry.COL_HUB_ACCESS_TOKEN, site.getHubAccessToken());
            values.put(SiteEntry.COL_MODE, site.getMode().ordinal());
            values.put(SiteEntry.COL_TYPE, site.getType());
            values.put(SiteEntry.COL_IS_COMMERCIAL, site.isCommercial());
            values.put(SiteEntry.COL_TIMEZONE, site.getTimeZone());
            values.put(SiteEntry.COL_POSTAL_CODE, site.getPostalCode());
            // The hub ids are joined into one CSV string; cursorToSite splits them back with
            // Utils.fromCsv.
            values.put(SiteEntry.COL_HUB_IDS, Utils.toCsv(site.getHubIds()));

            db.insert(SiteEntry.TABLE_NAME, null, values);
            db.close();
        }

        public void delete(String siteId) {

            SQLiteDatabase db = getWritableDatabase();

            db.delete(SiteEntry.TABLE_NAME,
                    SiteEntry.COL_ID + "=?",
                    new String[]{String.valueOf(siteId)});

            db.close();
        }

        /**
         * Every query argument is null, so there is no filter, grouping, ordering or limit and
         * rows come back in the table's natural order. An empty table gives an empty list, never
         * null.
         */
        ArrayList<Site2> querySites() {

            SQLiteDatabase db = getReadableDatabase();

            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            String groupBy = null;
            String limit = null;

            Cursor cursor = db.query(
                    SiteEntry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    groupBy,
                    null,
                    sortOrder,
                    limit);

            ArrayList<Site2> sites = new ArrayList<>();

            while (cursor.moveToNext()) {
                Site2 site = cursorToSite(cursor);
                sites.add(site);
            }

            cursor.close();
            db.close();

            return sites;
        }

        /**
         * Returns the first row whose id matches, or null when none does.
         */
        @Nullable
        public Site2 querySite(String siteId) {

            SQLiteDatabase db = getReadableDatabase();

            String[] projection = null;
            String selection = String.format("%s=?", SiteEntry.COL_ID);
            String[] selectionArgs = new String[]{siteId};
            String sortOrder = String.valueOf(1);
            String groupBy = null;

            Cursor cursor = db.query(
                    SiteEntry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    groupBy,
                    null,
                    sortOrder);

            Site2 site = null;

            if (cursor.moveToNext()) {
                site = cursorToSite(cursor);
            }

            cursor.close();
            db.close();

            return site;
        }

        /**
         * Columns are looked up by name, so their order in the table does not matter, and a
         * missing column throws IllegalArgumentException. A stored mode outside the range of
         * SiteMode.values() throws ArrayIndexOutOfBoundsException; for example, 5 fails when
         * SiteMode has fewer than six constants.
         */
        private Site2 cursorToSite(Cursor cursor) {

            String id = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_ID));
            String offlineToken = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_OFFLINE_TOKEN));
            String hubAccessToken = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_HUB_ACCESS_TOKEN));
            boolean houseSittingOn = intToBool(cursor.getInt(cursor.getColumnIndexOrThrow(SiteEntry.COL_HOUSE_SITTING_ON)));
            int modeInt = cursor.getInt(cursor.getColumnIndexOrThrow(SiteEntry.COL_MODE));
            Site2.SiteMode mode = Site2.SiteMode.values()[modeInt];
            boolean isCommercial = intToBool(cursor.getInt(cursor.getColumnIndexOrThrow(SiteEntry.COL_IS_COMMERCIAL)));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_NAME));
            String type = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_TYPE));
            String timeZone = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_TIMEZONE));
            String postalCode = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_POSTAL_CODE));
            String country = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_COUNTRY));
            String csv = cursor.getString(cursor.getColumnIndexOrThrow(SiteEntry.COL_HUB_IDS));
            List<String> hubIds = Utils.fromCsv(csv);

            return new Site2(id, offlineToken, hubAccessToken, isCommercial, houseSittingOn, name, type, timeZone, postalCode, country, mode, hubIds);
        }
    }

    /**
     * Maps hub ids to hosts. Because hub id is the primary key, each hub id has one host, while
     * one host may belong to several hubs.
     */
    static class HubDatabase extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 7;
        static final String DATABASE_NAME = "Hubs.db";

        private static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + HubEntry.TABLE_NAME + " (" +
                        HubEntry.COL_HOST + " TEXT NOT NULL, " +
                        HubEntry.COL_HUB_ID + " TEXT PRIMARY KEY)";

        private static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + HubEntry.TABLE_NAME;

        HubDatabase(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * As in SiteDatabase, any version change drops the table and loses every stored mapping.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        HubEntry getHubEntryFromHubId(String hubId) {
            return queryHubEntry(HubEntry.COL_HUB_ID, hubId);
        }

        HubEntry getHubEntryFromHost(String host) {
            return queryHubEntry(HubEntry.COL_HOST, host);
        }

        /**
         * columnName is formatted into the SQL text while the value is bound as an argument; both
         * callers pass only the column constants. The limit of 1 means at most one row is read.
         */
        private HubEntry queryHubEntry(String columnName, String columnValue) {

            SQLiteDatabase db = getReadableDatabase();

            String[] projection = null;
            String selection = String.format("%s=?", columnName);
            String[] selectionArgs = new String[]{columnValue};
            String sortOrder = null;
            String groupBy = null;
            String limit = String.valueOf(1);

            Cursor cursor = db.query(
                    HubEntry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    groupBy,
                    null,
                    sortOrder,
                    limit);

            HubEntry result = null;

            if (cursor.moveToNext()) {
                result = cursorToHubEntry(cursor);
            }

            cursor.close();
            db.close();

            return result;
        }

        private HubEntry cursorToHubEntry(Cursor cursor) {

            String host = cursor.getString(cursor.getColumnIndexOrThrow(HubEntry.COL_HOST));
            String hubId = cursor.getString(cursor.getColumnIndexOrThrow(HubEntry.COL_HUB_ID));

            return new HubEntry(hubId, host);
        }

        /**
         * CONFLICT_REPLACE means inserting an existing hub id replaces its row. For example, if
         * hub "a" is saved with host x and later with host y, only the y row remains.
         */
        void insert(HubEntry hubEntry) {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(HubEntry.COL_HOST, hubEntry.getHost());
            values.put(HubEntry.COL_HUB_ID, hubEntry.getHubId());

            db.insertWithOnConflict(HubEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        }

        /**
         * Deletes by hub id only; the entry's host is not used.
         */
        void delete(HubEntry hubEntry) {

            SQLiteDatabase db = getWritableDatabase();

            db.delete(HubEntry.TABLE_NAME,
                    HubEntry.COL_HUB_ID + "=?",
                    new String[]{hubEntry.getHubId()});

            db.close();
        }

        /**
         * Immutable pair of a hub id and its host, which also carries the table and column names.
         */
        static final class HubEntry {

            static final String COL_HOST = "host";
            static final String COL_HUB_ID = "hub_id";
            static final String TABLE_NAME = "confirmed_hubs";

            HubEntry(String hubId, String host) {
                this.hubId = hubId;
                this.host = host;
            }

            private final String hubId;

            private final String host;

            public String getHost() {
                return host;
            }

            public String getHubId() {
                return hubId;
            }
        }
    }
}
