/*
 * Keeps a SQLite table that maps each home-screen widget id to a site id and to the widget mode
 * last stored for that site. Every public query or write opens the database through the
 * SQLiteOpenHelper, runs one statement and closes it, so no open handle is shared between calls.
 * saveWidgetSite creates or replaces a widget's row, and updateSiteMode sets the mode on all rows
 * of a site. The find methods turn rows back into WidgetSiteEntry objects through readEntry.
 */
package com.jalvalix.stackandroidapp.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvalix.model.Site2;

import java.util.LinkedList;
import java.util.List;

/**
 * Data contract for the Widget Database containing the association between
 * Widgets and their associated sites.
 */
public class StackWidgetDatabase extends SQLiteOpenHelper {

    public StackWidgetDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Immutable snapshot of one table row, with the mode already decoded from its stored ordinal
     * by readEntry.
     */
    public static class WidgetSiteEntry {
        private final String siteId;
        private final int widgetId;
        private final WidgetMode mode;

        WidgetSiteEntry(String siteId, int widgetId, WidgetMode mode) {
            this.siteId = siteId;
            this.widgetId = widgetId;
            this.mode = mode;
        }

        WidgetMode getMode() {
            return mode;
        }

        String getSiteId() {
            return siteId;
        }

        int getWidgetId() {
            return widgetId;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // widget_id is the primary key, so each widget maps to at most one site, while several
        // widgets may share a site_id; last_known_mode may be NULL.
        sqLiteDatabase.execSQL("CREATE TABLE "+
            "widget_site_map ("+
            "site_id TEXT NOT NULL, "+
            "last_known_mode INT, "+
            "widget_id INT PRIMARY KEY"+
            ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored widget-to-site association and mode
        // is lost and widgets have to be assigned again.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS widget_site_map");
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns null when the widget has no row; the primary key limits the match to a single row.
     */
    public WidgetSiteEntry findByWidgetId(int widgetId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("widget_site_map", null, String.format("%s=?", "widget_id"), new String[] {String.valueOf(widgetId)}, null, null, null);
        WidgetSiteEntry result = null;
        if (cursor.moveToNext()) {
            result = readEntry(cursor);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns an empty list, not null, when no widget is bound to the site.
     */
    public List<WidgetSiteEntry> findBySite(Site2 site) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("widget_site_map", null, String.format("%s=?", "site_id"), new String[] {site.getId()}, null, null, null);
        List<WidgetSiteEntry> result = new LinkedList<>();
        while (cursor.moveToNext()) {
            result.add(readEntry(cursor));
        }
        cursor.close();
        db.close();
        return result;
    }

    public void deleteWidget(int appWidgetId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("widget_site_map", String.format("%s=?", "widget_id"), new String[] {String.valueOf(appWidgetId)});
        db.close();
    }

    public void saveWidgetSite(int appWidgetId, String siteId) {
        ContentValues cv = new ContentValues();
        cv.put("site_id", siteId);
        cv.put("widget_id", appWidgetId);

        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_REPLACE deletes any existing row for the same widget_id before inserting, so
        // reassigning a widget also resets its last_known_mode to NULL.
        db.insertWithOnConflict("widget_site_map", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void updateSiteMode(String siteId, WidgetMode mode) {
        ContentValues cv = new ContentValues();
        // Stored as the enum ordinal (N_A 0, HOME 1, AWAY 2, SLEEP 3), so reordering WidgetMode
        // changes the meaning of saved rows; every widget row of the site gets the same value.
        cv.put("last_known_mode", mode.ordinal());
        SQLiteDatabase db = getWritableDatabase();
        db.update("widget_site_map", cv, String.format("%s=?", "site_id"), new String[]{siteId});
        db.close();
    }

    private WidgetSiteEntry readEntry(Cursor cursor) {
        int siteIdIndex = cursor.getColumnIndex("site_id");
        int widgetIdIndex = cursor.getColumnIndex("widget_id");
        int modeIndex = cursor.getColumnIndex("last_known_mode");
        String siteId = cursor.getString(siteIdIndex);
        int widgetId = cursor.getInt(widgetIdIndex);
        int mode;
        // Fall back to HOME when the mode column is missing.
        if (modeIndex == -1)
            mode = WidgetMode.HOME.ordinal();
        else
            mode = cursor.getInt(modeIndex);
        // A NULL mode column reads as 0 and so decodes as N_A, which is what a row just written by
        // saveWidgetSite yields; stored values must stay within 0 to 3 to index values().
        return  new WidgetSiteEntry(siteId, widgetId, WidgetMode.values()[mode]);
    }

    private static final String DATABASE_NAME = "StackWidget.db";
    /**
     * Raising this number triggers onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 8;
}
