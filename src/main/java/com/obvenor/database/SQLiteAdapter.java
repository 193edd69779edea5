/*
 * Keeps a local SQLite table of rows, each holding an address string plus latitude and longitude
 * strings, keyed by an autoincrement _id. A caller constructs the adapter with a Context, then
 * calls openToRead or openToWrite. Either call builds a SQLiteHelper and stores the opened
 * database in the static sqLiteDatabase field. The insert, delete, update and query methods all
 * use that field, so one of the open calls must come first. Because the field is static, the last
 * open call from any instance decides which handle every instance uses.
 */
package com.obvenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteAdapter {

	public static final int MYDATABASE_VERSION = 1;
	public static final String KEY_CONTENT1 = "from_Address";
	public static final String KEY_ID = "_id";
	public static final String MYDATABASE_NAME = "MY_DATABASE";
	public static final String MYDATABASE_TABLE = "MY_TABLE";
	public static final String KEY_LAT = "latitude";
	public static final String KEY_LONG = "longitude";
	/**
	 * All three data columns are TEXT NOT NULL, so a null address, latitude or longitude cannot be
	 * stored.
	 */
	private static final String SCRIPT_CREATE_DATABASE = "create table "
			+ MYDATABASE_TABLE + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_CONTENT1
			+ " text not null, " + KEY_LAT + " text not null, " + KEY_LONG
			+ " text not null);";

	private SQLiteHelper sqLiteHelper;
	private Context context;
	/**
	 * Static, so it is shared by every adapter instance, and each open call overwrites it.
	 */
	static SQLiteDatabase sqLiteDatabase;

	public SQLiteAdapter(Context c) {
		context = c;
	}

	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so
			// changes to the script do not reach an existing database.
			db.execSQL(SCRIPT_CREATE_DATABASE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public SQLiteAdapter openToRead() throws android.database.SQLException {
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,
				MYDATABASE_VERSION);
		// getReadableDatabase normally returns the same writable database and falls back to
		// read-only only when a writable one cannot be opened.
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}

	public SQLiteAdapter openToWrite() throws android.database.SQLException {
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,
				MYDATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Needs a prior open call; before one, sqLiteHelper is null.
	 */
	public void close() {
		sqLiteHelper.close();
	}

	public long insert(String content1, String Lat, String Long) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_CONTENT1, content1);
		contentValues.put(KEY_LAT, Lat);
		contentValues.put(KEY_LONG, Long);
		// Returns the new row id, or -1 when the insert fails, for example when a null value meets
		// a NOT NULL column.
		return sqLiteDatabase.insert(MYDATABASE_TABLE, null, contentValues);
	}

	public int deleteAll() {
		// A null where clause removes every row, and the return value is the number of rows
		// deleted.
		return sqLiteDatabase.delete(MYDATABASE_TABLE, null, null);
	}

	public void delete_byID(int id) {
		// For id 7 the clause becomes _id=7; an id with no matching row deletes nothing.
		sqLiteDatabase.delete(MYDATABASE_TABLE, KEY_ID + "=" + id, null);
	}

	public void update_byID(int id, String address, String lat,
			String lng) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTENT1, address);
		values.put(KEY_LAT, lat);
		values.put(KEY_LONG, lng);

		// Overwrites all three columns of the matching row; the count of updated rows that update
		// returns is not passed on.
		sqLiteDatabase
				.update(MYDATABASE_TABLE, values, KEY_ID + "=" + id, null);
	}

	public Cursor queueAll() {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { KEY_ID, KEY_CONTENT1, KEY_LAT,
					KEY_LONG };
			// With every selection, grouping and order argument null, all rows come back in
			// SQLite's own order; if an exception is thrown, cursor stays null and null is
			// returned.
			cursor = sqLiteDatabase.query(MYDATABASE_TABLE, columns, null,
					null, null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	public Cursor fetchDataByName(String inputText) throws SQLException {
		Cursor mCursor = null;
		// Null or empty text returns _id and address for every row instead of filtering.
		if (inputText == null || inputText.length() == 0) {
			mCursor = sqLiteDatabase.query(MYDATABASE_TABLE, new String[] {
					KEY_ID, KEY_CONTENT1 }, null, null, null, null, null);

		}
		else {
			// distinct is true, and wrapping the input in % makes a substring match, so "main"
			// matches "12 Main St"; % or _ typed by the user also act as wildcards.
			mCursor = sqLiteDatabase.query(true, MYDATABASE_TABLE,
					new String[] { KEY_ID, KEY_CONTENT1 }, KEY_CONTENT1
							+ " like ?", new String[] { "%" + inputText + "%" },
					null, null, null, null);
		}
		if (mCursor != null) {
			// Moves to the first row so callers can read at once; on an empty result moveToFirst
			// returns false, and that result is ignored.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

}
