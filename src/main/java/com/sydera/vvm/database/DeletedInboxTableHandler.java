/*
 * Copies Inbox messages into the DeletedInbox table, looks them up by message id and date/time,
 * and empties the table. The constructor takes the database from the DatabaseAdapter singleton,
 * opening it on first use, so every handler shares one connection. Writes go through
 * prepareDeletedInboxContentValues, which maps non-null Inbox fields to columns; reads go through
 * prepareDeletedInboxFromCursor, which maps a cursor row back. Columns left out of a write take
 * the schema defaults, and missing or NULL columns leave the matching Inbox field untouched on
 * read.
 */
package com.sydera.vvm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.sms.Utils;

public class DeletedInboxTableHandler {
	private DatabaseAdapter mDatabaseAdapter;

	private SQLiteDatabase db;

	private Context mContext;
	
	private static final GenericLogger logger = GenericLogger.getLogger(DeletedInboxTableHandler.class);
	
	private final String TAG = "DeletedInboxTableHandler";
	
	public DeletedInboxTableHandler(Context context){
		mContext = context;
		mDatabaseAdapter = DatabaseAdapter.getInstance(mContext);
		// Cached once; if the adapter's database is closed later, this handler keeps using the
		// closed handle.
		db = mDatabaseAdapter.getDatabase();
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a duplicate
	 * Uid, MessageId and DateAndTime triple or an _id already in the table.
	 */
	public long addInboxInDeletedInboxTable(Inbox inbox){
		ContentValues values = prepareDeletedInboxContentValues(inbox);
		long rowInserted = db.insert(DatabaseConstants.DELETED_INBOX_TABLE_NAME, null, values);
		return rowInserted;
	}
	
	/**
	 * Prepare a content values object rom a single inbox message
	 * @param inbox
	 * @return
	 */
	private ContentValues prepareDeletedInboxContentValues(Inbox inbox){
		ContentValues values = new ContentValues();
		
		// A non-null id is copied into _id, so the row keeps the source row's id instead of taking
		// the next autoincrement value.
		if (inbox.getId() != null)
			values.put(DatabaseConstants.INBOX_ID, inbox.getId());

		if (inbox.getUId() != null)
			values.put(DatabaseConstants.KEY_UID, inbox.getUId());

		if (inbox.getMessageId() != null)
			values.put(DatabaseConstants.KEY_MESSAGE_ID, inbox.getMessageId());

		if (inbox.getSenderNumber() != null)
			values.put(DatabaseConstants.KEY_SENDER_NUMBER, inbox.getSenderNumber());

		if (inbox.getReceiverNumber() != null)
			values.put(DatabaseConstants.KEY_RECEIVER_NUMBER, inbox.getReceiverNumber());

		if (inbox.getDateAndTime() != null)
			values.put(DatabaseConstants.KEY_DATE_AND_TIME, inbox.getDateAndTime());

		if (inbox.getDurationTime() != null)
			values.put(DatabaseConstants.KEY_DURATION_TIME, inbox.getDurationTime());

		if (inbox.getAmrFile() != null)
			values.put(DatabaseConstants.KEY_AMR_FILE, inbox.getAmrFile());

		Log.d("tag", "unheard status is "+inbox.getUnheardStatus());
		// A null flag is stored as 0, so it reads back as false rather than null; the same holds
		// for recent and deleted status below.
		if (inbox.getUnheardStatus() != null)
			values.put(DatabaseConstants.KEY_UNHEARD_STATUS, inbox.getUnheardStatus() ? 1 : 0);
		else {
			values.put(DatabaseConstants.KEY_UNHEARD_STATUS, 0);
		}
		if (inbox.getRecentStatus() != null)
			values.put(DatabaseConstants.KEY_RECENT_STATUS, inbox.getRecentStatus() ? 1 : 0);
		else {
			values.put(DatabaseConstants.KEY_RECENT_STATUS, 0);
		}
		if (inbox.getDeletedStatus() != null)
			values.put(DatabaseConstants.KEY_DELETED_STATUS, inbox.getDeletedStatus() ? 1 : 0);
		else {
			values.put(DatabaseConstants.KEY_DELETED_STATUS, 0);
		}
		// No else branch here: a null availability leaves the column NULL, and reading the row
		// back leaves the field unset.
		if (inbox.getServerAvailability() != null)
			values.put(DatabaseConstants.KEY_SERVER_AVAILABILITY, inbox.getServerAvailability() ? 1 : 0);

		if (inbox.getTextContent() != null)
			values.put(DatabaseConstants.KEY_TEXT_CONTENT, inbox.getTextContent());
		// The sender name is looked up from the number on every insert; with no contact match the
		// number itself is stored as the name, and with no number no name is stored.
		if (inbox.getSenderNumber() != null) {
			String senderName = Utils.getContactName(mContext, inbox.getSenderNumber());
			values.put(DatabaseConstants.KEY_SENDER_NAME,
					(senderName == null) ? inbox.getSenderNumber() : senderName);
		}

		if (inbox.getUrgency() != null) {
			values.put(DatabaseConstants.KEY_URGENCY_LEVEL, inbox.getUrgency());
		}
		
		if (inbox.getSensitivity() != null) {
			values.put(DatabaseConstants.KEY_SENSITIVITY_LEVEL, inbox.getSensitivity());
		}

		// The three reply fields are written only when non-null; otherwise the columns take their
		// default of 0.
		if (inbox.getPhonenumberReply()
				!= null) {
			values.put(
					DatabaseConstants.KEY_PHONENUMBER_REPLY,
					inbox.getPhonenumberReply());
		}

		if (inbox.getMessageReply() != null) {
			values.put(DatabaseConstants.KEY_MESSAGE_REPLY,
					inbox.getMessageReply());
		}

		if (inbox.getShareMessageReply() != null) {
			values.put(
					DatabaseConstants.KEY_SHAREMESSAGE_REPLY,
					inbox.getShareMessageReply());
		}
		
		// Visible and FolderState are never set here, so every row takes the defaults: visible 1
		// and the INBOX ordinal.
		return values;
	}
	
	/**
	 * preparing an inbox object depending current cursor
	 * @param cursor
	 * @return
	 */
	public Inbox prepareDeletedInboxFromCursor(Cursor cursor) {
		// Reads whatever columns the cursor has at its current position; the caller must already
		// have moved it onto a row.
		Inbox inbox = new Inbox();
		// Each field is set only when its column is in the cursor (getColumnIndex returns -1
		// otherwise) and non-null, so a narrower projection leaves the other fields as new Inbox()
		// made them.
		if(-1 != cursor.getColumnIndex(DatabaseConstants.INBOX_ID) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.INBOX_ID)) != null){
			inbox.setId(cursor.getString(cursor.getColumnIndex(DatabaseConstants.INBOX_ID)));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_UID) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_UID)) != null){
			inbox.setUId(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_UID)));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_MESSAGE_ID) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_MESSAGE_ID)) != null){
			inbox.setMessageId(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_MESSAGE_ID)));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_SENDER_NUMBER) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SENDER_NUMBER)) != null){
			inbox.setSenderNumber(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SENDER_NUMBER)));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_RECEIVER_NUMBER) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_RECEIVER_NUMBER)) != null){
			inbox.setReceiverNumber(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_RECEIVER_NUMBER)));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_DATE_AND_TIME) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_DATE_AND_TIME)) != null){
			
			inbox.setDateAndTime((cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_DATE_AND_TIME))));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_DURATION_TIME) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_DURATION_TIME)) != null){
			
			inbox.setDurationTime((cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_DURATION_TIME))));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_AMR_FILE) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_AMR_FILE)) != null){
			inbox.setAmrFile(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_AMR_FILE)));
		}
		
		// Flags are stored as INTEGER and read as text: "1" gives true, any other value such as
		// "0" gives false, and NULL leaves the field unset.
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_UNHEARD_STATUS) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_UNHEARD_STATUS)) != null){
			
			if(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_UNHEARD_STATUS)).equals("1")){
				inbox.setUnheardStatus(true);
			}
			else{
				inbox.setUnheardStatus(false);
			}
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_RECENT_STATUS) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_RECENT_STATUS)) != null){
			// The reversed equals gives the same result as the other flag checks.
			if(("1").equals(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_RECENT_STATUS)))){
				inbox.setRecentStatus(true);
			}
			else{
				inbox.setRecentStatus(false);
			}
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_DELETED_STATUS) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_DELETED_STATUS)) != null){
			
			if(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_DELETED_STATUS)).equals("1")){
				inbox.setDeletedStatus(true);
			}
			else{
				inbox.setDeletedStatus(false);
			}
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_SERVER_AVAILABILITY) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SERVER_AVAILABILITY)) != null){
			
			if(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SERVER_AVAILABILITY)).equals("1")){
				inbox.setServerAvailability(true);
			}
			else{
				inbox.setServerAvailability(false);
			}
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_TEXT_CONTENT) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_TEXT_CONTENT)) != null){
			inbox.setTextContent(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_TEXT_CONTENT)));
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_URGENCY_LEVEL) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_URGENCY_LEVEL)) != null){
			inbox.setUrgency(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_URGENCY_LEVEL)));
		}
		
		// An empty string counts as unset here, which covers rows that got SensitivityLevel
		// through the upgrade's DEFAULT ''.
		int sensitivityIndex = cursor.getColumnIndex(DatabaseConstants.KEY_SENSITIVITY_LEVEL);
		if (-1 != sensitivityIndex) {
			String sensitivity = cursor.getString(sensitivityIndex);
			if (! TextUtils.isEmpty(sensitivity)) {
				inbox.setSensitivity(sensitivity);
			}
		}
		
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_SENDER_NAME) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SENDER_NAME)) != null){
			inbox.setSenderName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SENDER_NAME)));
		}

		// Reply columns come back as text, so a stored 0 is set as "0".
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_PHONENUMBER_REPLY) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_PHONENUMBER_REPLY)) != null){
			inbox.setPhonenumberReply(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_PHONENUMBER_REPLY)));
		}
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_MESSAGE_REPLY) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_MESSAGE_REPLY)) != null){
			inbox.setMessageReply(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_MESSAGE_REPLY)));
		}
		if(-1 != cursor.getColumnIndex(DatabaseConstants.KEY_SHAREMESSAGE_REPLY) && cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SHAREMESSAGE_REPLY)) != null){
			inbox.setShareMessageReply(cursor.getString(cursor.getColumnIndex(DatabaseConstants.KEY_SHAREMESSAGE_REPLY)));
		}
		
		return inbox;
	}
	
	/**
	 * Returns the first row matching both values, mapped to an Inbox, or null when nothing matches
	 * or the query throws; query errors are logged, not rethrown.
	 */
	public Inbox getDeletedInboxby_KEY_MESSAGE_ID_AND_KEY_DATE_AND_TIME(String messageId, String dateAndTime) {
		Inbox inbox = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseConstants.DELETED_INBOX_TABLE_NAME + " WHERE "
					+
					DatabaseConstants.KEY_MESSAGE_ID + " = ?"
					+
					" AND "
					+
					DatabaseConstants.KEY_DATE_AND_TIME + " = ?";
			Log.d("LOG", selectQuery);
			// bound as text, so null values match the literal "null" like plain concatenation would
			cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(messageId), String.valueOf(dateAndTime) });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// Runs even after a caught exception, when cursor is still null, so a failed query is
			// logged twice.
			if (cursor == null) {
				logger.d("cursor is null for record from deletedinbox table");
			}
		}

		if (cursor != null) {
			// Only the first row is used; with no ORDER BY, which row comes first among several
			// matches with different Uids is up to SQLite.
			if (cursor.moveToFirst()) {
				inbox = prepareDeletedInboxFromCursor(cursor);
			} else {
				logger.d("no deleted inbox item with the given parameters");
			}
			// Closed here because the mapped Inbox holds copied values and no longer needs the
			// cursor.
			cursor.close();
		}
		return inbox;
	}

	/**
	 * Removes every row with an unconditional DELETE; SQLite's AUTOINCREMENT counter is kept, so
	 * later inserts without an explicit id continue past the removed ids. Failures are logged and
	 * swallowed.
	 */
	public void deleteAllMessagesInDeletedInboxTable() {
		try {
			String query = "DELETE FROM " + DatabaseConstants.DELETED_INBOX_TABLE_NAME;
			db.execSQL(query);
		} catch(SQLException e) {
			logger.e("unable to delete all rows in DeletedInbox because " + e.getMessage());
		}

	}
}
