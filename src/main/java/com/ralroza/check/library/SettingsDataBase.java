/*
 * SQLiteOpenHelper over a settings table that holds the distance unit as text. The row must first
 * be created with addMIlesKM, after which updateMilesKM changes it by id. getMilesKM reads the
 * first row into a map keyed by the column names, and getRowCount tells a caller whether the row
 * exists yet.
 */
package com.ralroza.check.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the distance unit ("0" miles, "1" kilometers) in the row with id "0".
 */
public class SettingsDataBase extends SQLiteOpenHelper {

    /**
     * A separate file from the user database, so logging out, which empties only the user table,
     * keeps this setting.
     */
    private static final String DATABASE_NAME = "ralroza_db2.db";

    private static final int DATABASE_VERSION = 1;

    private static final String SETTINGS = "settings_info";
    private static final String SETTINGS_ID = "settings_id";
    private static final String MILES_KM = "milesorkm";

    public SettingsDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The id column comes first and the unit second. getMilesKM reads them by these positions.
        db.execSQL("CREATE TABLE " + SETTINGS + "(" + SETTINGS_ID + " TEXT PRIMARY KEY," + MILES_KM + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Raising the version drops the stored unit, and getRowCount then reports 0 until a row is
        // added again.
        db.execSQL("DROP TABLE IF EXISTS " + SETTINGS);

        onCreate(db);
    }

    public void addMIlesKM(String row_id, String entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_ID, row_id);
        values.put(MILES_KM, entry);

        // Adding a second row with the same id is refused by the primary key, and insert reports
        // it without throwing.
        db.insert(SETTINGS, null, values);
        db.close();
    }

    public void updateMilesKM(String row_id, String entry){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MILES_KM, entry);

        // Only the row whose id matches is changed. With no such row, nothing changes and no row
        // is created.
        db.update(SETTINGS, values, SETTINGS_ID + "=?", new String[] { row_id });
        db.close();
    }

    public HashMap<String, String> getMilesKM() {
        HashMap<String, String> settings_entry = new HashMap<String, String>();

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + SETTINGS, null);

        if(cursor.moveToFirst()){
            // Position 0 is the id and position 1 the unit. An empty map means no row exists yet.
            settings_entry.put(SETTINGS_ID, cursor.getString(0));
            settings_entry.put(MILES_KM, cursor.getString(1));
        }

        cursor.close();
        database.close();

        return settings_entry;
    }

    /**
     * 0 means the settings row has not been added, so a caller should add it rather than update
     * it.
     */
    public int getRowCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + SETTINGS, null);

        int rowCount = cursor.getCount();
        cursor.close();
        db.close();

        return rowCount;
    }
}
