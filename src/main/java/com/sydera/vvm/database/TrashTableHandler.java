/*
 * Reads and writes message records in the SQLite table "trash", using the database handle that the
 * shared DatabaseAdapter instance supplies to the constructor. Writes go through
 * prepareTrashContentValues, which turns a Trash object into ContentValues. Reads go back through
 * prepareTrashFromCursor, which skips absent or NULL columns, or through
 * prepareTrashListFromCursor, which expects every core column to hold a value. Flags are stored as
 * 1/0 integers, and the local-deletion marker is "D" or an empty string. Rows are addressed by
 * _id, Uid or MessageId. An age-based removal path reads the table newest-first and returns the
 * tail older than a cutoff.
 */
package com.sydera.vvm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.sms.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrashTableHandler {
	private static final GenericLogger logger = GenericLogger.getLogger(TrashTableHandler.class);
    private static final String TAG = "TrashTableHandler";
    /**
     * Shared connection taken from DatabaseAdapter; this class never opens or closes it, so its
     * lifetime belongs to the adapter.
     */
    private SQLiteDatabase db;
    private DatabaseAdapter mDatabaseAdapter;
    /**
     * Projection used only by getAllTrash. The array size must match the fourteen names set in the
     * constructor, or the unset slots stay null.
     */
    private String[] allColumns = new String[14];   
    private Context mContext;

    /**
     * The context is kept for contact lookups when building values and for the content resolver
     * used by checkMessageAvailabilityInInbox.
     */
    public TrashTableHandler(Context mContext) {
  	  this.mContext = mContext;
  	  mDatabaseAdapter = DatabaseAdapter.getInstance(this.mContext);
  	  db = mDatabaseAdapter.getDatabase();
  	  allColumns[0] = "_id";
  	  allColumns[1] = "Uid";
  	  allColumns[2] = "MessageId";
  	  allColumns[3] = "SenderNumber";
  	  allColumns[4] = "ReceiverNumber";
  	  allColumns[5] = "DateAndTime";
  	  allColumns[6] = "DurationTime";
  	  allColumns[7] = "AmrFile";
  	  allColumns[8] = "UnheardStatus";
  	  allColumns[9] = "RecentStatus";
  	  allColumns[10] = "DeletedStatus";
  	  allColumns[11] = "ServerAvailability";
  	  allColumns[12] = "DeletedLocally";
  	  allColumns[13] = "TextContent";
  	}

	/**
	 * Returns every row, but only with the fourteen columns in allColumns. Fields such as
	 * SenderName, UrgencyLevel or SensitivityLevel stay unset on the items, because
	 * prepareTrashFromCursor skips columns missing from the projection.
	 */
	public List<Trash> getAllTrash() {
		  List<Trash> trash;
		  trash = new ArrayList<Trash>();
		    Cursor cursor = db.query("trash", allColumns, null, null, null, null, null);
		    // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		    // skipped and an empty list is returned.
		    cursor.moveToFirst();
		     while (!cursor.isAfterLast()) {
		    	 Trash tray = prepareTrashFromCursor(cursor);
		       trash.add(tray);
		        cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return trash;  
		 }
	
	/**
	 * Collects the Uid of each row whose ServerAvailability column is 1. Rows written with the
	 * flag unset hold no value there and are not matched.
	 */
	public ArrayList<String> getAllServerAvaliableTrashUIDs() {
		ArrayList<String> trashUIDList = new ArrayList<String>();
		String query = "SELECT * FROM trash WHERE ServerAvailability = 1";
		logger.d("The Sql Query: " + query);
		Cursor cursor = db.rawQuery(query, null);
		    if (cursor.moveToFirst()) {
		    	while (!cursor.isAfterLast()) {
		    		// Only the Uid column is read, even though the query selects every column.
		    		trashUIDList.add(cursor.getString(cursor.getColumnIndex("Uid")));
		    		cursor.moveToNext();		    		
		    	}	    	
		    } else {
		    	logger.d("Cursor is empty for : " + query);
		    }
			cursor.close();
		    return trashUIDList;		
	}

	/**
	 * Same filter as the UID variant, but collects MessageId values instead.
	 */
	public ArrayList<String> getAllServerAvaliableTrashMsgIDs() {
		ArrayList<String> trashMsgIDList = new ArrayList<String>();
		String query = "SELECT * FROM trash WHERE ServerAvailability = 1";
		logger.d("The Sql Query: " + query);
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				trashMsgIDList.add(cursor.getString(cursor.getColumnIndex("MessageId")));
				cursor.moveToNext();		    		
			}	    	
		} else {
			logger.d("Cursor is empty for : " + query);
		}
		cursor.close();
		return trashMsgIDList;		
	}

	/**
	 * Collects the Uid of every row, with no filter. A row with a NULL Uid adds a null entry to
	 * the list.
	 */
	public ArrayList<String> getAllTrashUIDs() {
		ArrayList<String> trashUIDList = new ArrayList<String>();
		String query = "SELECT * FROM trash";
		logger.d("The Sql Query: " + query);
		Cursor cursor = db.rawQuery(query, null);
		    if (cursor.moveToFirst()) {
		    	while (!cursor.isAfterLast()) {
		    		trashUIDList.add(cursor.getString(cursor.getColumnIndex("Uid")));
		    		cursor.moveToNext();		    		
		    	}	    	
		    } else {
		    	logger.d("Cursor is empty for : " + query);
		    }
			cursor.close();
		    return trashUIDList;		
	}

	/**
	 * Collects the MessageId of every row, with no filter.
	 */
	public ArrayList<String> getAllTrashMsgIDs() {
		ArrayList<String> trashNsgIDList = new ArrayList<String>();
		String query = "SELECT * FROM trash";
		logger.d("The Sql Query: " + query);
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				trashNsgIDList.add(cursor.getString(cursor.getColumnIndex("MessageId")));
				cursor.moveToNext();		    		
			}	    	
		} else {
			logger.d("Cursor is empty for : " + query);
		}
		cursor.close();
		return trashNsgIDList;		
	}
	
	public void addTrash(Trash trash) { 
		  ContentValues values = prepareTrashContentValues(trash); 
		  // The insert result is discarded, so a failed insert (return value -1) goes unnoticed by
		  // the caller.
		  db.insert("trash", null, values);
	}  

	/**
	 * Builds the column values for both insert and update. Most fields are written only when
	 * non-null, so an update leaves those columns untouched. The three status flags are the
	 * exception and are reset to 0 when null.
	 */
	private ContentValues prepareTrashContentValues(Trash trash){
	  ContentValues values = new ContentValues();
	  if(trash.getUId()!=null)
	  {
	  values.put("Uid", trash.getUId()); 
	  }
	  if(trash.getMessageId()!=null)
	  {
	  values.put("MessageId", trash.getMessageId()); 
	  }
	  if(trash.getSenderNumber()!=null)
	  {
	  values.put("SenderNumber", trash.getSenderNumber());
	  }  
	  // SenderName is derived, not copied: the contact name for the sender number, or the number
	  // itself when Utils.getContactName returns null.
	  if(trash.getSenderNumber()!=null)
	  {
	 	  String contactName = Utils.getContactName(mContext, trash.getSenderNumber());
		  values.put("SenderName", (contactName!=null) ? contactName : trash.getSenderNumber());
	  }  
	  if(trash.getReceiverNumber()!=null)
	  {
	  values.put("ReceiverNumber", trash.getReceiverNumber());
	  }  
	  if(trash.getDateAndTime()!=null)
	  {
	  values.put("DateAndTime", trash.getDateAndTime());
	  }  
	  if(trash.getDurationTime()!=null)
	  {
	  values.put("DurationTime", trash.getDurationTime());
	  }
	  if(trash.getAmrFile()!=null)
	  {
	  values.put("AmrFile", trash.getAmrFile());	
	  }
	  // Boolean flags are stored as 1/0. A null flag is written as 0, so updating with a partly
	  // filled Trash clears these flags.
	  if (trash.getUnheardStatus()!=null){
		  int inbxUnheardStatus = trash.getUnheardStatus() ? 1 : 0;
		  values.put("UnheardStatus", inbxUnheardStatus);
	  }else {
	  values.put("UnheardStatus", 0);
	  }
	  if(trash.getRecentStatus()!=null){
		  int inbxRecentStatus = trash.getRecentStatus() ? 1 : 0;
		  values.put("RecentStatus", inbxRecentStatus);
	  }else {
	  values.put("RecentStatus", 0); 
	  }
	  if(trash.getDeletedStatus()!=null){
		  int inbxDeletedStatus = trash.getDeletedStatus() ? 1 : 0;
		  values.put("DeletedStatus", inbxDeletedStatus);
	  }else {
	  values.put("DeletedStatus", 0); 
	  }
	  // Unlike the other flags, a null ServerAvailability is left out, so an update keeps the
	  // stored value.
	  if(trash.getServerAvailability() !=null){
		  int  inboxServerAvailability = trash.getServerAvailability()? 1: 0 ;
		  values.put("ServerAvailability", inboxServerAvailability);
	  } 
	  
	  
	  if(trash.getDeletedFlag() != null)
	  {
		  // Written as given. On read, prepareTrashFromCursor turns any value other than "D" into
		  // an empty string.
		  values.put("DeletedLocally", trash.getDeletedFlag());
	  }
	  
	  // Only a null check is made: any non-null visibility value stores 1, and a false visibility
	  // is not written as 0 here. updateVisibiltyFlagTrash is the path that can store 0.
	  if (trash.getVisibility()!=null) {
		  values.put("Visible", 1); 
	  }
	  if(trash.getTextContent()!=null){
		  values.put("TextContent", trash.getTextContent());
	  }
	  if(trash.getUrgency()!=null){
		  values.put("UrgencyLevel", trash.getUrgency());
	  }
	  if(trash.getSensitivity()!=null){
		  values.put("SensitivityLevel", trash.getSensitivity());
	  }
	  if(trash.getPhonenumberReply()!=null){
		  values.put("PhonenumberReply", trash.getPhonenumberReply());
		 }
	  if(trash.getMessageReply()!=null){
		  values.put("MessageReply", trash.getMessageReply());
		 }
	  if(trash.getShareMessageReply()!=null){
		  values.put("ShareMessageReoly", trash.getShareMessageReply());
		 }
    
	return values;
	   
	 }  
    
	/**
	 * Deletes by primary key _id. String.valueOf turns a null id into the text "null", which is
	 * then bound as the argument.
	 */
	public void deleteTrashRecord(Trash trash) {
		  String id = trash.getId();
		  System.out.println("Comment deleted with id: " + id);
		  db.delete("trash", "_id = ?",
		    new String[]{String.valueOf(id)});
		}
	
	/**
	 * Removes every row with this Uid, however many there are.
	 */
	public void deleteTrashRowUsingUid(String uid) {
		  System.out.println("Comment deleted with id: " + uid);
		  db.delete("trash", "Uid = ?",
		    new String[]{String.valueOf(uid)});
	}
	/**
	 * Removes every row with this MessageId.
	 */
	public void deleteTrashRowUsingMsgId(String messageId) {
		  System.out.println("Comment deleted with id: " + messageId);
		  db.delete("trash", "MessageId = ?",
		    new String[]{String.valueOf(messageId)});
	}


	/**
	 * Returns the row for this _id as a Trash, or null when no row matches or the query throws.
	 */
	public Trash getTrashbyID(String id){
		Cursor cursor;
		Trash trash = null;
	       try {
        String selectQuery = "SELECT  * FROM trash WHERE _id = ?";

			    Log.d("LOG", selectQuery);      
			    cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
	    if (cursor == null) {
	    	return trash;
	    }
	    } catch (Exception e) {
	        Log.e(TAG, e.getMessage(), e);
	        return trash;
	    }
	            // Only the first row is mapped, even if the cursor holds several.
	            if (cursor.moveToFirst()) {	  
					trash = prepareTrashFromCursor(cursor);	               
		    	} else {
		    		logger.d("Trash Table Handler cursor is empty");
		    	}	    
	    cursor.close();
		return trash;
	}

	/**
	 * Rewrites the row matched by _id with all values from prepareTrashContentValues. Returns the
	 * number of rows changed, and 0 when trash or its id is null or when the update throws.
	 */
	public int updateTrashMessageBody(Trash trash){ 
		int updatedRows = 0;
		try {
			if (trash != null && trash.getId() != null) {
				ContentValues values1 = new ContentValues();
				// The ContentValues made on the line above is replaced at once;
				// prepareTrashContentValues supplies the real values.
				values1 = prepareTrashContentValues(trash);

				updatedRows = db.update("trash",
						values1, "_id = ?",
						new String[]{String.valueOf(trash.getId())});
			}
		} catch (Exception e) {  
			e.printStackTrace();
       }
		   return updatedRows;
	}

	/**
	 * Same as updateTrashMessageBody, but keyed by Uid. Use it when the local _id is not yet
	 * known, as with a record identified by its server Uid.
	 */
	public int updateTrashMessageBodyFirstTime(Trash trash) { 
		int updatedRows = 0;
		try {
			if (trash != null && trash.getUId() != null) {
				ContentValues values1 = new ContentValues();
				values1 = prepareTrashContentValues(trash);

				updatedRows = db.update("trash",
						values1, "Uid = ?",
						new String[]{String.valueOf(trash.getUId())});

		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	return updatedRows;
	}

    /**
     * Same lookup as getTrashbyID but returns a list. A row that fails to map is logged and
     * skipped rather than aborting the loop.
     */
    public List<Trash> getRecordById(String id) {
        Cursor cursor = null;  
        List<Trash> trash = new ArrayList<Trash>();
       try {
        String selectQuery = "SELECT  * FROM trash WHERE _id = ?";

		    cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
	            do { 				
	            	try {
                 Trash trashitem = prepareTrashFromCursor(cursor);
                 trash.add(trashitem);
	            	} catch (Exception e) {
	            		Log.e(TAG, e.getMessage(), e);
	            	}
            } while (cursor.moveToNext());
        }	    
    } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
    } finally {
         if (cursor != null) {
          cursor.close();
       }
    }
    return trash;	
	}

	/**
	 * Sets ServerAvailability to 1 or 0 on every row with this Uid and returns the count of rows
	 * changed.
	 */
	public int updateServerAvailability(String uid, boolean serverAvailability) {
		ContentValues values = new ContentValues();  
		int newValueOfServerAvilable = serverAvailability ? 1 : 0;
		values.put("ServerAvailability", newValueOfServerAvilable);
		 return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}

	/**
	 * MessageId-keyed form of updateServerAvailability.
	 */
	public int updateServerAvailabilityUsingMsgId(String messageId, boolean serverAvailability) {
		ContentValues values = new ContentValues();
		int newValueOfServerAvilable = serverAvailability ? 1 : 0;
		values.put("ServerAvailability", newValueOfServerAvilable);
		return db.update("trash", values, "MessageId = ?", new String[]{String.valueOf(messageId)});
	}

	/**
	 * The reply and share flags are stored as 1/0 integers but read back as strings, so callers
	 * see "1" or "0".
	 */
	public int updateTrashCallBackStatus(String uid,boolean BackReply) { 
          ContentValues values = new ContentValues();  
          int BackReplyValue =  BackReply ? 1 : 0;
		  values.put("PhonenumberReply", BackReplyValue);
		  return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}
	
	public int updateTrashMessageBackStatus(String uid,boolean Backreply) { 
        ContentValues values = new ContentValues();
        int msgbackreply = Backreply ? 1 : 0;
		  values.put("MessageReply",msgbackreply);
		  return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}
	
	/**
	 * The column name is used exactly as prepareTrashContentValues and prepareTrashFromCursor
	 * spell it. All three must match.
	 */
	public int updateTrashSharingMessageBackStatus(String uid,boolean shareMsg) { 
        ContentValues values = new ContentValues();
        int shareMsgreply = shareMsg ? 1 : 0;
		  values.put("ShareMessageReoly", shareMsgreply);
		  return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}
	
	/**
	 * Lists rows newest-first, excluding those whose FolderState equals the TRASH_SAVED ordinal.
	 */
	public List<Trash> getSortDateAndTimeList()
	{
		List<Trash> sortDateAndTime = new ArrayList<Trash>();
		Cursor cursor = null; 
		try {
			// SQL != with a NULL FolderState gives NULL, so rows whose folder state was never set
			// are excluded as well. The comparison is against the enum ordinal, so reordering
			// Utils.FolderState changes which stored rows match.
			String selectQuery = "SELECT * FROM  trash WHERE FolderState != "
					+ Utils.FolderState.TRASH_SAVED.ordinal()
					+ " ORDER BY  DateAndTime DESC ";
			
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					try {
						Trash inboxitemsort = prepareTrashFromCursor(cursor);
						sortDateAndTime.add(inboxitemsort);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sortDateAndTime;
	}
	
	/**
	 * Lenient mapper: each field is set only when the column is in the cursor (getColumnIndex is
	 * not -1) and its value is not NULL. This lets it serve both full-row queries and the narrow
	 * allColumns projection.
	 */
	private Trash prepareTrashFromCursor(Cursor cursor){
	    Trash trashItem = new Trash();
	    if(-1!=cursor.getColumnIndex("_id") && (cursor.getString(cursor.getColumnIndex("_id"))!=null))
	    {
	    	trashItem.setId(cursor.getString(cursor.getColumnIndex("_id")));
	    }
	    if(-1!=cursor.getColumnIndex("Uid") && (cursor.getString(cursor.getColumnIndex("Uid"))!=null))
	    {
	    	trashItem.setUId(cursor.getString(cursor.getColumnIndex("Uid")));
	    }	    
	    if(-1!=cursor.getColumnIndex("MessageId") && (cursor.getString(cursor.getColumnIndex("MessageId"))!=null))
	    {
	    	trashItem.setMessageId(cursor.getString(cursor.getColumnIndex("MessageId")));
	    }	    
	    if(-1!=cursor.getColumnIndex("SenderNumber" ) && (cursor.getString(cursor.getColumnIndex("SenderNumber" ))!=null))
	    {
	    	trashItem.setSenderNumber(cursor.getString(cursor.getColumnIndex("SenderNumber" )));
	    }	    
	    if(-1!=cursor.getColumnIndex("ReceiverNumber" ) && (cursor.getString(cursor.getColumnIndex("ReceiverNumber"))!=null))
	    {
	    	trashItem.setReceiverNumber(cursor.getString(cursor.getColumnIndex("ReceiverNumber")));
	    }	    
	    if(-1!=cursor.getColumnIndex("DateAndTime" ) && (cursor.getString(cursor.getColumnIndex("DateAndTime"))!=null))
	    {
	    	trashItem.setDateAndTime(cursor.getString(cursor.getColumnIndex("DateAndTime")));
	    }	    
	    if(-1!=cursor.getColumnIndex("DurationTime" ) && (cursor.getString(cursor.getColumnIndex("DurationTime"))!=null))
	    {
	    	trashItem.setDurationTime(cursor.getString(cursor.getColumnIndex("DurationTime")));
	    }	    
	    if(-1!=cursor.getColumnIndex("AmrFile" ) && (cursor.getString(cursor.getColumnIndex("AmrFile"))!=null))
	    {
	    	trashItem.setAmrFile(cursor.getString(cursor.getColumnIndex("AmrFile")));
	    }
	    if(-1!=cursor.getColumnIndex("UnheardStatus" ) && (cursor.getString(cursor.getColumnIndex("UnheardStatus"))!=null))
	    {
		    // Flags are true only for the exact text "1"; "0" or any other text gives false, and
		    // NULL leaves the field unset.
		    if ((cursor.getString(cursor.getColumnIndex("UnheardStatus"))).equals("1")) {
		    	trashItem.setUnheardStatus(true);
			} else {
				trashItem.setUnheardStatus(false);
			}
	    }
	    if(-1!=cursor.getColumnIndex("RecentStatus" ) && (cursor.getString(cursor.getColumnIndex("RecentStatus"))!=null))
	    {
		    if ("1".equals(cursor.getString(cursor.getColumnIndex("RecentStatus"))))  {
		    	trashItem.setRecentStatus(true);
			} else {
				trashItem.setRecentStatus(false);
			}
	    }
	    if(-1!=cursor.getColumnIndex("DeletedStatus" ) && (cursor.getString(cursor.getColumnIndex("DeletedStatus"))!=null))
	    {
		    if ((cursor.getString(cursor.getColumnIndex("DeletedStatus"))).equals("1")) {
		    	trashItem.setDeletedStatus(true);
			} else {
				trashItem.setDeletedStatus(false);
			}
	    }
	    if(-1!=cursor.getColumnIndex("ServerAvailability" ) && (cursor.getString(cursor.getColumnIndex("ServerAvailability"))!=null))
	    {
	    	if ((cursor.getString(cursor.getColumnIndex("ServerAvailability"))).equals("1")) {
	    		trashItem.setServerAvailability(true);
				} else {
					trashItem.setServerAvailability(false);
				}
	    }
	    if(-1!=cursor.getColumnIndex("DeletedLocally" ) && (cursor.getString(cursor.getColumnIndex("DeletedLocally"))!=null))
	    {
	    	// Normalizes the local-deletion marker: "D" stays "D", any other non-null text becomes
	    	// "".
	    	if ((cursor.getString(cursor.getColumnIndex("DeletedLocally"))).equals("D")) {
	    		trashItem.setDeletedFlag("D");
				} else {
					trashItem.setDeletedFlag("");
				}
	    }
	    if(-1!=cursor.getColumnIndex("TextContent" ) && (cursor.getString(cursor.getColumnIndex("TextContent"))!=null))
	    {
	    	trashItem.setTextContent(cursor.getString(cursor.getColumnIndex("TextContent")));
	    }
	    if(-1!=cursor.getColumnIndex("UrgencyLevel" ) && (cursor.getString(cursor.getColumnIndex("UrgencyLevel"))!=null))
	    {
	    	trashItem.setUrgency(cursor.getString(cursor.getColumnIndex("UrgencyLevel")));
	    }
	    if(-1!=cursor.getColumnIndex("PhonenumberReply") && (cursor.getString(cursor.getColumnIndex("PhonenumberReply"))!=null))
	    {
	    	trashItem.setPhonenumberReply(cursor.getString(cursor.getColumnIndex("PhonenumberReply")));
	    }
	    if(-1!=cursor.getColumnIndex("MessageReply") && (cursor.getString(cursor.getColumnIndex("MessageReply"))!=null))
	    {
	    	trashItem.setMessageReply(cursor.getString(cursor.getColumnIndex("MessageReply")));
	    }
	    if(-1!=cursor.getColumnIndex("ShareMessageReoly") && (cursor.getString(cursor.getColumnIndex("ShareMessageReoly"))!=null))
	    {
	    	trashItem.setShareMessageReply(cursor.getString(cursor.getColumnIndex("ShareMessageReoly")));
	    }
		// Unlike the other fields, an empty string is skipped here too, through TextUtils.isEmpty,
		// so sensitivity stays unset for "".
		if(-1!=cursor.getColumnIndex("SensitivityLevel")){
			String proDirectory = cursor.getString(cursor.getColumnIndex("SensitivityLevel"));
			if(!TextUtils.isEmpty(proDirectory)){
				trashItem.setSensitivity(proDirectory);
			}
		}

	    // SenderName is not in allColumns, so it is filled only by queries that select every
	    // column.
	    if(-1!=cursor.getColumnIndex("SenderName" ) && (cursor.getString(cursor.getColumnIndex("SenderName"))!=null))
	    {
	    	trashItem.setSenderName(cursor.getString(cursor.getColumnIndex("SenderName")));
	    }
	    if(-1!=cursor.getColumnIndex("PhonenumberReply") && (cursor.getString(cursor.getColumnIndex("PhonenumberReply"))!=null))
	    {
	    	trashItem.setPhonenumberReply(cursor.getString(cursor.getColumnIndex("PhonenumberReply")));
	    }
	    if(-1!=cursor.getColumnIndex("MessageReply") && (cursor.getString(cursor.getColumnIndex("MessageReply"))!=null))
	    {
	    	trashItem.setMessageReply(cursor.getString(cursor.getColumnIndex("MessageReply")));
	    }
	    if(-1!=cursor.getColumnIndex("ShareMessageReoly") && (cursor.getString(cursor.getColumnIndex("ShareMessageReoly"))!=null))
	    {
	    	trashItem.setShareMessageReply(cursor.getString(cursor.getColumnIndex("ShareMessageReoly")));
	    }
	    
    
	 return trashItem;
    
	  }

	/**
	 * Counts every row in the table, including rows marked deleted locally or not available on the
	 * server.
	 */
	public long getMessageCount() {
	    return DatabaseUtils.queryNumEntries(db, "trash");
	}

	/**
	 * Exact match on SenderNumber; despite the name, no partial or LIKE matching is done. Rows
	 * that fail to map are logged and skipped.
	 */
	public List<Trash> getTrashSearchSenderNumberList(String searchString) {
		List<Trash> trashSearchsendernum = new ArrayList<Trash>();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM trash WHERE SenderNumber = ?";
			
			    cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(searchString)});
			if (cursor.moveToFirst()) {
				do {
					try {
						Trash trashsearch = prepareTrashFromCursor(cursor);
						trashSearchsendernum.add(trashsearch);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return trashSearchsendernum;
	}
	
	/**
	 * Returns the first row with this Uid, or null when there is none or the query throws. The
	 * cursor is closed in every case.
	 */
	public Trash getTrashbyUID(String uid){
		String selectQuery = "SELECT * FROM trash WHERE Uid = ?";
		logger.d("The Sql Query: " + selectQuery);		
		Cursor cursor = null;
		Trash trash = null;
	  try {
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});
	    if (cursor.moveToFirst()) {
			trash = prepareTrashFromCursor(cursor);	
		    } else {
			  logger.d("Cursor is empty for : " + selectQuery);
		    }	    
    } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
	  return trash;
	}

	/**
	 * MessageId counterpart of getTrashbyUID, with the same null-on-miss behavior.
	 */
	public Trash getTrashbyMsgID(String msgId){
		String selectQuery = "SELECT * FROM trash WHERE MessageId = ?";
		logger.d("The Sql Query: " + selectQuery);
		Cursor cursor = null;
		Trash trash = null;
	  try {
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(msgId)});
	    if (cursor.moveToFirst()) {
			trash = prepareTrashFromCursor(cursor);	
		    } else {
			  logger.d("Cursor is empty for : " + selectQuery);
		    }	    
    } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
	  return trash;
	}


	/**
	 * Removes the file at the given path. A failed delete, such as a missing file, is only logged.
	 * A null path throws inside the try and is caught, so nothing reaches the caller.
	 */
	public void trashAmrFileDelete(String mAmrFile2)
	{
	      	
		try {
			File file = new File(mAmrFile2);
			
			if(!file.delete()) 
	    	{ 
	    		Log.d(TrashTableHandler.class.getName(), "Deletion of directory failed!");	        
	    	}
		
				
		} catch (Exception e) {
			e.printStackTrace();
		}        
}

	/**
	 * Each flag setter below writes 1 or 0 to one column for the matched rows and returns how many
	 * rows changed, 0 when nothing matched.
	 */
	public int updateUnheardFlag(String uid, boolean unheard) {
		ContentValues values = new ContentValues();  
		int newValueOfServerAvilable = unheard ? 1 : 0;
		values.put("UnheardStatus", newValueOfServerAvilable);
		 return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}
	
	public int updateRecentFlagTrash(String uid, boolean recent) {
		ContentValues values = new ContentValues();
		int newValueOfServerAvilable = recent ? 1 : 0;
		values.put("RecentStatus", newValueOfServerAvilable);
		 return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}
	public int updateDeletedFlagTrash(String uid, boolean deleted) {
		ContentValues values = new ContentValues(); 
		int newValueOfServerAvilable = deleted ? 1 : 0;
		values.put("DeletedStatus", newValueOfServerAvilable);
		 return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}
	public int updateDeletedFlagTrashUsingMsgId(String messageId, boolean deleted) {
		ContentValues values = new ContentValues();
		int newValueOfServerAvilable = deleted ? 1 : 0;
		values.put("DeletedStatus", newValueOfServerAvilable);
		return db.update("trash", values, "MessageId = ?", new String[]{String.valueOf(messageId)});
	}
	
	/**
	 * Visibility is written only by these setters and by prepareTrashContentValues. No reader in
	 * this class maps it back into Trash.
	 */
	public int updateVisibiltyFlagTrash(String uid, boolean visible) {
		ContentValues values = new ContentValues();
		int newValueOfServerAvilable = visible ? 1 : 0;
		values.put("Visible", newValueOfServerAvilable);   
		 return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}
	public int updateVisibiltyFlagTrashUsingMsgId(String messageId, boolean visible) {
		ContentValues values = new ContentValues();
		int newValueOfServerAvilable = visible ? 1 : 0;
		values.put("Visible", newValueOfServerAvilable);
		return db.update("trash", values, "MessageId = ?", new String[]{String.valueOf(messageId)});
	}

	/**
	 * Reads all rows newest-first, maps them with the strict mapper, then keeps only the tail
	 * older than the given number of seconds. Returns null only when rawQuery threw before a
	 * cursor was assigned.
	 */
	public List<Trash> getRemoveMessagesTrashList(int removeMessages) {
		List<Trash> getRemoveMessages = new ArrayList<Trash>();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM  trash ORDER BY  DateAndTime DESC ";

			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						// The strict mapper throws when a status column is NULL. That exception is
						// caught per row, so such a row is silently left out of the candidate
						// list.
						Trash trashItem = prepareTrashListFromCursor(cursor);
						getRemoveMessages.add(trashItem);

					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(cursor == null)
			return null;
		else
		{
			Log.e(TAG,"Trash list size:"+getRemoveMessages.size());
			return makeRemoveMessageTrashList(getRemoveMessages, removeMessages);
		}
	}
	
	/**
	 * Returns the suffix of the newest-first list that is at or before now minus removeMessages
	 * seconds. For example, with 3600 and five items whose first old-enough entry is index 2,
	 * items 2, 3 and 4 are returned.
	 */
	private List<Trash> makeRemoveMessageTrashList(List<Trash> getRemoveMessages, int removeMessages) {
		
		Calendar cal = Calendar.getInstance();
		// A negative removeMessages moves the cutoff into the future, which makes every item old
		// enough.
		cal.add(Calendar.SECOND, -removeMessages);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		
		// The cutoff is formatted to whole seconds and parsed back through the same Utils helper
		// used for message dates, so both sides of the comparison share one parser and precision.
		String dateFromAdmin = dateFormat.format((cal.getTime()));
		
		Date dateForRemove = Utils.convertStringToDate(dateFromAdmin);
		logger.d("Delete Trash messages older than - " + dateForRemove);
		ArrayList<Date> dateList = new ArrayList<Date>();
		 List<Trash> listRemoveMessageForTrash = new ArrayList<Trash>();
		 for (int i = 0; i < getRemoveMessages.size(); i++) {
				
				String messageDate = getRemoveMessages.get(i).getDateAndTime();
				Date date = Utils.convertStringToDate(messageDate);
				dateList.add(date);
				
				
			}

			int trashItem = -1;
			// Stops at the first old-enough date and takes everything after it. This is correct
			// only while the SQL ORDER BY on the DateAndTime text matches chronological order, as
			// a zero-padded year-first format does.
			for (int i = 0; i < dateList.size(); i++) {

				if ((dateList.get(i).before(dateForRemove))
						|| (dateList.get(i).equals(dateForRemove))) {
					trashItem = i;
					
					break;
				}

			}
			// trashItem stays -1 when no date qualifies, and an empty list is returned.
			if (trashItem >=0 && trashItem<getRemoveMessages.size()) {
				for (int j = trashItem; j < getRemoveMessages.size(); j++) {
					
					listRemoveMessageForTrash.add(getRemoveMessages.get(j));
				}
			} else {
				logger.d("Could not find Trash messages to delete");
			}
		 
		return listRemoveMessageForTrash;
	}
	/**
	 * Strict mapper: reads the core columns unconditionally and calls equals on the status
	 * strings, so a NULL in any of them throws NullPointerException. Extra columns such as
	 * TextContent or SenderName are not mapped.
	 */
	private Trash prepareTrashListFromCursor(Cursor cursor) {
		Trash trashItem = new Trash();

		trashItem.setId(cursor.getString(cursor
				.getColumnIndex("_id")));
		trashItem.setUId(cursor.getString(cursor
				.getColumnIndex("Uid")));
		trashItem.setMessageId(cursor.getString(cursor
				.getColumnIndex("MessageId")));
		trashItem
				.setSenderNumber(cursor.getString(cursor
						.getColumnIndex("SenderNumber")));
		
		trashItem
		.setReceiverNumber(cursor.getString(cursor
				.getColumnIndex("ReceiverNumber")));
		
		trashItem.setDateAndTime(cursor.getString(cursor
				.getColumnIndex("DateAndTime")));
		trashItem.setDurationTime(cursor.getString(cursor
				.getColumnIndex("DurationTime")));
		trashItem.setAmrFile(cursor.getString(cursor
				.getColumnIndex("AmrFile")));
		if ((cursor.getString(cursor
				.getColumnIndex("UnheardStatus")))
				.equals("1")) {
			trashItem.setUnheardStatus(true);
		} else {
			trashItem.setUnheardStatus(false);
		}
		if ((cursor
				.getString(cursor
						.getColumnIndex("RecentStatus")))
				.equals("1")) {
			trashItem.setRecentStatus(true);
		} else {
			trashItem.setRecentStatus(false);
		}
		if ((cursor
				.getString(cursor
						.getColumnIndex("DeletedStatus")))
				.equals("1")) {
			trashItem.setDeletedStatus(true);
		} else {
			trashItem.setDeletedStatus(false);
		}
		if ((cursor
				.getString(cursor
						.getColumnIndex("ServerAvailability")))
				.equals("1")) {
			trashItem.setServerAvailability(true);
		} else {
			trashItem.setServerAvailability(false);
		}

		if((cursor
				.getString(cursor
						.getColumnIndex("DeletedLocally")))
				.equals("D")) {
				trashItem
				.setDeletedFlag("D");
		}else {
			trashItem.setDeletedFlag("");
		}
		

		return trashItem;
	}

	/**
	 * Stores the enum ordinal, which getSortDateAndTimeList later compares against TRASH_SAVED.
	 */
	public int updateFolderStateOfTrashItem(String uid,
			Utils.FolderState folderState) {
		ContentValues values = new ContentValues();
		values.put("FolderState", folderState.ordinal());
		return db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
	}

	/**
	 * Asks the inbox content provider whether a row has the same MessageId, SenderNumber and
	 * DateAndTime. Returns false on no match, a null cursor or any exception.
	 */
	public boolean checkMessageAvailabilityInInbox(String messageID,
			String receivedDate, String senderNumber) {
		Cursor cursor = null;
		try {
			Uri INBOX_CONTENT_URI = InboxTableContentProvider.CONTENT_URI;

			// LIKE is used with bound arguments, so % or _ inside the values act as wildcards
			// rather than literal characters.
			final String selection = "MessageId"
					+ " LIKE ? AND "
					+ "SenderNumber" + " LIKE ? AND "
					+ "DateAndTime" + " LIKE ?";
			final String[] selectionArgs = new String[]{String.valueOf(messageID),
					String.valueOf(senderNumber), String.valueOf(receivedDate)};
			Log.d("-->", "query called 201");
			Log.d("-->", "query called " + selection);
			cursor = mContext.getContentResolver().query(INBOX_CONTENT_URI,
					null, selection, selectionArgs,
					"DateAndTime" + " DESC");

			// moveToFirst succeeding already implies at least one row, so this branch effectively
			// returns true.
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Any non-null deletedFlag, even "", stores "D"; null stores "", which clears the mark. The
	 * given text itself is never written.
	 */
	public int updateDeletedFlagLocallyInTrash(String uid, String deletedFlag) {
		logger.d("updateDeletedFlagLocallyInTrash start.");
		ContentValues values = new ContentValues();
		values.put("DeletedLocally", deletedFlag!=null?"D":"");
		int UpdateFlag_Success = db.update("trash", values, "Uid = ?", new String[]{String.valueOf(uid)});
		logger.d("updateDeletedFlagLocallyInTrash end. UpdateFlagStatus is " + UpdateFlag_Success);
		return UpdateFlag_Success;
	}

	/**
	 * Returns rows marked "D" in DeletedLocally, mapped leniently, and returns an empty list if
	 * the query throws.
	 */
	public List<Trash> getAllDeletedTrash(){
		logger.d("getAllDeletedTrash start.");
		  List<Trash> trash;
		  trash = new ArrayList<Trash>();
		  Cursor cursor;
		  try{
			  String selectQuery = "SELECT  * FROM trash"
		                + " WHERE " + "DeletedLocally" + " = 'D'";
			   Log.d("LOG", selectQuery);
				    cursor = db.rawQuery(selectQuery, null);
		  }catch (Exception e) {
		        Log.e(TAG, e.getMessage(), e);
		        cursor = null;
		    }
				    if(cursor == null){
					    logger.d("cursor is null.");
					    logger.d("getAllDeletedTrash end.");
				    	return trash;
				    }
				    cursor.moveToFirst();
				    while (!cursor.isAfterLast()) {
				    Trash tray = prepareTrashFromCursor(cursor);
				       trash.add(tray);
				        cursor.moveToNext();
				    }
				    // make sure to close the cursor
				    cursor.close();
				    logger.d("getAllDeletedTrash end.");
				    return trash;
	}

	/**
	 * Collects the Uid of each row marked "D", for example to act on locally deleted items by
	 * their server identifiers.
	 */
	public ArrayList<String> getAllDeletedFlagmarkedTrashUIDs() {
		logger.d("getAllDeletedFlagmarkedTrashUIDs start.");
		ArrayList<String> trashUIDList = new ArrayList<String>();
		String query = "SELECT * FROM trash WHERE DeletedLocally = 'D'";
		logger.d("The Sql Query: " + query);
		Cursor cursor = db.rawQuery(query, null);
		    if (cursor.moveToFirst()) {
		    	while (!cursor.isAfterLast()) {
		    		trashUIDList.add(cursor.getString(cursor.getColumnIndex("Uid")));
		    		cursor.moveToNext();		    		
		    	}	    	
		    } else {
		    	logger.d("Cursor is empty for : " + query);
		    }
			cursor.close();
		    logger.d("getAllDeletedFlagmarkedTrashUIDs end.");
		    return trashUIDList;		
	}

	/**
	 * Clears the local-deletion marker for rows with this MessageId by writing "", which the
	 * readers treat as not deleted.
	 */
	public int updateDeletedFlagForMsgIdInTrash(String messageId) {
		ContentValues values = new ContentValues();
		values.put("DeletedLocally", "");
		return db.update("trash", values, "MessageId = ?", new String[]{String.valueOf(messageId)});
	}
	
	/**
	 * Assigns a new Uid to every row with this MessageId, such as after the record gets a new
	 * server identifier. Returns rows changed, or 0 if the update throws.
	 */
	public int updateNewUid(String msgID, String uid){
		String selection = "MessageId = ?";
		ContentValues messageContentValues = new ContentValues();
		messageContentValues.put("Uid", uid);
		int messageDbInt = 0;
		try {
			messageDbInt = db.update("trash", messageContentValues,
				selection, new String[]{String.valueOf(msgID)});
			Log.i(TAG,
					"update message values into database successfully" +messageContentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageDbInt;
	}

}
