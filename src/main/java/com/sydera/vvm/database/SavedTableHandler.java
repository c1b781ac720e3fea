/*
 * Reads and updates saved voicemail records. These have no table of their own: they are rows in
 * the inbox and trash tables whose FolderState column holds the ordinal of INBOX_SAVED or
 * TRASH_SAVED. Query methods build raw SQL, usually a UNION of both tables, and turn each row into
 * a Saved through prepareSavedFromCursor. Update methods choose the table from the Saved object's
 * folder state and write through the db handle taken in the constructor, while the queries fetch
 * the database from DatabaseAdapter again on every call. Static helpers copy a Saved into an Inbox
 * or a Trash object.
 */
package com.sydera.vvm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Saved;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.sms.Utils.FolderState;

import java.util.ArrayList;
import java.util.List;

public class SavedTableHandler {

    private final String TAG = "SavedTableHandler";
    private Context mContext;
    private DatabaseAdapter mDatabaseAdapter;
    /**
     * Database handle taken once at construction; only the update methods use it, while the query
     * methods look up the database again on each call.
     */
    private SQLiteDatabase db;

    /**
     * The context is passed to DatabaseAdapter.getInstance, and the constructor also reads the
     * database handle from it straight away.
     */
    public SavedTableHandler(Context mContext) {
        this.mContext = mContext;
        this.mDatabaseAdapter = DatabaseAdapter.getInstance(mContext);
        this.db = mDatabaseAdapter.getDatabase();
    }

