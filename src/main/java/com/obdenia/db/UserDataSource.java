/*
 * Stores and reads a single user profile through an SQLite helper. A caller constructs it, calls
 * open to get the writable database, then calls getUser or writeUser, then close. Both data
 * methods use the database field, and only open sets it. writeUser empties the user table before
 * inserting, so the table holds at most one row, and getUser maps the first row's columns onto a
 * new User.
 */
package com.obdenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdenia.model.User;

/**
 * Keeps the app's one user in the user table: writeUser replaces the stored row.
 */
public class UserDataSource {

	/**
	 * The helper owns the database file; database is the handle that open obtains from it and that
	 * the data methods use.
	 */
	SQLiteOpenHelper 	dbhelper;
	SQLiteDatabase 		database;

	public UserDataSource(Context context) {
		dbhelper = new DBOpenHelper(context);
	}

	/**
	 * Must be called before any query or write, because database stays null until then.
	 */
	public void open() {
		database = dbhelper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper also closes the handle obtained in open, so open must be called again
		// before any further read or write.
		dbhelper.close();
	}

	/**
	 * Returns the stored user, or null when none is stored.
	 */
	public User getUser() {
		// All columns of all rows are selected; moveToFirst is false only when the table is empty,
		// and the cursor is closed on both paths.
		Cursor cursor = database.query(DBOpenHelper.TABLE_USER, null, null, null, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		User user = new User();
		user.setId(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_ID)));
		user.setFirstName(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_FIRST_NAME)));
		user.setLastName(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_LAST_NAME)));
		user.setAge(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_AGE)));
		user.setWeight(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_WEIGHT)));
		user.setHeight(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_HEIGHT)));
		user.setPostalCode(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_POSTAL_CODE)));
		user.setEmail(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_EMAIL)));
		user.setHandicap(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_HANDICAP)));
		user.setGender(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_GENDER)));
		user.setHandedness(cursor.getString(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_HANDEDNESS)));
		// Country is the only column read as an integer, matching User's int field; every other
		// column is read as text.
		user.setCountry(cursor.getInt(cursor.getColumnIndex(DBOpenHelper.USER_COLUMN_COUNTRY)));
		cursor.close();
		return user;
	}

	/**
	 * Replaces the stored user with this one.
	 */
	public void writeUser(User user) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DBOpenHelper.USER_COLUMN_ID, user.getId());
		contentValues.put(DBOpenHelper.USER_COLUMN_FIRST_NAME, user.getFirstName());
		contentValues.put(DBOpenHelper.USER_COLUMN_LAST_NAME, user.getLastName());
		contentValues.put(DBOpenHelper.USER_COLUMN_AGE, user.getAge());
		contentValues.put(DBOpenHelper.USER_COLUMN_WEIGHT, user.getWeight());
		contentValues.put(DBOpenHelper.USER_COLUMN_HEIGHT, user.getHeight());
		contentValues.put(DBOpenHelper.USER_COLUMN_POSTAL_CODE, user.getPostalCode());
		contentValues.put(DBOpenHelper.USER_COLUMN_EMAIL, user.getEmail());
		contentValues.put(DBOpenHelper.USER_COLUMN_HANDICAP, user.getHandicap());
		contentValues.put(DBOpenHelper.USER_COLUMN_GENDER, user.getGender());
		contentValues.put(DBOpenHelper.USER_COLUMN_HANDEDNESS, user.getHandedness());
		contentValues.put(DBOpenHelper.USER_COLUMN_COUNTRY, user.getCountry());
		// Deleting every row first keeps the table at one row. If the insert then fails,
		// SQLiteDatabase.insert returns -1 instead of throwing, the table stays empty and getUser
		// returns null.
		database.delete(DBOpenHelper.TABLE_USER, null, null);
		database.insert(DBOpenHelper.TABLE_USER, null, contentValues);
	}
}
