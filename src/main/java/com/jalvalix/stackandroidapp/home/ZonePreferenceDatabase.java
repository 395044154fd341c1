/*
 * Keeps a local SQLite table of per-zone preferences keyed by site id and zone id, each row
 * holding a display position and a cooler flag. saveZones rewrites a site's rows in list order
 * while carrying over each zone's cooler flag, and sortZones reads those positions back to order a
 * zone list. setCooler and isCooler write and read the flag for a single zone, and setCooler keeps
 * the zone's position. Each public method opens the database through the helper and closes it
 * before returning. A schema version change drops the table and recreates it, discarding stored
 * preferences.
 */
package com.jalvalix.stackandroidapp.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
** Database of preferences for zones. Stores only locally, primarily for ordering
 */
public class ZonePreferenceDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "zone_preferences";
    private static final String DATABASE_NAME = "ZonePreferences.db";
    /**
     * Raising this triggers onUpgrade, which deletes all stored preferences.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String COL_POSITION = "position";
    private static final String COL_SITE = "site_id";
    private static final String COL_ZONE = "zone_id";
    private static final String COL_COOLER = "cooler_temperatures";

    public ZonePreferenceDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Position is nullable because setCooler can create a row before any order is saved. The
        // cooler flag is stored as an integer, and the composite primary key allows one row per
        // zone per site, which setCooler's replace relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_POSITION + " INT, " +
                "" + COL_SITE + " TEXT NOT NULL, " + COL_ZONE + " TEXT NOT NULL, " + COL_COOLER + " INT NOT NULL, PRIMARY KEY (" + COL_SITE + ", " + COL_ZONE + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: existing rows are dropped and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private void deleteForSite(Site2 site2) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE, String.format("%s=?", COL_SITE), new String[]{site2.getId()});
        database.close();
    }

    /*
    ** replaces previous preferences with these, carrying over existing preferences but overriding ordering.
     */
    public void saveZones(Site2 site2, List<Light2> zones) {
        // Existing rows are read before the delete so that cooler flags survive the rewrite. Zones
        // missing from the new list lose their rows. Example: old rows A (cooler) and B; saving
        // [B, A, C] gives B at 0, A at 1 (cooler), C at 2.
        Map<String, ZonePreference> preferenceMap = loadPreferences(site2);
        // delete old preferences
        deleteForSite(site2);

        SQLiteDatabase database = getWritableDatabase();
        for(int i = 0; i < zones.size(); i++) {
            Light2 zone = zones.get(i);

            ZonePreference preferences = preferenceMap.get(zone.getId()); // carry over preferences

            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_SITE, site2.getId());
            contentValues.put(COL_ZONE, zone.getId());
            // A boolean put into ContentValues is stored by SQLite as 1 or 0, which readPreference
            // reads back with a greater-than-zero test.
            contentValues.put(COL_COOLER, preferences != null && preferences.isCooler());
            // The list index becomes the position, so stored positions are never negative.
            contentValues.put(COL_POSITION, i);

            database.insert(TABLE, null, contentValues);
        }
        database.close();
    }

    private Map<String, ZonePreference> loadPreferences(Site2 site2) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.query(TABLE, null, String.format("%s=?", COL_SITE), new String[] {
            site2.getId()
        }, null, null, null);
        Map<String, ZonePreference> map = new HashMap<String, ZonePreference>();
        while(cursor.moveToNext()) {
            ZonePreference preference = readPreference(cursor);
            map.put(preference.getZoneId(), preference);
        }
        cursor.close();
        database.close();
        return map;
    }

    /**
     * An empty list skips the database entirely. Zones without a stored position sort after all
     * positioned zones, and ties are broken by creation time. Example: A=1, B=0, C unknown gives
     * B, A, C.
     */
    public void sortZones(Site2 site2, List<Light2> zones) {
        if(!zones.isEmpty()) {
            final Map<String, Integer> positions = new HashMap<String, Integer>();
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query(TABLE, null, String.format("%s=?", COL_SITE), new String[]{
                    site2.getId()
            }, null, null, null);
            while (cursor.moveToNext()) {
                ZonePreference preference = readPreference(cursor);
                positions.put(preference.zoneId, preference.getPosition());
            }
            Collections.sort(zones, new Comparator<Light2>() {
                @Override
                public int compare(Light2 light2, Light2 light22) {
                    Integer positionA = positions.get(light2.getId());
                    Integer positionB = positions.get(light22.getId());
                    if (positionA == null) {
                        positionA = Integer.MAX_VALUE;
                    }
                    if (positionB == null) {
                        positionB = Integer.MAX_VALUE;
                    }
                    // Subtraction cannot overflow because positions are non-negative list indexes
                    // and the largest value is Integer.MAX_VALUE, so the difference stays within
                    // int range.
                    int value = positionA - positionB;
                    if (value == 0) {
                        value = light2.getCreatedAt().compareTo(light22.getCreatedAt());
                    }
                    return value;
                }
            });
            // The cursor is only closed here, after sorting, although all positions were already
            // copied into the map.
            cursor.close();
            database.close();
        }
    }

    /*
    ** marks the given zone as cool (or removes cool setting).
     */
    public void setCooler(Light2 zone, boolean cool) {
        // The existing position is kept, or left NULL when no row exists yet. The replace on
        // conflict overwrites the row with the same site and zone.
        ZonePreference oldPreferences = findPreference(zone);

        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SITE, zone.getSiteId());
        contentValues.put(COL_ZONE, zone.getId());
        contentValues.put(COL_COOLER, cool);
        Integer position = oldPreferences == null ? null : oldPreferences.getPosition();
        if(position == null) {
            contentValues.putNull(COL_POSITION);
        } else {
            contentValues.put(COL_POSITION, position);
        }

        database.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        database.close();
    }

    public boolean isCooler(Light2 zone) {
        ZonePreference preference = findPreference(zone);
        // A zone with no stored row counts as not cooler.
        return preference != null && preference.isCooler();
    }

    private ZonePreference findPreference(Light2 zone) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(TABLE, null, String.format("%s=? AND %s=?", COL_SITE, COL_ZONE), new String[]{
            zone.getSiteId(),
            zone.getId()
        }, null, null, null);
        ZonePreference preferences = null;
        // The primary key allows at most one matching row, so only the first is read.
        if(cursor.moveToNext()) {
            preferences = readPreference(cursor);
        }
        cursor.close();
        database.close();
        return preferences;
    }

    private ZonePreference readPreference(Cursor cursor) {
        int positionIndex = cursor.getColumnIndex(COL_POSITION);
        int zoneIndex = cursor.getColumnIndex(COL_ZONE);
        int siteIndex = cursor.getColumnIndex(COL_SITE);
        int coolerIndex = cursor.getColumnIndex(COL_COOLER);
        // The isNull check keeps a missing position apart from position 0.
        Integer position = cursor.isNull(positionIndex) ? null : cursor.getInt(positionIndex);
        String zone = cursor.getString(zoneIndex);
        String site = cursor.getString(siteIndex);
        boolean cooler = cursor.getInt(coolerIndex) > 0;
        ZonePreference preferences = new ZonePreference(site, zone, position, cooler);
        return preferences;
    }

    /**
     * Immutable snapshot of one row, built only by readPreference.
     */
    private static class ZonePreference {

        private final Integer position;
        private final String zoneId;
        private final String siteId;
        private final boolean cooler;

        private ZonePreference(String site, String zone, Integer position, boolean cooler) {
            this.position = position;
            this.zoneId = zone;
            this.siteId = site;
            this.cooler = cooler;
        }


        public Integer getPosition() {
            return position;
        }

        public boolean isCooler() {
            return cooler;
        }

        public String getZoneId() {
            return zoneId;
        }
    }
}
