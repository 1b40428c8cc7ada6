/*
 * Content provider exposing the SharedValues table through insert, query, update and delete. Each
 * operation ignores the URI path, applies the caller's selection to the single table, and notifies
 * observers of the URI. It uses its own nested DBHelper with the same schema, opening the database
 * on the first operation.
 */
package com.bt.mnie.wispr.sharedcontentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class SharedValuesContentProvider extends ContentProvider{

	private DBHelper dbHelper;
	
	//Static names for the columns to access from the content provider. 
	public static String NAME = "_name";
    public static String VALUE = "_value";
    
    private static HashMap<String, String> ValueMap; 
    private static final String DATABASE_NAME = "SharedValues"; 
    
    //Static name for the table.
    private static final String TABLE_NAME = DATABASE_NAME;
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Inside this class, DBHelper refers to this nested helper, not the package-level DBHelper.
     */
    private static class DBHelper extends SQLiteOpenHelper{ 
    	
    	public DBHelper(Context context){ 
    		super(context, DATABASE_NAME, null, DATABASE_VERSION); 
    	} 
    	
    	//SQL statement to create a new database. 
    	static final String CREATE_TABLE = " CREATE TABLE " + TABLE_NAME + 
    			" (" + NAME + " TEXT PRIMARY KEY NOT NULL,  " 
    			+ VALUE + " TEXT NOT NULL);"; 
    	
    	@Override 
		public void onCreate(SQLiteDatabase db) { 
    		db.execSQL(CREATE_TABLE); 
    	} 
    	
    	@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){ 
    		Log.w(DBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ". Old data will be destroyed");
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME); 
    		onCreate(db); 
    	} 
    }

	@Override
	public boolean onCreate() {
		Context context = getContext(); 
		// Only builds the helper; the database file is opened or created on the first
		// getWritableDatabase call.
		dbHelper = new DBHelper(context); return true; 
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0; 
		// A null selection deletes every row; the returned count is the number of rows removed.
		count = db.delete(TABLE_NAME, selection, selectionArgs); 
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	//Inserts a record built from the passed in values, keyed by column name. 
	@Override
	public Uri insert(Uri uri, ContentValues values) { 
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// insert returns -1 on failure, for example a duplicate name or a missing value, which
		// ends in the SQLException below. Real row ids start at 1, hence the check for > 0.
		long rowID = db.insert(TABLE_NAME, "", values);

		//If record is added successfully 
		if(rowID > 0){ 
			Uri _uri = ContentUris.withAppendedId(uri, rowID);
			
			getContext().getContentResolver().notifyChange(_uri, null); 
			return _uri; 
		}
		
		throw new SQLException("Fail to add a new record into " + values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(TABLE_NAME);

        String orderBy;
        
        // Rows come back ordered by name unless the caller supplies an order.
        if(sortOrder == null || sortOrder.equals("")){ 
        	orderBy = NAME; 
        }
        else {
        	orderBy = sortOrder;
        }
        
        Cursor cursor = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Ties the cursor to the query URI so notifyChange calls on that URI can refresh it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count=0;

        // Returns the number of rows changed; when no row matches it is 0 and nothing is inserted.
        count = db.update(TABLE_NAME, values, selection, selectionArgs);
        
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
}
