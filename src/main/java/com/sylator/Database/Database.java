/*
 * Keeps the app's local SQLite store through SQLiteOpenHelper, in five tables: a location record,
 * a page/device record with coordinates, remote-control code parameters, older user rows and newer
 * user rows. Every column except ID is TEXT, so callers pass and receive strings. Most readers
 * return an ArrayList with one HashMap per row, keyed by column name. Several edit methods change
 * only the row with ID 1, so they depend on an earlier insert having created that row. Most
 * methods close the database before returning, so each call reopens it through getWritableDatabase
 * or getReadableDatabase.
 */
package com.sylator.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylator.Model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;

public class Database extends SQLiteOpenHelper {

    // Database Info
    private static final String DATABASE_NAME = "mcht400";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the existing file to decide
     * whether to call onCreate or onUpgrade.
     */
    private static final int DATABASE_VERSION = 2;

    // Table Names
    private static final String TABLE_NAME = "TBL_USER";
    private static final String TABLE_CODES = "TABLE_CODES";
    private static final String TABLE_KONUM = "TBL_KONUM";
    private static final String TABLE_PAGE = "TBL_PAGE";
    private static final String TABLE_NEWUSER = "TABLE_NEWUSER";

    // Table Columns
    private static String EMAIL = "'email'";
    private static String RFID = "rfid";
    private static String SHOULDWIFI = "shouldWifi";
    private static String SHOULDVERIFY = "shouldVerify";
    private static String USERID = "userID";

    private static String ID = "ID";
    private static String USER = "user";
    private static String PASS = "pass";
    private static String ROLE = "role";
    private static String NAME = "name";
    private static String TOKEN = "token";
    private static String MODE = "mode";
    private static String DATAFORMAT = "dataformat";
    private static String BRAND = "brand";
    private static String REMOTEMODEL = "remotemodel";
    private static String MARKSTART = "markstart";
    private static String SPACESTART = "spacestart";
    private static String MARK = "mark";
    private static String SPACE = "space";
    private static String SPACE0 = "space0";
    private static String BITLENGHT = "bitlenght";

    private static String LOCATIONIN = "locationin";
    private static String LOCATIONOUT = "locationout";
    private static String KM = "km";
    private static String ESPID = "espid";
    private static String LAT = "lat";
    private static String LON = "lon";
    private static String PAGE = "page";
    private static String LOCATION = "location";

    /**
     * Written with single quotes inside the string, so this quoted form is what goes into both the
     * CREATE statement and the ContentValues keys.
     */
    private static String STATIONID = "'stationID'";
    private static String STATIONRFID = "'stationRFID'";

    //table create
    String CREATE_TABLEKONUM;

    public Database(Context context) {
        // Call the Superclass Constructor
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs only when the database file does not exist yet, so a table added here
        // never reaches a device that already has the file.
        CREATE_TABLEKONUM = "CREATE TABLE " + TABLE_KONUM + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + LOCATIONIN + " TEXT," + LOCATIONOUT + " TEXT," + KM + " TEXT)";
        db.execSQL(CREATE_TABLEKONUM);

        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + USERID + " TEXT," + USER + " TEXT," + PASS + " TEXT," + ROLE + " TEXT," + NAME + " TEXT)";
        db.execSQL(CREATE_TABLE);

        String CREATE_PAGE = "CREATE TABLE " + TABLE_PAGE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ESPID + " TEXT," + LAT + " TEXT," + LON + " TEXT," + LOCATION + " TEXT," + PAGE + " TEXT)";
        db.execSQL(CREATE_PAGE);

        String CREATE_CODES = "CREATE TABLE " + TABLE_CODES + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MODE + " TEXT," + DATAFORMAT + " TEXT,"
                + BRAND + " TEXT," + REMOTEMODEL + " TEXT," + MARKSTART + " TEXT," + SPACESTART + " TEXT," + MARK + " TEXT," + SPACE + " TEXT," + SPACE0 + " TEXT," + BITLENGHT + " TEXT)";
        db.execSQL(CREATE_CODES);

        // The rfid column is created here, but addNewClient never fills it, so it stays NULL in
        // rows inserted through that method.
        db.execSQL("CREATE TABLE " + TABLE_NEWUSER + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + TOKEN + " TEXT," + RFID + " TEXT," + SHOULDWIFI + " TEXT," + SHOULDVERIFY + " TEXT," + EMAIL + " TEXT," + STATIONID + " TEXT," + STATIONRFID+" TEXT)");

    }