    /**
     * Builds a Saved object from the current row of the cursor.
     *
     * @param c cursor positioned on an inbox or trash row
     * @return the filled Saved object
     */
    public Saved prepareSavedFromCursor(Cursor c) {
        // Each column is read only when getColumnIndex does not return -1, so a cursor from either
        // table, or one lacking some columns, still maps. A NULL value leaves that Saved field at
        // its default rather than overwriting it.
        Saved saved = new Saved();

        if (-1 != c.getColumnIndex("_id")) {
            if (c.getString(c.getColumnIndex("_id")) != null) {
                saved.setId(c.getString(c.getColumnIndex("_id")));
            }
        }
        if (-1 != c.getColumnIndex("Uid")) {
            if (c.getString(c.getColumnIndex("Uid")) != null) {
                saved.setUId(c.getString(c.getColumnIndex("Uid")));
            }
        }
        if (-1 != c.getColumnIndex("MessageId")) {
            if (c.getString(c.getColumnIndex("MessageId")) != null) {
                saved.setMessageId(c.getString(c.getColumnIndex("MessageId")));
            }
        }
        if (-1 != c.getColumnIndex("SenderName")) {
            if (c.getString(c.getColumnIndex("SenderName")) != null) {
                saved.setSenderName(c.getString(c.getColumnIndex("SenderName")));
            }
        }
        if (-1 != c.getColumnIndex("SenderNumber")) {
            if (c.getString(c.getColumnIndex("SenderNumber")) != null) {
                saved.setSenderNumber(c.getString(c.getColumnIndex("SenderNumber")));
            }
        }
        if (-1 != c.getColumnIndex("ReceiverNumber")) {
            if (c.getString(c.getColumnIndex("ReceiverNumber")) != null) {
                saved.setReceiverNumber(c.getString(c.getColumnIndex("ReceiverNumber")));
            }
        }
        if (-1 != c.getColumnIndex("DateAndTime")) {
            if (c.getString(c.getColumnIndex("DateAndTime")) != null) {
                saved.setDateAndTime(c.getString(c.getColumnIndex("DateAndTime")));
            }
        }
        if (-1 != c.getColumnIndex("DurationTime")) {
            if (c.getString(c.getColumnIndex("DurationTime")) != null) {
                saved.setDurationTime(c.getString(c.getColumnIndex("DurationTime")));
            }
        }
        if (-1 != c.getColumnIndex("AmrFile")) {
            if (c.getString(c.getColumnIndex("AmrFile")) != null) {
                saved.setAmrFile(c.getString(c.getColumnIndex("AmrFile")));
            }
        }
        // Only the exact string "1" yields true; "0", "true" or any other non-null text yields
        // false. The update methods store integers 1 or 0, which getString returns as "1" or "0".
        if (-1 != c.getColumnIndex("UnheardStatus")) {
            if (c.getString(c.getColumnIndex("UnheardStatus")) != null) {
                if (c.getString(c.getColumnIndex("UnheardStatus")).equals("1")) {
                    saved.setUnheardStatus(true);
                } else {
                    saved.setUnheardStatus(false);
                }
            }
        }
        if (-1 != c.getColumnIndex("RecentStatus")) {
            if (c.getString(c.getColumnIndex("RecentStatus")) != null) {
                if (("1").equals(c.getString(c.getColumnIndex("RecentStatus")))) {
                    saved.setRecentStatus(true);
                } else {
                    saved.setRecentStatus(false);
                }
            }
        }
        if (-1 != c.getColumnIndex("DeletedStatus")) {
            if (c.getString(c.getColumnIndex("DeletedStatus")) != null) {
                if (c.getString(c.getColumnIndex("DeletedStatus")).equals("1")) {
                    saved.setDeletedStatus(true);
                } else {
                    saved.setDeletedStatus(false);
                }
            }
        }
        if (-1 != c.getColumnIndex("ServerAvailability")) {
            if (c.getString(c.getColumnIndex("ServerAvailability")) != null) {
                if (c.getString(c.getColumnIndex("ServerAvailability")).equals("1")) {
                    saved.setServerAvailability(true);
                } else {
                    saved.setServerAvailability(false);
                }
            }
        }
        // The flag is reduced to two values: "D" stays "D", and any other non-null value becomes
        // an empty string.
        if (-1 != c.getColumnIndex("DeletedLocally")) {
            if (c.getString(c.getColumnIndex("DeletedLocally")) != null) {
                if (c.getString(c.getColumnIndex("DeletedLocally")).equals("D")) {
                    saved.setDeletedFlag("D");
                } else {
                    saved.setDeletedFlag("");
                }

            }
        }
        if (-1 != c.getColumnIndex("TextContent")) {
            if (c.getString(c.getColumnIndex("TextContent")) != null) {
                saved.setTextContent(c.getString(c
                        .getColumnIndex("TextContent")));
            }
        }
        if (-1 != c.getColumnIndex("UrgencyLevel")) {
            if (c.getString(c.getColumnIndex("UrgencyLevel")) != null) {
                saved.setUrgency(c.getString(c
                        .getColumnIndex("UrgencyLevel")));
            }
        }
        // Unlike the other text columns, an empty string is skipped here as well as NULL, so the
        // Saved keeps its default sensitivity in both cases.
        int sensitivityColumnIndex = c.getColumnIndex("SensitivityLevel");
        if (-1 != sensitivityColumnIndex) {
            String sensitivity = c.getString(sensitivityColumnIndex);
            if (!TextUtils.isEmpty(sensitivity)) {
                saved.setSensitivity(sensitivity);
            }
        }
        if (-1 != c.getColumnIndex("FolderState")) {
            if (c.getString(c.getColumnIndex("FolderState")) != null) {
                // The stored text must be a decimal integer. Otherwise Integer.parseInt throws
                // NumberFormatException, which the list methods catch per row, while the
                // single-record lookups pass it to their caller.
                saved.setFolderState(FolderState.getEnumValueFromInt(Integer.parseInt(c.getString(c.getColumnIndex("FolderState")))));
            }
        }
        if (-1 != c.getColumnIndex("PhonenumberReply")) {
            if (c.getString(c.getColumnIndex("PhonenumberReply")) != null) {
                saved.setPhonenumberReply(c.getString(c.getColumnIndex("PhonenumberReply")));
            }
        }
        if (-1 != c.getColumnIndex("MessageReply")) {
            if (c.getString(c.getColumnIndex("MessageReply")) != null) {
                saved.setMessageReply(c.getString(c.getColumnIndex("MessageReply")));
            }
        }
        // The column name "ShareMessageReoly" must match character for character the name written
        // by set_SHAREMESSAGE_REPLY_Status and updateSharingMessageBackStatus, or this value is
        // never read.
        if (-1 != c.getColumnIndex("ShareMessageReoly")) {
            if (c.getString(c.getColumnIndex("ShareMessageReoly")) != null) {
                saved.setShareMessageReply(c.getString(c.getColumnIndex("ShareMessageReoly")));
            }
        }
        return saved;
    }

