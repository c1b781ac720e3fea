/*
 * Keeps the app's local inbox, trash and greeting tables in step with the matching IMAP mailboxes,
 * and carries out deletes, flag changes and greeting uploads on both the server and the local
 * database. Each public sync entry point first reads the stored network switches and asks
 * GenericConnectivityManager whether a usable connection exists, then hands off to a private
 * routine that lists messages with fetchMessagesPEEK, inserts unknown ones through
 * insertToInboxTable or insertToTrashTable, and deletes or marks local rows the server no longer
 * lists. First-time variants store header-only rows, whose audio and text updateBodyForAllInbox
 * and updateBodyForAllTrash fill in afterwards by UID. The lazily created pref field is shared by
 * all methods, and the public entry points create it before the private sync routines read it.
 * Deleting an inbox message copies its row and audio into the trash table through moveToTrash and
 * copyAmrFile before the inbox row and file are removed.
 */
package com.sydera.vvm.imap;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.email.mail.Flag;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.DeletedInboxTableHandler;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.database.SavedTableHandler;
import com.sydera.vvm.database.TrashTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Saved;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Class to sync INBOX, TRASH and Greeting mailbox on server with local database
 */
public class NewLocalDbCreator {
    private static final GenericLogger logger = GenericLogger.getLogger(NewLocalDbCreator.class);
    /**
     * Settings object created on first use by the public entry points. syncInboxwithDBUsingService
     * and syncTrashWithDbImplUsingService read it without a null check, so they depend on a public
     * sync method having set it first.
     */
    private SettingsSharedPref pref;
    /**
     * Inbox rows older than the chosen age, filled by syncForRemoveMessages and passed to
     * deleteInboxMessagesUsingService.
     */
    private List<Inbox> mInboxList;
    /**
     * Trash rows older than the chosen age, filled by syncForRemoveMessages and passed to
     * deleteTrashMessagesUsingService.
     */
    private List<Trash> mTrashList;
    private ImapInterface cachedImapInterface = null;
    /**
     * Name of the shared preferences file holding the CellularOnly and ForceToCellularDataConnect
     * switches that every network operation here reads. It is looked up once, when the instance is
     * created.
     */
    String prefName= SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    private static final String TAG = "NewLocalDbCreator";
    /**
     * Header whose first value gives the sender number of trash rows, and of inbox rows when the
     * callback number header cannot be read.
     */
    private final String FROM = "X-MCPFrom";

    //returns a new IMAP interface bound to the application context
    public ImapInterface getCachedImapInterface() {
        // A new ImapInterface is built on every call, so each sync, delete or greeting operation
        // works with its own instance rather than one kept in a field.
        ImapInterface iterface = new ImapInterface(ApplicationContextProvider.getContext());
        return iterface;
    }

    /**
     * Sync all messages in the INBOX mailbox irrespective of timestamps.
     *
     * @return boolean flag indicating whether the applications local DB and server mail box are consistent/synced
     */

