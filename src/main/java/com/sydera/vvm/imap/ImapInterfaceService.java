/*
 * Runs mailbox work queued as Intents: each carries an int selector under SERVICE_SELECTION, and
 * onHandleWork maps it to a Utils.ServiceSelector and calls one NewLocalDbCreator operation. Those
 * operations cover inbox, trash and greeting syncs, flag updates, deletes, body downloads,
 * greeting activation and closeNUT. Each operation's outcome is reported as a broadcast Intent
 * whose action string is defined here, so callers enqueue through startAction and listen for the
 * matching action. Most broadcasts put a boolean under TRANSACTION_STATUS, while the attachment
 * download puts a String there. Inbox and trash paths compare mailbox names against values read
 * from Utils.getresponseSharedPref() at the moment of each call.
 */
package com.sydera.vvm.imap;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.email.mail.Flag;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.services.CustomJobIntentService;
import com.sydera.vvm.sms.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * Jobs don't depend on each other: the only instance state is serviceCode, rewritten for each
 * Intent, plus the NewLocalDbCreator shared through a static.
 */
public class ImapInterfaceService extends CustomJobIntentService {

    private final static String TAG = ImapInterfaceService.class.getSimpleName();
    private static final GenericLogger logger = GenericLogger.getLogger(ImapInterfaceService.class);
    /**
     * Fixed job ID that startAction passes on every enqueue of this service.
     */
    public static final int IMAP_INTERFACE_ID = 1008;
    /**
     * Read from the static ApplicationContextProvider.newlocalDbCreator when the instance is
     * built, so every operation here runs on whatever object that static held at that moment, the
     * same one other readers of it see.
     */
    private NewLocalDbCreator mNewLocalDbCreator = ApplicationContextProvider.newlocalDbCreator;
    /**
     * Selector of the Intent now being handled; set at the start of onHandleWork and read only
     * there.
     */
    private int serviceCode;

    // Various definitions for status-notification broadcasts
    public final static String SERVICE_SELECTION = "com.sydera.SERVICE_SELECTION";
    public final static String TRANSACTION_ACTION = "com.sydera.TRANSACTION_ACTION";
    /**
     * Result extra key: a boolean in most broadcasts but a String in the attachment-download
     * broadcast, so receivers must read it with the getter matching the action.
     */
    public final static String TRANSACTION_STATUS = "com.sydera.TRANSACTION_STATUS";
    public final static String SERVICE_SELECTION_INBOX_SYNC = "com.sydera.SERVICE_SELECTION_INBOX_SYNC";
    public final static String BROADCAST_ACTION_FOR_INBOX_SYNC_FINISH = "com.sydera.BROADCAST_ACTION_FOR_INBOX_SYNC_FINISH";
    public final static String BROADCAST_ACTION_FOR_TRASH_SYNC_FINISH = "com.sydera.BROADCAST_ACTION_FOR_TRASH_SYNC_FINISH";
    public final static String BROADCAST_ACTION_FOR_FIRST_TIME_INBOX_SYNC_FINISH = "com.sydera.BROADCAST_ACTION_FOR_FIRST_TIME_INBOX_SYNC_FINISH";
    public final static String BROADCAST_ACTION_FOR_FIRST_TIME_TRASH_SYNC_FINISH = "com.sydera.BROADCAST_ACTION_FOR_FIRST_TIME_TRASH_SYNC_FINISH";
    public final static String BROADCAST_ACTION_FOR_DOWNLOAD_ATTACHMENT = "com.sydera.BROADCAST_ACTION_FOR_DOWNLOAD_ATTACHMENT";
    public final static String BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH = "com.sydera.BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH";
    public final static String BROADCAST_ACTION_FOR_FLAG_UPDATE = "com.sydera.BROADCAST_ACTION_FOR_FLAG_UPDATE";
    /**
     * Extra holding Flag.ordinal() rather than the Flag itself; receivers map it back by the
     * enum's order, so reordering Flag's constants changes what a sent number means.
     */
    public final static String FLAGTYPE = "FLAGTYPE";
    public final static String FLAG_UPDATE_CALLER_ACTIVITY_NAME_IN_SERVICE = "FLAG_UPDATE_CALLER_ACTIVITY_NAME_IN_SERVICE";

