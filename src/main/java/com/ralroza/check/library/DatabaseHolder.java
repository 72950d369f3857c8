/*
 * SQLiteOpenHelper over one table of user details. addUser inserts a row, getUserDetails reads
 * back the first row's email, password and postal code, getRowCount tells whether anyone is
 * stored, and resetTables empties the table. Each method opens its own database handle and closes
 * it before returning.
 */
package com.ralroza.check.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the logged-in user as one row. Any row means logged in; resetTables logs out.
 */
public class DatabaseHolder extends SQLiteOpenHelper {

    /**
     * The file name must differ from the settings database's file, which keeps its own table.
     */
    private static final String DATABASE_NAME = "ralroza_db1.db";

    private static final int DATABASE_VERSION = 1;

    private static final String USER_LOGIN = "user_info";

    public DatabaseHolder(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column is text, the date parts included. id is the primary key, so a second
        // addUser with the same id is rejected by the insert.
        db.execSQL("CREATE TABLE " + USER_LOGIN + "(id TEXT PRIMARY KEY, user TEXT, email TEXT, password TEXT, postal TEXT,"
                + " day TEXT, month TEXT, year TEXT, time TEXT, zone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Raising DATABASE_VERSION drops the table and the stored login with it, so an upgrade
        // logs the user out.
        db.execSQL("DROP TABLE IF EXISTS " + USER_LOGIN);

        onCreate(db);
    }

    public void resetTables(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting every row is what logs out, because being logged in is judged by the row count.
        db.delete(USER_LOGIN, null, null);
        db.close();
    }

    public void addUser(String id, String user, String email, String password, String postal, String day,
            String month, String year, String time, String zone) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user", user);
        values.put("email", email);
        values.put("password", password);
        values.put("postal", postal);
        values.put("day", day);
        values.put("month", month);
        values.put("year", year);
        values.put("time", time);
        values.put("zone", zone);

        // insert never replaces a row. A second user with a new id makes two rows, and
        // getUserDetails then reads whichever the query returns first.
        db.insert(USER_LOGIN, null, values);
        db.close();
    }

    /**
     * The first row's email, password and postal code (under "zip"); an empty map without a row.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT email, password, postal FROM " + USER_LOGIN, null);

        if(cursor.moveToFirst()){
            user.put("email", cursor.getString(0));
            user.put("password", cursor.getString(1));
            // The postal column is handed back under the key zip, so callers must read zip.
            user.put("zip", cursor.getString(2));
        }

        cursor.close();
        database.close();

        return user;
    }

    public int getRowCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + USER_LOGIN, null);

        // Only the number of rows is used. The selected columns are discarded.
        int rowCount = cursor.getCount();
        cursor.close();
        db.close();

        return rowCount;
    }
}
