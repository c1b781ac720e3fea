package com.sydera.vvm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.sms.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Reads and writes the "inbox" table through the database taken from DatabaseAdapter when the
 * handler is built. All methods share that one handle.
 */
public class InboxTableHandler {
	private static final GenericLogger logger = GenericLogger
			.getLogger(InboxTableHandler.class);

	private DatabaseAdapter mDatabaseAdapter;
	private final String TAG = "InboxTableHandler";
	
	private Context mContext;
	private SQLiteDatabase db;
	private String[] allColumns = { "_id", "Uid", "MessageId", "SenderNumber",
			"ReceiverNumber", "DateAndTime", "DurationTime", "AmrFile",
			"UnheardStatus", "RecentStatus", "DeletedStatus",
			"ServerAvailability", "DeletedLocally", "TextContent" };

	/**
	 * Returns how many rows changed; 0 means no row has this Uid.
	 */
	public int updateServerAvailability(String Uid, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("ServerAvailability", flag ? 1 : 0);
		return db.update("inbox", values, "Uid = ?", new String[] { Uid });
	}
	
	public int updateCallBackStatus(String uid, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("PhonenumberReply", flag ? 1 : 0);
		return db.update("inbox", values, "Uid = ?", new String[] { uid });
	}
	
	public int updateMessageBackStatus(String uid, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("MessageReply", flag ? 1 : 0);
		return db.update("inbox", values, "Uid = ?", new String[] { uid });
	}
	
	public int updateSharingMessageBackStatus(String uid, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("ShareMessageReoly", flag ? 1 : 0);
		return db.update("inbox", values, "Uid = ?", new String[] { uid });
	}

	public InboxTableHandler(Context mContext) {
		super();
		this.mContext = mContext;
		mDatabaseAdapter = DatabaseAdapter.getInstance(this.mContext);
		db = mDatabaseAdapter.getDatabase();
	}

	/** Add a new record to the inbox. */
	public void addInbox(Inbox inbox) {
		ContentValues initialValues = prepareInboxContentValues(inbox);
		db.insert("inbox", null, initialValues);
	}

	/**
	 * prepare inbox contentvalues
	 * 
	 */
	private ContentValues prepareInboxContentValues(Inbox inbox) {
		ContentValues values = new ContentValues();
		// _id is written only when set. On insert the column otherwise gets its table default. On
		// update it is rewritten with the value already matched.
		if (inbox.getId() != null)
			values.put("_id", inbox.getId());
		if (inbox.getUId() != null)
			values.put("Uid", inbox.getUId());
		if (inbox.getMessageId() != null)
			values.put("MessageId", inbox.getMessageId());
		if (inbox.getSenderNumber() != null)
			values.put("SenderNumber", inbox.getSenderNumber());
		if (inbox.getReceiverNumber() != null)
			values.put("ReceiverNumber", inbox.getReceiverNumber());
		if (inbox.getDateAndTime() != null)
			values.put("DateAndTime", inbox.getDateAndTime());
		if (inbox.getDurationTime() != null)
			values.put("DurationTime", inbox.getDurationTime());
		if (inbox.getAmrFile() != null)
			values.put("AmrFile", inbox.getAmrFile());
		Log.d("tag", "unheard status is " + inbox.getUnheardStatus());
		// A null flag writes 0. Updating with an Inbox whose flag is unset therefore clears the
		// stored flag, whereas a null ServerAvailability leaves that column untouched.
		if (inbox.getUnheardStatus() != null)
			values.put("UnheardStatus", inbox.getUnheardStatus() ? 1 : 0);
		else
			values.put("UnheardStatus", 0);
		if (inbox.getRecentStatus() != null)
			values.put("RecentStatus", inbox.getRecentStatus() ? 1 : 0);
		else
			values.put("RecentStatus", 0);
		if (inbox.getDeletedStatus() != null)
			values.put("DeletedStatus", inbox.getDeletedStatus() ? 1 : 0);
		else
			values.put("DeletedStatus", 0);
		if (inbox.getServerAvailability() != null)
			values.put("ServerAvailability",
					inbox.getServerAvailability() ? 1 : 0);
		// Stored as given; readers treat only "D" as marked.
		if (inbox.getDeletedFlag() != null)
			values.put("DeletedLocally", inbox.getDeletedFlag());
		if (inbox.getTextContent() != null)
			values.put("TextContent", inbox.getTextContent());
		// The contact lookup runs on every insert and update. When no contact matches, the number
		// itself becomes the SenderName.
		if (inbox.getSenderNumber() != null) {
			String contactName = Utils.getContactName(mContext,
					inbox.getSenderNumber());
			if (contactName == null)
				contactName = inbox.getSenderNumber();
			values.put("SenderName", contactName);
		}
		if(inbox.getUrgency() != null)
			values.put("UrgencyLevel", inbox.getUrgency());
		// SensitivityLevel is written only when urgency is non-empty. A sensitivity without an
		// urgency is dropped.
		if (!TextUtils.isEmpty(inbox.getUrgency())) {
			values.put("SensitivityLevel", inbox.getSensitivity());
		}
		if(inbox.getPhonenumberReply() != null)
			values.put("PhonenumberReply", inbox.getPhonenumberReply());
		if(inbox.getMessageReply() != null)
			values.put("MessageReply", inbox.getMessageReply());
		if(inbox.getShareMessageReply() != null)
			values.put("ShareMessageReoly", inbox.getShareMessageReply());
		return values;
	}

