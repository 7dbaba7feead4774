/*
 * Stores and loads Session objects in the sessions table by Java-serializing each one into the
 * data blob and keeping its shaft type in a separate column for filtering. Callers must call open
 * before any read or write, since the database field is set only there, and close afterwards. On
 * reads the row's id column, not the serialized bytes, decides each returned session's id.
 */
package com.obdenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdenia.model.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class SessionDataSource {

	SQLiteOpenHelper 	dbhelper;
	/**
	 * Null until open is called; every query and write goes through it.
	 */
	SQLiteDatabase 		database;
	
	public static final String LOGTAG = "mgs-session_data_source";
	
	/**
	 * Only id and data are fetched; shaftType is used only in the WHERE clause of getSessions.
	 */
	private static final String[] allColumns = { 
			DBOpenHelper.SESSIONS_COLUMN_ID,
			DBOpenHelper.SESSIONS_COLUMN_DATA};
	
	
	public SessionDataSource(Context context) {
		dbhelper = new DBOpenHelper(context);
	}
	
	public void open() {
		database = dbhelper.getWritableDatabase();
	}

	public void close() {
		dbhelper.close();
	}
	
	public Session getSession(int sessionId) {
		Session session = null;
		ObjectInputStream ois = null;
		try {
			
			Cursor cursor = database.query(DBOpenHelper.TABLE_SESSIONS, allColumns, "id=" + sessionId, null, null, null, null);
			// No row for this id yields null, and any exception while querying or deserializing
			// also yields null.
			if (cursor.getCount() == 0) { cursor.close(); return null; }
			
			cursor.moveToNext();
			ByteArrayInputStream bais = new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex(DBOpenHelper.SESSIONS_COLUMN_DATA)));
			ois = new ObjectInputStream(bais);
			session = (Session) ois.readObject();
			ois.close();
			// The id column overrides whatever id was serialized, which matters because
			// writeSession serializes a new session before insert assigns its id.
			session.id = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.SESSIONS_COLUMN_ID));
			
			cursor.close();
		} catch (Exception exception) {
			return null;
		}
		return session;
	}
	
	/**
	 * Get all the sessions of a given type (driver vs irons) from SQLite db
	 * @param sessionType Type of session to retrieve
	 * @return A Vector of the sessions
     */
	public Vector<Session> getSessions(int sessionType) {
		Session session = null;
		Vector<Session> sessions;
		try {
			sessions = new Vector<Session>();
			ObjectInputStream ois = null;
			Cursor cursor = database.query(DBOpenHelper.TABLE_SESSIONS, allColumns, "shaftType=" + sessionType, null, null, null, null);
			// No matching rows returns null rather than an empty Vector, as does any failure
			// partway through the loop.
			if (cursor.getCount() == 0) { cursor.close(); return null; }
			cursor.moveToFirst();
	
			while (!cursor.isAfterLast()) {
				ByteArrayInputStream bais = new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex(DBOpenHelper.SESSIONS_COLUMN_DATA)));
				ois = new ObjectInputStream(bais);			
				session = (Session) ois.readObject();
				ois.close();
				session.id = cursor.getInt(cursor.getColumnIndex(DBOpenHelper.SESSIONS_COLUMN_ID));
				sessions.add(session);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception exception) {
			return null;
		}
		
		
		return sessions;
	}
	
	/**
	 * Updates this object in the SQLite db. If it doesn't exist, it adds it.
	 * @param session Session to write to SQLite db
     */
	public void writeSession(Session session) {

		
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			  ObjectOutput out = new ObjectOutputStream(bos);   
			  out.writeObject(session);
			  out.close();


			
			ContentValues contentValues = new ContentValues();
			contentValues.put(DBOpenHelper.SESSIONS_COLUMN_DATA,bos.toByteArray());
			contentValues.put(DBOpenHelper.SESSIONS_COLUMN_SHAFT_TYPE, session.shaftType);
			// An id still VARIABLE_NOT_SET marks a session that has not been stored yet
			if (session.id == Session.VARIABLE_NOT_SET) {
				// insert returns the new autoincrement row id; the update below then rewrites that
				// same row with identical values, while for an already stored id it replaces the
				// blob and shaft type.
				session.id = (int) database.insert(DBOpenHelper.TABLE_SESSIONS, null, contentValues);
			}

			database.update(DBOpenHelper.TABLE_SESSIONS, contentValues, "id=" + session.id, null);			

		
		} catch (IOException e) {
			
		}
		
	}
	
}
