/*
 * Wraps one SQLite database with three tables. Every read and write goes through db(), which first
 * calls init with the application instance, so callers need not call init themselves. Reads sort
 * by descending _id, and saves delete any matching row before inserting. A re-saved entry
 * therefore gets a new, higher id and comes first. After a save, the login table holds a single
 * row.
 */
package net.dorlevik.etrip.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.dao.bean.HistoryAddress;
import net.dorlevik.etrip.dao.bean.HistoryPassenger;
import net.dorlevik.etrip.dao.bean.PassengerInfo;
import net.dorlevik.etrip.vo.HistoryPassengerInfo;
import net.dorlevik.etrip.vo.Origin;

/**
 * The app's local store on SQLite: the stored login, the place history and the passenger history.
 * The newest entries come first; saving an entry again moves it to the front.
 */
public class DbManager {

    private static final String DB_NAME = "etrip.db";
    private static final int DB_VERSION = 1;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DbManager instance;
    private SQLiteOpenHelper helper;
    private Context context;

    private DbManager() {
    }

    public static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /**
     * Opens the store of the app the context belongs to (again only when that app changed).
     */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        // Application contexts are compared, so init calls from any activity of the same app
        // return here and keep the open helper.
        if (helper != null && this.context == app) {
            return;
        }
        this.context = app;
        // onCreate runs only when the database file does not exist yet, creating the three tables
        // at version 1.
        helper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE passenger_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, mobile TEXT, verify_code TEXT)");
                db.execSQL("CREATE TABLE history_address (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, address_name TEXT, point_lat REAL, point_lon REAL, type INTEGER)");
                db.execSQL("CREATE TABLE history_passenger (_id INTEGER PRIMARY KEY AUTOINCREMENT, mobile TEXT, name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private SQLiteDatabase db() {
        init(CustomAppllication.getInstance());
        // getWritableDatabase opens or creates the file on its first call and returns the same
        // open database afterwards.
        return helper.getWritableDatabase();
    }

    /**
     * The stored login, or null when there is none.
     */
    public PassengerInfo getPassengerInfo() {
        // Newest first with limit "1", so only the latest row is read even if several exist.
        Cursor c = db().query("passenger_info", new String[]{"mobile", "verify_code"}, null, null, null, null, "_id DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            PassengerInfo info = new PassengerInfo();
            info.mobile = c.getString(0);
            info.verifyCode = c.getString(1);
            return info;
        } finally {
            c.close();
        }
    }

    /**
     * Replaces the stored login.
     */
    public void savePassengerInfo(PassengerInfo info) {
        SQLiteDatabase db = db();
        // Clearing every row first keeps at most one stored login.
        db.delete("passenger_info", null, null);
        ContentValues values = new ContentValues();
        values.put("mobile", info.mobile);
        values.put("verify_code", info.verifyCode);
        db.insert("passenger_info", null, values);
    }

    public void deletePassengerInfo() {
        db().delete("passenger_info", null, null);
    }

    public List<Origin> getHistoryAddress(int type) {
        List<Origin> list = new ArrayList<>();
        Cursor c = db().query("history_address", new String[]{"address", "address_name", "point_lat", "point_lon"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                Origin origin = new Origin();
                origin.setAddress(c.getString(0));
                origin.setAddressName(c.getString(1));
                origin.setPointLat(c.getDouble(2));
                origin.setPointLon(c.getDouble(3));
                list.add(origin);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void saveHistoryAddress(HistoryAddress address) {
        SQLiteDatabase db = db();
        // Duplicates are matched on type and address together; the same address saved under
        // another type is kept as a separate entry.
        db.delete("history_address", "type = ? AND address = ?",
                new String[]{String.valueOf(address.getType()), String.valueOf(address.getAddress())});
        ContentValues values = new ContentValues();
        values.put("address", address.getAddress());
        values.put("address_name", address.getAddressName());
        values.put("point_lat", address.getPointLat());
        values.put("point_lon", address.getPointLon());
        values.put("type", address.getType());
        db.insert("history_address", null, values);
    }

    public List<HistoryPassengerInfo> getHistoryPassenger() {
        List<HistoryPassengerInfo> list = new ArrayList<>();
        Cursor c = db().query("history_passenger", new String[]{"mobile", "name"}, null, null, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                list.add(new HistoryPassengerInfo(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void saveHistoryPassenger(HistoryPassenger passenger) {
        SQLiteDatabase db = db();
        // Passengers are matched by mobile alone, so saving a known mobile with a new name
        // replaces the old row and moves it to the front.
        db.delete("history_passenger", "mobile = ?", new String[]{String.valueOf(passenger.getMobile())});
        ContentValues values = new ContentValues();
        values.put("mobile", passenger.getMobile());
        values.put("name", passenger.getName());
        db.insert("history_passenger", null, values);
    }

    public void deleteAllHistoryPassenger() {
        // Removes every saved passenger.
        db().delete("history_passenger", null, null);
    }
}
