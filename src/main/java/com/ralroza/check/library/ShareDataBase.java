/*
 * Keeps the Facebook and Twitter share settings in a local SQLite database, one two-column table
 * per network, each holding a text id key and a text entry. The helper creates the tables on first
 * open. Every public method opens its own connection, does one insert, update, delete or query,
 * and closes it before returning, so callers hold no handle between calls. Readers return only the
 * first row and updates target the row whose id is 0, so each table is used as a single-row store.
 */
package com.ralroza.check.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class ShareDataBase extends SQLiteOpenHelper {

    /**
     * Changing the file name starts a new empty database; raising the version makes onUpgrade run,
     * which discards all stored rows.
     */
    private static final String DATABASE_NAME = "ralroza_db3.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * getFacebook and getTwitter read columns by position, so the id must stay the first column
     * and the key the second.
     */
    private static final String FACEBOOK_LOGIN = "facebook_info";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String FACEBOOK_KEY = "facebookShareLogin";
    private static final String TWITTER_LOGIN = "twitter_info";
    private static final String TWITTER_ID = "twitter_id";
    private static final String TWITTER_KEY = "twitterShareLogin";

    public ShareDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE " + FACEBOOK_LOGIN + "(" + FACEBOOK_ID + " TEXT PRIMARY KEY," + FACEBOOK_KEY + " TEXT" + ")");
        db.execSQL("CREATE TABLE " + TWITTER_LOGIN + "(" + TWITTER_ID + " TEXT PRIMARY KEY," + TWITTER_KEY + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Drop the share tables and recreate them
        db.execSQL("DROP TABLE IF EXISTS " + FACEBOOK_LOGIN);
        db.execSQL("DROP TABLE IF EXISTS " + TWITTER_LOGIN);

        // Recreating right after dropping leaves both tables empty, so an upgrade clears any saved
        // share state.
        onCreate(db);
    }

    /**
     * Empties both tables but keeps their schema, so later adds work without recreating anything.
     */
    public void resetTables(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(FACEBOOK_LOGIN, null, null);
        db.delete(TWITTER_LOGIN, null, null);

        db.close();
    }

    // Facebook table methods
    public void addFacebookShare(String row_id, String entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FACEBOOK_ID, row_id);
        values.put(FACEBOOK_KEY, entry);

        // The id is the primary key, so inserting an id that already exists fails;
        // SQLiteDatabase.insert reports that by returning -1 instead of throwing, and the result
        // is ignored here, so an existing row has to be changed through updateFacebookShare.
        db.insert(FACEBOOK_LOGIN, null, values);
        db.close();
    }

    public void updateFacebookShare(String row_id, String entry){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FACEBOOK_ID, row_id);
        values.put(FACEBOOK_KEY, entry);

        // Only the row whose id is 0 is changed, whatever row_id is passed, and row_id becomes its
        // new id; with no such row nothing is written, so addFacebookShare must have created it
        // first.
        db.update(FACEBOOK_LOGIN, values, "facebook_id="+0, null);
        db.close();
    }

    public HashMap<String, String> getFacebook() {
        HashMap<String, String> share_entry = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + FACEBOOK_LOGIN;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        // An empty table yields an empty map, so callers must handle missing keys; with several
        // rows only the first one is read.
        if(cursor.getCount() > 0){
            share_entry.put(FACEBOOK_ID, cursor.getString(0));
            share_entry.put(FACEBOOK_KEY, cursor.getString(1));
        }

        // closing connection
        cursor.close();
        database.close();

        return share_entry;
    }

    public int getFacebookRowCount() {
        String countQuery = "SELECT  * FROM " + FACEBOOK_LOGIN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        // Counts every row the query returns by loading them through the cursor.
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();

        // return row count
        return rowCount;
    }

    // Twitter tables method
    public void addTwitterShare(String row_id, String entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TWITTER_ID, row_id);
        values.put(TWITTER_KEY, entry);

        // Same rule as the Facebook insert: a repeated id fails with a -1 return that is not
        // checked.
        db.insert(TWITTER_LOGIN, null, values);
        db.close();
    }

    public void updateTwitterShare(String row_id, String entry){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TWITTER_ID, row_id);
        values.put(TWITTER_KEY, entry);

        // As with Facebook, only the row whose id is 0 is updated; PostToTwitter passes "0","0"
        // here to switch sharing off.
        db.update(TWITTER_LOGIN, values, "twitter_id="+0, null);
        db.close();
    }

    public HashMap<String, String> getTwitter() {
        HashMap<String, String> share_entry = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TWITTER_LOGIN;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        // Empty table gives an empty map; only the first row is read.
        if(cursor.getCount() > 0){
            share_entry.put(TWITTER_ID, cursor.getString(0));
            share_entry.put(TWITTER_KEY, cursor.getString(1));
        }

        // closing connection
        cursor.close();
        database.close();

        return share_entry;
    }

    public int getTwitterRowCount() {
        String countQuery = "SELECT  * FROM " + TWITTER_LOGIN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int rowCount = cursor.getCount();
        db.close();
        cursor.close();

        // return row count
        return rowCount;
    }

}