    /**
     * Unlike the list methods, this query has no DeletedLocally filter, so locally deleted rows
     * are included. The caller owns the returned cursor and must close it. UNION needs the same
     * column count from both tables and drops rows that are identical in every column. ORDER BY
     * sorts the combined result, newest DateAndTime first.
     */
    public Cursor getSavedCursorSortedByDateAndTime() {
        String saved_query = "SELECT * FROM "
                + "inbox" + " i"
                + " WHERE i." + "FolderState" + "=" + FolderState.INBOX_SAVED.ordinal()
                + " UNION SELECT * FROM "
                + "trash" + " t "
                + " WHERE t." + "FolderState" + "=" + FolderState.TRASH_SAVED.ordinal()
                + " ORDER BY " + "DateAndTime" + " DESC ";
        Cursor savedCursor = DatabaseAdapter.getInstance(ApplicationContextProvider.getContext()).getDatabase().rawQuery(saved_query, null);
        return savedCursor;
    }

    /**
     * Fetches saved messages that are not deleted locally, sorted by date and time.
     *
     * @return the saved messages, newest first
     */
    public List<Saved> getSavedListSortedByDateAndTime() {
        List<Saved> savedList = new ArrayList<>();
        String saved_query =
                "SELECT * FROM "
                        + "inbox" + " i"
                        + " WHERE i." + "FolderState" + "=" + FolderState.INBOX_SAVED.ordinal()
                        + " AND i." + "DeletedLocally" + " <> 'D'"
                        + " UNION SELECT * FROM "
                        + "trash" + " t "
                        + " WHERE t." + "FolderState" + "=" + FolderState.TRASH_SAVED.ordinal()
                        + " AND t." + "DeletedLocally" + " <> 'D'"
                        + " ORDER BY " + "DateAndTime" + " DESC ";

        Cursor savedCursor = DatabaseAdapter.getInstance(ApplicationContextProvider.getContext()).getDatabase().rawQuery(saved_query, null);
        // Each row is mapped on its own. A row that throws while mapping is logged and skipped, so
        // the list can be shorter than the cursor's row count while the remaining rows still load.
        if (savedCursor.moveToFirst()) {
            do {
                try {
                    Saved saved = prepareSavedFromCursor(savedCursor);
                    savedList.add(saved);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } while (savedCursor.moveToNext());
        }
        // Closed after the loop; the returned Saved objects hold plain values and do not depend on
        // the cursor.
        savedCursor.close();
        return savedList;
    }

    /**
     * Looks up a saved message by UID in the inbox or trash table, depending on the folder state.
     *
     * @return the saved message, or null if none matches
     */
    public Saved getSavedbyUIDAndFolder(String UID, FolderState folderState) {
        Saved saved = null;
        String saved_query = null;
        // The folder state picks the table: INBOX_SAVED reads inbox rows and TRASH_SAVED reads
        // trash rows. The FolderState condition keeps non-saved rows with the same Uid from
        // matching.
        if (folderState.equals(FolderState.INBOX_SAVED)) {
            saved_query =
                    "SELECT * FROM "
                            + "inbox" + " i"
                            + " WHERE i." + "FolderState" + "=" + FolderState.INBOX_SAVED.ordinal()
                            + " AND i." + "Uid" + " = ?"
                            + " ORDER BY " + "DateAndTime" + " DESC ";
        } else if (folderState.equals(FolderState.TRASH_SAVED)) {
            saved_query =
                    "SELECT * FROM "
                            + "trash" + " t "
                            + " WHERE t." + "FolderState" + "=" + FolderState.TRASH_SAVED.ordinal()
                            + " AND t." + "Uid" + " = ?"
                            + " ORDER BY " + "DateAndTime" + " DESC ";
        }
        Cursor savedCursor = DatabaseAdapter.getInstance(ApplicationContextProvider.getContext()).getDatabase()
                .rawQuery(saved_query, new String[]{String.valueOf(UID)});

        // The try/finally closes the cursor even when mapping throws; the exception then reaches
        // the caller. When several rows match, only the newest by DateAndTime is returned.
        try {
            if (savedCursor.moveToFirst()) {
                saved = prepareSavedFromCursor(savedCursor);
            }
        } finally {
            savedCursor.close();
        }
        return saved;
    }

    public int set_CallBackStatus(Saved inbox, boolean call_back_status) {
        // -1 tells the caller that the folder state was neither saved state, which differs from 0,
        // meaning no row had this Uid. For example, a Saved in TRASH_SAVED with status true sets
        // PhonenumberReply to 1 on the trash rows with that Uid and returns how many rows changed.
        int callback = -1;
        String where = "Uid" + " = ?";
        String[] whereArgs = new String[]{String.valueOf(inbox.getUId())};
        ContentValues valuesToUpdate = new ContentValues();
        // Stored as integer 1 or 0; prepareSavedFromCursor reads it back through getString as "1"
        // or "0".
        valuesToUpdate.put("PhonenumberReply", call_back_status ? 1 : 0);
        if (inbox.getFolderState() == FolderState.INBOX_SAVED) {
            callback = db.update("inbox", valuesToUpdate, where, whereArgs);
        } else if (inbox.getFolderState() == FolderState.TRASH_SAVED) {
            callback = db.update("trash", valuesToUpdate, where, whereArgs);
        } else {
            Log.d(TAG, "Invalid Saved Values");
        }
        return callback;
    }

    /**
     * Same table choice and -1 result as set_CallBackStatus, but writes the ShareMessageReoly
     * column.
     */
    public int set_SHAREMESSAGE_REPLY_Status(Saved inbox, boolean share_msg_back_status) {
        int shareback = -1;
        String where = "Uid" + " = ?";
        String[] whereArgs = new String[]{String.valueOf(inbox.getUId())};
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put("ShareMessageReoly", share_msg_back_status ? 1 : 0);
        if (inbox.getFolderState() == FolderState.INBOX_SAVED) {
            shareback = db.update("inbox", valuesToUpdate, where, whereArgs);
        } else if (inbox.getFolderState() == FolderState.TRASH_SAVED) {
            shareback = db.update("trash", valuesToUpdate, where, whereArgs);
        } else {
            Log.d(TAG, "Invalid Saved Values");
        }
        return shareback;
    }

    /**
     * Same pattern again for the MessageReply column; the local variable holds the updated row
     * count despite its name.
     */
    public int set_MESSAGE_REPLY_Status(Saved inbox, boolean message_back_status) {
        int shareback = -1;
        String where = "Uid" + " = ?";
        String[] whereArgs = new String[]{String.valueOf(inbox.getUId())};
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put("MessageReply", message_back_status ? 1 : 0);
        if (inbox.getFolderState() == FolderState.INBOX_SAVED) {
            shareback = db.update("inbox", valuesToUpdate, where, whereArgs);
        } else if (inbox.getFolderState() == FolderState.TRASH_SAVED) {
            shareback = db.update("trash", valuesToUpdate, where, whereArgs);
        } else {
            Log.d(TAG, "Invalid Saved Values");
        }
        return shareback;
    }

    /**
     * Field-by-field copy that keeps the folder state, so the Inbox still carries the saved state.
     * The deleted flag is not among the fields copied.
     */
    public static Inbox getInboxFromSaved(Saved saved) {
        Inbox inbox = new Inbox();
        inbox.setAmrFile(saved.getAmrFile());
        inbox.setDateAndTime(saved.getDateAndTime());
        inbox.setDeletedStatus(saved.getDeletedStatus());
        inbox.setDurationTime(saved.getDurationTime());
        inbox.setFolderState(saved.getFolderState());
        inbox.setId(saved.getId());
        inbox.setMessageId(saved.getMessageId());
        inbox.setReceiverNumber(saved.getReceiverNumber());
        inbox.setRecentStatus(saved.getRecentStatus());
        inbox.setSenderName(saved.getSenderName());
        inbox.setSenderNumber(saved.getSenderNumber());
        inbox.setServerAvailability(saved.getServerAvailability());
        inbox.setTextContent(saved.getTextContent());
        inbox.setUId(saved.getUId());
        inbox.setUnheardStatus(saved.getUnheardStatus());
        inbox.setUrgency(saved.getUrgency());
        inbox.setSensitivity(saved.getSensitivity());
        inbox.setPhonenumberReply(saved.getPhonenumberReply());
        inbox.setMessageReply(saved.getMessageReply());
        inbox.setShareMessageReply(saved.getShareMessageReply());
        return inbox;
    }

    /**
     * Same copy as getInboxFromSaved, plus the deleted flag, which the Trash side carries.
     */
    public static Trash getTrashFromSaved(Saved saved) {
        Trash trash = new Trash();
        trash.setAmrFile(saved.getAmrFile());
        trash.setDateAndTime(saved.getDateAndTime());
        trash.setDeletedStatus(saved.getDeletedStatus());
        trash.setDurationTime(saved.getDurationTime());
        trash.setFolderState(saved.getFolderState());
        trash.setId(saved.getId());
        trash.setMessageId(saved.getMessageId());
        trash.setReceiverNumber(saved.getReceiverNumber());
        trash.setRecentStatus(saved.getRecentStatus());
        trash.setSenderName(saved.getSenderName());
        trash.setSenderNumber(saved.getSenderNumber());
        trash.setServerAvailability(saved.getServerAvailability());
        trash.setDeletedFlag(saved.getDeletedFlag());
        trash.setTextContent(saved.getTextContent());
        trash.setUId(saved.getUId());
        trash.setUnheardStatus(saved.getUnheardStatus());
        trash.setUrgency(saved.getUrgency());
        trash.setSensitivity(saved.getSensitivity());
        trash.setPhonenumberReply(saved.getPhonenumberReply());
        trash.setMessageReply(saved.getMessageReply());
        trash.setShareMessageReply(saved.getShareMessageReply());
        return trash;
    }

    /**
     * Searches both tables by _id. If each table has a saved row with that _id, both rows come
     * back and the newer one by DateAndTime is mapped.
     */
    public Saved getSavedbyID(String ID) {
        Saved saved = null;
        String saved_query =
                "SELECT * FROM "
                        + "inbox" + " i"
                        + " WHERE i." + "FolderState" + "=" + FolderState.INBOX_SAVED.ordinal()
                        + " AND i." + "_id" + " = ?"
                        + " UNION SELECT * FROM "
                        + "trash" + " t "
                        + " WHERE t." + "FolderState" + "=" + FolderState.TRASH_SAVED.ordinal()
                        + " AND t." + "_id" + " = ?"
                        + " ORDER BY " + "DateAndTime" + " DESC ";

        // The ID is bound twice because the query has two placeholders, one per UNION branch,
        // filled in order.
        Cursor savedCursor = DatabaseAdapter.getInstance(ApplicationContextProvider.getContext()).getDatabase()
                .rawQuery(saved_query, new String[]{String.valueOf(ID), String.valueOf(ID)});
        if (savedCursor.moveToFirst()) {
            saved = prepareSavedFromCursor(savedCursor);
        }
        savedCursor.close();
        return saved;
    }

    /**
     * Fetches saved messages that are not deleted locally, sorted by sender name.
     *
     * @return the saved messages ordered by sender name
     */
    public List<Saved> getSavedListSortedBySender() {
        List<Saved> savedList = new ArrayList<>();
        // Sorted by SenderName ascending, with no secondary order, so messages from the same
        // sender come back in no guaranteed order. SQLite places NULL sender names first.
        String saved_query =
                "SELECT * FROM "
                        + "inbox" + " i"
                        + " WHERE i." + "FolderState" + "=" + FolderState.INBOX_SAVED.ordinal()
                        + " AND i." + "DeletedLocally" + " <> 'D'"
                        + " UNION SELECT * FROM "
                        + "trash" + " t "
                        + " WHERE t." + "FolderState" + "=" + FolderState.TRASH_SAVED.ordinal()
                        + " AND t." + "DeletedLocally" + " <> 'D'"
                        + " ORDER BY " + "SenderName";

        Cursor savedCursor = DatabaseAdapter.getInstance(ApplicationContextProvider.getContext()).getDatabase().rawQuery(saved_query, null);
        if (savedCursor.moveToFirst()) {
            do {
                try {
                    Saved saved = prepareSavedFromCursor(savedCursor);
                    savedList.add(saved);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } while (savedCursor.moveToNext());
        }
        savedCursor.close();
        return savedList;
    }

    /**
     * Same as getSavedbyUIDAndFolder but searches both tables. If both hold a saved row with this
     * Uid, the one with the later DateAndTime wins because of the DESC ordering and moveToFirst.
     */
    public Saved getSavedbyUID(String UID) {
        Saved saved = null;
        String saved_query =
                "SELECT * FROM "
                        + "inbox" + " i"
                        + " WHERE i." + "FolderState" + "=" + FolderState.INBOX_SAVED.ordinal()
                        + " AND i." + "Uid" + " = ?"
                        + " UNION SELECT * FROM "
                        + "trash" + " t "
                        + " WHERE t." + "FolderState" + "=" + FolderState.TRASH_SAVED.ordinal()
                        + " AND t." + "Uid" + " = ?"
                        + " ORDER BY " + "DateAndTime" + " DESC ";

        // Two copies of the UID fill the placeholders of the inbox and trash branches in order.
        Cursor savedCursor = DatabaseAdapter.getInstance(ApplicationContextProvider.getContext()).getDatabase()
                .rawQuery(saved_query, new String[]{String.valueOf(UID), String.valueOf(UID)});
        if (savedCursor.moveToFirst()) {
            saved = prepareSavedFromCursor(savedCursor);
        }
        savedCursor.close();
        return saved;
    }

    /**
     * Updates the inbox table only, whatever the folder state of the matching rows. Returns the
     * number of rows changed, so 0 means no inbox row had that Uid.
     */
    public int updateSharingMessageBackStatus(String syncId, boolean status) {
        ContentValues values = new ContentValues();
        values.put("ShareMessageReoly", status ? 1 : 0);
        return db.update("inbox", values, "Uid" + " = ?", new String[]{String.valueOf(syncId)});
    }

    /**
     * Also inbox-only. Writes 1 or 0, which prepareSavedFromCursor reads back as unheard only when
     * the value is "1".
     */
    public int updateUnheardFlag(String syncId, boolean status) {
        ContentValues values = new ContentValues();
        values.put("UnheardStatus", status ? 1 : 0);
        return db.update("inbox", values, "Uid" + " = ?", new String[]{String.valueOf(syncId)});
    }

}
