/*
 * Manages a SQLite database named "SharedValues" with one table mapping unique, non-null text
 * names to non-null text values, created on first open. Raising DATABASE_VERSION drops and
 * recreates the table. getInstance hands out one lazily built shared instance.
 */
package com.bt.mnie.wispr.sharedcontentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBHelper extends SQLiteOpenHelper {

    private final String TAG = getClass().getSimpleName();

    private static DBHelper sInstance;
    public static final String TABLE_PREFS = "SharedValues";

    private static final String DATABASE_NAME = "SharedValues";
    private static final int DATABASE_VERSION = 1;

    public static DBHelper getInstance(Context context) {
        // The context from the first call is kept; later calls get the same helper whatever
        // context they pass.
        if (sInstance == null)
            sInstance = new DBHelper(context);
        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


		// The name is the primary key, so inserting an existing name fails and callers must update
		// instead.
		String CREATE_TABLE = " CREATE TABLE " + TABLE_PREFS + "( " 
				+ SharedValuesContentProvider.NAME + " TEXT PRIMARY KEY NOT NULL,  " 
				+ SharedValuesContentProvider.VALUE + " TEXT NOT NULL)";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion +
                " to " + newVersion + ". Old data will be destroyed");
        // Every stored row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREFS);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base SQLiteOpenHelper throws on a downgrade.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
