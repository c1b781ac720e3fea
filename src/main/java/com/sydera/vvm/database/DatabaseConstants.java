/*
 * Defines table names, column names and CREATE TABLE statements for four tables: greeting, and
 * inbox, DeletedInbox and trash, which share nearly one column set built from the same KEY_
 * constants. The string values are the column names stored in the database, so changing one leaves
 * existing tables under the old name. The FolderState default is the ordinal of a
 * Utils.FolderState value, so reordering that enum changes the number baked into tables created
 * afterward. Every statement uses IF NOT EXISTS, so running it against an existing table leaves
 * that table's columns unchanged.
 */
package com.sydera.vvm.database;

import com.sydera.vvm.sms.Utils;

public class DatabaseConstants {

	public static final String INBOX_TABLE_NAME = "inbox";

	public static final String KEY_UID = "Uid";
	public static final String KEY_SENDER_NUMBER = "SenderNumber";
	public static final String KEY_RECEIVER_NUMBER = "ReceiverNumber";
	public static final String KEY_DATE_AND_TIME = "DateAndTime";
	public static final String KEY_DURATION_TIME = "DurationTime";
	public static final String KEY_AMR_FILE = "AmrFile";
	public static final String KEY_UNHEARD_STATUS = "UnheardStatus";
	public static final String KEY_RECENT_STATUS = "RecentStatus";
	public static final String KEY_SERVER_AVAILABILITY = "ServerAvailability";
	public static final String KEY_DELETED_STATUS = "DeletedStatus";
	public static final String KEY_MESSAGE_ID = "MessageId";
	/**
	 * Stored as the TEXT column DeletedLocally in inbox and trash; the DeletedInbox statement has
	 * no such column, so this key must not be put into DeletedInbox rows.
	 */
	public static final String KEY_DELETED_FLAG = "DeletedLocally";
	public static final String KEY_TEXT_CONTENT = "TextContent";
	public static final String KEY_SENDER_NAME = "SenderName";
	public static final String KEY_URGENCY_LEVEL = "UrgencyLevel";
	public static final String KEY_SENSITIVITY_LEVEL = "SensitivityLevel";
	public static final String KEY_FOLDER_STATE = "FolderState";
	public static final String KEY_PHONENUMBER_REPLY = "PhonenumberReply";
	public static final String KEY_MESSAGE_REPLY = "MessageReply";
	/**
	 * Existing tables were created with this exact string as the column name, spelling included,
	 * so changing the value cuts access to that column in them.
	 */
	public static final String KEY_SHAREMESSAGE_REPLY = "ShareMessageReoly";
	/**
	 * Stored as the column Visible with default 1, so rows inserted without it are visible.
	 */
	public static final String KEY_MESSAGE_VISIBILITY = "Visible";
	public static final String KEY_ACTIVE_STATUS = "ActiveStatus";
	
	/**
	 * Both id constants name the same _id column, the name Android's CursorAdapter requires for a
	 * row id; in inbox and DeletedInbox it is an INTEGER autoincrement primary key.
	 */
	public static final String INBOX_ID = "_id";
	public static final String SAVED_ID = "_id";
	/**
	 * Holds copies of messages removed from the inbox; its statement matches the inbox one minus
	 * DeletedLocally, and DatabaseHelper's upgrade adds SensitivityLevel to it.
	 */
	public static final String DELETED_INBOX_TABLE_NAME = "DeletedInbox";

