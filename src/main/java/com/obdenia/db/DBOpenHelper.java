/*
 * Defines the SQLite schema for the app database: a user table of mostly TEXT fields, and a
 * sessions table holding serialized session blobs keyed by an autoincrement id and filterable by
 * shaft type. SessionDataSource builds its queries and ContentValues from the column name
 * constants declared here. SQLiteOpenHelper calls onCreate for a new database file and onUpgrade
 * when an existing file has a lower version than DATABASE_VERSION.
 */
package com.obdenia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {


	// Database Data
	private static final String 	DATABASE_NAME = "mgs.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices whose stored database
	 * has an older version.
	 */
	private static final int 		DATABASE_VERSION=2;
	
	
	/* Table and column names */
	public static final String TABLE_USER	= "user";
	public static final String USER_COLUMN_ID = "userId";
	public static final String USER_COLUMN_FIRST_NAME = "firstName";
	public static final String USER_COLUMN_LAST_NAME = "lastName";
	public static final String USER_COLUMN_AGE = "age";
	public static final String USER_COLUMN_WEIGHT = "weight";
	public static final String USER_COLUMN_POSTAL_CODE = "postalCode";
	public static final String USER_COLUMN_EMAIL = "email";
	public static final String USER_COLUMN_HANDICAP = "handicap";
	public static final String USER_COLUMN_GENDER = "gender";
	public static final String USER_COLUMN_HANDEDNESS = "handedness";
	public static final String USER_COLUMN_COUNTRY = "country";
	public static final String USER_COLUMN_HEIGHT = "height";
		
	public static final String TABLE_SESSIONS = "sessions";
	public static final String SESSIONS_COLUMN_ID = "id"; // The id in the SQLite database
	public static final String SESSIONS_COLUMN_SHAFT_TYPE	= "shaftType";
	public static final String SESSIONS_COLUMN_DATA	= "data";
	
	/**
	 * Every user column is TEXT except country, which is INTEGER, the same type onUpgrade gives
	 * it, so new and upgraded databases end up with matching columns.
	 */
	private static final String	USER_TABLE_CREATE	= "CREATE TABLE " + TABLE_USER + "(" + 
		USER_COLUMN_ID + " TEXT," +
		USER_COLUMN_FIRST_NAME + " TEXT," + 
		USER_COLUMN_LAST_NAME + " TEXT," +
		USER_COLUMN_AGE + " TEXT," + 
		USER_COLUMN_WEIGHT + " TEXT, " + 
		USER_COLUMN_HEIGHT + " TEXT, " + 
		USER_COLUMN_POSTAL_CODE + " TEXT, " +
		USER_COLUMN_EMAIL + " TEXT, " +
		USER_COLUMN_HANDICAP + " TEXT, " +
		USER_COLUMN_GENDER + " TEXT, " +
		USER_COLUMN_HANDEDNESS + " TEXT, " +
		USER_COLUMN_COUNTRY + " INTEGER)";
		
	private static final String SESSIONS_TABLE_CREATE = "CREATE TABLE " + TABLE_SESSIONS + 
			"(" + 
			SESSIONS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
			SESSIONS_COLUMN_SHAFT_TYPE + " INTEGER," +
			SESSIONS_COLUMN_DATA + " BLOB)";
			
	
	
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	
	
	// Method is called when the database is created for the first time.
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(USER_TABLE_CREATE);
		database.execSQL(SESSIONS_TABLE_CREATE);
	}
	
	/*
	 * Adds the column country to the table "user".
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Adds the column whatever oldVersion is; fresh installs never reach this, since onCreate
		// already includes country and SQLiteOpenHelper calls onUpgrade only for an existing file
		// with a lower version.
		String ALTER = "ALTER TABLE user ADD COLUMN country INTEGER";
		db.execSQL(ALTER);
		
	}

}
