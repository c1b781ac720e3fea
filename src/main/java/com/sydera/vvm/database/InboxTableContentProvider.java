/*
 * Exposes the "inbox" table of the shared DatabaseAdapter database through two URI forms: the
 * whole table and one row chosen by numeric _id. Insert accepts only the table form; update,
 * delete and query accept both, with the row form limiting the statement to that _id. Every write
 * notifies observers of the URI it was given, and query cursors register on their URI, so cursors
 * watching it learn of changes. The database handle is fetched once in onCreate and reused by
 * every operation.
 */
package com.sydera.vvm.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class InboxTableContentProvider extends ContentProvider {

	/**
	 * Match codes returned by sURIMatcher for the table URI and the single-row URI.
	 */
	public static final int TABLE_URI = 1;
	public static final int TABLE_ROW_URI = 2;
	private String TAG = "InboxTableContentProvider";

	private DatabaseAdapter mDatabaseAdapter;
	private SQLiteDatabase myDB;

	private static final String iAUTHORITY = "com.sydera.bluegrass.database.InboxTableContentProvider";

	private static final String TABLE_NAME = "inbox";

	private static final String COLUMN_ID = "_id";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + iAUTHORITY
			+ "/" + TABLE_NAME);

	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(iAUTHORITY, TABLE_NAME, TABLE_URI);
		// "#" matches only a numeric segment, so inbox/abc gives NO_MATCH and insert, update,
		// query and delete throw for it.
		sURIMatcher.addURI(iAUTHORITY, TABLE_NAME + "/#", TABLE_ROW_URI);
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG, "XXX onCreate is called");
		mDatabaseAdapter = DatabaseAdapter.getInstance(getContext());
		// Taken once here; all later operations run on this handle.
		myDB = mDatabaseAdapter.getDatabase();
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		long id = 0;
		switch (uriType) {
			case TABLE_URI:
				// Only the table URI can insert; a row URI falls to the default and is rejected.
				id = myDB.insert(TABLE_NAME, null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified on the URI passed in, not on the new row's URI.
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns a URI under CONTENT_URI ending in the new id. SQLiteDatabase.insert
		// gives -1 on failure, and the change is still notified.
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		int rows = 0;
		switch (uriType) {
			case TABLE_URI:
				rows = myDB.update(TABLE_NAME, values, selection, selectionArgs);
				break;
			case TABLE_ROW_URI:
				// The numeric id matched by "#", used directly in the where clause.
				String row = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// A row URI always limits the update to that _id. Any caller selection is
					// added with "and", e.g. inbox/5 with "UnheardStatus=1" becomes "_id=5 and
					// (UnheardStatus=1)".
					rows = myDB.update(TABLE_NAME, values, COLUMN_ID + "=" + row, null);
				} else {
					rows = myDB.update(TABLE_NAME, values, COLUMN_ID + "=" + row
							+ " and (" + selection + ")", selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case TABLE_URI:
				break;
			case TABLE_ROW_URI:
				// SQLiteQueryBuilder ANDs this with any selection, e.g. inbox/7 with
				// "UnheardStatus=1" returns row 7 only if it is unheard.
				queryBuilder.appendWhere(COLUMN_ID + "="
						+ uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		Cursor cursor = queryBuilder.query(myDB, projection, selection,
				selectionArgs, null, null, sortOrder);

		// The cursor is notified when notifyChange is called for this URI, as every write in this
		// provider does.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		int rowsDeleted = 0;
		switch (uriType) {
			case TABLE_URI:
				// A null selection here deletes every row of the table.
				rowsDeleted = myDB.delete(TABLE_NAME , selection,
						selectionArgs);
				break;
			case TABLE_ROW_URI:
				String row = uri.getLastPathSegment();
				// Same _id-and-selection combination as in update.
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = myDB.delete(TABLE_NAME,
							COLUMN_ID + "=" + row, null);
				} else {
					rowsDeleted = myDB.delete(TABLE_NAME,
							COLUMN_ID + "=" + row + " and (" + selection + ")",
							selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