	/**
	 * Values follow  the order
	 * 
	 * Uid,messageId,senderNumber,receiverNumber,dateAndTime,durationTime,amrFile,
	 * unheardStatus,recentStatus,DeletedStatus,ServerAvailability,TextContent
	 */
	public static final String CREATE_TABLE_INBOX = "CREATE TABLE IF NOT EXISTS "
			+ INBOX_TABLE_NAME
			+ "(" + INBOX_ID + " INTEGER PRIMARY KEY autoincrement," + KEY_UID
			+ "  TEXT," + KEY_MESSAGE_ID + " TEXT," + KEY_SENDER_NUMBER
			+ " TEXT," + KEY_RECEIVER_NUMBER + "  TEXT," + KEY_DATE_AND_TIME
			+ " TEXT," + KEY_DURATION_TIME + " TEXT," + KEY_AMR_FILE + "  TEXT,"
			+ KEY_UNHEARD_STATUS + " INTEGER," + KEY_RECENT_STATUS
			+ " INTEGER," + KEY_DELETED_STATUS + " INTEGER,"
			+ KEY_SERVER_AVAILABILITY + " INTEGER," + KEY_DELETED_FLAG
			+ " TEXT," + KEY_TEXT_CONTENT + " TEXT," + KEY_SENDER_NAME
			+ " TEXT, " 
			+ KEY_FOLDER_STATE + " INTEGER DEFAULT " + Utils.FolderState.INBOX.ordinal() + ", "
			+ KEY_URGENCY_LEVEL + " TEXT, "
			+ KEY_SENSITIVITY_LEVEL + " TEXT, "
			+ KEY_PHONENUMBER_REPLY + " INTEGER DEFAULT 0,"
			+ KEY_MESSAGE_REPLY + " INTEGER DEFAULT 0,"
			+ KEY_SHAREMESSAGE_REPLY + " INTEGER DEFAULT 0,"
			+ KEY_MESSAGE_VISIBILITY + " INTEGER DEFAULT 1,"  // Default Visible to True... by default all messages are visible..
			+ "UNIQUE(" + KEY_UID + ","
			+ KEY_MESSAGE_ID + ","
			+ KEY_DATE_AND_TIME + ")" + ");";

	
	/**
	 * This table stores messages that were deleted from the inbox.
	 */
	public static final String CREATE_TABLE_DELETED_INBOX = "CREATE TABLE IF NOT EXISTS "
			+ DELETED_INBOX_TABLE_NAME
			+ "(" + INBOX_ID + " INTEGER PRIMARY KEY autoincrement," + KEY_UID
			+ "  TEXT," + KEY_MESSAGE_ID + " TEXT," + KEY_SENDER_NUMBER
			+ " TEXT," + KEY_RECEIVER_NUMBER + "  TEXT," + KEY_DATE_AND_TIME
			+ " TEXT," + KEY_DURATION_TIME + " TEXT," + KEY_AMR_FILE + "  TEXT,"
			+ KEY_UNHEARD_STATUS + " INTEGER," + KEY_RECENT_STATUS
			+ " INTEGER," + KEY_DELETED_STATUS + " INTEGER,"
			+ KEY_SERVER_AVAILABILITY + " INTEGER," 
			+ KEY_TEXT_CONTENT + " TEXT," + KEY_SENDER_NAME 
			+ " TEXT, " 
			 + KEY_FOLDER_STATE 
			+ " INTEGER DEFAULT " + Utils.FolderState.INBOX.ordinal() 
			+ ", " + KEY_URGENCY_LEVEL + " TEXT, "
			+ KEY_SENSITIVITY_LEVEL + " TEXT, "
			+ KEY_PHONENUMBER_REPLY + " INTEGER DEFAULT 0,"    // no
			+ KEY_MESSAGE_REPLY + " INTEGER DEFAULT 0,"     // no
			+ KEY_SHAREMESSAGE_REPLY + " INTEGER DEFAULT 0," // no
			+ KEY_MESSAGE_VISIBILITY + " INTEGER DEFAULT 1," // by default all messages are visible..
			+ "UNIQUE(" + KEY_UID + ","
			+ KEY_MESSAGE_ID + ","
			+ KEY_DATE_AND_TIME + ")" + ");";
	
	
	/**
	 * This Table for storing Trashed messages
	 */
	public static final String TRASH_TABLE_NAME = "trash";

	public static final String TRASH_ID = "_id";

