/*
 * Maps Greeting objects to and from rows of the SQLite greeting table through one database handle
 * fetched in the constructor. Writes are built by prepareGreetingContentValues, which leaves out
 * unset fields, and reads are built by prepareGreetingFromCursor, which fills only columns that
 * are present and non-null. Greeting kinds are told apart by comparing the GreetingType column
 * with resource strings for normal greetings and the voice signature, and a row counts as active
 * when GreetingActiveStatus is 1. Some methods build on others: updateGreeting loads the stored
 * row first so it writes only changed fields, and deleteOldestGreeting sorts normal greetings by
 * time and deletes the last one.
 */
package com.sydera.vvm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.datamodel.Greeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle SQLite operations for Greeting
 */
public class GreetingTableHandler {

    private final String TAG = "GreetingTableHandler";

    private static final GenericLogger logger = GenericLogger.getLogger(GreetingTableHandler.class);
    private DatabaseAdapter mDatabaseAdapter;

    private String[] allColumns = {"_id",
            "Uid",
            "MessageId",
            "GreetingName",
            "GreetingAmrFile",
            "DateAndTime",
            "DurationTime",
            "DeletedStatus",
            "GreetingIcon",
            "GreetingType",
            "GreetingActiveStatus"};

    /**
     * Set once in the constructor and used by every query and update below, so every method
     * expects this handle to be open.
     */
    private SQLiteDatabase db;
    private Context mContext;

    public GreetingTableHandler(Context context) {
        mContext = context;
        // The handle is read from the adapter here and never fetched again, so a handle reopened
        // later by the adapter would not be seen by this instance.
        mDatabaseAdapter = DatabaseAdapter.getInstance(mContext);
        db = mDatabaseAdapter.getDatabase();
    }

    /**
     * Inserts one row built from the greeting's set fields; columns whose field is null, or a
     * duration of zero, are not written and keep the table's default for new rows.
     */
    public void addGreeting(final Greeting greeting) {
        // Adding new greeting
        final ContentValues values = prepareGreetingContentValues(greeting);
        db.insert("greeting", null, values);
    }

    /**
     * @param greeting
     * @return Content values for database operations
     */
    private ContentValues prepareGreetingContentValues(final Greeting greeting) {

        ContentValues values = new ContentValues();
        // An explicit _id is written when the greeting carries one; otherwise the database chooses
        // it.
        if (greeting.getId() != null) {
            values.put("_id", greeting.getId());
        }
        if (greeting.getUId() != null) {
            values.put("Uid", greeting.getUId());
        }
        if (greeting.getMessageId() != null) {
            values.put("MessageId",
                    greeting.getMessageId());
        }
        if (greeting.getGreetingName() != null) {
            values.put("GreetingName",
                    greeting.getGreetingName());
        }
        if (greeting.getAmrFile() != null) {
            values.put("GreetingAmrFile",
                    greeting.getAmrFile());
        }
        if (greeting.getDateAndTime() != null) {
            values.put("DateAndTime",
                    greeting.getDateAndTime());
        }
        // Duration is a primitive, so 0 is the only "unset" value; a real zero-length duration is
        // also skipped.
        if (greeting.getDurationTime() != 0) {
            values.put("DurationTime",
                    greeting.getDurationTime());
        }
        if (greeting.getGreetingicon() != null) {
            values.put("GreetingIcon",
                    greeting.getGreetingicon());
        }
        if (greeting.getGreetingType() != null) {
            values.put("GreetingType",
                    greeting.getGreetingType());
        }
        if (greeting.getDeletedStatus() != null) {
            values.put("DeletedStatus",
                    greeting.getDeletedStatus() ? 1 : 0);
        }
        if (greeting.getGreetingActivatStatus() != null) {
            values.put("GreetingActiveStatus",
                    greeting.getGreetingActivatStatus() ? 1 : 0);
        }

        return values;
    }

    /**
     * The id is concatenated into the WHERE clause. A null id gives "_id = null", which matches no
     * row in SQL, so nothing is deleted.
     */
    public void deleteGreeting(final Greeting greeting) {
        final String id = greeting.getId();
        System.out.println("Comment deleted with id: " + id);
        db.delete("greeting", "_id"
                + " = " + id, null);
    }

