/*
 * Keeps the owned packs in a one-table SQLite database, keyed by pack id, through an
 * SQLiteOpenHelper that creates the table on first open. updatePurchase writes a row,
 * queryAllPurchasedItems reads every row back in COLUMNS order, and close releases the helper's
 * connection.
 */
package com.melviria.bbq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The packs this device owns, one row per pack id.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String TABLE = "purchased";
	private static final String[] COLUMNS = { "_id", "name", "description", "size" };

	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, name TEXT, description TEXT, size TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Columns: 0 pack id, 1 name, 2 description, 3 size.
	 */
	public Cursor queryAllPurchasedItems() {
		// No selection or order is given, so all rows come back in whatever order SQLite returns
		// them.
		return helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null);
	}

	/**
	 * Records the pack; a pack recorded again replaces its row.
	 */
	public void updatePurchase(String id, String name, String desc, String size) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], id);
		values.put(COLUMNS[1], name);
		values.put(COLUMNS[2], desc);
		values.put(COLUMNS[3], size);
		// CONFLICT_REPLACE on the _id primary key turns a second write for the same pack into a
		// replacement, so recording it twice still leaves one row.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void close() {
		helper.close();
	}
}