	/**
	 * Same columns as the inbox statement, DeletedLocally included, but FolderState defaults to
	 * TRASH's ordinal. Like inbox and DeletedInbox it has UNIQUE(Uid, MessageId, DateAndTime): two
	 * rows may match on any two of these but not all three, and since SQLite treats NULLs as
	 * distinct, rows with a null Uid never conflict. A conflicting insert through
	 * SQLiteDatabase.insert returns -1.
	 */
	public static final String CREATE_TABLE_TRASH = "CREATE TABLE IF NOT EXISTS "
			+ TRASH_TABLE_NAME
			+ "(" + TRASH_ID + " INTEGER PRIMARY KEY autoincrement," + KEY_UID
			+ "  TEXT," + KEY_MESSAGE_ID + " TEXT," + KEY_SENDER_NUMBER
			+ " TEXT," + KEY_RECEIVER_NUMBER + "  TEXT," + KEY_DATE_AND_TIME
			+ " TEXT," + KEY_DURATION_TIME + " TEXT," + KEY_AMR_FILE + "  TEXT,"
			+ KEY_UNHEARD_STATUS + " INTEGER," + KEY_RECENT_STATUS
			+ " INTEGER," + KEY_DELETED_STATUS + " INTEGER,"
			+ KEY_SERVER_AVAILABILITY + " INTEGER," + KEY_DELETED_FLAG
			+ " TEXT," + KEY_TEXT_CONTENT + " TEXT," + KEY_SENDER_NAME
			+ " TEXT, " 
			+ KEY_FOLDER_STATE + " INTEGER DEFAULT " + Utils.FolderState.TRASH.ordinal() + " , "
			+ KEY_URGENCY_LEVEL + " TEXT, "
			+ KEY_SENSITIVITY_LEVEL + " TEXT, "
			+ KEY_PHONENUMBER_REPLY + " INTEGER DEFAULT 0,"
			+ KEY_MESSAGE_REPLY + " INTEGER DEFAULT 0,"
			+ KEY_SHAREMESSAGE_REPLY + " INTEGER DEFAULT 0,"
			+ KEY_MESSAGE_VISIBILITY + " INTEGER DEFAULT 1, " // by default all messages are visible
			+ "UNIQUE(" + KEY_UID + ","
			+ KEY_MESSAGE_ID + ","
			+ KEY_DATE_AND_TIME + ")" + ");";

	
	/**
	 * This table is for Greeting details 
	 * Values are order like this...
	 * 
	 * Uid,Id,DurationTime,Date&Time,GreetingName,GreetingAmrFile,GreetingIcon,deletedFlag,GreetingType,GreetingActiveStatus
	 */
	public static final String GREETING_TABLE_NAME = "greeting";

	/**
	 * Greeting-only columns follow; the greeting statement also reuses the KEY_UID,
	 * KEY_MESSAGE_ID, KEY_DURATION_TIME, KEY_DATE_AND_TIME and KEY_DELETED_STATUS keys of the
	 * message tables.
	 */
	public static final String KEY_GREETING_NAME = "GreetingName";

	public static final String KEY_GREETING_AMRFILE = "GreetingAmrFile";

	public static final String KEY_GREETING_ICON = "GreetingIcon";

	public static final String KEY_GREETING_TYPE = "GreetingType";

	public static final String KEY_GREETING_ACTIVE_STATUS = "GreetingActiveStatus";

	public static final String DELETED_STATUS = "D";

	public static final String GREETING_ID = "_id";

	/**
	 * Unlike the message tables, greeting has no UNIQUE constraint, stores DurationTime as INTEGER
	 * rather than TEXT, keeps its deleted flag in the integer DeletedStatus column and has no
	 * FolderState, visibility or reply columns; GreetingActiveStatus has no default, so rows
	 * inserted without it hold NULL.
	 */
	public static final String CREATE_TABLE_GREETING = "CREATE TABLE IF NOT EXISTS "
			+ GREETING_TABLE_NAME
			+ "("
			+ GREETING_ID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ KEY_UID
			+ "  TEXT,"
			+ KEY_MESSAGE_ID
			+ " TEXT,"
			+ KEY_DURATION_TIME
			+ " INTEGER,"
			+ KEY_DATE_AND_TIME
			+ " TEXT,"
			+ KEY_GREETING_NAME
			+ " TEXT,"
			+ KEY_GREETING_AMRFILE
			+ "  TEXT,"
			+ KEY_GREETING_ICON
			+ " TEXT,"
			+ KEY_DELETED_STATUS
			+ " INTEGER,"
			+ KEY_GREETING_TYPE
			+ " TEXT,"
			+ KEY_GREETING_ACTIVE_STATUS + " INTEGER" + ");";
}