	/** Delete the inbox record. */
	public void deleteInboxRecord(String Id) {
		db.delete("inbox", "_id = ?", new String[] { Id });
	}
	
	public void deleteInboxRowUsingUid(String uid) {
		db.delete("inbox", "Uid = ?", new String[] { uid });
	}

	/** Get the the record by specified Id. */
	public List<Inbox> getRecordById(String Id) {
		//The cursor object that will be used
		Cursor cursor = null;
		//The list object that will be returned
		List<Inbox> inboxList = new ArrayList<Inbox>();
		//Run a sql query on the db
		try {
			String selectQuery = "SELECT  * FROM " + "inbox"
					+ " WHERE _id = ?";
			cursor = db.rawQuery(selectQuery, new String[] { Id });
		//Go to the first row of the returned database
			if (cursor.moveToFirst()) {
			do {
				//Add the values using the cursor into the list obj.
				try {
					inboxList.add(prepareInboxFromCursor(cursor));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			//Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
		} finally {
			//If the cursor is not null close it
			if(cursor != null) {
				cursor.close();
			}
		}
		// cursor is null only if rawQuery threw. Failure returns null, and no matching rows
		// returns an empty list.
		if (cursor == null)
			return null;
		Log.e(TAG, "list size:" + inboxList.size());
		//return the list obj
		return inboxList;
	}
	
	/**
	 * Rows come back ordered by SenderName descending, not by date.
	 */
	public List<Inbox> getSortDateAndTimeList() {
		//The cursor object that will be used
		Cursor cursor = null;
		//The list object that will be returned
		List<Inbox> inboxList = new ArrayList<Inbox>();
		//Run a sql query on the db
		try {
			String selectQuery = "SELECT" + " * FROM  " + "inbox"+" ORDER BY  "+"SenderName DESC ";
			cursor = db.rawQuery(selectQuery, null);
		//Go to the first row of the returned database
		if (cursor.moveToFirst()) {
			do {
				//Add the values using the cursor into the list obj.
				try {
					inboxList.add(prepareInboxFromCursor(cursor));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			//Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
		} finally {
			//If the cursor is not null close it
			if(cursor != null)
			cursor.close();
		}
		// Null on query failure, empty list when the table is empty.
		if (cursor == null)
			return null;
		Log.e(TAG, "list size:" + inboxList.size());
		//return the list obj
		return inboxList;
	}

	/**
	 * Using Cursor object has an argument prepare the inbox list
	 */
	public Inbox prepareInboxFromCursor(final Cursor cursor) {
		Inbox inbox = new Inbox();
		// inbox record Id
		try {
			if (-1 != cursor.getColumnIndex("_id")) {
				if (cursor.getString(cursor.getColumnIndex("_id")) != null) {
					inbox.setId(cursor.getString(cursor.getColumnIndex("_id")));
				}
			}
			// inbox UID
			if (-1 != cursor.getColumnIndex("Uid")) {
				if (cursor.getString(cursor.getColumnIndex("Uid")) != null) {
					inbox.setUId(cursor.getString(cursor.getColumnIndex("Uid")));
				}
			}
			// inbox MessageId
			if (-1 != cursor.getColumnIndex("MessageId")) {
				if (cursor.getString(cursor.getColumnIndex("MessageId")) != null) {
					inbox.setMessageId(cursor.getString(cursor
							.getColumnIndex("MessageId")));
				}
			}
			// inbox SenderNumber
			if (-1 != cursor.getColumnIndex("SenderNumber")) {
				if (cursor.getString(cursor.getColumnIndex("SenderNumber")) != null) {
					inbox.setSenderNumber(cursor.getString(cursor
							.getColumnIndex("SenderNumber")));
				}
			}
			// ReceiverNumber
			if (-1 != cursor.getColumnIndex("ReceiverNumber")) {
				if (cursor.getString(cursor.getColumnIndex("ReceiverNumber")) != null) {
					inbox.setReceiverNumber(cursor.getString(cursor
							.getColumnIndex("ReceiverNumber")));
				}
			}
			// DateAndTime
			if (-1 != cursor.getColumnIndex("DateAndTime")) {
				if (cursor.getString(cursor.getColumnIndex("DateAndTime")) != null) {
					inbox.setDateAndTime(cursor.getString(cursor
							.getColumnIndex("DateAndTime")));
				}
			}
			// DurationTime
			if (-1 != cursor.getColumnIndex("DurationTime")) {
				if (cursor.getString(cursor.getColumnIndex("DurationTime")) != null) {
					inbox.setDurationTime(cursor.getString(cursor
							.getColumnIndex("DurationTime")));
				}
			}
			// inbox Amrfile
			if (-1 != cursor.getColumnIndex("AmrFile")) {
				if (cursor.getString(cursor.getColumnIndex("AmrFile")) != null) {
					inbox.setAmrFile(cursor.getString(cursor
							.getColumnIndex("AmrFile")));
				}
			}
			// UnheardStatus
			if (-1 != cursor.getColumnIndex("UnheardStatus")) {
				if (cursor.getString(cursor.getColumnIndex("UnheardStatus")) != null) {
					// getString on an integer column gives "1" or "0", which is why the text
					// comparison works.
					if (cursor.getString(cursor.getColumnIndex("UnheardStatus"))
							.equals("1")) {
						inbox.setUnheardStatus(true);
					} else {
						inbox.setUnheardStatus(false);
					}
				}
			}
			// Recentstatus
			if (-1 != cursor.getColumnIndex("RecentStatus")) {
				if (cursor.getString(cursor.getColumnIndex("RecentStatus")) != null) {
					if ("1".equals(cursor.getString(cursor
							.getColumnIndex("RecentStatus")))) {
						inbox.setRecentStatus(true);
					} else {
						inbox.setRecentStatus(false);
					}
				}
			}
			// Deletedstatus
			if (-1 != cursor.getColumnIndex("DeletedStatus")) {
				if (cursor.getString(cursor.getColumnIndex("DeletedStatus")) != null) {
					if (cursor.getString(cursor.getColumnIndex("DeletedStatus"))
							.equals("1")) {
						inbox.setDeletedStatus(true);
					} else {
						inbox.setDeletedStatus(false);
					}
				}
			}
			// ServerAvailability
			if (-1 != cursor.getColumnIndex("ServerAvailability")) {
				if (cursor.getString(cursor.getColumnIndex("ServerAvailability")) != null) {
					if (cursor.getString(
							cursor.getColumnIndex("ServerAvailability"))
							.equals("1")) {
						inbox.setServerAvailability(true);
					} else {
						inbox.setServerAvailability(false);
					}
				}
			}
			// DeletedLocally flag.
			if (-1 != cursor.getColumnIndex("DeletedLocally")) {
				if (cursor.getString(cursor.getColumnIndex("DeletedLocally")) != null) {
					// Any stored value other than "D" is read back as "", so only "D" survives a
					// round trip.
					if (cursor.getString(cursor.getColumnIndex("DeletedLocally"))
							.equals("D")) {
						inbox.setDeletedFlag("D");
					} else {
						inbox.setDeletedFlag("");
					}
				}
			}
			if (-1 != cursor.getColumnIndex("TextContent")) {
				if (cursor.getString(cursor.getColumnIndex("TextContent")) != null) {
					inbox.setTextContent(cursor.getString(cursor
							.getColumnIndex("TextContent")));
				}
			}
			if (-1 != cursor.getColumnIndex("UrgencyLevel")) {
				if (cursor.getString(cursor.getColumnIndex("UrgencyLevel")) != null) {
					inbox.setUrgency(cursor.getString(cursor
							.getColumnIndex("UrgencyLevel")));
				}
			}
			// An empty sensitivity is left unset here, whereas other text columns keep an empty
			// string.
			int index = cursor.getColumnIndex("SensitivityLevel");
			if (-1 != index) {
				String sensitivity = cursor.getString(index);
				if (!TextUtils.isEmpty(sensitivity))
					inbox.setSensitivity(sensitivity);
			}
			if (-1 != cursor.getColumnIndex("SenderName")) {
				if (cursor.getString(cursor.getColumnIndex("SenderName")) != null) {
					inbox.setSenderName(cursor.getString(cursor
							.getColumnIndex("SenderName")));
				}
			}
			if (-1 != cursor.getColumnIndex("PhonenumberReply")) {
				if (cursor.getString(cursor.getColumnIndex("PhonenumberReply")) != null) {
					inbox.setPhonenumberReply(cursor.getString(cursor
							.getColumnIndex("PhonenumberReply")));
				}
			}
			if (-1 != cursor.getColumnIndex("MessageReply")) {
				if (cursor.getString(cursor.getColumnIndex("MessageReply")) != null) {
					inbox.setMessageReply(cursor.getString(cursor
							.getColumnIndex("MessageReply")));
				}
			}
			if (-1 != cursor.getColumnIndex("ShareMessageReoly")) {
				if (cursor.getString(cursor.getColumnIndex("ShareMessageReoly")) != null) {
					inbox.setShareMessageReply(cursor.getString(cursor
							.getColumnIndex("ShareMessageReoly")));
				}
			}
		} catch (final Exception e) {
			return null;

		}
		return inbox;
	}

	/** Update the record request by specified Id. */
	public int updateInboxMessageBody(Inbox inbox) {
		int updateFlagStatus = 0;
		try {
			// Returns the number of rows changed. It is 0 when inbox or its id is null, or when
			// the update throws.
			if (inbox != null && inbox.getId() != null) {
				ContentValues values = new ContentValues();
				values = prepareInboxContentValues(inbox);

				updateFlagStatus = db.update("inbox", values, "_id = ?",
						new String[] { String.valueOf(inbox.getId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return updateFlagStatus;
	}

	/** Update the record request by specified UID. */
	public int updateInboxMessageBodyFirstTime(Inbox inbox) {
		int updateFlagStatus = 0;
		try {
			// Same as updateInboxMessageBody but matched on Uid. Every row sharing that Uid gets
			// the same values.
			if (inbox != null && inbox.getUId() != null) {
				ContentValues values = new ContentValues();
				values = prepareInboxContentValues(inbox);
				updateFlagStatus = db.update("inbox", values, "Uid = ?",
						new String[] { String.valueOf(inbox.getUId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateFlagStatus;
	}

	/** Update the flag. */
	public int updateUnheardFlag(String Uid, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("UnheardStatus", flag ? 1 : 0);
		return db.update("inbox", values, "Uid  = ?", new String[] { Uid });
	}

	/** Update the flag. */
	public int updateRecentFlagInbox(String Uid, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("RecentStatus", flag ? 1 : 0);
		return db.update("inbox", values, "Uid  = ?", new String[] { Uid });
	}

	/** Update the flag. */
	public int updateDeletedFlagInbox(String Id, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("DeletedStatus", flag ? 1 : 0);
		// The Id argument is compared with the Uid column.
		return db.update("inbox", values, "Uid  = ?", new String[] { Id });
	}

	/**
	 * Update the flag Locally only to the mail machine without affecting
	 * server.
	 *
	 * @param Id
	 *            The UID to be updated
	 * @param flag
	 *            The flag value to be set
	 * @return value result status
	 */
	public int updateDeletedFlagLocallyInInbox(String Id, String flag) {
		logger.d("updateDeletedFlagLocallyInInbox start.");
		ContentValues values = new ContentValues();
		// Any non-null flag, even "", marks the row "D". Null clears the mark to "".
		values.put("DeletedLocally",  (flag != null ? "D" : ""));
		int updateFlagStatus = db.update("inbox", values, "Uid  = ?",
				new String[] { Id });
		logger.d("updateDeletedFlagLocallyInInbox end . UpdateFlagStatus = "
				+ updateFlagStatus);
		return updateFlagStatus;
	}

	/**
	 * Number of inbox entries.
	 * 
	 */
	public long getMessageCount() {
		// Counts every row, including rows flagged deleted or marked "D".
		return DatabaseUtils.queryNumEntries(db, "inbox");
	}

	/**
	 * Not implemented; always returns null.
	 * 
	 */
	public ArrayList<Object> getChildItemList() {

		return null;

	}

	/**
	 * Not implemented; always returns null.
	 * 
	 */
	public ArrayList<Inbox> getGroupItemList() {
		return null;

	}

	public List<Inbox> getAllInbox() {
		List<Inbox> inboxList = new ArrayList<Inbox>();
		// Only allColumns are read. SenderName, UrgencyLevel, SensitivityLevel and the reply
		// columns stay unset in these results.
		Cursor inboxCursor = db.query("inbox", allColumns, null, null, null,
				null, null);
		// On an empty table the cursor is already after the last row, so the loop never runs.
		inboxCursor.moveToFirst();
		while (!inboxCursor.isAfterLast()) {
			Inbox request = prepareInboxFromCursor(inboxCursor);

			Log.d("tag", "inbox table handler getallinbox: unheard status "
					+ request.getUnheardStatus());
			inboxList.add(request);
			inboxCursor.moveToNext();
		}
		inboxCursor.close();
		return inboxList;

	}
	

	public List<Inbox> getInboxSearchSenderNumberList(String number) {
		//The cursor object that will be set and run the sql query on
		Cursor cursor = null;
		//The inbox object that will be set in the while loop
		Inbox inbox = null;
		//The list object that will be populated with
		List<Inbox> inboxList = new ArrayList<Inbox>();
		//Try to run the sql query
		try {
		// An exact text match on the stored number; no formatting is normalized.
		String selectQuery = "SELECT " + " * FROM " + "inbox" + " WHERE "+"SenderNumber"+" = ?";
			cursor = db.rawQuery(selectQuery, new String[] { number });
		//Go through the cursor while it has values
		if (cursor.moveToFirst()) {
			do {
				//Add the inbox value from the cursor object
				try {
					inbox = prepareInboxFromCursor(cursor);
					inboxList.add(inbox);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}

			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			//Catch the exception
			Log.e(TAG, e.getMessage(),e);
		} finally {
			//Close the cursor if it was opened
			if(cursor != null) {
				cursor.close();
			}
		}
		//return the list of inbox objects
		return inboxList;
	}

	/**
	 * Get an array list of UIDs of inbox records that are available on the
	 * server
	 * 
	 * @return Array list containing the UIDs of those records
	 */
	public ArrayList<String> getAllServerAvailableInboxUIDs() {
		ArrayList<String> idList = new ArrayList<String>();
		// Matches the 1 written by updateServerAvailability. Only the Uid column is collected.
		String query = "SELECT * FROM inbox WHERE ServerAvailability = 1";
		logger.d("The Sql Query: " + query);
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
			while (!cursor.isAfterLast()) {
				idList.add(cursor.getString(cursor.getColumnIndex("Uid")));
				cursor.moveToNext();
			}
		else
			logger.d("Cursor is empty for : " + query);

		cursor.close();
		return idList;
	}

	/**
	 * Gets all the inbox UIDs that are set for deleting locally only -- not in
	 * server.
	 *
	 * @return idList The UIDs to be deleted locally
	 */
	public ArrayList<String> getAllDeletedFlagmarkedInboxUIDs() {
		logger.d("getAllDeletedFlagmarkedInboxUIDs start.");
		ArrayList<String> IdList = new ArrayList<String>();
		// The literal 'D' matches the mark written by updateDeletedFlagLocallyInInbox.
		String query = "SELECT * FROM inbox WHERE DeletedLocally = 'D'";
		logger.d("The Sql Query: " + query);
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
			while (!cursor.isAfterLast()) {
				IdList.add(cursor.getString(cursor.getColumnIndex("Uid")));
				cursor.moveToNext();
			}
		else
			logger.d("Cursor is empty for : " + query);

		cursor.close();
		logger.d("getAllDeletedFlagmarkedInboxUIDs end.");
		return IdList;
	}

	/**
	 * Get all items UIDs from inbox table
	 * 
	 * @return ArrayList contains UIDs
	 */

	public ArrayList<String> getAllInboxUIDs() {
		ArrayList<String> inboxIds = new ArrayList<String>();
		String selectQuery = "SELECT * FROM " + "inbox";
		logger.d("The Sql Query: " + selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
			while (!cursor.isAfterLast()) {
				inboxIds.add(cursor.getString(cursor.getColumnIndex("Uid")));
				cursor.moveToNext();
			}
		else
			logger.d("Cursor is empty for : " + selectQuery);

		cursor.close();
		return inboxIds;
	}

	public ArrayList<String> getAllInboxMsgIDs() {
		ArrayList<String> inboxIds = new ArrayList<String>();
		String selectQuery = "SELECT * FROM " + "inbox";
		logger.d("The Sql Query: " + selectQuery);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
			while (!cursor.isAfterLast()) {
				inboxIds.add(cursor.getString(cursor
						.getColumnIndex("MessageId")));
				cursor.moveToNext();
			}
		else
			logger.d("Cursor is empty for : " + selectQuery);

		cursor.close();
		return inboxIds;
	}

	public void addListToInbox(List<Inbox> allInboxItems) {
		// Each row is inserted on its own. A failed insert does not stop the rest, and its result
		// is ignored.
		for (Inbox inbox : allInboxItems) {
			ContentValues initialValues = prepareInboxContentValues(inbox);
			db.insert("inbox", null, initialValues);
		}
	}

	public void inboxAmrFileDelete(String amrFile) {
		File inboxFile = new File(amrFile);
		try {
			// File.delete returns false for a missing file or a non-empty directory. The method
			// then only logs.
			if (inboxFile.delete())
				return;
			Log.d(InboxTableHandler.class.getName(),
					"Deletion of directory failed!");
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Inbox getInboxbyUID(String uid) {
		Inbox inbox = null;
		Cursor cursor = null; // represents result set
		try {
			String selectQuery = "SELECT  * FROM " + "inbox" + " WHERE "
					+ "Uid" + " = ?";
			Log.d("LOG", selectQuery);
			cursor = db.rawQuery(selectQuery, new String[] { uid });

			// When no row matches, prepareInboxFromCursor reads off the cursor's rows, catches the
			// resulting exception and returns null. With several matches only the first is used.
			if (cursor == null)
				return null;
		} catch (final Exception e) {
			// Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
			return null;
		}
		cursor.moveToFirst();
		inbox = prepareInboxFromCursor(cursor); // prepare inbox from cursor
		cursor.close();
		return inbox;
	}

	public Boolean getDeletedFlagById(String uid) {
		Boolean deletedFlag = false;
		Cursor cursor = null; // represents result set
		try {
			String selectQuery = "SELECT " + "DeletedStatus" + " FROM "
					+ "inbox" + " WHERE " + "Uid" + " = ?";
			Log.d("LOG", selectQuery);
			cursor = db.rawQuery(selectQuery, new String[] { uid });

			if (cursor == null)
				return false;
		} catch (final Exception e) {
			// Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
			return deletedFlag;
		}
		// With no row for uid, the flag stays false.
		// / delete flag column
		if (cursor.moveToFirst() && -1 != cursor.getColumnIndex("DeletedStatus")) {
			if (cursor.getString(cursor.getColumnIndex("DeletedStatus")) != null) {
				deletedFlag = cursor
						.getString(cursor.getColumnIndex("DeletedStatus"))
						.equals("1");
			}
		}
		// / close the cursor
		cursor.close();
		return deletedFlag;
	}

	public Inbox getInboxbyID(String Id) {
		Inbox inbox = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + " * FROM " + "inbox" + " WHERE "
					+ "_id" + " = ?";
			logger.d("The query is : " + selectQuery);
			cursor = db.rawQuery(selectQuery, new String[] { Id });

			if (cursor == null)
				return null;
		} catch (final Exception e) {
			// Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
			return null;
		}
		// Returns null when no row has this _id.
		if (cursor.moveToFirst())
			inbox = prepareInboxFromCursor(cursor);
		else 
			logger.d("InboxTableHandler - cursor is empty");
		cursor.close();
		return inbox;
	}
	

	public Inbox getInboxbyMsgID(String msgID) {
		Inbox inbox = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + " * FROM " + "inbox" + " WHERE "
					+ "MessageId" + " = ?";
			logger.d("The query is : " + selectQuery);
			cursor = db.rawQuery(selectQuery, new String[] { msgID });

			if (cursor == null)
				return null;
		} catch (final Exception e) {
			// Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
			return null;
		}
		// Returns null when no row has this MessageId. With duplicates only the first is used.
		if (cursor.moveToFirst())
			inbox = prepareInboxFromCursor(cursor);
		else
			logger.d("InboxTableHandler - cursor is empty");
		cursor.close();
		return inbox;
	}

	public Inbox getLatestInbox() {
		Inbox inbox = null;
		Cursor cursor = null;
		try {
			// date() keeps only the day part, so rows from the same day have no defined order
			// among themselves. With LIMIT 1 the last row is also the first. An empty table
			// returns null.
			String orderBy = "date(" + "DateAndTime" + ")" + " DESC";
			String query = "SELECT * FROM " + "inbox" + " ORDER BY " + orderBy
					+ " Limit 1";
			logger.d("The query is : " + query);
			cursor = db.rawQuery(query, null);
		} catch (final Exception e) {
			// Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
			return null;
		}
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			inbox = prepareInboxFromCursor(cursor);
		}
		if (cursor != null)
			cursor.close();
		return inbox;
	}

	/** Copy the record with the specified Id to the trash and delete it from the inbox. */
	public void copyToTrashAndDelete(String Id) {
		// The copy runs before the delete so the row still exists to be selected. SELECT *
		// requires trash to have the same columns, in the same order, as inbox. The two statements
		// do not share a transaction.
		db.execSQL(" INSERT INTO trash SELECT * FROM inbox WHERE _id = ?",
				new Object[] { Id });
		db.delete("inbox", "_id = ?", new String[] { Id });
	}

	public List<Inbox> getRemoveMessagesList(int deleteSeconds) {
		//The cursor object that will be used
		Cursor cursor = null;
		//The list object that will be returned
		List<Inbox> inboxList = new ArrayList<Inbox>();
		//Run a sql query on the db
		try {
			// Rows are sorted by DateAndTime as text, newest first. makeRemoveMessageList depends
			// on this order. Text order matches time order only for a fixed-width format such as
			// "yyyy-MM-dd HH:mm:ss".
			String selectQuery = "SELECT" + " * FROM  " + "inbox"+" ORDER BY  "+"DateAndTime DESC ";
			cursor = db.rawQuery(selectQuery, null);
		//Go to the first row of the returned database
		if (cursor != null && cursor.moveToFirst()) {
			do {
				//Add the values using the cursor into the list obj.
				try {
					inboxList.add(prepareInboxFromCursor(cursor));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			//Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
		} finally {
			//If the cursor is not null close it
			if(cursor != null)
			cursor.close();
		}
		if (cursor == null)
			return null;
		Log.e(TAG, "list size:" + inboxList.size());
		return makeRemoveMessageList(inboxList, deleteSeconds);
	}

	/**
	 * Returns the first row dated at or before the cutoff, plus every row after it. For example,
	 * with rows at 10:00, 09:00 and 08:00 and a cutoff of 09:00, the 09:00 and 08:00 rows are
	 * returned. A list that is not sorted newest first gives a wrong tail.
	 */
	private List<Inbox> makeRemoveMessageList(List<Inbox> inboxList,
			int deleteSeconds) {
		//Create the calender obj
		Calendar calender = Calendar.getInstance();
		// Moves the cutoff back by deleteSeconds; 3600 means one hour ago. A negative value puts
		// the cutoff in the future, so every row qualifies.
		calender.add(Calendar.SECOND, (-deleteSeconds));
		//Set the date
		Date currentDate = Utils
				.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(calender.getTime()));
		logger.d("Delete Inbox messages older than - " + currentDate);
		ArrayList<Date> inboxDateList = new ArrayList<Date>();
		List<Inbox> removeInboxList = new ArrayList<Inbox>();
		for (int i = 0; i < inboxList.size(); i++) {
			inboxDateList.add(Utils.convertStringToDate(inboxList.get(i)
					.getDateAndTime()));
		}
		// find the first row that is old enough to be removed
		//Initalize an int to -1
		int rowToDeleteFrom = -1;
		for (int i = 0; i < inboxDateList.size(); i++) {
			// A row exactly at the cutoff counts as old enough.
			if (inboxDateList.get(i).before(currentDate)
					|| inboxDateList.get(i).equals(currentDate)) {
				//Set ints value to i
				rowToDeleteFrom = i;
				break;
			}
		}
		//If the int is not negative and less than the inbox list size
		if (rowToDeleteFrom >= 0 && rowToDeleteFrom < inboxList.size()) {
			//Loop through the inbox list
			for (int i = rowToDeleteFrom; i < inboxList.size(); i++) {
				//Set the obj to that of a inbox list obj
				removeInboxList.add(inboxList.get(i));
			}
		} else {
			logger.d("Could not find Inbox messages to delete");
		}
		Log.d("INBoxLIST", "Value: " + removeInboxList.size());
		return removeInboxList;
	}
	public int updateFolderStateOfInboxItem(String messageId, Utils.FolderState folderState){
		int updateflagStatus = 0;
		ContentValues values = new ContentValues();
		// The enum ordinal is stored, so reordering or inserting FolderState constants changes
		// what existing rows mean. The row is matched on Uid, whatever the parameter name
		// suggests.
		values.put("FolderState", folderState.ordinal());
		updateflagStatus = db.update("inbox", values, "Uid  = ?",
				new String[] { messageId });
		return updateflagStatus;
	}
	public int getUnheardCount() {
		int unheardCount = 0;
		try {
			// get() blocks the calling thread until the background query finishes. If the wait is
			// interrupted or the task throws, the count stays 0.
			unheardCount = new UnheardCountAsyncTask().execute((Void)null).get();
		} catch (InterruptedException e) {
			logger.e("" + e.getMessage());
			e.printStackTrace();
		} catch (ExecutionException e) {
			logger.e("" + e.getMessage());
			e.printStackTrace();
		}
		return unheardCount;

	}
	/**
	 * Finds all the Deleted mails and returns List object.
	 * 
	 * @return List object filled with Deleted mail.
	 */
	public List<Inbox> getAllDeletedInbox() {
		logger.d("getAllDeletedInbox start");
		
		Cursor cursor = null;
		List<Inbox> list = new ArrayList<Inbox>();
		try {
			String selectQuery = "SELECT " + " * FROM " + "inbox" + " WHERE "
					+ "DeletedLocally" + " = 'D'";
			Log.d("LOG", selectQuery);
			cursor = db.rawQuery(selectQuery, null);
		} catch (final Exception e) {
			// Catch the exception and print to the log file
			Log.e(TAG, e.getMessage(),e);
		}
		if (cursor == null) {
			logger.d("cursor is null");
			logger.d("getAllDeletedInbox end.");
			return list;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(prepareInboxFromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		logger.d("getAllDeletedInbox end.");
		return list;
	}
	
	/**
	 * Counts unheard inbox rows through InboxTableContentProvider rather than through db. It uses
	 * the application context, not the handler's context.
	 */
	class UnheardCountAsyncTask extends AsyncTask<Void, Void, Integer> {
		Uri inboxURI = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursor;
		int total = 0;
		int unheard = 0;

		@Override
		protected Integer doInBackground(Void... params) {
			Context mContext = ApplicationContextProvider.getContext();
			inboxURI = InboxTableContentProvider.CONTENT_URI;
			projection = null;
			// The parentheses in this string are unbalanced on their own. It parses only inside an
			// outer pair of parentheses, giving FolderState = INBOX ordinal AND (UnheardStatus = 1
			// AND DeletedLocally <> 'D').
			selection = "FolderState = "+ Utils.FolderState.INBOX.ordinal()+") AND (UnheardStatus = 1 AND DeletedLocally <> 'D'";
			selectionArgs = null;
			sortOrder = null;
			cursor = mContext.getContentResolver().query(inboxURI, projection,
					selection, selectionArgs, sortOrder);
			// Only the row count is used; the rows themselves are never read.
			unheard = cursor.getCount();
			cursor.close();
			return unheard;

		}
	}
}