    public final static String BROADCAST_ACTION_FOR_ACTIVATE_DEACTIVATE_GREETING = "com.sydera.BROADCAST_ACTION_FOR_ACTIVATE_DEACTIVATE_GREETING";
    /**
     * Same string as the activate/deactivate action, so a receiver registered for either gets both
     * greeting deletes and activations and can't tell them apart by action alone.
     */
    public final static String BROADCAST_ACTION_FOR_DELETE_GREETING = BROADCAST_ACTION_FOR_ACTIVATE_DEACTIVATE_GREETING;
    public final static String BROADCAST_ACTION_FOR_CLOSE_NUT = "com.sydera.BROADCAST_ACTION_FOR_CLOSE_NUT";
    public final static String BROADCAST_ACTION_FOR_FIRST_TIME_GREETINGS_SYNC_FINISH = "com.sydera.BROADCAST_ACTION_FOR_FIRST_TIME_GREETINGS_SYNC_FINISH";
    public final static String BROADCAST_ACTION_LATER_GREETINGS_SYNC_FINISH = "com.sydera.BROADCAST_ACTION_LATER_TIME_GREETINGS_SYNC_FINISH";
    public final static String BROADCAST_ACTION_FOR_DELETE_INSTANTLY_FAILED = "com.sydera.BROADCAST_ACTION_FOR_DELETE_INSTANTLY_FAILED";

    public ImapInterfaceService() {
        logger.d("In Constructor of Service");
    }


    /**
     * Queues the Intent for onHandleWork under IMAP_INTERFACE_ID; any exception from enqueueing is
     * only logged, so the caller gets no error and no broadcast will follow for that request.
     */
    public static void startAction(Context context, Intent intent) {
        try {
            CustomJobIntentService.enqueueWork(context, ImapInterfaceService.class, IMAP_INTERFACE_ID, intent);
        } catch (Exception e) {
            logger.d("enqueueWork exception: " + e.getMessage());
        }
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // -1 is used when the selector extra is absent; listed selectors each run one operation,
        // and others reach the default branch, which only logs and broadcasts nothing.
        serviceCode = intent.getIntExtra(SERVICE_SELECTION, -1);
        Utils.ServiceSelector serviceSelector = Utils.ServiceSelector.getEnumValueFromInt(serviceCode);
        logger.d("onHandleIntent - " + serviceCode + ":" + serviceSelector);
        switch (serviceSelector) {
            case SERVICE_SELECTION_INBOX_SYNC: {
                logger.d("SERVICE_SELECTION_SYNC started", 1, true);

                // The sync's boolean result becomes TRANSACTION_STATUS;
                // sendSyncFinishBroadcastWithStatus picks the inbox finish action because the
                // inbox name is passed in.
                if (mNewLocalDbCreator.syncInboxMailboxUsingService()) {
                    sendSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxInbox(), true);
                } else
                    sendSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxInbox(), false);
                break;
            }


