/*
 * Serves the trash table of the shared database through a content provider, with one URI for the
 * whole table and one that ends in a numeric row id. Each operation maps the URI through the
 * static UriMatcher; a row URI adds an _id condition that is combined by AND with any caller
 * selection, and an unmatched URI throws IllegalArgumentException. Writes notify observers of the
 * given URI, and query cursors register for notifications on it, so cursors from these queries
 * learn of later changes.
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

public class TrashTableContentProvider extends ContentProvider {
	
	private SQLiteDatabase myDB;
	private DatabaseAdapter mDatabaseAdapter;
	private String TAG="InboxTableContentProvider";
	
	

	public static final int TABLE_URI = 1;
	public static final int TABLE_ROW_URI = 2;

	
	private static final String tAUTHORITY = "com.sydera.bluegrass.database.TrashTableContentProvider";
	private static final String TABLE_NAME = "trash";
	public static final Uri CONTENT_URI = Uri.parse("content://" + tAUTHORITY + "/" + TABLE_NAME);
	private static final String COLUMN_ID = "_id";
	
	
	/**
	 * The # pattern matches only a numeric last segment, so the id that row URIs splice into SQL
	 * is always digits.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(tAUTHORITY, TABLE_NAME, TABLE_URI);
		sURIMatcher.addURI(tAUTHORITY, TABLE_NAME + "/#", TABLE_ROW_URI);
	}
	
	
	@Override
	public boolean onCreate() {
		Log.d(TAG,"XXX onCreate is called");
		// Gets the database once through the shared adapter singleton; every operation below uses
		// this one handle.
		mDatabaseAdapter = DatabaseAdapter.getInstance(getContext());
		
		myDB= mDatabaseAdapter.getDatabase();
		return false;
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch(sURIMatcher.match(uri)) {
		case TABLE_URI:
			// Only the whole-table URI accepts inserts. The returned URI ends in the new row id,
			// which SQLiteDatabase.insert returns as -1 when the insert fails.
			long id = myDB.insert(TABLE_NAME, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
		default:
			throw new IllegalArgumentException("Unknown URI: "+uri);
		}
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		switch(sURIMatcher.match(uri)) {
		case TABLE_URI:
			rowsUpdated = myDB.update(TABLE_NAME, values, selection, selectionArgs);
			break;
		case TABLE_ROW_URI:
			String id = uri.getLastPathSegment();
			if(TextUtils.isEmpty(selection)) {
				rowsUpdated = myDB.update(TABLE_NAME, values, COLUMN_ID+"="+id, null);
			} else {
				// The caller's selection is wrapped in parentheses so an OR inside it cannot widen
				// the match past this row; for id 5 and the selection a OR b, the clause becomes
				// _id=5 and (a OR b).
				rowsUpdated = myDB.update(TABLE_NAME, values, COLUMN_ID+"="+id+" and ("+selection+")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: "+uri);
		}
		
		// Observers are notified even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
	
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		switch(sURIMatcher.match(uri)) {	
		case TABLE_URI:
			break;
		case TABLE_ROW_URI:
			// For a row URI, SQLiteQueryBuilder combines this _id condition with the caller's
			// selection using AND.
			queryBuilder.appendWhere(COLUMN_ID + "="+uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
		
		Cursor cursor = queryBuilder.query(myDB, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the cursor on the queried URI lets it learn of changes when insert, update
		// or delete notify on that URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsAffected = 0;
		switch(sURIMatcher.match(uri)) {
		case TABLE_URI:
			rowsAffected = myDB.delete(TABLE_NAME, selection, selectionArgs);
			break;
		case TABLE_ROW_URI:
			String id = uri.getLastPathSegment();
			if(TextUtils.isEmpty(selection)) {
				rowsAffected = myDB.delete(TABLE_NAME, COLUMN_ID+"="+id, null);
			} else {
				rowsAffected = myDB.delete(TABLE_NAME, COLUMN_ID+"="+id+" and ("+selection+")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: "+uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
	

	@Override
	public String getType(Uri arg0) {
		return null;
	}
	
	
	

}
