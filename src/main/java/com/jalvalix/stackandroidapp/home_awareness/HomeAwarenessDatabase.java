package com.jalvalix.stackandroidapp.home_awareness;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
** Database of Home Awareness settings per site. Stores only locally: whether occupied rooms are
** shown on the home screen, and when that was last set.
 */
public class HomeAwarenessDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "home_awareness";
    private static final String DATABASE_NAME = "HomeAwareness.db";
    /**
     * Raising this drops the table in onUpgrade, discarding every stored record.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String COL_SITE = "site_id";
    private static final String COL_ENABLED = "enabled";
    private static final String COL_TIME = "time";

    public HomeAwarenessDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is one row per site; saving a record replaces the site's previous one.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_SITE + " TEXT PRIMARY KEY NOT NULL, " +
                COL_ENABLED + " INT NOT NULL, " + COL_TIME + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade keeps no data; the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Returns null when nothing was saved for the site.
     */
    public HomeAwarenessRecord getRecord(String siteId) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(TABLE, null, String.format("%s=?", COL_SITE), new String[]{
                siteId
        }, null, null, null);
        HomeAwarenessRecord record = null;
        if (cursor.moveToNext()) {
            String site = cursor.getString(cursor.getColumnIndex(COL_SITE));
            // The boolean is stored as an integer; any value above 0 is true.
            boolean enabled = cursor.getInt(cursor.getColumnIndex(COL_ENABLED)) > 0;
            long time = cursor.getLong(cursor.getColumnIndex(COL_TIME));
            record = new HomeAwarenessRecord(site, enabled, time);
        }
        cursor.close();
        database.close();
        return record;
    }

    public void saveRecord(HomeAwarenessRecord record) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SITE, record.siteId);
        contentValues.put(COL_ENABLED, record.enabled);
        contentValues.put(COL_TIME, record.time);

        // Replaces any row with the same site instead of adding a second one.
        database.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        database.close();
    }

    /**
     * Immutable snapshot of one row: the site, whether Home Awareness is on for it, and when that
     * was set (milliseconds since the epoch).
     */
    public static class HomeAwarenessRecord {

        private final String siteId;
        private final boolean enabled;
        private final long time;

        public HomeAwarenessRecord(String siteId, boolean enabled, long time) {
            this.siteId = siteId;
            this.enabled = enabled;
            this.time = time;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