            case SERVICE_SELECTION_TRASH_SYNC: {
                logger.d("SERVICE_SELECTION_TRASH_SYNC started", 1);
                if (mNewLocalDbCreator.syncTrashwithDbUsingService()) {
                    sendSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxTrash(), true);
                } else
                    sendSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxTrash(), false);
                break;
            }

            case SERVICE_SELECTION_UPDATE_FLAG: {
                logger.d("BACKGROUND_SERVICE_SELECTION_UPDATE_FLAG started", 1);
                // The item extra is a Serializable whose real type depends on the mailbox: a
                // List<Inbox> for inbox, a List<Trash> for trash, and passed through as is for
                // "Saved" or non-delete flags.
                Serializable object = intent.getSerializableExtra("com.movius.ATTACHED_ITEM_OBJECT");
                String callerActivityName = intent.getStringExtra("UPDATE_CALLER_ACTIVITY_NAME");
                String mailBox = intent.getStringExtra("com.movius.ATTACHED_SELECTED_MAILBOX_NAME");
                Flag flag = (Flag) intent.getSerializableExtra("com.movius.ATTACHED_FLAG");
                boolean flagValue = intent.getBooleanExtra("com.movius.ATTACHED_FLAG_VALUE", false);
                logger.d("folderName: " + mailBox, 2);
                logger.d("flag: " + flag, 2);
                logger.d("The flag value is : " + flagValue, 2);

                // DELETED is routed per mailbox; the three checks are separate ifs, and a mailbox
                // name matching none of them sends no flag-update broadcast at all.
                if (flag.equals(Flag.DELETED)) {
                    if (mailBox.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                        // Unchecked cast; a sender that attached another type fails here or inside
                        // the delete call, not at enqueue time.
                        List<Inbox> inboxList = (List<Inbox>) object;
                        boolean isSuccess = mNewLocalDbCreator.deleteInboxMessagesUsingService(inboxList, false);
                        if (isSuccess)
                            sendFlagsUpdateBroadcast(true, flag, callerActivityName);
                        else
                            sendFlagsUpdateBroadcast(false, flag, callerActivityName);
                    }
                    if (mailBox.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
                        List<Trash> untrashList = (List<Trash>) object;
                        boolean isSuccess = mNewLocalDbCreator.deleteTrashMessagesUsingService(untrashList);
                        if (isSuccess)
                            sendFlagsUpdateBroadcast(true, flag, callerActivityName);
                        else
                            sendFlagsUpdateBroadcast(false, flag, callerActivityName);
                    }
                    // "Saved" is matched by this literal, unlike inbox and trash, whose names come
                    // from the shared preferences.
                    if (mailBox.equals("Saved")) {

                        boolean isSuccess = mNewLocalDbCreator.deleteSavedMessagesUsingService(object, flag, mailBox, flagValue);

                        if (isSuccess)
                            sendFlagsUpdateBroadcast(true, flag, callerActivityName);
                        else
                            sendFlagsUpdateBroadcast(false, flag, callerActivityName);
                    }
                } else {
                    // Every flag other than DELETED goes through modifyFlag for any mailbox, and
                    // the result is broadcast with that flag's ordinal and the caller name.
                    boolean isSuccess = mNewLocalDbCreator.modifyFlag(object, flag, mailBox, flagValue);
                    if (isSuccess) {
                        sendFlagsUpdateBroadcast(true, flag, callerActivityName);
                    } else {
                        sendFlagsUpdateBroadcast(false, flag, callerActivityName);
                    }
                }

                break;

            }

            case SERVICE_SELECTION_INBOX_FIRST_TIME_SYNC: {
                logger.d("SERVICE_SELECTION_INBOX_FIRST_TIME_SYNC started", 1);
                if (mNewLocalDbCreator.syncInboxMailboxFirstTimeUsingService()) {
                    sendFirstTimeSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxInbox(), true);
                } else
                    sendFirstTimeSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxInbox(), false);
                break;
            }

            case SERVICE_SELECTION_TRASH_FIRST_TIME_SYNC: {
                logger.d("SERVICE_SELECTION_TRASH_FIRST_TIME_SYNC started", 1);
                if (mNewLocalDbCreator.syncTrashwithDbFirstTimeUsingService())
                    sendFirstTimeSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxTrash(), true);
                else
                    sendFirstTimeSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxTrash(), false);
                break;
            }
            case SERVICE_SELECTION_DOWNLOAD_ATTACHMENTS: {
                logger.d("SERVICE_SELECTION_DOWNLOAD_ATTACHMENTS started", 1);
                // Inbox bodies and trash bodies are fetched by different calls but share the
                // Intent key for the attached object; a type matching neither mailbox leaves
                // httpHeaderJson empty and that empty String is still broadcast.
                String mailboxType = (String) intent.getSerializableExtra("com.movius.ATTACHED_TYPE");
                String httpHeaderJson = "";
                if (mailboxType.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                    Inbox inboxObject = (Inbox) intent.getSerializableExtra("com.movius.ATTACHED_INBOX");
                    httpHeaderJson += mNewLocalDbCreator.updateBodyInInbox(inboxObject);
                } else if (mailboxType.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
                    Trash trashObject = (Trash) intent.getSerializableExtra("com.movius.ATTACHED_INBOX");
                    httpHeaderJson = mNewLocalDbCreator.updateBodyInTrash(trashObject);
                }
                sendDownloadAttachmentFinishBroadcastWithStatus(httpHeaderJson);
                break;
            }

            case SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS: {
                logger.d("SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS started", 1);
                // Trash bodies are fetched only after the inbox pass succeeds; the finish
                // broadcast is sent either way and carries no status, so receivers can't tell
                // success from failure.
                boolean isSuccess = mNewLocalDbCreator.updateBodyForAllInbox();

                if (isSuccess) {
                    logger.d("Testing : downlaod in background", 2);
                    mNewLocalDbCreator.updateBodyForAllTrash();
                }

                sendDownloadBodyInBackgroundBroadcast();

                break;
            }

            case SERVICE_SELECTION_ACTIVATE_DEACTIVATE_GREETING: {
                logger.d("SERVICE_SELECTION_ACTIVATE_DEACTIVATE_GREETING started", 1);
                String appendType = (String) intent.getSerializableExtra("com.movius.APPEND_TYPE");
                Greeting attachedGreeting = (Greeting) intent.getSerializableExtra("com.movius.ATTACHED_INBOX");
                boolean booleanResponse = false;
                // Only the exact strings "ACTIVATE" and "DEACTIVATE" call the server; any other
                // append type leaves booleanResponse false and a failure status is broadcast.
                if (appendType.equals("ACTIVATE")) {
                    booleanResponse = mNewLocalDbCreator.appendGreetingOrSignature(attachedGreeting);
                }
                if (appendType.equals("DEACTIVATE")) {
                    booleanResponse = mNewLocalDbCreator.deactiveGreetingOrVoiceSignatureOnServer(attachedGreeting);
                }
                sendActivateDeactivateBroadcast(booleanResponse);
                break;
            }

            case SERVICE_SELECTION_DELETE_GREETING: {
                logger.d("SERVICE_SELECTION_DELETE_GREETING started", 1);
                // The whole list goes to one deleteGreetings call, whose single boolean is the
                // only result reported.
                List<Greeting> attachedGreeting = (List<Greeting>) intent.getSerializableExtra("com.movius.ATTACHED_INBOX");
                boolean booleanResponse = mNewLocalDbCreator.deleteGreetings(attachedGreeting);
                sendGreetingDeleteBroadcast(booleanResponse);
                break;
            }

            case SERVICE_SELECTION_CLOSE_NUT: {
                logger.d("SERVICE_SELECTION_CLOSE_NUT started", 1);
                // Result is sent under its own action so listeners for greeting or mailbox
                // broadcasts don't receive it.
                boolean booleanResponse = mNewLocalDbCreator.closeNUT();

                sendCloseNUTBroadcast(booleanResponse);
                break;
            }

            case SERVICE_SELECTION_GREETINGS_FIRST_TIME_SYNC: {
                logger.d("ImapInterfaceService SERVICE_SELECTION_GREETINGS_FIRST_TIME_SYNC", 1);
                // The same sync method serves both greeting selectors; true here and false in the
                // later-sync case, with the result sent under the first-time or later action
                // accordingly.
                if (mNewLocalDbCreator.syncGreetingsMailbox(true))
                    sendGreetingsFirstTimeSyncFinishBroadcastWithStatus(true);
                else
                    sendGreetingsFirstTimeSyncFinishBroadcastWithStatus(false);
                break;
            }

            case SERVICE_SELECTION_GREETINGS_LATER_SYNC: {
                logger.d("SERVICE_SELECTION_GREETINGS_LATER_SYNC started", 1);
                if (mNewLocalDbCreator.syncGreetingsMailbox(false))
                    sendGreetingsLaterSyncFinishBroadcastWithStatus(true);
                else
                    sendGreetingsLaterSyncFinishBroadcastWithStatus(false);
                break;
            }
            // Requested by ServiceHandler after each flag update: the inbox is synced only when the
            // server lists a UID not stored here, and the inbox sync finish action reports it.
            case SERVICE_SELECTION_FIND_NM_IN_INBOX: {
                logger.d("SERVICE_SELECTION_FIND_NM_IN_INBOX started", 1);
                // When the check returns false no broadcast is sent, so a listener waiting on the
                // inbox sync action hears nothing for this request.
                if (mNewLocalDbCreator.areThereNewMessagesOnServer())
                    sendSyncFinishBroadcastWithStatus(Utils.getresponseSharedPref().getMailBoxInbox(),
                            mNewLocalDbCreator.syncInboxMailboxUsingService());
                break;
            }
            // Flag.DELETED immediate delete
            case SERVICE_SELECTION_DELETE_FLAG: {

                logger.d("SERVICE_SELECTION_DELETE_FLAG started", 1);
                Serializable object = intent.getSerializableExtra("com.movius.ATTACHED_ITEM_OBJECT");
                String callerActivityName = intent.getStringExtra("UPDATE_CALLER_ACTIVITY_NAME");
                String mailBox = intent.getStringExtra("com.movius.ATTACHED_SELECTED_MAILBOX_NAME");
                logger.d("folderName: " + mailBox, 2);

                // Instant delete broadcasts the flag update on success and the delete-failed action
                // on failure. When the mailbox is neither inbox nor trash, no broadcast is sent.
                if (mailBox.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                    List<Inbox> inboxList = (List<Inbox>) object;
                    // The inbox uses the instant delete call, while the trash branch below uses
                    // the same delete call as the flag-update path.
                    boolean isSuccess = mNewLocalDbCreator.deleteInboxMessagesInstantlyUsingService(inboxList);
                    if (isSuccess)
                        sendFlagsUpdateBroadcast(true, Flag.DELETED, callerActivityName);
                    else
                        sendDeleteInstantlyUpdateBroadcast(callerActivityName);
                }
                if (mailBox.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
                    List<Trash> untrashList = (List<Trash>) object;
                    boolean isSuccess = mNewLocalDbCreator.deleteTrashMessagesUsingService(untrashList);
                    if (isSuccess)
                        sendFlagsUpdateBroadcast(true, Flag.DELETED, callerActivityName);
                    else
                        sendDeleteInstantlyUpdateBroadcast(callerActivityName);
                }
                break;
            }
            default:
                logger.d("Invalid code, ImapInterface:onHandleIntent: " + serviceSelector, 1);
        }
    }

    /**
     * Chooses the action from the mailbox name, e.g. the configured inbox name with true yields
     * BROADCAST_ACTION_FOR_INBOX_SYNC_FINISH carrying TRANSACTION_STATUS true; the trash name
     * yields the trash action instead.
     */
    private void sendSyncFinishBroadcastWithStatus(String mailboxType, boolean transactionStatus) {

        String broadcastAction = null;
        if (mailboxType.equals(Utils.getresponseSharedPref().getMailBoxInbox()))
            broadcastAction = BROADCAST_ACTION_FOR_INBOX_SYNC_FINISH;
        else if (mailboxType.equals(Utils.getresponseSharedPref().getMailBoxTrash()))
            broadcastAction = BROADCAST_ACTION_FOR_TRASH_SYNC_FINISH;
        Intent intent = new Intent(broadcastAction);
        intent.putExtra(TRANSACTION_STATUS, transactionStatus);
        sendBroadcast(intent);
    }

    /**
     * Same mapping as sendSyncFinishBroadcastWithStatus but to the first-time actions, so
     * listeners for a first-time sync don't react to later syncs, and the status is also written
     * to the Android log.
     */
    private void sendFirstTimeSyncFinishBroadcastWithStatus(String mailboxType, boolean transactionStatus) {
        String broadcastAction = null;
        if (mailboxType.equals(Utils.getresponseSharedPref().getMailBoxInbox()))
            broadcastAction = BROADCAST_ACTION_FOR_FIRST_TIME_INBOX_SYNC_FINISH;
        else if (mailboxType.equals(Utils.getresponseSharedPref().getMailBoxTrash()))
            broadcastAction = BROADCAST_ACTION_FOR_FIRST_TIME_TRASH_SYNC_FINISH;
        Intent intent = new Intent(broadcastAction);
        Log.i(TAG, "transaction status is" + transactionStatus);
        intent.putExtra(TRANSACTION_STATUS, transactionStatus);
        sendBroadcast(intent);
    }


    /**
     * The message is the text returned by the body update and goes out under TRANSACTION_STATUS as
     * a String, not a boolean.
     */
    private void sendDownloadAttachmentFinishBroadcastWithStatus(String msg) {
        Intent intent = new Intent(BROADCAST_ACTION_FOR_DOWNLOAD_ATTACHMENT);
        intent.putExtra(TRANSACTION_STATUS, msg);
        sendBroadcast(intent);
    }

    /**
     * Carries no extras; it only marks that the background body download pass ended.
     */
    private void sendDownloadBodyInBackgroundBroadcast() {
        Intent intent = new Intent(BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH);
        sendBroadcast(intent);
    }

    /**
     * Each flag-update result carries the status, the flag ordinal and the caller name so the
     * activity that asked can pick out its own reply.
     */
    private void sendFlagsUpdateBroadcast(boolean flagUpdateTransactionStatus, Flag flagType, String flagUpdateCallerActivityName) {
        logger.d("sendFlagsUpdateBroadcast started");
        Intent intent = new Intent(BROADCAST_ACTION_FOR_FLAG_UPDATE);
        intent.putExtra(TRANSACTION_STATUS, flagUpdateTransactionStatus);
        intent.putExtra(FLAGTYPE, flagType.ordinal());
        intent.putExtra(FLAG_UPDATE_CALLER_ACTIVITY_NAME_IN_SERVICE, flagUpdateCallerActivityName);
        sendBroadcast(intent);
    }

    /**
     * Sent only on instant-delete failure; it carries the caller name but no status or flag, since
     * the action itself means failure.
     */
    private void sendDeleteInstantlyUpdateBroadcast(String flagUpdateCallerActivityName) {
        logger.d("sendDeleteInstantlyUpdateBroadcast started");
        Intent intent = new Intent(BROADCAST_ACTION_FOR_DELETE_INSTANTLY_FAILED);
        intent.putExtra(FLAG_UPDATE_CALLER_ACTIVITY_NAME_IN_SERVICE, flagUpdateCallerActivityName);
        sendBroadcast(intent);
    }

    /**
     * Uses one action for both activation and deactivation, so a receiver learns only success or
     * failure, not which was requested.
     */
    private void sendActivateDeactivateBroadcast(boolean transactionStatus) {
        logger.d("sendActivateDeactivateBroadcast started");
        Intent intent = new Intent(BROADCAST_ACTION_FOR_ACTIVATE_DEACTIVATE_GREETING);
        intent.putExtra(TRANSACTION_STATUS, transactionStatus);
        sendBroadcast(intent);
    }

    /**
     * Uses the activate/deactivate action, which has the same string as
     * BROADCAST_ACTION_FOR_DELETE_GREETING, so both greeting operations arrive under one action.
     */
    private void sendGreetingDeleteBroadcast(boolean transactionStatus) {
        logger.d("sendGreetingDeleteBroadcast started");
        Intent intent = new Intent(BROADCAST_ACTION_FOR_ACTIVATE_DEACTIVATE_GREETING);
        intent.putExtra(TRANSACTION_STATUS, transactionStatus);
        sendBroadcast(intent);
    }

    /**
     * Sends the closeNUT result with its boolean status under the close action.
     */
    private void sendCloseNUTBroadcast(boolean transactionStatus) {
        logger.d("sendCloseNUTBroadcast started");
        Intent intent = new Intent(BROADCAST_ACTION_FOR_CLOSE_NUT);
        intent.putExtra(TRANSACTION_STATUS, transactionStatus);
        sendBroadcast(intent);
    }

    /**
     * Reports the first greetings sync under its own action so listeners can tell it from later
     * greeting syncs.
     */
    private void sendGreetingsFirstTimeSyncFinishBroadcastWithStatus(boolean transactionStatus) {
        Intent intent = new Intent(BROADCAST_ACTION_FOR_FIRST_TIME_GREETINGS_SYNC_FINISH);
        intent.putExtra(TRANSACTION_STATUS, transactionStatus);
        sendBroadcast(intent);
    }

    /**
     * Reports a later greetings sync; its action string differs from the constant's name, so
     * receivers must use the constant rather than retyping the text.
     */
    private void sendGreetingsLaterSyncFinishBroadcastWithStatus(boolean transactionStatus) {
        Intent intent = new Intent(BROADCAST_ACTION_LATER_GREETINGS_SYNC_FINISH);
        intent.putExtra(TRANSACTION_STATUS, transactionStatus);
        sendBroadcast(intent);
    }

}