    /**
     * Despite the name, filters on _id, so the list holds only rows whose _id equals the given
     * value.
     */
    public List<Greeting> getGreetingList(final long id) {
        List<Greeting> list = new ArrayList<Greeting>();
        Cursor cursor = null;
        try {
            final String selectQuery = "SELECT  * FROM "
                    + "greeting" + " WHERE "
                    + "_id" + " = " + id;

            Log.d("LOG", selectQuery);
            cursor = db.rawQuery(selectQuery, null);

            // moveToFirst returns false on an empty result, so no rows gives an empty list rather
            // than an exception.
            if (cursor.moveToFirst()) {
                do {
                    // A row that fails to convert is logged and skipped, so the list can be
                    // shorter than the row count.
                    try {
                        list.add(prepareGreetingFromCursor(cursor));
                    } catch (final Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            // The finally block closes the cursor even when the query or the loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "list size:" + list.size());

        return list;
    }

    /**
     * Returns every greeting, of any type, whose name matches exactly (case and spacing included).
     */
    public List<Greeting> getGreetingSearchNameList(final String Name) {
        List<Greeting> list = new ArrayList<Greeting>();
        Cursor cursor = null;
        try {
            // the name is bound as an argument instead of being quoted into the query
            final String selectQuery = "SELECT  * FROM "
                    + "greeting" + " WHERE "
                    + "GreetingName" + " = ?";

            Log.d("LOG", selectQuery);
            // Casting to Object selects String.valueOf(Object), so a null name becomes the text
            // "null" and searches for that literal instead of throwing.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf((Object) Name)});

            if (cursor.moveToFirst()) {
                do {
                    try {
                        list.add(prepareGreetingFromCursor(cursor));
                    } catch (final Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "list size:" + list.size());

        return list;
    }

    /**
     * Sets the active flag on every row whose Uid equals the given value and returns how many rows
     * changed; the value is placed into the clause as written, not bound.
     */
    public int updateGreetingFlag(final String readOnlyMessageUid,
                                  final boolean active) {
        final ContentValues values = new ContentValues();
        values.put("GreetingActiveStatus",
                active ? 1 : 0);

        return db.update("greeting",
                values,
                "Uid" + " = "
                        + readOnlyMessageUid, null);
    }

    /**
     * Reads a Greeting value from the database cursor
     *
     * @param cursor
     * @return
     */
    private Greeting prepareGreetingFromCursor(final Cursor cursor) {
        // Each column is checked twice: getColumnIndex returns -1 when the query did not select
        // it, and a NULL value leaves the field at the Greeting default.
        final Greeting greeting = new Greeting();

        if (-1 != cursor
                .getColumnIndex("_id")
                && null != cursor.getString(cursor.getColumnIndex("_id"))) {
            greeting.setId(cursor.getString(cursor
                    .getColumnIndex("_id")));
        }
        if (-1 != cursor
                .getColumnIndex("Uid")
                && null != cursor.getString(cursor.getColumnIndex("Uid"))) {
            greeting.setUId(cursor.getString(cursor
                    .getColumnIndex("Uid")));
        }
        if (-1 != cursor
                .getColumnIndex("MessageId")
                && null != cursor.getString(cursor.getColumnIndex("MessageId"))) {
            greeting.setMessageId(cursor.getString(cursor
                    .getColumnIndex("MessageId")));
        }
        if (-1 != cursor
                .getColumnIndex("GreetingName")
                && null != cursor.getString(cursor.getColumnIndex("GreetingName"))) {
            greeting.setGreetingName(cursor.getString(cursor
                    .getColumnIndex("GreetingName")));
        }
        if (-1 != cursor
                .getColumnIndex("GreetingAmrFile")
                && null != cursor.getString(cursor.getColumnIndex("GreetingAmrFile"))) {
            greeting.setAmrFile(cursor.getString(cursor
                    .getColumnIndex("GreetingAmrFile")));
        }
        if (-1 != cursor
                .getColumnIndex("DateAndTime")
                && null != cursor.getString(cursor.getColumnIndex("DateAndTime"))) {
            greeting.setDateAndTime(cursor.getString(cursor
                    .getColumnIndex("DateAndTime")));
        }
        // The null check uses getString, but the value is then read with getInt, so stored text
        // that is not a number is read as whatever SQLite converts it to.
        if (-1 != cursor.getColumnIndex("DurationTime") && null != cursor.getString(cursor.getColumnIndex("DurationTime"))) {
            greeting.setDurationTime(cursor.getInt(cursor
                    .getColumnIndex("DurationTime")));
        }
        if (-1 != cursor.getColumnIndex("GreetingIcon")
                && null != cursor.getString(cursor.getColumnIndex("GreetingIcon"))) {
            greeting.setGreetingIcon(cursor.getString(cursor
                    .getColumnIndex("GreetingIcon")));
        }
        if (-1 != cursor
                .getColumnIndex("GreetingType")
                && null != cursor.getString(cursor.getColumnIndex("GreetingType"))) {
            greeting.setGreetingType(cursor.getString(cursor
                    .getColumnIndex("GreetingType")));
        }
        if (-1 != cursor
                .getColumnIndex("DeletedStatus")
                && null != cursor.getString(cursor.getColumnIndex("DeletedStatus"))) {
            // Only the exact text "1" counts as true; 0, any other number or text gives false. For
            // example a stored 1 is read as "1" and sets true.
            if (cursor
                    .getString(
                            cursor.getColumnIndex("DeletedStatus"))
                    .equals("1")) {
                greeting.setDeletedStatus(true);
            } else {
                greeting.setDeletedStatus(false);
            }

        }
        if (-1 != cursor
                .getColumnIndex("GreetingActiveStatus")
                && null != cursor.getString(cursor.getColumnIndex("GreetingActiveStatus"))) {
            if (cursor
                    .getString(
                            cursor.getColumnIndex("GreetingActiveStatus"))
                    .equals("1")) {
                greeting.setGreetingActiveStatus(true);
            } else {
                greeting.setGreetingActiveStatus(false);
            }

        }

        return greeting;
    }

    /**
     * Returns the number of rows written: 0 when the greeting has no id, when no row has that id,
     * or when no field differs from the stored copy.
     */
    public int updateGreeting(final Greeting greeting) {

        int affectedRows = 0;
        final ContentValues values = new ContentValues();

        if (greeting.getId() != null) {

            // Check each field and update only updated field

            final Greeting existingGreeting = getGreetingByID(greeting.getId());
            if (existingGreeting == null) {
                return affectedRows;
            }

            // A null field means "leave as is", so this method cannot clear a column to NULL.
            // Example: stored name "A", new name "B", all other fields equal, so values holds only
            // GreetingName and one UPDATE runs.
            if (greeting.getGreetingName() != null
                    && !greeting.getGreetingName().equals(
                    existingGreeting.getGreetingName())) {
                values.put("GreetingName",
                        greeting.getGreetingName());
            }
            if (greeting.getAmrFile() != null
                    && !greeting.getAmrFile().equals(
                    existingGreeting.getAmrFile())) {
                values.put("GreetingAmrFile",
                        greeting.getAmrFile());
            }
            if (greeting.getDateAndTime() != null
                    && !greeting.getDateAndTime().equals(
                    existingGreeting.getDateAndTime())) {
                values.put("DateAndTime",
                        greeting.getDateAndTime());
            }
            // Duration 0 is treated as unset here too, so a duration cannot be changed to 0
            // through this method.
            if (greeting.getDurationTime() != 0
                    && greeting.getDurationTime() != existingGreeting
                    .getDurationTime()) {
                values.put("DurationTime",
                        greeting.getDurationTime());
            }
            if (greeting.getGreetingicon() != null
                    && !greeting.getGreetingicon().equals(
                    existingGreeting.getGreetingicon())) {
                values.put("GreetingIcon",
                        greeting.getGreetingicon());
            }
            if (greeting.getGreetingType() != null
                    && !greeting.getGreetingType().equals(
                    existingGreeting.getGreetingType())) {
                values.put("GreetingType",
                        greeting.getGreetingType());
            }
            // Both sides are Boolean objects, so != compares references, not values.
            if (greeting.getDeletedStatus() != null
                    && greeting.getDeletedStatus() != existingGreeting
                    .getDeletedStatus()) {
                values.put("DeletedStatus",
                        greeting.getDeletedStatus() ? 1 : 0);
            }
            if (greeting.getGreetingActivatStatus() != null
                    && greeting.getGreetingActivatStatus() != existingGreeting
                    .getGreetingActivatStatus()) {
                values.put(
                        "GreetingActiveStatus",
                        greeting.getGreetingActivatStatus() ? 1 : 0);
            }

            // With nothing changed no UPDATE is issued and the method returns 0, the same as when
            // the row is missing.
            if (values.size() > 0) {
                affectedRows = db.update("greeting", values,
                        "_id" + " = "
                                + greeting.getId(), null);
            }
        }

        return affectedRows;
    }

    /**
     * Counts every row in the table, whatever its GreetingType, including the voice signature.
     */
    public long getMessageCount() {
        return DatabaseUtils.queryNumEntries(db, "greeting");
    }


    /**
     * Returns the largest _id among normal greetings. An aggregate query always yields one row, so
     * the value comes from that row even when no greeting matches.
     */
    public long getMaxId() {

        //find the sql max id from the greeting
        final String selectQuery = "SELECT  max(_id) FROM "
                + "greeting" + " WHERE "
                + "GreetingType" + " = "
                + "\"" + ApplicationContextProvider.getContext().getString(R.string.greetings_message) + "\"";

        this.logger.d("The Sql Query: " + selectQuery);

        final Cursor cursor = db.rawQuery(selectQuery, null);
        long i = 0;

        // The cursor is closed only on this branch, after its value has been read.
        if (cursor != null && cursor.moveToFirst()) {
            this.logger.d("cursor is not empty");
            i = cursor.getLong(0);
            cursor.close();
        }

        return i;
    }


    /**
     * Normal-greeting count found by subtraction: total rows minus one when a voice signature row
     * exists. Example: 4 rows, one of them the voice signature, gives 3; with no rows, the count
     * stays 0 instead of dropping to -1.
     */
    public int getGreetingMessageCount() {
        int messageCount = (int) getMessageCount();

        final Greeting voiceSignature = getVoiceSignature();

        if (messageCount > 0 && voiceSignature != null) {

            messageCount--;

        }

        return messageCount;
    }

    /**
     * Returns the first row whose type is the voice-signature string, or null if none; any further
     * matching rows are ignored.
     */
    public Greeting getVoiceSignature() {
        final String selectQuery = "SELECT "
                + " * FROM "
                + "greeting" + " WHERE "
                + "GreetingType" + " = "
                + "\"" + ApplicationContextProvider.getContext().getString(R.string.voice_sign_message) + "\"";

        this.logger.d("The Sql Query: " + selectQuery);
        final Cursor cursor = db.rawQuery(selectQuery, null);

        Greeting greeting = null;

        if (cursor.moveToFirst()) {
            this.logger.d("cursor is not empty");

            greeting = prepareGreetingFromCursor(cursor);
        }
        cursor.close();

        return greeting;
    }

    /**
     * Same as getVoiceSignature but for the normal-greeting type, so with several normal greetings
     * only the first one the query yields is returned.
     */
    public Greeting getGreeting() {
        final String selectQuery = "SELECT "
                + " * FROM "
                + "greeting" + " WHERE "
                + "GreetingType" + " = "
                + "\"" + ApplicationContextProvider.getContext().getString(R.string.greetings_message) + "\"";

        this.logger.d("The Sql Query: " + selectQuery);
        final Cursor cursor = db.rawQuery(selectQuery, null);

        Greeting greeting = null;

        if (cursor.moveToFirst()) {
            this.logger.d("cursor is not empty");

            greeting = prepareGreetingFromCursor(cursor);
        }
        cursor.close();

        return greeting;
    }

    /**
     * Loads at most one greeting by _id (the first row the query yields), or null; updateGreeting
     * relies on the null to stop before writing.
     */
    public Greeting getGreetingByID(final String id) {
        ApplicationContextProvider.getContext().getString(R.string.greetings_message);
        final String selectQuery = "SELECT "
                + " * FROM "
                + "greeting"
                + " WHERE "
                + "_id" + " = "
                + id;

        this.logger.d("The Sql Query: " + selectQuery);
        final Cursor cursor = db.rawQuery(selectQuery, null);

        Greeting greeting = null;

        if (cursor.moveToFirst()) {
            this.logger.d("cursor is not empty");

            greeting = prepareGreetingFromCursor(cursor);
        }
        cursor.close();

        return greeting;
    }

    /**
     * Only normal greetings are checked, so a voice signature with the same name does not count as
     * a clash; the name is matched exactly.
     */
    public boolean checkIfGreetingNameisAlreadyExisted(final String name) {
        // the name is bound as an argument instead of being quoted into the query
        final String selectQuery = "SELECT "
                + " * FROM "
                + "greeting"
                + " WHERE "
                + "GreetingType"
                + " = "
                + "\""
                + ApplicationContextProvider.getContext()
                .getString(R.string.greetings_message)
                + "\""
                + " AND "
                + "GreetingName"
                + " = ?";
        this.logger.d("The Sql Query: " + selectQuery);
        final Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf((Object) name)});

        // getCount runs the query to count matches; any count above zero means the name is taken.
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;

        }

    }

    /**
     * Sets the flag only on the given row and returns true when a row changed; other rows still
     * marked 1 stay active, and getActiveGreeting returns whichever of them the query yields
     * first.
     */
    public boolean updateGreetingActiveStatusActive(final String id) {
        int affectedRows = 0;
        final ContentValues values = new ContentValues();
        values.put("GreetingActiveStatus", 1);
        affectedRows = db.update("greeting", values,
                "_id" + " = "
                        + id, null);

        return affectedRows != 0;

    }

    /**
     * A negative uid is rejected with false before touching the database; otherwise returns true
     * only when a row with that id existed and was updated.
     */
    public boolean updateGreetingUid(final String greetingId, int uid) {
        boolean isUpdatedInGreeting = false;

        if (uid < 0) {
            Log.e("TAG", "Error, uid is negative!!");
            return isUpdatedInGreeting;

        }

        final ContentValues values = new ContentValues();
        values.put("Uid", uid);
        if (db.update("greeting", values,
                "_id" + " = " + greetingId, null) != 0) {

            isUpdatedInGreeting = true;
        }

        return isUpdatedInGreeting;

    }

    /**
     * With a null id, falls back to the currently active greeting (queried once for the check and
     * again for the id); with no id and no active greeting, returns false without writing.
     */
    public boolean updateGreetingActiveStatusDeactive(final String greetingId, final Boolean resetUid) {
        boolean isSet = false;
        final ContentValues values = new ContentValues();
        String greetingIdTemp = greetingId;

        if (greetingIdTemp == null && getActiveGreeting() != null) {
            greetingIdTemp = getActiveGreeting().getId();
        }

        if (greetingIdTemp != null) {
            values.put("GreetingActiveStatus", 0);
            // reset the uid value
            if (resetUid) {
                values.put("Uid", "");

            }
            if (db.update("greeting", values,
                    "_id" + " = " + greetingIdTemp,
                    null) != 0) {

                isSet = true;
            }

        }

        return isSet;

    }

    /**
     * Returns the first row with GreetingActiveStatus 1, of any type, or null when none is active.
     */
    public Greeting getActiveGreeting() {

        final String selectQuery = "SELECT * FROM "
                + "greeting" + " WHERE "
                + "GreetingActiveStatus"
                + " = 1";

        this.logger.d("The Sql Query: " + selectQuery);
        final Cursor cursor = db.rawQuery(selectQuery, null);

        Greeting greeting = null;

        if (cursor.moveToFirst()) {

            greeting = prepareGreetingFromCursor(cursor);
        }
        cursor.close();

        return greeting;
    }

    /**
     * Narrows getActiveGreeting to normal greetings: a voice signature that is active gives null.
     */
    public Greeting getActiveNormalGreeting() {

        Greeting greeting = null;
        greeting = getActiveGreeting();
        // checks the currently active greeting type
        if (greeting != null) {
            // The stored type is the receiver of equals, so an active row with a NULL GreetingType
            // would throw here.
            if (greeting.getGreetingType().equals(
                    ApplicationContextProvider.getContext().getString(R.string.greetings_message))) {
                this.logger.d("Found Active NG");
            } else {
                this.logger.d("Active greeting is not of type NG");

                greeting = null;

            }
        }
        return greeting;

    }

    /**
     * Finds the oldest normal greeting in the database and deletes it.
     *
     * @return reference of the deleted oldest greeting.
     */
    public Greeting deleteOldestGreeting() {

        Greeting greeting;
        final List<Greeting> list = getSortDateAndTimeGreetingList();

        greeting = list.get(list.size() - 1);
        // Deletion goes by _id, so the returned object still holds the deleted row's data.
        deleteGreeting(greeting);
        return greeting;
    }

    /**
     * Gets all greetings from database sorted by date and time, newest first
     *
     * @return list of sorted greetings
     */

    public List<Greeting> getSortDateAndTimeList() {
        List<Greeting> list = new ArrayList<Greeting>();
        final String selectQuery = "SELECT * FROM  "
                + "greeting"
                + " ORDER BY  "
                + "DateAndTime"
                + " DESC ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    try {
                        final Greeting greeting = prepareGreetingFromCursor(cursor);

                        this.logger.d("The sorted items are : "
                                + greeting.getDateAndTime());
                        list.add(greeting);
                    } catch (final Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e(TAG, "list size:" + list.size());

        return list;

    }

    /**
     * Gets normal greetings from database sorted by date and time, newest first
     *
     * @return list of sorted greetings
     */
    public List<Greeting> getSortDateAndTimeGreetingList() {
        List<Greeting> list = new ArrayList<Greeting>();

        Cursor cursor = null;
        try {
            final String selectQuery = "SELECT * FROM  "
                    + "greeting"
                    + " WHERE "
                    + "GreetingType" + " = "
                    + "\"" + ApplicationContextProvider.getContext().getString(R.string.greetings_message) + "\""
                    + " ORDER BY  "
                    + "DateAndTime"
                    + " DESC ";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    try {
                        final Greeting greeting = prepareGreetingFromCursor(cursor);

                        this.logger.d("The sorted items are : "
                                + greeting.getDateAndTime());
                        list.add(greeting);
                    } catch (final Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e(TAG, "list size:" + list.size());

        return list;

    }

    /**
     * Returns all greetings of every type, ordered by name regardless of case through LOWER.
     */
    public ArrayList<Greeting> getAllGreeting() {
        ArrayList<Greeting> greetingList1 = new ArrayList<Greeting>();

        final String query = "SELECT  * FROM " + "greeting" +
                " ORDER BY LOWER( " + "GreetingName" + " ) ";
        final Cursor c = db.rawQuery(query, null);

        // On an empty result isAfterLast is already true after moveToFirst, so the loop does not
        // run and an empty list is returned. Unlike the sorted readers, a row that fails to
        // convert here stops the method with the exception.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            final Greeting greeting = prepareGreetingFromCursor(c);
            greetingList1.add(greeting);
            c.moveToNext();
        }
        c.close();

        return greetingList1;
    }

    /**
     * Writes every greeting to the debug log, using each greeting's toString, after a header line
     * that carries the caller's text.
     */
    public void showGreetings(final String prependedLogMessage) {
        ArrayList<Greeting> al = getAllGreeting();
        final String tag = "GreetingTableHandler";
        // getAllGreeting always returns a list, so the null check never fires; an empty list logs
        // "empty" and the loop below does nothing.
        if (al == null || al.isEmpty()) {
            Log.d(tag, "ShowGreetings: " + prependedLogMessage + ": empty");
        } else
            Log.d(tag, "ShowGreetings: " + prependedLogMessage + "coming up next: ");


        for (int i = 0; i < al.size(); i++) {
            Greeting greeting = al.get(i);
            Log.d(tag, "     greeting " + i + ": " + greeting);
        }
    }


}