    public boolean syncInboxMailboxUsingService() {
        logger.d("syncInboxMailboxUsingService");
        boolean issyncInboxMailboxUsingServiceSuccess = false;
		
        GenericConnectivityManager gcManager = GenericConnectivityManager.getInstance();
        // CellularOnly picks between two gating schemes: when it is off, Wi-Fi or user-permitted
        // mobile data is enough; when it is on, the Android version and the forcing switch decide
        // which connection counts.
        boolean cellularOnlyStatus=ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
        Log.i(TAG,"cellularOnlyStatus" +cellularOnlyStatus);
        boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);
        // Creating pref here, before the sync routine runs, is what lets
        // syncInboxwithDBUsingService call pref.getDoNotDeleteLocalFilesBoolean without its own
        // null check.
        if (pref == null)
            pref = new SettingsSharedPref();
        if(!cellularOnlyStatus){
        	
		        // Sync is skipped only when Wi-Fi is down and mobile data is not both allowed by
		        // the setting and connected. Example: Wi-Fi off, mobile connected, mobile data
		        // setting off gives a skip and a false result.
		        if (!gcManager.isWifiConnected() && !(pref.isMobileDataSetting() && gcManager.isMobileDataConnected())) {
		            logger.d("Unable to sync due to unavailability of wifi and data connection");
					
		        } 
		        else {
		            logger.d("internet connection available");
		            //Sync inbox with server.
		            issyncInboxMailboxUsingServiceSuccess = syncInboxwithDBUsingService();
		            
		        }
		   
        }
		else
		{
			// On API level 23 (M) and newer with CellularOnly on, the forcing switch decides
			// whether any connection is enough or mobile data is required.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(forceToCellularData)
				{
					// With forcing on, any connection passes; both branches below call the same
					// sync and differ only in what they log.
					if (!gcManager.isConnected()) {
						logger.d("Unable to sync due to unavailability of wifi and data connection");
						
					} else  {
						if(gcManager.isMobileDataConnected())
						{
							Log.i(TAG,"Mobile data connected");
					    
							issyncInboxMailboxUsingServiceSuccess = syncInboxwithDBUsingService();
						}
						else
						{
							 issyncInboxMailboxUsingServiceSuccess =syncInboxwithDBUsingService();
						}
						
					}
				}
				else
				{ 
			        // With forcing off, only a mobile data connection lets the sync run; Wi-Fi
			        // alone is not enough here.
			        if (!gcManager.isMobileDataConnected()) {
			            logger.d("Unable to sync due to unavailability of wifi and data connection");
						
			        } 
			        else {
					    issyncInboxMailboxUsingServiceSuccess =syncInboxwithDBUsingService();
			            
			        }
				}
			}
			else
			{
			    // Below API level 23 the CellularOnly case always needs a mobile data connection.
			    if (!gcManager.isMobileDataConnected()) {
		            logger.d("Unable to sync due to unavailability of wifi and data connection");
					
		        } 
		        else {
				    issyncInboxMailboxUsingServiceSuccess =syncInboxwithDBUsingService();
		            
		        }
			}
		}
		
        
        // False whenever the sync was skipped for lack of a connection; otherwise the value
        // syncInboxwithDBUsingService returned.
        logger.d("isSyncInboxMailboxUsingServiceSuccess: " + issyncInboxMailboxUsingServiceSuccess);
        return issyncInboxMailboxUsingServiceSuccess;
    }
	
    
    /**
     * Applies the same connectivity gating as syncInboxMailboxUsingService but runs
     * syncInboxwithDBFirstTimeUsingService, which stores header-only rows. It differs in one case:
     * forcing on, connected, but the mobile data check false; the sync then runs only if
     * GenericConnectivityManager.cellularNetworkbinded is set, and otherwise the result stays
     * false.
     */
    public boolean syncInboxMailboxFirstTimeUsingService() {
        logger.d("syncInboxMailboxUsingService");
        boolean issyncInboxMailboxUsingServiceSuccess = false;
		
        GenericConnectivityManager gcManager = GenericConnectivityManager.getInstance();
        boolean cellularOnlyStatus=ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
        Log.i(TAG,"cellularOnlyStatus" +cellularOnlyStatus);
        boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);
        if (pref == null)
            pref = new SettingsSharedPref();
        if(!cellularOnlyStatus){
        	
		        if (!gcManager.isWifiConnected() && !(pref.isMobileDataSetting() && gcManager.isMobileDataConnected())) {
		            logger.d("Unable to sync due to unavailability of wifi and data connection");
					
		        } 
		        else {
		            logger.d("internet connection available");
		            //Sync inbox with server.
		            issyncInboxMailboxUsingServiceSuccess = syncInboxwithDBFirstTimeUsingService();
		            
		        }
		   
        }
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(forceToCellularData)
				{
					if (!gcManager.isConnected()) {
						logger.d("Unable to sync due to unavailability of wifi and data connection");
						
					} else  {
						if(gcManager.isMobileDataConnected())
						{
							
							issyncInboxMailboxUsingServiceSuccess = syncInboxwithDBFirstTimeUsingService();
						}
						else
						{
							
							// When forcing is on and the mobile data check fails, the static
							// cellularNetworkbinded flag decides whether the connection is still
							// used for the sync.
							if(!GenericConnectivityManager.cellularNetworkbinded)
							{                       
								Log.i(TAG,"Celular data not:connected");
								
							}
							else
							{
								Log.i(TAG,"Celular data connected");
								issyncInboxMailboxUsingServiceSuccess = syncInboxwithDBFirstTimeUsingService();	
							}
						}
						
					}
				}
				else
				{ 
			        if (!gcManager.isMobileDataConnected()) {
			            logger.d("Unable to sync due to unavailability of wifi and data connection");
						
			        } 
			        else {
			            logger.d("internet connection available");
					    issyncInboxMailboxUsingServiceSuccess =syncInboxwithDBFirstTimeUsingService();
			            
			        }
				}
			}
			else
			{
			    if (!gcManager.isMobileDataConnected()) {
		            logger.d("Unable to sync due to unavailability of wifi and data connection");
					
		        } 
		        else {
		            logger.d("internet connection available");
				    issyncInboxMailboxUsingServiceSuccess =syncInboxwithDBFirstTimeUsingService();
		            
		        }
			}
		}
		
        
        logger.d("isSyncInboxMailboxUsingServiceSuccess: " + issyncInboxMailboxUsingServiceSuccess);
        return issyncInboxMailboxUsingServiceSuccess;
    }


    /**
     * Deletes inbox and trash messages older than the age chosen in the settings.
     */

    public void syncForRemoveMessages() {
        logger.d("syncForRemoveMessages");
        if (pref == null)
            pref = new SettingsSharedPref();
        logger.d(pref.getRemoveMessages());

        // The setting is matched against exact strings; a value that matches none of them loads no
        // new lists and only logs.
        String timeStampRemove = pref.getRemoveMessages();

        if (timeStampRemove.equals("Older than 1 Day")) {
            // Ages are given in seconds: 60*60*24 = 86400 for one day.
            mInboxList = new InboxTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesList(60 * 60 * 24);
            mTrashList = new TrashTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesTrashList(60 * 60 * 24);
        } else if (timeStampRemove.equals("Older than 3 Day")) {
            // 60*60*72 = 259200 seconds, three days.
            mInboxList = new InboxTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesList(60 * 60 * 72);
            mTrashList = new TrashTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesTrashList(60 * 60 * 72);
        } else if (timeStampRemove.equals("Older than 1 Week")) {
            // 60*60*24*7 = 604800 seconds, one week.
            mInboxList = new InboxTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesList(60 * 60 * 24 * 7);
            mTrashList = new TrashTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesTrashList(60 * 60 * 24 * 7);
        } else if (timeStampRemove.equals("Older than 2 Week")) {
            // 60*60*24*7*2 = 1209600 seconds, two weeks.
            mInboxList = new InboxTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesList(60 * 60 * 24 * 7 * 2);
            mTrashList = new TrashTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesTrashList(60 * 60 * 24 * 7 * 2);
        } else if (timeStampRemove.equals("Older than 1 Month")) {
            // 60*60*24*30 = 2592000 seconds, a month counted as 30 days.
            mInboxList = new InboxTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesList(60 * 60 * 24 * 30);
            mTrashList = new TrashTableHandler(ApplicationContextProvider.getContext()).getRemoveMessagesTrashList(60 * 60 * 24 * 30);

        } else {
            Log.d(TAG, "Do Not Remove Message");
        }

        // Old inbox rows are deleted with isRemoveCall true, so rows no longer on the server are
        // removed locally without a trash copy, while server rows are flagged deleted there and
        // moved to trash.
        if ((null != mInboxList) && (0 < mInboxList.size())) {
            Log.d(TAG, "Found messages to delete from Inbox");
            deleteInboxMessagesUsingService(mInboxList, true);
        }

        // Old trash rows are permanently deleted on the server and then locally, with connectivity
        // checked again per message.
        if ((null != mTrashList) && (0 < mTrashList.size())) {
            Log.d(TAG, "Found messages to delete from Trash");
            deleteTrashMessagesUsingService(mTrashList);
        }
    }

    /**
     * Implementation to sync local trash mailbox with server trash mailbox.
     *
     * @return boolean flag indicating if the operation was successful.
     */
    private boolean syncTrashWithDbImplUsingService() {

        logger.d("syncTrashWithDbImplUsingService");
        Message[] messages = null;

        boolean insertStatus = true;
        // The trash mailbox name comes from the response preferences, so the same name is used for
        // fetching and for inserting rows.
        String trash = Utils.getresponseSharedPref().getMailBoxTrash();
        // Read without a null check on pref; this routine relies on syncTrashwithDbUsingService
        // having created it.
        boolean isRetain = pref.getDoNotDeleteLocalFilesBoolean();
        try {
            ImapInterface imapInter = getCachedImapInterface();
            // Only headers and flags are listed here; bodies are fetched later per message inside
            // insertToTrashTable.
            messages = imapInter.fetchMessagesPEEK(trash);
            TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
            InboxTableHandler boxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
            // Local inbox Message-IDs, used in retain mode to keep a message out of the trash
            // table while it is still in the local inbox.
            ArrayList<String> inboxMessageIDs = boxTableHandler.getAllInboxMsgIDs();
            trashTableHandler.getAllTrashMsgIDs();
            // Collects the Message-ID of each server trash message; the removal pass compares
            // local rows against this list, so trash matching is by Message-ID rather than UID.
            ArrayList<String> serverMessageIds = new ArrayList<String>();

            if (null != messages) {

                if (0 < messages.length) {
                    Log.d(TAG, "total number of messages " + messages.length);
                    // Message-IDs of local trash rows marked as on the server. A server message
                    // whose ID is already here is neither inserted nor changed.
                    ArrayList<String> getAllMessageIds = trashTableHandler.getAllServerAvaliableTrashMsgIDs();
                    for (int i = 0; i < messages.length; i++) {
                        serverMessageIds.add(messages[i].getMessageId());
                        Log.d("UID : ", messages[i].getUid());
                        if (!getAllMessageIds.contains(messages[i].getMessageId())) {
                            boolean isInserted;
                            // In retain mode a message is inserted only when the inbox ID list is
                            // non-null and lacks its ID; otherwise it is skipped with continue,
                            // before the failure check.
                            if (isRetain) {

                                if ((null != inboxMessageIDs) && (!inboxMessageIDs.contains(messages[i].getMessageId()))) {
                                    isInserted = insertToTrashTable(trash, messages[i], imapInter, false);
                                } else {
                                    continue;
                                }

                            } else {
                                isInserted = insertToTrashTable(trash, messages[i], imapInter, false);
                            }
                            // A failed insert ends the loop. The Message-IDs of all later server
                            // messages are still added, so the removal pass keeps their local
                            // rows.
                            if (!isInserted) {
                                logger.d("Returned false breaking here.");
                                for (int k = i + 1; k < messages.length; k++)
                                    serverMessageIds.add(messages[k].getMessageId());
                                break;
                            }
                        }
                    }
                }

                // The removal pass runs only when the trash table has rows, counted after the
                // inserts above.
                if (0 != trashTableHandler.getMessageCount()) {
                    ArrayList<String> allTrashMessageIds = trashTableHandler.getAllTrashMsgIDs();
                    if (pref == null)
                        pref = new SettingsSharedPref();
                    logger.d("The retain value in setting is : " + isRetain);
                    insertStatus = true;
                    // Each local trash row whose Message-ID the server did not list is handled:
                    // retain mode records it through updateServerAvailabilityUsingMsgId with true,
                    // otherwise the row and its audio file are deleted.
                    for (int i = 0; i < allTrashMessageIds.size(); i++) {
                        if (!serverMessageIds.contains(allTrashMessageIds.get(i))) {
                            if (isRetain)
                                trashTableHandler.updateServerAvailabilityUsingMsgId(allTrashMessageIds.get(i), true);
                            else {
                                Trash trashToDelete = trashTableHandler.getTrashbyMsgID(allTrashMessageIds.get(i));
                                // Rows whose deleted flag is "NotSynced" are kept. moveToTrash
                                // gives that flag to rows it creates locally, so a trash row made
                                // from a just-deleted inbox message survives until the server
                                // lists it.
                                if(trashToDelete != null && !trashToDelete.getDeletedFlag().equals("NotSynced") )
                                {
	                                // insertStatus turns false if any of these deletes fails, and
	                                // that is the value returned.
	                                if (!deleteTrashMailFromDBUsingMsgID(trashToDelete))
	                                    insertStatus = false;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are only printed; the result is whatever insertStatus held, so a fetch
            // that throws before any work still returns true.
            e.printStackTrace();
        }

        return insertStatus;
    }

    /**
     * Implementation to sync local trash mailbox with server trash mailbox.
     *
     * @return boolean flag indicating if the operation was successful.
     */
    private boolean syncTrashWithDbImplFirstTimeUsingService() {

        logger.d("syncTrashWithDbImplUsingService");
        Message[] messages = null;

        // Starts false and becomes true only after the loop completes, so an exception or a failed
        // insert returns false.
        boolean insertStatus = false;
        String trash = Utils.getresponseSharedPref().getMailBoxTrash();
        try {
            ImapInterface imapInter = getCachedImapInterface();
            // Unlike the regular trash sync there is no duplicate check and no removal pass: every
            // listed server message is inserted with DoNotDownload true.
            messages = imapInter.fetchMessagesPEEK(trash);
            if (null != messages) {

                if (0 < messages.length) {

                    Log.d(TAG, "total number of messages " + messages.length);
                    for (int i = 0; i < messages.length; i++) {
                        // Returns at the first failed insert; rows inserted before it stay in the
                        // table.
                        if (!insertToTrashTable(trash, messages[i], imapInter, true)) {
                            logger.d("Returned false breaking here.");
                            return insertStatus;
                        }
                    }
                }
            }
            insertStatus = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertStatus;
    }


    /**
     * Implementation to sync local inbox mailbox with server inbox mailbox.
     *
     * @return boolean flag indicating if the operation was successful.
     */
    private boolean syncInboxwithDBUsingService() {
        logger.d("syncInboxwithDBUsingService");

        Message[] serverMessages = null;
        InboxTableHandler localInboxTableHandler;
        boolean isRetain;
        boolean insertStatus = false;
        ImapInterface imapInter;

        // Inbox mailbox name from the response preferences, used for both the fetch and each
        // insert.
        String inbox = Utils.getresponseSharedPref().getMailBoxInbox();
        imapInter = getCachedImapInterface();
        serverMessages = imapInter.fetchMessagesPEEK(inbox);
        localInboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
        // Read without a null check on pref; the public entry points create it before calling
        // here.
        isRetain = pref.getDoNotDeleteLocalFilesBoolean();

        // Message-IDs present before this sync, used in retain mode after each new insert.
        ArrayList<String> inboxMessageIDs = localInboxTableHandler.getAllInboxMsgIDs();

        // Counted before any insert, so the removal pass below runs only when the table already
        // had rows; on an empty table the sync only inserts.
        long messageCount = localInboxTableHandler.getMessageCount();
        // Collects UIDs of the server messages; unlike the trash sync, inbox matching is by UID.
        ArrayList<String> serverMessageIds = new ArrayList<String>();

        if (null != serverMessages) {
            if (0 < serverMessages.length) {
                Log.d(TAG, "total number of messages " + serverMessages.length);
                // UIDs of local rows marked as on the server. A server UID among them is treated
                // as known, and only its flags are copied.
                ArrayList<String> allServerAvailableMessageUIDs = localInboxTableHandler.getAllServerAvailableInboxUIDs();
                for (int i = 0; i < serverMessages.length; i++) {
                    serverMessageIds.add(serverMessages[i].getUid());
                    if (!allServerAvailableMessageUIDs.contains(serverMessages[i].getUid())) {
                        logger.d("Now will fetch the message Uid " + serverMessages[i] + "Frome server");
                        // An unknown UID is inserted with DoNotDownload false, so its body is
                        // fetched now when the download setting allows it.
                        insertStatus = insertToInboxTable(inbox, serverMessages[i], imapInter, false);
                        // In retain mode, after the insert, if the Message-ID was already in the
                        // local inbox before this sync, the row getInboxbyMsgID returns for it is
                        // deleted together with its audio file.
                        if (isRetain) {
                            if (null != inboxMessageIDs) {
                                try {
									if (inboxMessageIDs.contains(serverMessages[i].getMessageId())) {
										deleteInboxMailFromDB(localInboxTableHandler.getInboxbyMsgID(serverMessages[i].getMessageId()));
									}
                                } catch (MessagingException e) {									
									e.printStackTrace();
									logger.d("Exception in deleting in syncInboxwithDBUsingService : " + e.getMessage());
                                }
                            }
                        }
                        // A failed insert ends the loop. UIDs after it are still added to
                        // serverMessageIds, so the removal pass below keeps their stored rows.
                        if (!insertStatus) {
                            logger.d("Returned false breaking here.");
                            for (int k = i + 1; k < serverMessages.length; k++)
                                serverMessageIds.add(serverMessages[k].getUid());
                            break;
                        }
                    } else {
                        logger.d("Message Uid " + serverMessages[i].getUid() + "Already Exixt in DB. Syncing its Flag now");
                        // Known UIDs only get their flags copied into the existing row; their body
                        // and other fields are not fetched again.
                        syncFlagsToDB(inbox, serverMessages[i]);
                    }
                }
            }

            if (0 != messageCount) {
                ArrayList<String> allMessageUIDs = localInboxTableHandler.getAllInboxUIDs();
                logger.d("The total number of mail in inbox is :" + messageCount);
                if (pref == null)
                    pref = new SettingsSharedPref();
                logger.d("The ratain value in setting is : " + isRetain);
                // Each local UID the server did not list is handled. Example: local {10, 11},
                // server {11, 12}: 12 was inserted above, 11 only had its flags synced, and 10 is
                // marked in retain mode or otherwise deleted with its audio file.
                for (int i = 0; i < allMessageUIDs.size(); i++) {
                    if (!serverMessageIds.contains(allMessageUIDs.get(i))) {
                        if (isRetain) {
                            localInboxTableHandler.updateServerAvailability(allMessageUIDs.get(i), true);
                        } else {
                        	// The row is read again by UID so its stored audio path is known
                        	// before deletion; a UID with no row is skipped.
                        	Inbox deleteInbox=new InboxTableHandler(ApplicationContextProvider.getContext()).getInboxbyUID(allMessageUIDs.get(i));
                            if(deleteInbox!=null)
                            {
                                deleteInboxMailFromDB(deleteInbox);
                            }
                        }
                    }
                }
            }
        }
        logger.d("issyncInboxwithDBUsingServiceSuccess: " + true);
        // Returns true whenever it gets here, including when an insert failed or the fetch
        // returned null; no exception is caught in this method, so one thrown here reaches the
        // caller.
        insertStatus = true;
        return insertStatus;
    }

	
    /**
     * Inserts every listed inbox message as a header-only row, with no duplicate check and no
     * removal pass. Returns true when all inserts succeed, when the server list is empty or when
     * the fetch returned null, and false at the first failed insert, leaving earlier rows in
     * place.
     */
    private boolean syncInboxwithDBFirstTimeUsingService() {
        logger.d("syncInboxwithDBUsingService");

        Message[] serverMessages = null;
        
        boolean insertStatus = true;
        ImapInterface imapInter;

        String inbox = Utils.getresponseSharedPref().getMailBoxInbox();
        imapInter = getCachedImapInterface();
        // The inbox row of each message is later completed by updateBodyInInboxFirstTime, which
        // matches on UID.
        serverMessages = imapInter.fetchMessagesPEEK(inbox);      

        if (null != serverMessages) {
            if (0 < serverMessages.length) {
                Log.d(TAG, "total number of messages " + serverMessages.length);
               
                for (int i = 0; i < serverMessages.length; i++) {
                     // DoNotDownload true leaves audio, text and urgency empty even when the
                     // download setting would allow fetching the body.
                     insertStatus = insertToInboxTable(inbox, serverMessages[i], imapInter, true);
                     if (!insertStatus) {
                        logger.d("Returned false breaking here.");
                        insertStatus = false;
                        break;
                     }
                        insertStatus = true;
                 }
            }
        }
        else
        {
            logger.d("syncInboxwithDBFirstTimeUsingService: serverMessages null");
        }
        logger.d("issyncInboxwithDBUsingServiceSuccess: " + insertStatus);
        
        return insertStatus;
    }

    /**
     * Sync all messages in the TRASH mailbox irrespective of timestamps.
     *
     * @return boolean flag indicating whether the applications local DB and server mail box are consistent/synced
     */
    public boolean syncTrashwithDbUsingService() {
        logger.d("syncTrashwithDbUsingService");

        boolean issyncTrashwithDbUsingServiceSuccess = false;
		
        // Applies the same gating as syncInboxMailboxUsingService, except that with forcing on and
        // no mobile data it also needs cellularNetworkbinded, and with forcing on and no
        // connection at all it logs nothing and returns false.
        GenericConnectivityManager gcManager = GenericConnectivityManager.getInstance();
        boolean cellularOnlyStatus=ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
        Log.i(TAG,"cellularOnlyStatus" +cellularOnlyStatus);
        boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);
        // Creating pref here lets syncTrashWithDbImplUsingService read the retain setting without
        // its own null check.
        if (pref == null)
            pref = new SettingsSharedPref();
		if(!cellularOnlyStatus){
        // Without CellularOnly, Wi-Fi or mobile data allowed by the setting and connected is
        // needed; otherwise the result stays false.
        if (!gcManager.isWifiConnected() && !(pref.isMobileDataSetting() && gcManager.isMobileDataConnected())) {
            logger.d("Unable to sync due to unavailability of wifi and data connection");

        } else {
            logger.d("internet connection available");
            issyncTrashwithDbUsingServiceSuccess = syncTrashWithDbImplUsingService();
        }
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(forceToCellularData)
				{
					// Forcing on: the sync needs a connection, and if the mobile data check fails,
					// also the static cellularNetworkbinded flag.
					if (gcManager.isConnected()) {
						if(gcManager.isMobileDataConnected())
						{
							logger.d("internet connection available");
							issyncTrashwithDbUsingServiceSuccess = syncTrashWithDbImplUsingService();
						}
						else
						{
							if(!GenericConnectivityManager.cellularNetworkbinded)
							{                       
								Log.i(TAG,"Celular data not:connected");
								
							}
							else
							{
								Log.i(TAG,"Celular data connected");
								issyncTrashwithDbUsingServiceSuccess = syncTrashWithDbImplUsingService();
							}
						}
							
					} 
				}
				else
				{ 
			        // Forcing off, or API level below 23: only a mobile data connection lets the
			        // sync run.
			        if (!gcManager.isMobileDataConnected()) {
			            logger.d("Unable to sync due to unavailability of wifi and data connection");
						
			        } 
			        else {
			            logger.d("internet connection available");
					    issyncTrashwithDbUsingServiceSuccess =syncTrashWithDbImplUsingService();
			            
			        }
				}
			}
			else
			{
			    if (!gcManager.isMobileDataConnected()) {
		            logger.d("Unable to sync due to unavailability of wifi and data connection");
					
		        } 
		        else {
		            logger.d("internet connection available");
				    issyncTrashwithDbUsingServiceSuccess =syncTrashWithDbImplUsingService();
		            
		        }
			}
		}

        // False when the sync was skipped; otherwise the value from
        // syncTrashWithDbImplUsingService.
        logger.d("isSyncTrashwithDbUsingServiceSuccess: " + issyncTrashwithDbUsingServiceSuccess);
        return issyncTrashwithDbUsingServiceSuccess;
    }

    /**
     * Same gating as syncTrashwithDbUsingService, but runs the first-time trash routine, which
     * inserts header-only rows without duplicate checks, and logs when forcing is on and no
     * connection exists.
     */
    public boolean syncTrashwithDbFirstTimeUsingService() {
        logger.d("syncTrashwithDbUsingService");

        boolean issyncTrashwithDbUsingServiceSuccess = false;
		
        GenericConnectivityManager gcManager = GenericConnectivityManager.getInstance();
        boolean cellularOnlyStatus=ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
        Log.i(TAG,"cellularOnlyStatus" +cellularOnlyStatus);
        boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);
        // pref is created here even though the first-time trash routine reads it only inside
        // insertToTrashTable, which creates it itself when missing.
        if (pref == null)
            pref = new SettingsSharedPref();
		if(!cellularOnlyStatus){
			// Skipped unless Wi-Fi is up or mobile data is both allowed by the setting and
			// connected.
			if (!gcManager.isWifiConnected() && 
			    !(pref.isMobileDataSetting() && gcManager.isMobileDataConnected())) {
				
				logger.d("Unable to sync due to unavailability of wifi and data connection");
				
			} 
			else {
				logger.d("internet connection available");
				issyncTrashwithDbUsingServiceSuccess = syncTrashWithDbImplFirstTimeUsingService();
			}
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(forceToCellularData)
				{
					if (gcManager.isConnected()) {
						if(gcManager.isMobileDataConnected())
						{
							
							issyncTrashwithDbUsingServiceSuccess = syncTrashWithDbImplFirstTimeUsingService();
						}
						else
						{
							Boolean issyncTrashwithDbUsingServiceSuccessTemp=false;
							// Connected with forcing on but without the mobile data check: the
							// first-time sync runs only if the cellular network flag is set.
							if(!GenericConnectivityManager.cellularNetworkbinded)
							{                       
								Log.i(TAG,"Celular data not:connected");
								
							}
							else
							{
								Log.i(TAG,"Celular data connected");
								issyncTrashwithDbUsingServiceSuccess = syncTrashWithDbImplFirstTimeUsingService();
							}
						}
							
					} 
					else
					{
						logger.d("Unable to sync due to unavailability of wifi and data connection");
					}
				}
				else
				{ 
			        // Forcing off: only a mobile data connection lets the first-time trash sync
			        // run.
			        if (!gcManager.isMobileDataConnected()) {
			            logger.d("Unable to sync due to unavailability of wifi and data connection");
						
			        } 
			        else {
			            logger.d("internet connection available");
					    issyncTrashwithDbUsingServiceSuccess =syncTrashWithDbImplFirstTimeUsingService();
			            
			        }
				}
			}
			else
			{
			    if (!gcManager.isMobileDataConnected()) {
		            logger.d("Unable to sync due to unavailability of wifi and data connection");
					
		        } 
		        else {
		            logger.d("internet connection available");
				    issyncTrashwithDbUsingServiceSuccess =syncTrashWithDbImplFirstTimeUsingService();
		            
		        }
			}
		}

        logger.d("isSyncTrashwithDbUsingServiceSuccess: " + issyncTrashwithDbUsingServiceSuccess);
        return issyncTrashwithDbUsingServiceSuccess;
    }
    /**
     * Builds a destination under the trash mailbox with Utils.generateAudioAbsolutePath and copies
     * the source there with Commons IO FileUtils.copyFile. The source path is not checked first: a
     * missing or unreadable source raises an IOException, which ends in the null return.
     */
    private static String copyAmrFile(String oldFile, String mBox) {
        // The file is copied rather than moved, because deleteInboxMailFromDB deletes the inbox
        // file afterwards. The destination is always under the trash mailbox. On an I/O error this
        // returns null. The caller then stores no trash row and reports failure when the source file
        // exists; a body never fetched leaves the trash row without audio.
        String newFilePath = null;
        File oldAmrFile = new File(oldFile);
        try {
            newFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref()
                    .getMailBoxTrash());
            File newAmrFile = new File(newFilePath);

            FileUtils.copyFile(oldAmrFile, newAmrFile);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return newFilePath;

    }

    /**
     * Method to move message from INBOX mailbox to TRASH mailbox in the application's local DB.
     *
     * @param inboxMessageToBeMovedToTrash Object of type Inbox which will be moved to TRASH namely
     * @return boolean flag indicating if the above operation was successful or not
     */
    public boolean moveToTrash(Inbox inboxMessageToBeMovedToTrash) {
        // Stays false until the trash row is written; every early return and every exception
        // leaves it false.
        boolean status = false;

        try {
            TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
            // The trash row copies the inbox row's fields. Server availability true and deleted
            // flag "NotSynced" make the trash sync keep this row until the server lists the
            // message.
            Trash trashRow = new Trash();
            trashRow.setDateAndTime(inboxMessageToBeMovedToTrash.getDateAndTime());
            trashRow.setDeletedStatus(false);
            trashRow.setMessageId(inboxMessageToBeMovedToTrash.getMessageId());
            trashRow.setReceiverNumber(inboxMessageToBeMovedToTrash.getMessageId());
            trashRow.setRecentStatus(inboxMessageToBeMovedToTrash.getRecentStatus());
            trashRow.setSenderNumber(inboxMessageToBeMovedToTrash.getSenderNumber());
            trashRow.setServerAvailability(true);
            trashRow.setDeletedFlag("NotSynced");

            trashRow.setTextContent(inboxMessageToBeMovedToTrash.getTextContent());
            trashRow.setUId(inboxMessageToBeMovedToTrash.getUId());

            trashRow.setUnheardStatus(inboxMessageToBeMovedToTrash.getUnheardStatus());

            trashRow.setDurationTime(inboxMessageToBeMovedToTrash.getDurationTime());
            trashRow.setUrgency(inboxMessageToBeMovedToTrash.getUrgency());
            trashRow.setSensitivity(inboxMessageToBeMovedToTrash.getSensitivity());

            trashRow.setPhonenumberReply(inboxMessageToBeMovedToTrash.getPhonenumberReply());
            trashRow.setMessageReply(inboxMessageToBeMovedToTrash.getMessageReply());
            trashRow.setShareMessageReply(inboxMessageToBeMovedToTrash.getShareMessageReply());

            // The audio path comes from the object passed in; when it is null or empty, the row is
            // read again by id to look for a stored path.
            if ((null != inboxMessageToBeMovedToTrash.getAmrFile()) && (0 < inboxMessageToBeMovedToTrash.getAmrFile().length())) {

                String amrFile = inboxMessageToBeMovedToTrash.getAmrFile();
                amrFile = copyAmrFile(amrFile, Utils.getresponseSharedPref()
                        .getMailBoxTrash());
                // A failed copy aborts without a trash row only when the source file exists. If
                // the source is missing, the copy fails, amrFile is null, and the row is stored
                // without audio.
                if (null == amrFile && new File(inboxMessageToBeMovedToTrash.getAmrFile()).exists())
                    return status;
                trashRow.setAmrFile(amrFile);
                trashTableHandler.addTrash(trashRow);

            } else {

                InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
                // If no row has this id, getInboxbyID's null result makes the next line throw, and
                // the method returns false.
                Inbox inbox = inboxTableHandler.getInboxbyID(inboxMessageToBeMovedToTrash.getId());

                if ((null != inbox.getAmrFile()) && (0 < inbox.getAmrFile().length())) {
                    String amrFile2 = inbox.getAmrFile();
                    amrFile2 = copyAmrFile(amrFile2, Utils.getresponseSharedPref()
                            .getMailBoxTrash());
                    // Same rule as above for the path read from the database: fail only when a
                    // source file exists but could not be copied.
                    if (null == amrFile2 && new File(inbox.getAmrFile()).exists())
                        return status;
                    trashRow.setAmrFile(amrFile2);
                    trashTableHandler.addTrash(trashRow);
                } else {
                    // Neither the object nor the stored row has audio, so the trash row is written
                    // with a null path.
                    trashRow.setAmrFile(null);
                    trashTableHandler.addTrash(trashRow);
                }
            }
            // True only after addTrash returned; the inbox row is not touched here, and callers
            // delete it afterwards.
            status = true;

        } catch (Exception e) {
            e.printStackTrace();

        }

        return status;
    }

    //insert msg to trash table
    private synchronized boolean insertToTrashTable(String mBoxName, Message emailMessage, ImapInterface iFace, Boolean DoNotDownload) {
        logger.d("In function insertToTrashTable");
        boolean insertStatus = true;
        try {
            Trash trashMessage = new Trash();

            // The destination path is generated even when no body will be downloaded.
            String amrFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref().getMailBoxTrash());

            // The sent date is converted without a null check, unlike insertToInboxTable; a
            // failure here ends the insert with false.
            String messageTime = Utils.parsedDateToSaveInDb(emailMessage.getSentDate());

            trashMessage.setDateAndTime(messageTime);
            String messageID = emailMessage.getMessageId();

            trashMessage.setMessageId(messageID);
            trashMessage.setUId(emailMessage.getUid());
            // Flags are applied in array order, so a later flag overrides an earlier one. Example:
            // [SEEN, FLAGGED] ends with unheard true, while [FLAGGED, SEEN] ends with unheard
            // false.
            Flag[] flags = emailMessage.getFlags();
            for (int count = 0; count < emailMessage.getFlags().length; count++) {
                if (Flag.UNHEARD == flags[count]) {
                    logger.d("Setting flag unheard for UID " + emailMessage.getUid());
                    trashMessage.setUnheardStatus(true);
                } else if (Flag.SEEN == flags[count]) {
                    logger.d("Setting flag Seen for UID " + emailMessage.getUid());

                    trashMessage.setUnheardStatus(false);
                } else if (Flag.RECENT == flags[count]) {
                    logger.d("Setting flag recent for UID " + emailMessage.getUid());

                    trashMessage.setRecentStatus(true);
                } else if (Flag.DELETED == flags[count]) {
                    logger.d("Setting flag deleted for UID " + emailMessage.getUid());

                    trashMessage.setDeletedStatus(true);
                } else if (Flag.FLAGGED == flags[count]) {
                    logger.d("Setting flag Seen for UID " + emailMessage.getUid());

                    trashMessage.setUnheardStatus(true);
                }
            }
            trashMessage.setServerAvailability(true);
            // The deleted status is reset to false after the loop, so a DELETED flag from the
            // server does not reach the stored row.
            trashMessage.setDeletedStatus(false);
            trashMessage.setDeletedFlag("");

            boolean isToUpdate = false;

            logger.d("Now will fetch the BODY of the message from server");

            if (pref == null)
                pref = new SettingsSharedPref();
            // The download choice is compared as a string; no number is parsed from it.
            String download = pref.getRoamingRadioButtonSelection();

            logger.d("Download Full message in setting is : " + download);
            // Values "0" and "2" copy headers and fetch the body unless DoNotDownload is set;
            // DoNotDownload clears audio, text, urgency, reply fields and sensitivity instead.
            if (download.equals("0") || download.equals("2")) {
                HashMap<String, String> attachments = null;
                if (DoNotDownload) {
                    trashMessage.setAmrFile(null);
                    trashMessage.setTextContent(null);
                    trashMessage.setUrgency(null);
                    trashMessage.setSensitivity("");
                    trashMessage.setPhonenumberReply(null);
                    trashMessage.setMessageReply(null);
                    trashMessage.setShareMessageReply(null);
                } else {
                    attachments = downloadAttachment(emailMessage.getUid(), mBoxName, amrFilePath, iFace);
                }
                // Header values are copied first. When attachments is non-empty, the duration,
                // urgency, reply and sensitivity values from it overwrite them, even with null for
                // a missing key. Example: an Importance header but no VOICEMAILURGENCY entry
                // leaves urgency null.
                if (emailMessage.getHeader("X-MCPDuration") != null && emailMessage.getHeader("X-MCPDuration").length > 0) {
                    trashMessage.setDurationTime(emailMessage.getHeader("X-MCPDuration")[0]);
                }
                if (emailMessage.getHeader("Importance") != null && emailMessage.getHeader("Importance").length > 0) {
                    trashMessage.setUrgency(emailMessage.getHeader("Importance")[0]);
                }
                if (emailMessage.getHeader("PhoneReply") != null && emailMessage.getHeader("PhoneReply").length > 0) {
                    trashMessage.setPhonenumberReply(emailMessage.getHeader("PhoneReply")[0]);
                }
                if (emailMessage.getHeader("MessageReply") != null && emailMessage.getHeader("MessageReply").length > 0) {
                    trashMessage.setMessageReply(emailMessage.getHeader("MessageReply")[0]);
                }
                if (emailMessage.getHeader("MessageShareReply") != null && emailMessage.getHeader("MessageShareReply").length > 0) {
                    trashMessage.setShareMessageReply(emailMessage.getHeader("MessageShareReply")[0]);
                }

                String[] sens = emailMessage.getHeader("Sensitivity");
                if (sens != null && sens.length > 0) {
                    trashMessage.setSensitivity(sens[0]);
                }
                logger.d("Duration from header :" + trashMessage.getDurationTime());
                // A null attachments map (download threw or was skipped) or an empty one leaves
                // the header values in place and the audio path unset.
                if (null != attachments && attachments.size() > 0) {
                    trashMessage.setAmrFile(attachments.get("voiceMailPath"));
                    trashMessage.setDurationTime(attachments.get("voiceMailDuration"));

                    String str = null;
                    if (attachments.containsKey("textcontent")) {
                        str = attachments.get("textcontent");
                        logger.d("The text in the mail is :  " + trashMessage.getTextContent());
                    }
                    // Missing transcription text falls back to the default string resource, so a
                    // downloaded row never stores null text.
                    str = (str == null) ? ApplicationContextProvider.getContext().getString(R.string.default_transcribed_text) : str;
                    trashMessage.setTextContent(str);
                    logger.d("The text in the mail is :  " + trashMessage.getTextContent());

                    String str2 = null;
                    if (attachments.containsKey("VOICEMAILURGENCY")) {
                        str2 = attachments.get("VOICEMAILURGENCY");
                    }
                    logger.d("The urgency level is : " + str2);
                    trashMessage.setUrgency(str2);

                    String str3 = null;
                    if (attachments.containsKey("PHONENUMBERREPLY")) {
                        str3 = attachments.get("PHONENUMBERREPLY");
                    }
                    logger.d("The urgency level is : " + str3);
                    trashMessage.setPhonenumberReply(str3);

                    String str4 = null;
                    if (attachments.containsKey("MESSAGEREPLY")) {
                        str4 = attachments.get("MESSAGEREPLY");
                    }
                    logger.d("The urgency level is : " + str4);
                    trashMessage.setMessageReply(str4);

                    String str5 = null;
                    if (attachments.containsKey("SHAREMESSAGERREPLY")) {
                        str5 = attachments.get("SHAREMESSAGERREPLY");
                    }
                    logger.d("The urgency level is : " + str5);
                    trashMessage.setShareMessageReply(str5);

                    String sensitivity = "";
                    if (attachments.containsKey("VOICEMAIL_SENSITIVITY")) {
                        sensitivity = attachments.get("VOICEMAIL_SENSITIVITY");
                    }
                    logger.d("The sensitivity level is : " + sensitivity);
                    trashMessage.setSensitivity(sensitivity);

                }
            } else if (download.equals("3")) {
                trashMessage.setAmrFile(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                trashMessage.setDurationTime(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                trashMessage.setTextContent(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
            } else {
                logger.d("not always download, NOT ask before download, not ROAMING_HEADERS_DOWNLOAD");
                trashMessage.setAmrFile(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                trashMessage.setDurationTime(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                trashMessage.setTextContent(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
            }
            isToUpdate = true;
            // The sender comes from the first X-MCPFrom value. If the header cannot be read, the
            // exception ends the insert with false before anything is written.
            String senderNumberWithCountrtyCode = emailMessage.getHeader(FROM)[0].toString();
            senderNumberWithCountrtyCode = getE164Number(senderNumberWithCountrtyCode);
            trashMessage.setSenderNumber(senderNumberWithCountrtyCode);
            logger.d("InsertStatus inside finally = " + isToUpdate);

            TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
            // A trash row is made invisible when the handler finds an inbox message with the same
            // Message-ID, time and sender, so one message does not show in both lists.
            boolean isMessageAvailable = trashTableHandler.checkMessageAvailabilityInInbox(messageID, messageTime, senderNumberWithCountrtyCode);
            if (isMessageAvailable) {
                logger.d("Message exists in Inbox with Time = " + messageTime + " from = " + senderNumberWithCountrtyCode);
                trashMessage.setVisibility(false);
            } else {
                logger.d("Message DOES NOT exist in Inbox with Time = " + messageTime + " from = " + senderNumberWithCountrtyCode);
                trashMessage.setVisibility(true);
            }

            // If the deleted-inbox table holds a row with the same Message-ID and date, its reply
            // fields overwrite those taken from headers or attachments.
            Inbox inboxMessage = (new DeletedInboxTableHandler(ApplicationContextProvider.getContext())).getDeletedInboxby_KEY_MESSAGE_ID_AND_KEY_DATE_AND_TIME(trashMessage.getMessageId(), trashMessage.getDateAndTime());
            if (inboxMessage != null) {
                trashMessage.setPhonenumberReply(inboxMessage.getPhonenumberReply());
                trashMessage.setMessageReply(inboxMessage.getMessageReply());
                trashMessage.setShareMessageReply(inboxMessage.getShareMessageReply());
            } else {
                logger.d("there is no record in DeletedInbox table with message id " + trashMessage.getMessageId() + "and date_time " + trashMessage.getDateAndTime());
            }

            // The row is written only at the end; any exception above skips this call and returns
            // false.
            trashTableHandler.addTrash(trashMessage);

        } catch (Exception e) {
            logger.d("Got Exception - " + e);
            e.printStackTrace();
            insertStatus = false;
        }
        logger.d("InsertStatus before return = " + insertStatus);
        return insertStatus;
    }

    //delete mail from trash table
    private synchronized boolean deleteTrashMailFromDB(Trash trashMessageObj) {
        // Order: mark the row deleted, delete its audio file, then delete the row by UID. An
        // exception part way leaves the earlier steps done and returns false.
        Boolean status = false;
        try {
            TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
            trashTableHandler.updateDeletedFlagTrash(trashMessageObj.getUId(), true);
            if ((trashMessageObj.getAmrFile() != null) && (0 < trashMessageObj.getAmrFile().length())) {
                String amrFilePath = trashMessageObj.getAmrFile();
                trashTableHandler.trashAmrFileDelete(amrFilePath);
            }
            trashTableHandler.deleteTrashRowUsingUid(trashMessageObj.getUId());
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Same steps keyed by Message-ID instead of UID; the trash sync's removal pass uses this
     * because it matches rows by Message-ID.
     */
    private synchronized boolean deleteTrashMailFromDBUsingMsgID(Trash trashMessageObj) {
        Boolean status = false;
        try {
            TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
            trashTableHandler.updateDeletedFlagTrashUsingMsgId(trashMessageObj.getMessageId(), true);
            if ((trashMessageObj.getAmrFile() != null) && (0 < trashMessageObj.getAmrFile().length())) {
                String amrFilePath = trashMessageObj.getAmrFile();
                trashTableHandler.trashAmrFileDelete(amrFilePath);
            }
            trashTableHandler.deleteTrashRowUsingMsgId(trashMessageObj.getMessageId());
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Copies a server message's flags into the inbox row with the same UID; for any other mailbox
     * it only logs. Exceptions are printed and not reported to the caller.
     */
    public void syncFlagsToDB(String mBox, Message mMessage) {
        logger.d("In function syncFlagsToDB");
        try {
            Flag[] flags = mMessage.getFlags();
            if (Utils.getresponseSharedPref().getMailBoxInbox().equals(mBox)) {
                InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
                // With no flags, UNHEARD is set only on the message object. The loop below walks
                // the array read before that call, so for an empty array no database update
                // happens.
                if (0 == flags.length) {
                    mMessage.setFlag(Flag.UNHEARD, true);
                    Flag[] changedFlagsAfterUpdation = mMessage.getFlags();
                    logger.d("   after updating flags in Inbox: " + changedFlagsAfterUpdation.length);
                }
                // Each flag is written in turn, so the last relevant flag decides the unheard
                // column; DELETED and unknown flags only log.
                for (int count = 0; count < flags.length; count++) {
                    if (Flag.UNHEARD == flags[count]) {
                        inboxTableHandler.updateUnheardFlag(mMessage.getUid(), true);
                    } else if (Flag.SEEN == flags[count]) {
                        inboxTableHandler.updateUnheardFlag(mMessage.getUid(), false);
                    } else if (Flag.RECENT == flags[count]) {
                        inboxTableHandler.updateRecentFlagInbox(mMessage.getUid(), true);
                    } else if (Flag.FLAGGED == flags[count]) {
                        // FLAGGED first writes unheard true, then scans the whole array for SEEN.
                        // Example: [SEEN, FLAGGED] writes false, true, then false again, ending
                        // with unheard false.
                        inboxTableHandler.updateUnheardFlag(mMessage.getUid(), true);
                        for (int j = 0; j < flags.length; j++) {

                            if (Flag.SEEN == flags[j]) {
                                inboxTableHandler.updateUnheardFlag(mMessage.getUid(), false);
                            }
                        }
                    } else {
                        logger.d("Flags for message uid " + mMessage.getUid() + "Is upto date .Nothing to sync");
                    }

                }
            } else {
                logger.d("Not Inbox, sync Flags");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //add mail to inbox table
    private synchronized boolean insertToInboxTable(String mBoxName, Message emailMessage, ImapInterface iFace, Boolean DoNotDonwload) {

        logger.d("In function insertToInboxTable");

        // Set true only after addInbox returns; any exception leaves it false.
        boolean insertStatus = false;
        try {
            Inbox inboxMessage = new Inbox();

            String amrFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref().getMailBoxInbox());
            Log.i(TAG, "Message date is: " + emailMessage.getSentDate());
            // A message without a sent date is stored with a null time rather than failing the
            // insert.
            String messageTime = (null != emailMessage.getSentDate()) ? Utils.parsedDateToSaveInDb(emailMessage.getSentDate()) : null;

            inboxMessage.setDateAndTime(messageTime);
            String messageID = emailMessage.getMessageId();

            inboxMessage.setMessageId(messageID);
            inboxMessage.setUId(emailMessage.getUid());
            Flag[] flags = emailMessage.getFlags();
            // Flags apply in array order as in insertToTrashTable: a later SEEN or FLAGGED
            // overrides an earlier one for the unheard status.
            for (int count = 0; count < emailMessage.getFlags().length; count++) {
                if (Flag.UNHEARD == flags[count]) {
                    logger.d("Setting flag unheard for UID " + emailMessage.getUid());
                    inboxMessage.setUnheardStatus(true);
                } else if (Flag.SEEN == flags[count]) {
                    logger.d("Setting flag Seen for UID " + emailMessage.getUid());

                    inboxMessage.setUnheardStatus(false);
                }
                else if (Flag.RECENT == flags[count]) {
                    logger.d("Setting flag recent for UID " + emailMessage.getUid());

                    inboxMessage.setRecentStatus(true);
                } else if (Flag.DELETED == flags[count]) {
                    logger.d("Setting flag deleted for UID " + emailMessage.getUid());

                    inboxMessage.setDeletedStatus(true);
                } else if (Flag.FLAGGED == flags[count]) {
                    logger.d("Setting flag deleted for UID " + emailMessage.getUid());

                    inboxMessage.setUnheardStatus(true);
                }
            }
            inboxMessage.setServerAvailability(true);
            // Deleted status is forced to false after the loop, whatever flags the server sent.
            inboxMessage.setDeletedStatus(false);
            inboxMessage.setDeletedFlag("");

            boolean isAttemptToWriteInDbSuccessful = false;
            logger.d("Now will fetch the BODY of the message from server");

            if (pref == null)
                pref = new SettingsSharedPref();
            String download = pref.getRoamingRadioButtonSelection();

            logger.d("Download Full message in setting is : " + download);
            // Values "0" and "2" copy the duration, importance and sensitivity headers and fetch
            // the body unless DoNotDonwload is set. Unlike trash rows, no reply headers are read
            // for inbox rows.
            if (download.equals("0") || download.equals("2")) {
                HashMap<String, String> attachments = null;
                // Header-only rows clear audio, text and urgency, but the duration header below is
                // still copied.
                if (DoNotDonwload) {
                    inboxMessage.setAmrFile(null);
                    inboxMessage.setTextContent(null);
                    inboxMessage.setUrgency(null);
                    inboxMessage.setSensitivity("");
                } else {
                    attachments = downloadAttachment(emailMessage.getUid(), mBoxName, amrFilePath, iFace);
                }
                if ((emailMessage.getHeader("X-MCPDuration") != null) && 0 < emailMessage.getHeader("X-MCPDuration").length) {
                    inboxMessage.setDurationTime(emailMessage.getHeader("X-MCPDuration")[0]);
                    logger.d("Duration from header :" + inboxMessage.getDurationTime());
                }
                if ((emailMessage.getHeader("Importance") != null) && 0 < emailMessage.getHeader("Importance").length) {
                    inboxMessage.setUrgency(emailMessage.getHeader("Importance")[0]);
                    logger.d("Importance from header :" + inboxMessage.getUrgency());
                }
                String[] sens = emailMessage.getHeader("Sensitivity");
                if (sens != null && sens.length > 0) {
                    inboxMessage.setSensitivity(sens[0]);
                    logger.d("Sensitivity from header :" + inboxMessage.getSensitivity());
                }
                // A non-empty attachment map overwrites duration, urgency and sensitivity, with
                // null for keys it lacks.
                if (null != attachments && attachments.size() > 0) {
                    inboxMessage.setAmrFile(attachments.get("voiceMailPath"));
                    inboxMessage.setDurationTime(attachments.get("voiceMailDuration"));

                    String str = null;
                    if (attachments.containsKey("textcontent")) {
                        str = attachments.get("textcontent");
                        logger.d("The text in the mail is :  " + inboxMessage.getTextContent());
                    }
                    str = (str == null) ? ApplicationContextProvider.getContext().getString(R.string.default_transcribed_text) : str;
                    inboxMessage.setTextContent(str);
                    logger.d("The text in the mail is :  " + inboxMessage.getTextContent());

                    String str2 = null;
                    if (attachments.containsKey("VOICEMAILURGENCY")) {
                        str2 = attachments.get("VOICEMAILURGENCY");
                    }
                    logger.d("TH urgency Level is : " + str2);
                    inboxMessage.setUrgency(str2);

                    // Sensitivity becomes null when the key is missing, whereas the trash insert
                    // uses an empty string.
                    String sensitivity = null;
                    if (attachments.containsKey("VOICEMAIL_SENSITIVITY")) {
                        sensitivity = attachments.get("VOICEMAIL_SENSITIVITY");
                    }
                    logger.d("TH sensitivity Level is : " + sensitivity);
                    inboxMessage.setSensitivity(sensitivity);

                }

            } else if (download.equals("3")) {
                // Value "3" and all other values mark audio, duration and text with the
                // not_fetched string; updateBodyInInbox can later replace them.
                inboxMessage.setAmrFile(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                inboxMessage.setDurationTime(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                inboxMessage.setTextContent(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
            } else {
                inboxMessage.setAmrFile(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                inboxMessage.setDurationTime(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
                inboxMessage.setTextContent(ApplicationContextProvider.getContext().getString(R.string.not_fetched));
            }
            if (emailMessage != null) {
                String senderNumberWithCountrtyCode;
                // The callback number header is preferred; if reading it throws, for example when
                // the header is missing, the X-MCPFrom value is used. If that fails too, the outer
                // catch returns false.
                try {
                    senderNumberWithCountrtyCode = getE164Number(emailMessage.getHeader("X-MCPCallbackNumber")[0].toString());
                } catch (Exception e) {
                    senderNumberWithCountrtyCode = getE164Number(emailMessage.getHeader(FROM)[0].toString());
                }
                inboxMessage.setSenderNumber(senderNumberWithCountrtyCode);

                isAttemptToWriteInDbSuccessful = true;
                logger.d("InsertStatus inside finally = " + isAttemptToWriteInDbSuccessful);
                InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
                // The row is added only after every field is set; insertStatus turns true right
                // after.
                inboxTableHandler.addInbox(inboxMessage);
                insertStatus = true;
            }
        } catch (Exception e) {
            logger.d("Got Exception - " + e);
            e.printStackTrace();
        }
        logger.d("InsertStatus before return = " + insertStatus);

        return insertStatus;
    }

    //Prefixes '+' to a number lacking it, but only when the prefixed number is a valid phone number
    @SuppressWarnings("unused")
    private String getE164Number(String num) {
        String retNumber = num;
        // Only a non-null number without a leading '+' is examined. A '+' is prefixed so
        // libphonenumber can parse it with no default region.
        if ((null != retNumber) && ('+' != retNumber.charAt(0))) {
            String plusNumber = "+" + retNumber;
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                final Phonenumber.PhoneNumber phoneNum = phoneUtil.parse(plusNumber, null);
                // The plus-prefixed form is returned only when libphonenumber judges it valid;
                // otherwise the original string comes back unchanged. Example: a digit string d
                // becomes "+" + d only if that parses as a valid number.
                if (phoneUtil.isValidNumber(phoneNum)) {
                    int countryCode = phoneNum.getCountryCode();
                    boolean hasCountryCode = phoneNum.hasCountryCode();
                    String regionCode = phoneUtil.getRegionCodeForCountryCode(countryCode);
                    // The formatted dialing number and region are only logged; the returned value
                    // is the prefixed original digits, not this formatted string.
                    String formattedNumber = phoneUtil.formatNumberForMobileDialing(phoneNum, regionCode, true);
                    logger.d("Inbox message countryCode = " + countryCode);
                    logger.d("Inbox message hasCountryCode = " + hasCountryCode);
                    logger.d("Inbox message regionCode = " + regionCode);
                    logger.d("Inbox message formattedNumber = " + formattedNumber);
                    retNumber = plusNumber;
                }
            } catch (NumberParseException e) {
                // A parse failure keeps the number as it was received.
                logger.d("Couldn't parse the number " + num + " to a valid E164 number");
            }
        }
        return retNumber;
    }

    //download attachments
    private synchronized HashMap<String, String> downloadAttachment(String UID, String mBox, String amrFilePath, ImapInterface iFace) {
        // Null is returned when fetchAttachments throws; every caller checks for null before
        // reading the map.
        HashMap<String, String> attachmentInfo = null;
        try {
            logger.d("Now will fetch the BODY of the message from server");
            // The audio is written to amrFilePath by the IMAP interface; the returned map carries
            // keys such as voiceMailPath, voiceMailDuration and textcontent.
            attachmentInfo = iFace.fetchAttachments(UID, mBox, amrFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attachmentInfo;
    }


    /**
     * Downloads the body of every local inbox row, matched by UID, through
     * updateBodyInInboxFirstTime. Always returns true; individual download or update failures are
     * not reported.
     */
    public boolean updateBodyForAllInbox() {
        InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
        ArrayList<String> inboxMessageUids = inboxTableHandler.getAllInboxUIDs();
        if ((null != inboxMessageUids) && (0 < inboxMessageUids.size())) {
            for (int i = 0; i < inboxMessageUids.size(); i++) {
                Inbox inboxMessage = inboxTableHandler.getInboxbyUID(inboxMessageUids.get(i));
                if (null != inboxMessage) {
                    updateBodyInInboxFirstTime(inboxMessage);
                }
            }
        }

        return true;
    }

    /**
     * Downloads the body of every local trash row by UID through updateBodyInTrashFirstTime and
     * always returns true. A UID with no row reaches that method as null, where the exception is
     * caught and the row is skipped.
     */
    public boolean updateBodyForAllTrash() {
        TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
        ArrayList<String> trashMessageUids = trashTableHandler.getAllTrashUIDs();
        if ((null != trashMessageUids) && (0 < trashMessageUids.size())) {
            for (int i = 0; i < trashMessageUids.size(); i++) {
                Trash trashMessage = trashTableHandler.getTrashbyUID(trashMessageUids.get(i));
                updateBodyInTrashFirstTime(trashMessage);
            }
        }
        return true;
    }

    /**
     * Fetches one trash message's audio and text by UID and writes them with
     * updateTrashMessageBodyFirstTime. True only when the download produced a non-empty map and
     * the update ran without an exception.
     */
    public boolean updateBodyInTrashFirstTime(Trash mTrash) {
        boolean execStatus = false;
        try {

            ImapInterface iFace = getCachedImapInterface();
            String amrFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref()
                    .getMailBoxTrash());
            HashMap<String, String> attachments = downloadAttachment(mTrash.getUId(), Utils.getresponseSharedPref().getMailBoxTrash(), amrFilePath, iFace);
            if (null != attachments && attachments.size() > 0) {
                // The update row carries the UID and the downloaded fields; missing map keys
                // become null.
                Trash updateTrashRow = new Trash();
                updateTrashRow.setUId(mTrash.getUId());
                updateTrashRow.setAmrFile(attachments.get("voiceMailPath"));
                updateTrashRow.setDurationTime(attachments.get("voiceMailDuration"));

                String str = null;
                if (attachments.containsKey("textcontent")) {
                    str = attachments.get("textcontent");
                    logger.d("The text in the mail is :  " + updateTrashRow.getTextContent());
                }
                // Missing transcription text falls back to the default string resource.
                str = (str == null) ? ApplicationContextProvider.getContext().getString(R.string.default_transcribed_text) : str;
                updateTrashRow.setTextContent(str);

                String str2 = null;
                if (attachments.containsKey("VOICEMAILURGENCY")) {
                    str2 = attachments.get("VOICEMAILURGENCY");
                }
                logger.d("The urgency level is : " + str2);
                updateTrashRow.setUrgency(str2);

                String str3 = null;
                if (attachments.containsKey("PHONENUMBERREPLY")) {
                    str3 = attachments.get("PHONENUMBERREPLY");
                }
                logger.d("The urgency level is : " + str3);
                updateTrashRow.setPhonenumberReply(str3);

                String str4 = null;
                if (attachments.containsKey("MESSAGEREPLY")) {
                    str4 = attachments.get("MESSAGEREPLY");
                }
                logger.d("The urgency level is : " + str4);
                updateTrashRow.setMessageReply(str4);

                String str5 = null;
                if (attachments.containsKey("SHAREMESSAGERREPLY")) {
                    str5 = attachments.get("SHAREMESSAGERREPLY");
                }
                logger.d("The urgency level is : " + str5);
                updateTrashRow.setShareMessageReply(str5);

                String sensitivity = null;
                if (attachments.containsKey("VOICEMAIL_SENSITIVITY")) {
                    sensitivity = attachments.get("VOICEMAIL_SENSITIVITY");
                }
                logger.d("The sensitivity level is : " + sensitivity);
                updateTrashRow.setSensitivity(sensitivity);

                logger.d("The text in the mail is :  " + updateTrashRow.getTextContent());

                // The new values are written through the first-time update, keyed on the UID set
                // above.
                TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
                trashTableHandler.updateTrashMessageBodyFirstTime(updateTrashRow);
                execStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return execStatus;
    }

    /**
     * Fetches one inbox message's audio and text by UID and writes them with
     * updateInboxMessageBodyFirstTime, carrying over the row's unheard status. True only when a
     * non-empty map was written.
     */
    public boolean updateBodyInInboxFirstTime(Inbox mInbox) {
        boolean execStatus = false;
        try {

            ImapInterface iFace = getCachedImapInterface();
            String amrFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref()
                    .getMailBoxInbox());
            HashMap<String, String> attachments = downloadAttachment(mInbox.getUId(), Utils.getresponseSharedPref().getMailBoxInbox(), amrFilePath, iFace);
            if (null != attachments && attachments.size() > 0) {
                Inbox updateInboxRow = new Inbox();
                updateInboxRow.setUId(mInbox.getUId());
                updateInboxRow.setAmrFile(attachments.get("voiceMailPath"));
                updateInboxRow.setDurationTime(attachments.get("voiceMailDuration"));

                String str = null;
                if (attachments.containsKey("textcontent")) {
                    str = attachments.get("textcontent");
                    logger.d("The text in the mail is :  " + updateInboxRow.getTextContent());
                }
                str = (str == null) ? ApplicationContextProvider.getContext().getString(R.string.default_transcribed_text) : str;
                updateInboxRow.setTextContent(str);
                logger.d("The text in the mail is :  " + updateInboxRow.getTextContent());

                String str2 = null;
                if (attachments.containsKey("VOICEMAILURGENCY")) {
                    str2 = attachments.get("VOICEMAILURGENCY");
                }
                logger.d("The urgency level is : " + str2);
                updateInboxRow.setUrgency(str2);

                // Sensitivity defaults to an empty string here, whereas updateBodyInInbox leaves
                // it null when the key is missing.
                String sensitivity = "";
                if (attachments.containsKey("VOICEMAIL_SENSITIVITY")) {
                    sensitivity = attachments.get("VOICEMAIL_SENSITIVITY");
                }
                logger.d("The sensitivity level is : " + sensitivity);
                updateInboxRow.setSensitivity(sensitivity);
                // The unheard status is copied from the given row so the update writes back the
                // current value.
                updateInboxRow.setUnheardStatus(mInbox.getUnheardStatus());

                InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
                inboxTableHandler.updateInboxMessageBodyFirstTime(updateInboxRow);
                execStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return execStatus;
    }

    /**
     * Same download as updateBodyInInboxFirstTime, but the update row is keyed by the local row id
     * and written with updateInboxMessageBody. False when the download failed or returned nothing.
     */
    public boolean updateBodyInInbox(Inbox mInbox) {
        boolean execStatus = false;
        try {

            ImapInterface iFace = getCachedImapInterface();
            String amrFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref()
                    .getMailBoxInbox());
            HashMap<String, String> attachments = downloadAttachment(mInbox.getUId(), Utils.getresponseSharedPref().getMailBoxInbox(), amrFilePath, iFace);
            if (null != attachments && attachments.size() > 0) {
                Inbox updateInboxRow = new Inbox();
                updateInboxRow.setId(mInbox.getId());
                updateInboxRow.setAmrFile(attachments.get("voiceMailPath"));
                updateInboxRow.setDurationTime(attachments.get("voiceMailDuration"));

                String str = null;
                if (attachments.containsKey("textcontent")) {
                    str = attachments.get("textcontent");
                    logger.d("The text in the mail is :  " + updateInboxRow.getTextContent());
                }
                str = (str == null) ? ApplicationContextProvider.getContext().getString(R.string.default_transcribed_text) : str;
                updateInboxRow.setTextContent(str);
                logger.d("The text in the mail is :  " + updateInboxRow.getTextContent());

                String str2 = null;
                if (attachments.containsKey("VOICEMAILURGENCY")) {
                    str2 = attachments.get("VOICEMAILURGENCY");
                }
                logger.d("The urgency level is : " + str2);
                updateInboxRow.setUrgency(str2);

                String sensitivity = null;
                if (attachments.containsKey("VOICEMAIL_SENSITIVITY")) {
                    sensitivity = attachments.get("VOICEMAIL_SENSITIVITY");
                }
                logger.d("The sensitivity level is : " + sensitivity);
                updateInboxRow.setSensitivity(sensitivity);
                updateInboxRow.setUnheardStatus(mInbox.getUnheardStatus());

                InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
                inboxTableHandler.updateInboxMessageBody(updateInboxRow);
                execStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return execStatus;
    }

    /**
     * Returns a status string rather than a boolean: "Ok" after a download, even one that returned
     * nothing; "No Network" when no network is available; an empty string when an exception
     * occurs.
     */
    public String updateBodyInTrash(Trash mTrash) {
        String execStatus = "";
        try {

            ImapInterface iFace = getCachedImapInterface();
            String amrFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref()
                    .getMailBoxTrash());
            // Unlike the other body updates, the network is checked before downloading.
            if (Utils.isNetworkAvaliable()) {
                HashMap<String, String> attachments = downloadAttachment(mTrash.getUId(), Utils.getresponseSharedPref().getMailBoxTrash(), amrFilePath, iFace);
                if (null != attachments && attachments.size() > 0) {
                    Trash updateInboxRow = new Trash();
                    // The update row is keyed by the local row id, and the unheard status is
                    // copied from the given row.
                    updateInboxRow.setId(mTrash.getId());

                    updateInboxRow.setAmrFile(attachments.get("voiceMailPath"));
                    updateInboxRow.setDurationTime(attachments.get("voiceMailDuration"));

                    String str = null;
                    if (attachments.containsKey("textcontent")) {
                        str = attachments.get("textcontent");
                        logger.d("The text in the mail is :  " + updateInboxRow.getTextContent());
                    }
                    str = (str == null) ? ApplicationContextProvider.getContext().getString(R.string.default_transcribed_text) : str;
                    updateInboxRow.setTextContent(str);

                    String str2 = null;
                    if (attachments.containsKey("VOICEMAILURGENCY")) {
                        str2 = attachments.get("VOICEMAILURGENCY");
                    }
                    logger.d("The urgency level is : " + str2);
                    updateInboxRow.setUrgency(str2);

                    String str3 = null;
                    if (attachments.containsKey("PHONENUMBERREPLY")) {
                        str3 = attachments.get("PHONENUMBERREPLY");
                    }
                    logger.d("The urgency level is : " + str3);
                    updateInboxRow.setPhonenumberReply(str3);

                    String str4 = null;
                    if (attachments.containsKey("MESSAGEREPLY")) {
                        str4 = attachments.get("MESSAGEREPLY");
                    }
                    logger.d("The urgency level is : " + str4);
                    updateInboxRow.setMessageReply(str4);

                    String str5 = null;
                    if (attachments.containsKey("SHAREMESSAGERREPLY")) {
                        str5 = attachments.get("SHAREMESSAGERREPLY");
                    }
                    logger.d("The urgency level is : " + str5);
                    updateInboxRow.setShareMessageReply(str5);

                    String sensitivity = null;
                    if (attachments.containsKey("VOICEMAIL_SENSITIVITY")) {
                        sensitivity = attachments.get("VOICEMAIL_SENSITIVITY");
                    }
                    logger.d("The sensitivity level is : " + sensitivity);
                    updateInboxRow.setSensitivity(sensitivity);
                    updateInboxRow.setUnheardStatus(mTrash.getUnheardStatus());

                    logger.d("The text in the mail is :  " + updateInboxRow.getTextContent());

                    TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
                    trashTableHandler.updateTrashMessageBody(updateInboxRow);
                    execStatus = "Ok";
                } else {
                    execStatus = "Ok";
                }
            } else {
                execStatus = "No Network";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return execStatus;
    }


    //delete mail from Inbox table
    public synchronized boolean deleteInboxMailFromDB(Inbox InboxObj) {
        // Order: mark the row deleted by UID, remove its audio file if a path is stored, then
        // delete the row by UID. False if any step throws, with earlier steps already done.
        logger.d("In function deleteInboxMailFromDB");
        Boolean status = false;
        try {
            InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
            inboxTableHandler.updateDeletedFlagInbox(InboxObj.getUId(), true);
            if ((InboxObj.getAmrFile() != null) && (0 < InboxObj.getAmrFile().length())) {
                String amrFilePath = InboxObj.getAmrFile();
                inboxTableHandler.inboxAmrFileDelete(amrFilePath);
            }
            inboxTableHandler.deleteInboxRowUsingUid(InboxObj.getUId());
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    //marks the inbox row of the given message locally as deleted ("D")
    public synchronized int updateInboxWithDeletedFlag(Inbox InboxObj) {
        logger.d("updateInboxWithDeletedFlag start");
        InboxTableHandler itHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
        // Marks the row "D" by UID only locally; the server and the audio file are untouched. The
        // handler's integer result is returned as is.
        int flag = itHandler.updateDeletedFlagLocallyInInbox(InboxObj.getUId(), "D");
        logger.d("Deleted uid : - " + InboxObj.getUId());
        logger.d("updateInboxWithDeletedFlag end. Status is " + flag);
        return flag;
    }

    //marks the trash row of the given message locally as deleted ("D")
    public synchronized int updateTrashWithDeletedFlag(Trash TrashObj) {
        logger.d("updateTrashWithDeletedFlag start");
        TrashTableHandler itHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
        // Marks the trash row "D" by UID only locally and returns the handler's integer result.
        int flag = itHandler.updateDeletedFlagLocallyInTrash(TrashObj.getUId(), "D");
        logger.d("Deleted uid : - " + TrashObj.getUId());
        logger.d("updateTrashWithDeletedFlag end. status is " + flag);
        return flag;
    }


    //server delete from inbox mailbox and local
    public boolean deleteInboxMessagesUsingService(List<Inbox> inboxMessages, boolean isRemoveCall) {
        // For each given inbox row, flags it deleted on the server when it is stored there, then
        // copies it to trash and removes it locally.
        logger.d("deleteInboxMessagesUsingService");

        boolean status = false;
        try {
            ImapInterface icFace = getCachedImapInterface();
            // An empty list skips the loop and returns false.
            int message_size = inboxMessages.size();
            boolean isServerDeleteSuccess = false;
            boolean deleteStatus = false;
            String serverMsgUidForCurrentMsg;

            for (int h = 0; h < message_size; h++) {
                Inbox iMessageBeingDeleted = inboxMessages.get(h);
                // Rows stored on the server are flagged DELETED there first; local steps run only
                // when that succeeds.
                if (iMessageBeingDeleted.getServerAvailability()) {
                    serverMsgUidForCurrentMsg = iMessageBeingDeleted.getUId();
                    isServerDeleteSuccess = icFace.modifyFlag(Utils.getresponseSharedPref().getMailBoxInbox(),
                            serverMsgUidForCurrentMsg, Flag.DELETED, true, iMessageBeingDeleted.getMessageId());
                    if (isServerDeleteSuccess) {
                        // moveToTrash runs first, and the && skips the inbox delete when the trash
                        // copy failed, so the inbox row is kept.
                        if (moveToTrash(iMessageBeingDeleted) && deleteInboxMailFromDB(iMessageBeingDeleted)) {
                            deleteStatus = true;
                        }
                    } else {
                        deleteStatus = false;
                    }
                } else {
                    // On a removal call a local-only row is just deleted, with no trash copy.
                    if (isRemoveCall) {
                        if (!deleteInboxMailFromDB(iMessageBeingDeleted)) {
                            deleteStatus = false;
                        }
                        continue;
                    }
                    // Otherwise a local-only row is moved to trash, and the inbox row is deleted
                    // only if the move succeeded.
                    if ((moveToTrash(iMessageBeingDeleted)) && !(deleteInboxMailFromDB(iMessageBeingDeleted))) {
                        deleteStatus = false;
                    }
                }
            }
            // The result is the value left by the last message that changed it. Example: A fails
            // on the server (false), then B succeeds fully (true), so the method returns true.
            status = deleteStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return status;
    }


    //server and local delete, no moveToTrash
    public boolean deleteInboxMessagesInstantlyUsingService(List<Inbox> inboxMessages) {
        // Flags each server-stored inbox row deleted on the server and deletes it locally, with no
        // trash copy; trash rows with the same Message-ID are flagged too.
        logger.d("deleteInboxMessagesInstantlyUsingService start");

        boolean status = false;
        try {
            ImapInterface icFace = getCachedImapInterface();
            int message_size = inboxMessages.size();
            boolean isServerDeleteSuccess = false;
            boolean deleteStatus = false;
            String serverMsgUidForCurrentMsg;

            // Connectivity is checked again for every message; a message processed while no
            // allowed connection exists is skipped and leaves the status unchanged.
            for (int h = 0; h < message_size; h++) {

                GenericConnectivityManager gcManager = GenericConnectivityManager.getInstance();
                boolean cellularOnlyStatus=ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                Log.i(TAG,"cellularOnlyStatus" +cellularOnlyStatus);
                boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                Log.i(TAG, "forceToCellularData" + forceToCellularData);
                if (pref == null)
                    pref = new SettingsSharedPref();
                if(!cellularOnlyStatus){

                    // Without CellularOnly any connection is enough here, unlike the sync methods,
                    // which need Wi-Fi or permitted mobile data.
                    if (!gcManager.isConnected()) {
                        logger.d("Unable to sync due to unavailability of wifi and data connection");
                    }
                    else {
                        logger.d("internet connection available");

                        Inbox iMessageBeingDeleted = inboxMessages.get(h);

                        // Only rows stored on the server are handled; local-only rows are left in
                        // the inbox table.
                        if (iMessageBeingDeleted.getServerAvailability()) {
                            serverMsgUidForCurrentMsg = iMessageBeingDeleted.getUId();
                            isServerDeleteSuccess = icFace.modifyFlag(Utils.getresponseSharedPref().getMailBoxInbox(), serverMsgUidForCurrentMsg, Flag.DELETED, true, iMessageBeingDeleted.getMessageId());
                            if (isServerDeleteSuccess) {
                                if (deleteInboxMailFromDB(iMessageBeingDeleted)) {
                                    logger.d("deleted Inbox message locally.");
                                    deleteStatus = true;
                                }
                                TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
                                // Trash rows with this Message-ID are flagged after every
                                // successful server delete, even if the local inbox delete failed.
                                trashTableHandler.updateDeletedFlagForMsgIdInTrash(iMessageBeingDeleted.getMessageId());
                            } else {
                                logger.d("delete from server failed.");
                                deleteStatus = false;
                            }
                        }
                    }

                }
                else
                {
                    // On API level 23 and newer with CellularOnly, forcing on allows any
                    // connection; both inner branches do the same work.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(forceToCellularData)
                        {
                            if (!gcManager.isConnected()) {
                                logger.d("Unable to sync due to unavailability of wifi and data connection");
                            }
                            else {

                                if(gcManager.isMobileDataConnected())
                                {
                                    Log.i(TAG,"Mobile data connected");

                                    Inbox iMessageBeingDeleted = inboxMessages.get(h);

                                    if (iMessageBeingDeleted.getServerAvailability()) {
                                        serverMsgUidForCurrentMsg = iMessageBeingDeleted.getUId();
                                        isServerDeleteSuccess = icFace.modifyFlag(Utils.getresponseSharedPref().getMailBoxInbox(), serverMsgUidForCurrentMsg, Flag.DELETED, true, iMessageBeingDeleted.getMessageId());
                                        if (isServerDeleteSuccess) {
                                            if (deleteInboxMailFromDB(iMessageBeingDeleted)) {
                                                logger.d("deleted Inbox message locally.");
                                                deleteStatus = true;
                                            }
                                            TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
                                            trashTableHandler.updateDeletedFlagForMsgIdInTrash(iMessageBeingDeleted.getMessageId());
                                        } else {
                                            logger.d("delete from server failed.");
                                            deleteStatus = false;
                                        }
                                    }
                                }
                                else
                                {
                                    Inbox iMessageBeingDeleted = inboxMessages.get(h);

                                    if (iMessageBeingDeleted.getServerAvailability()) {
                                        serverMsgUidForCurrentMsg = iMessageBeingDeleted.getUId();
                                        isServerDeleteSuccess = icFace.modifyFlag(Utils.getresponseSharedPref().getMailBoxInbox(), serverMsgUidForCurrentMsg, Flag.DELETED, true, iMessageBeingDeleted.getMessageId());
                                        if (isServerDeleteSuccess) {
                                            if (deleteInboxMailFromDB(iMessageBeingDeleted)) {
                                                logger.d("deleted Inbox message locally.");
                                                deleteStatus = true;
                                            }
                                            TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
                                            trashTableHandler.updateDeletedFlagForMsgIdInTrash(iMessageBeingDeleted.getMessageId());
                                        } else {
                                            logger.d("delete from server failed.");
                                            deleteStatus = false;
                                        }
                                    }
                                }

                            }
                        }
                        else
                        {
                            // Forcing off: a message is processed only while mobile data is
                            // connected.
                            if (!gcManager.isMobileDataConnected()) {
                                logger.d("Unable to sync due to unavailability of wifi and data connection");
                            }
                            else
                            {
                                Inbox iMessageBeingDeleted = inboxMessages.get(h);

                                if (iMessageBeingDeleted.getServerAvailability()) {
                                    serverMsgUidForCurrentMsg = iMessageBeingDeleted.getUId();
                                    isServerDeleteSuccess = icFace.modifyFlag(Utils.getresponseSharedPref().getMailBoxInbox(), serverMsgUidForCurrentMsg, Flag.DELETED, true, iMessageBeingDeleted.getMessageId());
                                    if (isServerDeleteSuccess) {
                                        if (deleteInboxMailFromDB(iMessageBeingDeleted)) {
                                            logger.d("deleted Inbox message locally.");
                                            deleteStatus = true;
                                        }
                                        TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
                                        trashTableHandler.updateDeletedFlagForMsgIdInTrash(iMessageBeingDeleted.getMessageId());
                                    } else {
                                        logger.d("delete from server failed.");
                                        deleteStatus = false;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Below API level 23 with CellularOnly, mobile data is required for each
                        // message.
                        if (!gcManager.isMobileDataConnected()) {
                            logger.d("Unable to sync due to unavailability of wifi and data connection");
                        }
                        else
                        {
                            Inbox iMessageBeingDeleted = inboxMessages.get(h);

                            if (iMessageBeingDeleted.getServerAvailability()) {
                                serverMsgUidForCurrentMsg = iMessageBeingDeleted.getUId();
                                isServerDeleteSuccess = icFace.modifyFlag(Utils.getresponseSharedPref().getMailBoxInbox(), serverMsgUidForCurrentMsg, Flag.DELETED, true, iMessageBeingDeleted.getMessageId());
                                if (isServerDeleteSuccess) {
                                    if (deleteInboxMailFromDB(iMessageBeingDeleted)) {
                                        logger.d("deleted Inbox message locally.");
                                        deleteStatus = true;
                                    }
                                    TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
                                    trashTableHandler.updateDeletedFlagForMsgIdInTrash(iMessageBeingDeleted.getMessageId());
                                } else {
                                    logger.d("delete from server failed.");
                                    deleteStatus = false;
                                }
                            }
                        }
                    }
                }
            }
            // As in deleteInboxMessagesUsingService, the result is the last value set; an empty
            // list or only skipped messages give false.
            status = deleteStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.d("deleteInboxMessagesInstantlyUsingService end.");

        return status;
    }


    //server and local delete from trash folder
    public boolean deleteTrashMessagesUsingService(List<Trash> trashMessages) {
        // Permanently deletes each server-stored trash message on the server and then locally,
        // checking connectivity per message.
        logger.d("In function deleteTrashMessagesUsingService");

        boolean status = false;
        try {
            ImapInterface icFace = getCachedImapInterface();
            int message_size = trashMessages.size();
            boolean isServerDeleteSuccess = false;
            String serverMsgUidForCurrentMsg;

            // Starts true, and any single failure sets it false for good; an empty list or
            // messages all skipped return true.
            boolean deleteStatus = true;
            for (int h = 0; h < message_size; h++) {

                GenericConnectivityManager gcManager = GenericConnectivityManager.getInstance();
                boolean cellularOnlyStatus=ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                Log.i(TAG,"cellularOnlyStatus" +cellularOnlyStatus);
                boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                Log.i(TAG, "forceToCellularData" + forceToCellularData);
                if (pref == null)
                    pref = new SettingsSharedPref();
                if(!cellularOnlyStatus){

                    if (!gcManager.isConnected()) {
                        logger.d("Unable to sync due to unavailability of wifi and data connection");
                    }
                    else {
                        logger.d("internet connection available");

                        Trash messageToDelete = trashMessages.get(h);
                        // Trash rows not stored on the server are neither deleted locally nor
                        // counted as failures.
                        if (messageToDelete.getServerAvailability()) {
                            serverMsgUidForCurrentMsg = messageToDelete.getUId();
                            // The server delete comes first; because of the &&, the local row and
                            // audio are removed only when it succeeded.
                            isServerDeleteSuccess = icFace.permanentDelete(Utils.getresponseSharedPref().getMailBoxTrash(), serverMsgUidForCurrentMsg);
                            if (!(isServerDeleteSuccess && deleteTrashMailFromDB(messageToDelete))) {
                                deleteStatus = false;
                            }
                        }
                    }

                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API level 23 and newer with CellularOnly, forcing on allows any
                        // connection and both inner branches do the same delete.
                        if(forceToCellularData)
                        {
                            if (!gcManager.isConnected()) {
                                logger.d("Unable to sync due to unavailability of wifi and data connection");
                            }
                            else
                            {
                                if(gcManager.isMobileDataConnected())
                                {
                                    Log.i(TAG,"Mobile data connected");

                                    Trash messageToDelete = trashMessages.get(h);
                                    if (messageToDelete.getServerAvailability()) {
                                        serverMsgUidForCurrentMsg = messageToDelete.getUId();
                                        isServerDeleteSuccess = icFace.permanentDelete(Utils.getresponseSharedPref().getMailBoxTrash(), serverMsgUidForCurrentMsg);
                                        if (!(isServerDeleteSuccess && deleteTrashMailFromDB(messageToDelete))) {
                                            deleteStatus = false;
                                        }
                                    }
                                }
                                else
                                {
                                    Trash messageToDelete = trashMessages.get(h);
                                    if (messageToDelete.getServerAvailability()) {
                                        serverMsgUidForCurrentMsg = messageToDelete.getUId();
                                        isServerDeleteSuccess = icFace.permanentDelete(Utils.getresponseSharedPref().getMailBoxTrash(), serverMsgUidForCurrentMsg);
                                        if (!(isServerDeleteSuccess && deleteTrashMailFromDB(messageToDelete))) {
                                            deleteStatus = false;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Forcing off: a message is deleted only while mobile data is
                            // connected.
                            if (!gcManager.isMobileDataConnected()) {
                                logger.d("Unable to sync due to unavailability of wifi and data connection");
                            }
                            else {
                                Trash messageToDelete = trashMessages.get(h);
                                if (messageToDelete.getServerAvailability()) {
                                    serverMsgUidForCurrentMsg = messageToDelete.getUId();
                                    isServerDeleteSuccess = icFace.permanentDelete(Utils.getresponseSharedPref().getMailBoxTrash(), serverMsgUidForCurrentMsg);
                                    if (!(isServerDeleteSuccess && deleteTrashMailFromDB(messageToDelete))) {
                                        deleteStatus = false;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Below API level 23 with CellularOnly, mobile data is required for each
                        // message.
                        if (!gcManager.isMobileDataConnected()) {
                            logger.d("Unable to sync due to unavailability of wifi and data connection");
                        }
                        else {
                            Trash messageToDelete = trashMessages.get(h);
                            if (messageToDelete.getServerAvailability()) {
                                serverMsgUidForCurrentMsg = messageToDelete.getUId();
                                isServerDeleteSuccess = icFace.permanentDelete(Utils.getresponseSharedPref().getMailBoxTrash(), serverMsgUidForCurrentMsg);
                                if (!(isServerDeleteSuccess && deleteTrashMailFromDB(messageToDelete))) {
                                    deleteStatus = false;
                                }
                            }
                        }
                    }

                }
            }
            status = deleteStatus;

        } catch (Exception e) {
            e.printStackTrace();
        }


        return status;
    }


    /**
     * Syncs the inbox and, only if that succeeded, the trash mailbox with the server.
     */
    public boolean syncAllMailboxesUsingService() {
        logger.d("In function syncAllMailboxesUsingService");
        boolean isSynced = false;
        try {
            // The inbox is synced first; a skip for lack of connection returns false, so the trash
            // is then not attempted. Exceptions from the inbox sync, which catches none itself,
            // end here with a false result.
            boolean syncInboxDone = syncInboxMailboxUsingService();
            if (syncInboxDone && syncTrashwithDbUsingService()) {
                isSynced = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSynced;

    }

    /**
     * Changes one message's flag on the server when the row is stored there, then updates the
     * local unheard column with mEnableDisable, whatever flag was passed. Returns false when the
     * server change fails, leaving the local row unchanged, or when the folder label is not
     * supported.
     */
    private boolean modifyFlagForMessage(Object mMessageObject, Flag mFlag, String mFolderLabel, boolean mEnableDisable) {
        InboxTableHandler inboxHandler;
        TrashTableHandler trashHandler;
        SavedTableHandler savedHandler;
        boolean modifyStatus = false;

        ImapInterface iFace = getCachedImapInterface();

        // The label is compared with the mailbox names from the response preferences; the object
        // is cast to the matching type, and a wrong type throws ClassCastException.
        if (mFolderLabel.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
            inboxHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
            Inbox inboxMessage = (Inbox) mMessageObject;
            if (inboxMessage.getServerAvailability()) {
                //save online
                modifyStatus = iFace.modifyFlag(mFolderLabel, inboxMessage.getUId(), mFlag, mEnableDisable,inboxMessage.getMessageId());
                if (!modifyStatus) {
                    return modifyStatus;
                }
                // The local column is written only after the server accepted the change, so both
                // sides stay in step.
                inboxHandler.updateUnheardFlag(inboxMessage.getUId(), mEnableDisable);
            } else {
                //save locally
                inboxHandler.updateUnheardFlag(inboxMessage.getUId(), mEnableDisable);
            }
        } else if (mFolderLabel.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
            trashHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
            Trash trashMessage = (Trash) mMessageObject;
            if (trashMessage.getServerAvailability()) {
                //save online
                modifyStatus = iFace.modifyFlag(mFolderLabel, trashMessage.getUId(), mFlag, mEnableDisable,trashMessage.getMessageId());
                if (!modifyStatus) {
                    return modifyStatus;
                }
                trashHandler.updateUnheardFlag(trashMessage.getUId(), mEnableDisable);

            } else {
                //save locally
                trashHandler.updateUnheardFlag(trashMessage.getUId(), mEnableDisable);
            }
        } else if (mFolderLabel.equals("Saved")) {
            savedHandler = new SavedTableHandler(ApplicationContextProvider.getContext());
            Saved savedMessage = (Saved) mMessageObject;
            if (savedMessage.getServerAvailability()) {
                //save online
                modifyStatus = iFace.modifyFlag("INBOX", savedMessage.getUId(), mFlag, mEnableDisable,savedMessage.getMessageId());
                if (!modifyStatus) {
                    return modifyStatus;
                }
                savedHandler.updateUnheardFlag(savedMessage.getUId(), mEnableDisable);
            } else {
                //save locally
                savedHandler.updateUnheardFlag(savedMessage.getUId(), mEnableDisable);
            }
        } else {
            logger.d("modifyFlagForMessage for folder - " + mFolderLabel + " is not supported");
            return modifyStatus;
        }
        return true;
    }

    /**
     * Applies a flag change to each message of a list chosen by the folder label. The result is
     * that of the last message, so earlier failures are hidden; an empty list or an unknown label
     * give false, and a ClassCastException from a wrong list type is caught and gives false.
     */
    public boolean modifyFlag(Object mToBeModifiedMessageObjects, Flag mFlag, String mFolderLabel, boolean mEnableDisable) {
        boolean status = false;
        try {
            boolean flagStatus = false;
            if (mFolderLabel.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                List<Inbox> inboxMessages = (List<Inbox>) mToBeModifiedMessageObjects;
                for (int h = 0; h < inboxMessages.size(); h++) {
                    flagStatus = modifyFlagForMessage(inboxMessages.get(h), mFlag, mFolderLabel, mEnableDisable);
                }
            } else if (mFolderLabel.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
                List<Trash> trashMessages = (List<Trash>) mToBeModifiedMessageObjects;
                for (int h = 0; h < trashMessages.size(); h++) {
                    flagStatus = modifyFlagForMessage(trashMessages.get(h), mFlag, mFolderLabel, mEnableDisable);
                }
            } else if (mFolderLabel.equals("Saved")) {
                List<Object> savedMessages = (List<Object>) mToBeModifiedMessageObjects;
                for (int h = 0; h < savedMessages.size(); h++) {
                    // In a Saved list, Inbox and Trash objects are routed with their own mailbox
                    // names, and only Saved objects use the Saved branch.
                    if (Inbox.class.isInstance(savedMessages.get(h))) {
                        flagStatus = modifyFlagForMessage(savedMessages.get(h), mFlag, Utils.getresponseSharedPref().getMailBoxInbox(), mEnableDisable);
                    } else if (Trash.class.isInstance(savedMessages.get(h))) {
                        flagStatus = modifyFlagForMessage(savedMessages.get(h), mFlag, Utils.getresponseSharedPref().getMailBoxTrash(), mEnableDisable);
                    } else if (Saved.class.isInstance(savedMessages.get(h))) {
                        flagStatus = modifyFlagForMessage(savedMessages.get(h), mFlag, mFolderLabel, mEnableDisable);
                    } else {
                        logger.d("Neither inbox nor trash type - " + savedMessages.get(h).getClass());
                    }
                }
            } else {
                logger.d("Neither inbox nor trash nor saved type to modifyFlag");
            }
            status = flagStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return status;
    }

    //Deletes the Inbox and Trash messages contained in a Saved list.
    public boolean deleteSavedMessagesUsingService(Object mToBeModifiedMessageObjects, Flag mFlag, String mFolderLabel, boolean mEnableDisable) {
        // Deletes each Inbox or Trash object in a Saved list, one message per call. Inbox items go
        // through deleteInboxMessagesUsingService with isRemoveCall false, so they are moved to
        // trash. Returns true unless an exception occurs; per-message results are not combined.
        boolean status = false;
        try {
            if (mFolderLabel.equals("Saved")) {
                List<Object> savedMessages = (List<Object>) mToBeModifiedMessageObjects;
                for (int h = 0; h < savedMessages.size(); h++) {
                    if (Inbox.class.isInstance(savedMessages.get(h))) {
                        List<Inbox> deleteMessageList = new ArrayList<Inbox>();
                        deleteMessageList.add((Inbox) savedMessages.get(h));
                        deleteInboxMessagesUsingService(deleteMessageList, false);
                    } else if (Trash.class.isInstance(savedMessages.get(h))) {
                    	List<Trash> deleteTrashMessageList = new ArrayList<Trash>();
                        deleteTrashMessageList.add((Trash) savedMessages.get(h));
                        deleteTrashMessagesUsingService(deleteTrashMessageList);
                    } else {
                        logger.d("Neither inbox nor trash type - " + savedMessages.get(h).getClass());
                    }
                }
            }
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * This method fetches messages from the Greetings folder of the users account on server and inserts it into the local database.
     *
     * @param mDeactivateOnEmptyServer boolean flag used when the server Greetings folder is empty.
     *                                 true deactivates the local active greeting,
     *                                 false deletes it from the local database.
     * @return boolean flag indicating if operation was successful.
     */
    public boolean syncGreetingsMailbox(boolean mDeactivateOnEmptyServer) {
        // Replaces local greeting state with the active normal greeting and voice signature found
        // on the server. Returns true once the fetch gave a non-null list, even when a greeting
        // could not be stored.
        Context mContext = ApplicationContextProvider.getContext();
        ImapInterface iFace = getCachedImapInterface();
        boolean status = false;
        try {
            GreetingTableHandler greetingHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
            // Active greetings are read before the sync so they can be deactivated or deleted when
            // the server no longer has an active one.
            Greeting activeNG_BeforeSync = greetingHandler.getActiveNormalGreeting();
            Greeting activeVS_BeforeSync = greetingHandler.getVoiceSignature();
            String greetingMailboxFolder = Utils.getresponseSharedPref().getMailBoxGreetings();
            // A null fetch result logs and returns false without changing any local greeting.
            Message[] greetingMessages = iFace.fetchMessagesPEEK(greetingMailboxFolder);
            if (null != greetingMessages) {
                if (0 < greetingMessages.length) {
                    Log.d(TAG, "total number of messages " + greetingMessages.length);
                    List<Integer> activeNG_MsgUIDs = new ArrayList<Integer>();

                    //To keep track of the message uids.
                    int tmp_messageUID = -1;
                    //to keep track of active greeting messages
                    Message activeVoiceSignMessage = null;
                    Message activeNormalGreetingMessage = null;
                    for (int j = 0; j < greetingMessages.length; j++) {
                        // The scan stops at the first iteration after both an active normal
                        // greeting and an active voice signature have been found; later messages
                        // are not examined.
                        if ((null != activeVoiceSignMessage) && null != activeNormalGreetingMessage) {
                            logger.d("Found both the active greetings. Break");
                            break;
                        } else {
                            // UIDs are parsed as integers; a non-numeric UID throws, which is
                            // caught below and gives false.
                            tmp_messageUID = Integer.parseInt(greetingMessages[j].getUid());
                            if (iFace.isActiveFlagON(greetingMessages[j])) {
                                String greetingType = iFace.isGreetingType(greetingMessages[j]);
                                if (null != greetingType) {
                                    if (greetingType.equals(mContext.getString(R.string.greetings_message))) {
                                        activeNG_MsgUIDs.add(tmp_messageUID);
                                        activeNormalGreetingMessage = greetingMessages[j];
                                    } else if (greetingType.equals(mContext.getString(R.string.voice_sign_message))) {
                                        activeVoiceSignMessage = greetingMessages[j];
                                    } else {
                                        logger.d("Greeting is neither NG nor VS - " + greetingMessages[j]);
                                    }
                                }
                            }
                        }
                    }

                    if (null != activeVoiceSignMessage) {
                        // The voice signature is stored active only when the server has no active
                        // normal greeting, so at most one of the two is active locally.
                        boolean makeActive = null == activeNormalGreetingMessage;
                        boolean insertStatus = fetchAndInsertOrReplaceGreeting(activeVoiceSignMessage.getUid(), mContext.getString(R.string.voice_sign_message), makeActive, iFace);
                        if (insertStatus) {
                            logger.d("Inserted VS");
                        } else {
                            logger.d("Unable to insert VS");
                        }
                    } else {
                        logger.d("Server does not have active VS. Check if VS was active locally");
                        if (null != activeVS_BeforeSync) {
                            logger.d("Deactivating local VS");
                            greetingHandler.updateGreetingActiveStatusDeactive(activeVS_BeforeSync.getId(), false);
                        }
                    }

                    if (null != activeNormalGreetingMessage) {
                        // An active normal greeting from the server is always stored active.
                        boolean insertStatus = fetchAndInsertOrReplaceGreeting(activeNormalGreetingMessage.getUid(), mContext.getString(R.string.greetings_message), true, iFace);
                        if (insertStatus) {
                            logger.d("Inserted NG");
                        } else {
                            logger.d("Unable to insert NG");
                        }
                    } else {
                        logger.d("Server does not have active NG");
                        if (null != activeNG_BeforeSync) {
                            logger.d("Deactivating local NG");
                            greetingHandler.updateGreetingActiveStatusDeactive(activeNG_BeforeSync.getId(), false);
                            // When the server has no active normal greeting, the local one is
                            // deactivated and given tmp_messageUID, the UID of the last message
                            // the loop parsed.
                            greetingHandler.updateGreetingUid(activeNG_BeforeSync.getId(), tmp_messageUID);
                        }

                    }
                } else {
                    logger.d("The number of message on server is 0");
                    // With an empty server folder only one greeting is handled: the active normal
                    // greeting if one exists, otherwise the voice signature, and that one only
                    // when its active status is set.
                    if (null != activeNG_BeforeSync) {
                        if (mDeactivateOnEmptyServer) {
                            greetingHandler.updateGreetingActiveStatusDeactive(activeNG_BeforeSync.getId(), false);
                        } else {
                            greetingHandler.deleteGreeting(activeNG_BeforeSync);
                        }
                    } else if ((null != activeVS_BeforeSync) && activeVS_BeforeSync.getGreetingActivatStatus()) {
                        if (mDeactivateOnEmptyServer) {
                            greetingHandler.updateGreetingActiveStatusDeactive(activeVS_BeforeSync.getId(), false);
                        } else {
                            greetingHandler.deleteGreeting(activeVS_BeforeSync);
                        }
                    }
                }
                status = true;
            } else {
                logger.d("Fetch peek operation failed ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Downloads a greeting's audio and either updates the current row of that type or inserts a
     * new one. Returns true only when the database write succeeded; a missing map, missing audio,
     * zero duration or any exception gives false.
     */
    private boolean fetchAndInsertOrReplaceGreeting(String greetingMessageUID, String greetingType, boolean mGreetingActive, ImapInterface mImapInterface) {
        Context mContext = ApplicationContextProvider.getContext();
        boolean insertStatus = false;
        LocalDbCreator localDbCreator = null;
        try {
            // LocalDbCreator performs the actual save or update of the greeting row.
            localDbCreator = new LocalDbCreator(null);
            String amrFilePath = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref().getMailBoxGreetings());
            HashMap<String, String> attachments = null;
            Greeting greetingInDB_TobeReplaced = null;

            GreetingTableHandler greetingHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
            int greetingCount = greetingHandler.getGreetingMessageCount();
            logger.d("The greeting in the database is : " + greetingCount);

            // The row to replace is the active normal greeting or the voice signature, depending
            // on the type; an unknown type leaves it null, so a new row is inserted.
            if (greetingType.equals(mContext.getString(R.string.greetings_message))) {
                greetingInDB_TobeReplaced = greetingHandler.getActiveNormalGreeting();
            } else if (greetingType.equals(mContext.getString(R.string.voice_sign_message))) {
                greetingInDB_TobeReplaced = greetingHandler.getVoiceSignature();
            } else {
                logger.d("Greeting type passed in to insert is neither VS nor NG - " + greetingType);
            }

            // A null map from fetchAttachments makes the size check throw, which is caught and
            // gives false.
            attachments = mImapInterface.fetchAttachments(greetingMessageUID, Utils.getresponseSharedPref().getMailBoxGreetings(), amrFilePath);
            if (attachments.size() > 0) {
                Greeting newGreeting = new Greeting();
                String greetFilePath = "";
                String greetFileDuration = "";
                if (attachments.containsKey("voiceMailPath")) {
                    greetFilePath = attachments.get("voiceMailPath");
                    newGreeting.setAmrFile(greetFilePath);
                    Log.i(TAG, "Greeting path is updated File path is" + greetFilePath);
                    Log.i(TAG, "Greeting path is updated" + greetingType);
                }
                if (attachments.containsKey("voiceMailDuration")) {
                    greetFileDuration = attachments.get("voiceMailDuration");
                    // The duration from the map is parsed as an integer; a non-numeric value
                    // throws and gives false.
                    Log.i(TAG, "duration of amr file path" + Integer.parseInt(greetFileDuration));
                    newGreeting.setDurationTime(Integer.parseInt(greetFileDuration));
                    Log.i(TAG, "Greeting date is updated");
                }
                // Nothing is written unless the download produced an audio path and a positive
                // duration.
                if ((null != newGreeting.getAmrFile()) && newGreeting.getDurationTime() > 0) {
                    Date currentDate = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    logger.d("The current Date is :" + formatter.format(currentDate));

                    Uri uri = Uri.parse(newGreeting.getAmrFile());
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    int time_in_milliseconds;
                    try {
                    // The duration is measured again from the file's metadata and replaces the
                    // value from the map; release runs in finally even when reading fails.
                    mediaMetadataRetriever.setDataSource(mContext, uri);

                    time_in_milliseconds = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } finally {
                        mediaMetadataRetriever.release();
                    }
                    int fileDurationInSeconds;
                    Double sec = (double) time_in_milliseconds / 1000;
                    // Milliseconds are truncated to whole seconds. Example: 12750 ms gives 12.75,
                    // stored as 12.
                    fileDurationInSeconds = new Double(sec).intValue();
                    Log.i(TAG, "greetFileDuration::-:" + fileDurationInSeconds);

                    //set duration
                    newGreeting.setDurationTime(fileDurationInSeconds);
                    newGreeting.setDateAndTime(formatter.format(currentDate));
                    newGreeting.setGreetingActiveStatus(mGreetingActive);
                    newGreeting.setDeletedStatus(false);
                    newGreeting.setGreetingIcon(null);
                    newGreeting.setGreetingType(greetingType);
                    newGreeting.setUId(greetingMessageUID);

                    if (null != greetingInDB_TobeReplaced) {
                        //replace the existing greeting using update.
                        newGreeting.setId(greetingInDB_TobeReplaced.getId());
                        newGreeting.setGreetingName(greetingInDB_TobeReplaced.getGreetingName());
                        logger.d("Replacing existing Greeting of Name = " + newGreeting.getGreetingName());
                        if (!localDbCreator.updateRecordedGreeting(newGreeting)) {
                            logger.d("Unable to replace active greeting");
                        } else {
                            insertStatus = true;
                        }
                    } else {
                        // With no row to replace, every greeting of the normal greeting type with
                        // a non-empty UID is deleted before inserting, whichever type is being
                        // inserted.
                        ArrayList<Greeting> grtList = greetingHandler.getAllGreeting();

                        if ((grtList != null) && (grtList.size() > 0)) {
                            for (int g = 0; g < grtList.size(); g++) {
                                if ((null != grtList.get(g).getUId()) && (0 < grtList.get(g).getUId().length()) &&
                                        grtList.get(g).getGreetingType().equals(mContext.getString(R.string.greetings_message))) {
                                    greetingHandler.deleteGreeting(grtList.get(g));
                                }
                            }
                        }

                        // New rows get the default name for their type; an unknown type is
                        // inserted without a name.
                        if (greetingType.equals(mContext.getString(R.string.greetings_message)))
                            newGreeting.setGreetingName(mContext.getString(R.string.default_greetingname));
                        else if (greetingType.equals(mContext.getString(R.string.voice_sign_message))) {
                            newGreeting.setGreetingName(mContext.getString(R.string.default_voicesignature_name));
                        } else
                            logger.d("Greeting type is neither NG nor VS");

                        //Adding new active record
                        logger.d(" Inserting Greeting of Name = " + newGreeting.getGreetingName());
                        if (!localDbCreator.saveRecordedGreeting(newGreeting)) {
                            logger.d("Unable to add active greeting");
                        } else {
                            insertStatus = true;
                        }
                    }
                }
            } else {
                logger.d("The fetch attachment didnt succeded for message uid :" + greetingMessageUID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertStatus;
    }

    /**
     * Deletes each greeting: active ones first on the server with the call matching their type,
     * and locally only if that worked; inactive ones only locally.
     */
    public boolean deleteGreetings(List<Greeting> greetingsToBeDeleted) {
        Boolean status = false;
        try {
            ImapInterface icFace = getCachedImapInterface();
            boolean greetingDeleted = false;
            // The result reflects the last greeting acted on. An empty list returns false, and a
            // failed server delete leaves the value from the previous greeting. Example: A
            // deleted, then B fails on the server, returns true.
            for (int greetingCount = 0; greetingCount < greetingsToBeDeleted.size(); greetingCount++) {
                Greeting currentGreeting = greetingsToBeDeleted.get(greetingCount);
                boolean active = currentGreeting.getGreetingActivatStatus();
                if (active) {
                    if (currentGreeting.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.voice_sign_message))) {
                        greetingDeleted = icFace.deleteExistingVoiceSignature();
                    } else if (currentGreeting.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.greetings_message))) {
                        greetingDeleted = icFace.deleteExistingGreetings();
                    } else {
                        // An active greeting of unknown type is neither deleted on the server nor
                        // locally, and the result becomes false.
                        status = false;
                        greetingDeleted = false;
                    }

                    if (greetingDeleted) {
                        status = deleteGreetingFromDB(currentGreeting);
                    }
                } else {
                    //inactive greetings are only removed locally
                    status = deleteGreetingFromDB(currentGreeting);
                }
            }

        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }


    /**
     * The file path is read before the row is deleted, then the file is removed. Returns false if
     * either step throws.
     */
    private boolean deleteGreetingFromDB(Greeting mCurrentGreeting) {
        boolean status = true;
        try {
            GreetingTableHandler greetingTableHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
            String greetingFilePath = mCurrentGreeting.getAmrFile();
            greetingTableHandler.deleteGreeting(mCurrentGreeting);
            Utils.deleteAmrFile(greetingFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }

    //ensures that the voice signature is deactivated when a normal greeting is active.
    private void checkGreetingStatusFlagInDB() {
        try {
            GreetingTableHandler greetingHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
            // When an active normal greeting exists, the voice signature is deactivated so that
            // only one of the two stays active.
            Greeting activeNG = greetingHandler.getActiveNormalGreeting();

            if (null != activeNG) {
                logger.d("Found Active NG in DB, Ensure VS is not active");
                Greeting activeVS = greetingHandler.getVoiceSignature();
                if (null != activeVS) {
                    greetingHandler.updateGreetingActiveStatusDeactive(activeVS.getId(), false);
                } else {
                    logger.d("Did not find any active VS in DB");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Should be called only when saving new voice signature or greeting
    public boolean appendGreetingOrSignature(Greeting mGreeting) {
        boolean status = false;
        try {
            // The audio file is uploaded to the greetings mailbox with the greeting type; local
            // rows change only after the upload succeeded.
            File fileToBeSaved = new File(mGreeting.getAmrFile());

            GreetingTableHandler greetingTableHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
            ImapInterface icFace = getCachedImapInterface();
            Log.i(TAG, "mGreeting.getGreetingType()" + mGreeting.getGreetingType());
            boolean isServerSaveSuccess = icFace.appendNewMessage(Utils.getresponseSharedPref().getMailBoxGreetings(), fileToBeSaved, mGreeting.getGreetingType());
            status = isServerSaveSuccess;
            if (isServerSaveSuccess) {
                // The call with a null id runs before this greeting is activated, so the
                // activation by id is the last active-status write before the exclusivity check.
                greetingTableHandler.updateGreetingActiveStatusDeactive(null, true);
                greetingTableHandler.updateGreetingActiveStatusActive(mGreeting.getId());
                // Run last, so when this greeting is a normal greeting, the voice signature ends
                // up inactive.
                checkGreetingStatusFlagInDB();
            }
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

	/**
     * This method makes active greeting or voice signature inactive on server and also updates the database.
     *
     * @param mGreetingObject Greeting to be deactivated.
     * @return boolean flag indicating if the server operations were successful.
     */
    public boolean deactiveGreetingOrVoiceSignatureOnServer(Greeting mGreetingObject) {
        // Removes the active greeting of the given type from the server, then deactivates the
        // local row. Returns the database result, so a failed server delete or a type that is
        // neither normal greeting nor voice signature gives false and the row stays active.
        GreetingTableHandler greetingHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
        boolean dbUpdationStatus = false;
        boolean serverDeleteStatus = false;

        try {
            ImapInterface con = getCachedImapInterface();
            if (mGreetingObject.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.voice_sign_message))) {
                serverDeleteStatus = con.deleteExistingVoiceSignature();
            }
            if (mGreetingObject.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.greetings_message))) {
                serverDeleteStatus = con.deleteExistingGreetings();
            }

            if (true == serverDeleteStatus) {
                dbUpdationStatus = greetingHandler.updateGreetingActiveStatusDeactive(mGreetingObject.getId(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dbUpdationStatus;
    }

    /**
     * Runs call_close_nut on a new IMAP interface and returns its result; an exception gives
     * false.
     */
    public boolean closeNUT() {
        boolean isClosed = false;
        try {
            ImapInterface icFace = getCachedImapInterface();
            isClosed = icFace.call_close_nut();
        } catch (Exception e) {
            e.printStackTrace();
            isClosed = false;
        }
        return isClosed;
    }

    /**
     * True when the server inbox lists at least one UID absent from the local table. Example:
     * server {5, 6}, local {5} gives true; server {5}, local {5, 7} gives false; an empty or null
     * server list gives false.
     */
    public boolean areThereNewMessagesOnServer() {
        ImapInterface imapFace = getCachedImapInterface();
        Message[] serverMessages = imapFace.fetchMessagesPEEK(Utils.getresponseSharedPref().getMailBoxInbox());
        InboxTableHandler iHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
        ArrayList<String> localDBMessageUIDs = iHandler.getAllInboxUIDs();
        ArrayList<String> allServerAvailableMessageUIDs = new ArrayList<String>();
        if (null != serverMessages) {
            for (int d = 0; d < serverMessages.length; d++) {
                allServerAvailableMessageUIDs.add(serverMessages[d].getUid());
            }
        } else {
            logger.d("no messages on server");
        }
        return allServerAvailableMessageUIDs.size() > 0 ? !localDBMessageUIDs.containsAll(allServerAvailableMessageUIDs) : false;
    }

    /**
     * Returns the text of the server inbox message with the latest sent date, or an empty string
     * when the list is empty or the text fetch throws MessagingException.
     */
    public String getTextContentOfNmToDisplayInNotification() {
        ImapInterface imapFace = getCachedImapInterface();
        String textContentOfMessage = "";
        String inbox = Utils.getresponseSharedPref().getMailBoxInbox();
        Message[] serverMessages = imapFace.fetchMessagesPEEK(Utils.getresponseSharedPref().getMailBoxInbox());
        if ((null != serverMessages) && (0 < serverMessages.length)) {
            try {
                Date maxDate = serverMessages[0].getSentDate();
                String msgUid = serverMessages[0].getUid();
                for (Message m: serverMessages) {
                    // Messages without a sent date are skipped. If the first message has no date,
                    // maxDate stays null, no comparison happens, and the first message's UID is
                    // used.
                    if (null != m.getSentDate() && null != maxDate) {
                        if (m.getSentDate().after(maxDate)) {
                            maxDate = m.getSentDate();
                            msgUid = m.getUid();
                        }
                    } else {
                        logger.d("date is null" + ";" + "message.getSentDate() is " + m.getSentDate() + " and ");
                    }
                }
                textContentOfMessage = imapFace.fetchTextContent(msgUid, inbox);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        } else {
            logger.d("no new messages on server,so no text content for notification");
        }
        return textContentOfMessage;
    }

    /**
     * Deletes local inbox and trash rows already marked deleted once the server no longer lists
     * their UIDs, and always returns true.
     */
    public Boolean checkDeletedFlagLocallyCompareToServerAndDelete() {
        logger.d("checkDeletedFlagLocallyCompareToServerAndDelete start.");
        InboxTableHandler itHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
        String inbox = Utils.getresponseSharedPref().getMailBoxInbox();
        ImapInterface iFace = getCachedImapInterface();
        Message[] serverMessages = iFace.fetchMessagesPEEK(inbox);

        List<String> serverUID = new ArrayList<String>();

        // Server UIDs of the inbox are collected; a null or empty fetch leaves the list empty.
        if (serverMessages != null && serverMessages.length > 0) {
            for (int h = 0; h < serverMessages.length; h++) {
                serverUID.add(serverMessages[h].getUid());
            }
        }

        ArrayList<String> allInboxUIDs = itHandler.getAllDeletedFlagmarkedInboxUIDs();
        logger.d("Inbox deleted messages uids are " + allInboxUIDs);

        // Rows are removed only when the server listed at least one UID, so an empty or failed
        // fetch removes nothing. Example: server {3, 4}, marked local {2, 4} deletes the row with
        // UID 2 and its audio.
        if (serverUID.size() > 0) {
            for (int j = 0; j < allInboxUIDs.size(); j++) {
                if (!serverUID.contains(allInboxUIDs.get(j))) {
                    Inbox inboxMessage = itHandler.getInboxbyUID(allInboxUIDs.get(j));
                    if (inboxMessage != null) {
                        deleteInboxMailFromDB(inboxMessage);
                    }
                }
            }
        }

        TrashTableHandler handler = new TrashTableHandler(ApplicationContextProvider.getContext());
        String trash = Utils.getresponseSharedPref().getMailBoxTrash();
        // The trash mailbox is fetched separately, so the trash check does not depend on the inbox
        // result.
        Message[] messages = iFace.fetchMessagesPEEK(trash);

        List<String> serverUids = new ArrayList<String>();

        if (messages != null && messages.length > 0) {
            for (int i = 0; i < messages.length; i++) {
                serverUids.add(messages[i].getUid());
            }
        }

        ArrayList<String> allTrashUIDs = handler.getAllDeletedFlagmarkedTrashUIDs();
        logger.d("trash deleted messages uids are " + allTrashUIDs);

        // Same rule for trash: marked rows are removed only when the server trash listed at least
        // one UID and not theirs.
        if (serverUids.size() > 0) {
            for (int k = 0; k < allTrashUIDs.size(); k++) {
                if (!serverUids.contains(allTrashUIDs.get(k))) {
                    Trash trashMessage = handler.getTrashbyUID(allTrashUIDs.get(k));
                    if (trashMessage != null) {
                        deleteTrashMailFromDB(trashMessage);
                    }
                }
            }
        }

        logger.d("checkDeletedFlagLocallyCompareToServerAndDelete end.");

        return true;
    }
}