    // LOCATION IN and LOCATION OUT
    public void addKonum(String location_in, String location_out, String km) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCATIONIN, location_in);
        values.put(LOCATIONOUT, location_out);
        values.put(KM, km);

        db.insert(TABLE_KONUM, null, values);
        db.close();
    }

    /**
     * Returns every location row as a column-name-to-string map; an empty table gives an empty
     * list, because moveToFirst returns false.
     */
    public ArrayList<HashMap<String, String>> KonumList() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_KONUM, null);
        ArrayList<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int x = 0; x < cursor.getColumnCount(); x++) {
                    map.put(cursor.getColumnName(x), cursor.getString(x));
                }
                row.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return row;
    }

    public void editKonum(String locaiton_in, String location_out, String km) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCATIONIN, locaiton_in);
        values.put(LOCATIONOUT, location_out);
        values.put(KM, km);
        // Only the row with ID 1 is changed. AUTOINCREMENT never reuses an ID, so once that row
        // has been deleted, for example by deleteLocation, later rows get ID 2 and up and this
        // update matches nothing.
        db.update(TABLE_KONUM, values, ID + " = ?", new String[]{String.valueOf(1)});
    }

    // PAGE SITUATION
    public ArrayList<HashMap<String, String>> PageSituation() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PAGE, null);
        ArrayList<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int x = 0; x < cursor.getColumnCount(); x++) {
                    map.put(cursor.getColumnName(x), cursor.getString(x));
                }
                row.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return row;
    }

    public void editUser(String name, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        // The id argument is compared with the user column, not with ID, and every row whose user
        // equals it gets the new name.
        db.update(TABLE_NAME, values, USER + " = ?", new String[]{id});
    }

    public void editPage(String page, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PAGE, page);
        values.put(ESPID, id);
        // Like editKonum, this targets the row with ID 1, which is normally the first row addPage
        // inserted.
        db.update(TABLE_PAGE, values, ID + " = ?", new String[]{String.valueOf(1)});
    }

    public void editPageLocation(String page, String id, String lat, String lon, String location) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PAGE, page);
        values.put(ESPID, id);
        values.put(LAT, lat);
        values.put(LON, lon);
        values.put(LOCATION, location);
        // Rows are selected by their current espid and written back with the same espid, so only
        // page, lat, lon and location actually change.
        db.update(TABLE_PAGE, values, ESPID + " = ?", new String[]{String.valueOf(id)});
    }

    public void editLocation(String lat, String lon) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LAT, lat);
        values.put(LON, lon);
        // Changes the coordinates only, on the page row with ID 1.
        db.update(TABLE_PAGE, values, ID + " = ?", new String[]{String.valueOf(1)});
    }

    public ArrayList<HashMap<String, String>> GetCodesFromDB(String device_type) {

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf on a null device_type gives the text "null", so the query then matches
        // rows whose mode is that literal word rather than rows with a NULL mode.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CODES + " WHERE " + MODE + "=?", new String[]{String.valueOf(device_type)});
        ArrayList<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                row.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return row;
    }

    /**
     * All ten values are stored as TEXT, exactly as given; nothing here checks or converts the
     * timing or length values.
     */
    public void addCode(String mode, String dataformat, String brand, String remotemodel, String markstart, String spacestart, String mark, String space, String space0, String bitlenght) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MODE, mode);
        values.put(DATAFORMAT, dataformat);
        values.put(BRAND, brand);
        values.put(REMOTEMODEL, remotemodel);
        values.put(MARKSTART, markstart);
        values.put(SPACESTART, spacestart);
        values.put(MARK, mark);
        values.put(SPACE, space);
        values.put(SPACE0, space0);
        values.put(BITLENGHT, bitlenght);
        // Inserting Row
        db.insert(TABLE_CODES, null, values);
        db.close(); // Closing database connection
    }

    public void addPage(String page, String espid, String lat, String lon, String location) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PAGE, page);
        values.put(ESPID, espid);
        values.put(LAT, lat);
        values.put(LON, lon);
        values.put(LOCATION, location);

        db.insert(TABLE_PAGE, null, values);
        db.close(); // Closing database connection
    }


    public void deleteCodes() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes all rows from the codes table
        db.delete(TABLE_CODES, null, null);

        db.close();
    }

    public void deleteLocation(){
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes all rows from the location table
        db.delete(TABLE_KONUM, null, null);

        db.close();
    }

    public void deleteUser(){
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes all rows from the new user table
        db.delete(TABLE_NEWUSER, null, null);

        db.close();
    }

    /**
     * Clears both user tables and the page table in turn, while the location and code tables stay
     * as they are.
     */
    public void deleteClient(){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NEWUSER, null, null);
        db.delete(TABLE_NAME, null, null);
        db.delete(TABLE_PAGE, null, null);

        db.close();
    }

    /**
     * The firm argument is stored in the name column. Failures raised while opening or inserting
     * are logged rather than passed to the caller.
     */
    public void addClient(String user, String pass, String role, String firm, String userId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(USER, user);
            values.put(USERID, userId);
            values.put(PASS, pass);
            values.put(ROLE, role);
            values.put(NAME, firm);

            db.insert(TABLE_NAME, null, values);
            db.close(); // Closing database connection
        } catch (Exception hata) {
            Log.e("Error==>", hata.getMessage());
        }
    }

    /**
     * Fills token, email, station and flag columns from the model; an exception is logged and
     * swallowed, so the caller cannot tell whether the row was saved.
     */
    public void addNewClient(UserModel userModel) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(TOKEN, userModel.token);
            values.put(EMAIL, userModel.Email);
            values.put(STATIONID, userModel.stationID);
            values.put(STATIONRFID, userModel.stationRFID);
            values.put(SHOULDWIFI, userModel.shouldWifi);
            values.put(SHOULDVERIFY, userModel.shouldVerify);

            db.insert(TABLE_NEWUSER, null, values);
            db.close(); // Closing database connection
        } catch (Exception hata) {
            Log.e("Error==>", hata.getMessage());
        }
    }

    public HashMap<String, String> ClientDetail(int id) {
        HashMap<String, String> row = new HashMap<String, String>();
        // The id is joined into the SQL text as a number, which is possible because the parameter
        // is an int. SQLite matches column names regardless of case, so "id" finds the ID column.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE id=" + id;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();
        // If no row has that id, the returned map is empty rather than null.
        if (cursor.getCount() > 0) {
            // Column 1 is userID, so user/pass/role/name start at index 2
            row.put(USER, cursor.getString(2));
            row.put(PASS, cursor.getString(3));
            row.put(ROLE, cursor.getString(4));
            row.put(NAME, cursor.getString(5));
        }

        cursor.close();
        database.close();
        return row;
    }

    /**
     * Returns each old-style user row with all its columns, including ID and userID, keyed by
     * column name.
     */
    public ArrayList<HashMap<String, String>> ListClient() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        ArrayList<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                row.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return row;
    }

    /**
     * Reads every row of the new-user table; the keys are whatever column names the cursor reports
     * for this table.
     */
    public ArrayList<HashMap<String, String>> ListNewClient() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NEWUSER, null);
        ArrayList<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                row.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return row;
    }

    /**
     * SQLiteOpenHelper calls this when an existing file has an older version than
     * DATABASE_VERSION. The body changes nothing, so after an upgrade such a file keeps the tables
     * it already has.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
