/*
 * Opens the database file through SQLiteOpenHelper at schema version 3 and migrates older files by
 * adding columns. onCreate runs no statements, so a newly created file gets none of the
 * DatabaseConstants tables from this class; onUpgrade only alters tables that already exist.
 */
package com.sydera.vvm.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version on the next
	 * open.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "moviusvvm";
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Takes no bind arguments, so the query must be complete SQL; the caller owns and must close
	 * the returned cursor.
	 */
	public Cursor query(SQLiteDatabase db, String query) {
		Cursor cursor = db.rawQuery(query, null);
		return cursor;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch runs for every starting version at or below its own, so steps apply in
		// order across multi-version upgrades.
		if (oldVersion == 1) {
			// From version 1 both branches run: DeletedLocally goes to inbox and trash, then
			// SensitivityLevel to all three tables; from version 2 only the second branch runs.
			db.execSQL("ALTER TABLE " + DatabaseConstants.INBOX_TABLE_NAME + " ADD COLUMN "
					+ DatabaseConstants.KEY_DELETED_FLAG + " TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE " + DatabaseConstants.TRASH_TABLE_NAME + " ADD COLUMN "
					+ DatabaseConstants.KEY_DELETED_FLAG + " TEXT DEFAULT ''");
		}

		if (oldVersion <= 2) {
			db.execSQL("ALTER TABLE " + DatabaseConstants.INBOX_TABLE_NAME + " ADD COLUMN "
					+ DatabaseConstants.KEY_SENSITIVITY_LEVEL + " TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE " + DatabaseConstants.TRASH_TABLE_NAME + " ADD COLUMN "
					+ DatabaseConstants.KEY_SENSITIVITY_LEVEL + " TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE " + DatabaseConstants.DELETED_INBOX_TABLE_NAME + " ADD COLUMN "
					+ DatabaseConstants.KEY_SENSITIVITY_LEVEL + " TEXT DEFAULT ''");
		}
		// Calls the empty onCreate, so this adds nothing to the upgrade.
		onCreate(db);
	}
}
