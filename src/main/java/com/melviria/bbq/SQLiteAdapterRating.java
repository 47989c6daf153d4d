/*
 * Stores rating notes in a SQLite table that is created on first open with an autoincrement _id.
 * open must be called before fetchNote or createNote, because both use the db field that open
 * fills. open returns this so a caller can chain it after the constructor.
 */
package com.melviria.bbq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The rating rows, each a note and a rating, in their own SQLite table.
 */
public class SQLiteAdapterRating {
	private static final String DATABASE_NAME = "rating.db";
	private static final String TABLE = "rating";
	private static final String KEY_NOTE = "note";
	private static final String KEY_RATING = "rating";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public SQLiteAdapterRating(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ KEY_NOTE + " TEXT, " + KEY_RATING + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public SQLiteAdapterRating open() {
		// The first getWritableDatabase call creates the file and runs onCreate to make the table.
		db = helper.getWritableDatabase();
		return this;
	}

	public Cursor fetchNote() {
		return db.query(TABLE, new String[] { "_id", KEY_NOTE, KEY_RATING }, null, null, null, null, null);
	}

	public long createNote(String note, int rating) {
		ContentValues values = new ContentValues();
		values.put(KEY_NOTE, note);
		values.put(KEY_RATING, rating);
		// insert returns the new row's _id, or -1 when the insert fails.
		return db.insert(TABLE, null, values);
	}

	public void close() {
		helper.close();
	}
}
