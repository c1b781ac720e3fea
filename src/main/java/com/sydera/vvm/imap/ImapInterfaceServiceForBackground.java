/*
 * Runs background voicemail work that startAction queues, one intent at a time in onHandleWork,
 * which turns a selector extra into one of four jobs. NM and NC sync the inbox and show a
 * notification. GU syncs the greetings mailbox. MAILBOX_UPDATE syncs all mailboxes. The inbox jobs
 * read the CellularOnly and ForceToCellularDataConnect flags from a preferences file and test
 * Wi-Fi and mobile data through the GenericConnectivityManager singleton. When a connection is
 * usable they sync through the shared NewLocalDbCreator; otherwise they may fall back to the count
 * carried in the intent. Results reach the rest of the app as notifications and as broadcasts
 * named by the constants below.
 */
package com.sydera.vvm.imap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.services.CustomJobIntentService;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;

public class ImapInterfaceServiceForBackground extends CustomJobIntentService {

    /**
     * This service is used only for background process
     * <p>
     * Possible Tasks:
     * 1. Syncs mailboxes in background
     * 2. Notifies the user about new messages in tray message
     **/
    private static final String TAG = "ImapIntServiceForBackg";

    /**
     * Broadcast action sent when the greetings mailbox sync ends; the intent carries the outcome
     * under BACKGROUND_TRANSACTION_STATUS.
     */
    public static final String BACKGROUND_BROADCAST_ACTION_GU = "com.sydera.BACKGROUND_BROADCAST_ACTION_GU";
    /**
     * Intent extra holding the integer code that onHandleWork maps to a Utils.ServiceSelector;
     * when the extra is absent, -1 is passed on instead.
     */
    public static final String BACKGROUND_SERVICE_SELECTION = "com.sydera.BACKGROUND_SERVICE_SELECTION";
    /**
     * Broadcast action sent after an all-mailbox update, with the boolean outcome under
     * BACKGROUND_TRANSACTION_STATUS.
     */
    public static final String BACKGROUND_SMS_SYNC_MAILBOX_BROADCAST_ACTION = "com.sydera.BACKGROUND_SMS_SYNC_MAILBOX_BROADCAST_ACTION";
    /**
     * Broadcast action with no extras, sent by notifyInboxFragmentAboutBackgroundSync through the
     * application context.
     */
    public static final String BACKGROUND_SYNC_NOTIFICATION_TO_INBOX = "com.sydera.BACKGROUND_SYNC_NOTIFICATION_TO_INBOX";
    /**
     * Boolean extra key shared by the GU and all-mailbox broadcasts: true when the sync call
     * returned true, false otherwise.
     */
    public static final String BACKGROUND_TRANSACTION_STATUS = "com.sydera.BACKGROUND_TRANSACTION_STATUS";

    public static final String NM_NOTIFICATION_KEY = "com.sydera.NM_NOTIFICATION_KEY";

    /**
     * Intent extra with the new-message count from the triggering event; it is shown to the user
     * only on offline paths, where no sync can refresh the count from the database.
     */
    public static final String NEW_MESSAGE_COUNT = "SyncMessage.getNewMessageCount";
    /**
     * Intent extra carrying the new-message time as a decimal string rather than a long;
     * onHandleWork parses it when present.
     */
    public static final String NEW_MESSAGE_DATETIME = "SyncMessage.getNewMessageDateTime";

    /**
     * Selector code of the work item being handled; overwritten at the start of every onHandleWork
     * call.
     */
    private int intentCode;
    /**
     * Download-setting preferences, created on first use by checkForUserWifiSettingAndStartService
     * or checkForUserMobileDataSettingAndStartService and then reused by this service instance.
     */
    private SettingsSharedPref pref;

    /**
     * Assigned only in checkSettingsValueAndStartMBU, from the singleton; the inbox branches fetch
     * their own local references instead.
     */
    private GenericConnectivityManager lGenericConnectivityManager; // class to monitor connectivity

    private static final GenericLogger logger = GenericLogger.getLogger(ImapInterfaceServiceForBackground.class);

    /**
     * Performs every IMAP sync this service runs; one instance per service object, shared by all
     * the work items that object handles.
     */
    private NewLocalDbCreator mNewLocalDbCreator = new NewLocalDbCreator();
    /**
     * Fixed job ID passed to enqueueWork for this service; the body download service uses 1010.
     */
    private static final int IMAP_INTERFACE_BACKGROUND_ID = 1009;

    public ImapInterfaceServiceForBackground() {
        logger.d("In Constructor of Service");
    }

    /**
     * Queues the intent as work for this service. Any exception from enqueueWork is logged and
     * dropped, so the caller gets no signal that the work was not queued.
     */
    public static void startAction(Context context, Intent intent) {
        try {
            enqueueWork(context, ImapInterfaceServiceForBackground.class, IMAP_INTERFACE_BACKGROUND_ID,
                    intent);
        } catch (Exception e) {
            logger.d("enqueueWork exception: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int newMsgCount = 0;
        Long newMsgDateTime = 0l;

        newMsgCount = intent.getIntExtra(NEW_MESSAGE_COUNT, 0);

        String newMsgDateTimeStr = intent.getStringExtra(NEW_MESSAGE_DATETIME);
        // An absent or empty time string leaves the value at 0. A non-numeric one makes
        // Long.parseLong throw NumberFormatException, which ends this work item before the
        // selector is read.
        if (newMsgDateTimeStr != null && newMsgDateTimeStr.length() > 0) {
            newMsgDateTime = Long.parseLong(newMsgDateTimeStr);
        }

        intentCode = intent.getIntExtra(BACKGROUND_SERVICE_SELECTION, -1);
        Utils.ServiceSelector serviceSelected = Utils.ServiceSelector
                .getEnumValueFromInt(intentCode);

        logger.d("onHandleIntent - " + intentCode + ":" + serviceSelected);

        switch (serviceSelected) {
            // New-message event with three connectivity routes: not cellular-only; cellular-only
            // with forced cellular binding on API 23+; and cellular-only without forcing. In every
            // route, when no usable connection is found, notifications are cleared, newMsgCount
            // from the intent is shown and a background sync is flagged as needed.
            case BACKGROUND_SERVICE_SELECTION_NM:
                /**
                 * 1. On New Msg, this will sync the inbox mailbox and also show notification
                 */
                logger.d("BACKGROUND_SERVICE_SELECTION_NM started", 1);
                GenericConnectivityManager lGemericConnectiviManger = GenericConnectivityManager.getInstance();

                SharedPreferences activatedPref = null;
                // The file name comes from the property key ResponseSharedPref.PREF and is opened
                // in private mode; both flags read from it default to false when unset.
                String activatedpref_preferenceName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
                activatedPref = ApplicationContextProvider.getContext().getSharedPreferences(activatedpref_preferenceName, Context.MODE_PRIVATE);


                boolean cellularOnlyStatus = activatedPref.getBoolean("CellularOnly",false);
                Log.i("ImapIntServiceForBackg","cellularOnlyStatus"+cellularOnlyStatus);

                boolean forceToCellularData = activatedPref.getBoolean("ForceToCellularDataConnect",false);
                Log.i("ImapIntServiceForBackg","forceToCellularData"+forceToCellularData);

                SettingsSharedPref settingsSharedPref = new SettingsSharedPref();
                // Without the cellular-only restriction, Wi-Fi alone is enough, while mobile data
                // also needs the user's mobile data setting on. Example: Wi-Fi off, mobile data
                // on, setting off leads to the offline branch.
                if(!cellularOnlyStatus){
                    if ((lGemericConnectiviManger.isWifiConnected()) || (settingsSharedPref.isMobileDataSetting() && lGemericConnectiviManger.isMobileDataConnected())) {
                        logger.d(
                                "internet connection available",
                                2, true);

                        /**
                         * 1. it will sync the inbox mailbox and also show notification in background mode
                         */
                        boolean isSaved = mNewLocalDbCreator
                                .syncInboxMailboxUsingService();
                        // A notification follows only a successful sync; on failure nothing is
                        // shown and no background sync is flagged.
                        if (isSaved) {
                            // Counts unheard messages across the whole inbox table after the sync,
                            // so the notification shows the total, not just the new arrivals. With
                            // a count of 0 it stays silent.
                            int unheardCount = new InboxTableHandler(
                                    ApplicationContextProvider
                                            .getContext()).getUnheardCount();
                            if (unheardCount > 0) // only show notification
                                // when there are
                                // new messages
                            {
                                Utils.showSyncNotification(unheardCount);
                            } else {
                                logger.d(
                                        "not showing notification as there are no unheard messages in inbox database", 3);
                            }
                        }
                    } else {
                        logger.d(
                                "no internet connection available", 2);
                        // Offline: existing notifications are replaced by one for the count
                        // carried in the intent, and the flag is set so a later sync can catch up.
                        Utils.clearNotifications();
                        Utils.showSyncNotification(newMsgCount);
                        Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);

                    }
                } else {
                    // Forced cellular binding is used only on API 23 (Marshmallow) or later with
                    // the flag on; otherwise the plain mobile-data check further down decides.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData){
                        // With no connection at all, the event is handled as offline.
                        if(lGemericConnectiviManger.isConnected()){
                            if(lGemericConnectiviManger.isMobileDataConnected()) {
                                logger.d(
                                        "internet connection available", 2, true);
                                InboxTableHandler inboxTableHandler = new InboxTableHandler(
                                        ApplicationContextProvider
                                                .getContext());
                                // The unheard count is taken before the sync so the change can be
                                // measured. Example: 2 before and 5 after gives 3 > 0 and a
                                // notification showing 5; 5 before and 5 after shows nothing.
                                int unheardmessage = inboxTableHandler.getUnheardCount();
                                boolean isSaved = mNewLocalDbCreator
                                        .syncInboxMailboxUsingService();

                                if (isSaved) {
                                    int unheardCount1 = inboxTableHandler.getUnheardCount();
                                    if ((unheardCount1 - unheardmessage) > 0) // only show notification
                                        // when there are
                                        // new messages
                                    {
                                        logger.d("Notification is showingin this situation",2,true);
                                        // Shows the new total, not the difference, and leaves
                                        // existing notifications in place.
                                        Utils.showSyncNotification(unheardCount1);
                                    } else {
                                        logger.d(
                                                "not showing notification as there are no unheard messages in inbox database", 3);
                                    }
                                }
                            } else {
                                // Connected, but not over mobile data: the sync runs only if the
                                // connectivity manager already holds a bound cellular network.
                                // Unlike the mailbox-update path, this branch does not request the
                                // binding itself.
                                if (lGemericConnectiviManger.cellularNetworkbinded) {
                                    InboxTableHandler inboxTableHandler = new InboxTableHandler(
                                            ApplicationContextProvider
                                                    .getContext());
                                    Log.i(TAG, "Celular data connected");
                                    int unheardmessage = inboxTableHandler.getUnheardCount();
                                    logger.d(
                                            "internet connection available", 2, true);
                                    boolean isSaved = mNewLocalDbCreator
                                            .syncInboxMailboxUsingService();
                                    if (isSaved) {
                                        int unheardCount1 = inboxTableHandler.getUnheardCount();
                                        if ((unheardCount1 - unheardmessage) > 0) // only show notification
                                            // when there are
                                            // new messages
                                        {
                                            // This route clears existing notifications before
                                            // showing the new total, unlike the mobile-data route
                                            // above.
                                            Utils.clearNotifications();
                                            Utils.showSyncNotification(unheardCount1);
                                        } else {
                                            logger.d(
                                                    "not showing notification as there are no unheard messages in inbox database", 3);
                                        }
                                    }
                                } else {
                                    Log.i(TAG, "Celular data not:connected");
                                    logger.d(
                                            "no internet connection available", 2);
                                    // Same offline handling as the other routes: the intent count
                                    // is shown and a background sync is flagged.
                                    Utils.clearNotifications();
                                    Utils.showSyncNotification(newMsgCount);
                                    Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
                                }
                            }
                        } else {
                            logger.d(
                                    "no internet connection available", 2);
                            Utils.clearNotifications();
                            Utils.showSyncNotification(newMsgCount);
                            Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
                        }
                    }
                    else {
                        // Cellular-only without forcing: Wi-Fi is not considered, and only an
                        // active mobile data connection allows the sync.
                        if(lGemericConnectiviManger.isMobileDataConnected()) {
                            logger.d(
                                    "internet connection available", 2, true);

                            /**
                             * 1. it will sync the inbox mailbox and also show notification in background mode
                             */
                            boolean isSaved = mNewLocalDbCreator
                                    .syncInboxMailboxUsingService();
                            if (isSaved) {
                                int unheardCount = new InboxTableHandler(
                                        ApplicationContextProvider
                                                .getContext()).getUnheardCount();
                                // Uses the inbox-wide total, as in the non-cellular route, so a
                                // positive count shows even if the sync added nothing.
                                if (unheardCount > 0) // only show notification
                                    // when there are
                                    // new messages
                                {
                                    Utils.showSyncNotification(unheardCount);
                                } else {
                                    logger.d(
                                            "not showing notification as there are no unheard messages in inbox database", 3);
                                }
                            }
                        } else {
                            logger.d(
                                    "no internet connection available", 2);
                            Utils.clearNotifications();
                            Utils.showSyncNotification(newMsgCount);
                            Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
                        }
                    }
                }
                break;

            case BACKGROUND_SERVICE_SELECTION_GU:
                /**
                 * 1. this will sync the gu mailbox in background
                 * 2. Broadcasts the result in both SUCCESS/FAILURE case
                 */
                logger.d("BACKGROUND_SERVICE_SELECTION_GU started", 1);

                // The greetings sync is called with false; success and failure both end in a
                // broadcast, so listeners always hear back.
                boolean isGreetingSaved = mNewLocalDbCreator
                        .syncGreetingsMailbox(false);
                if (isGreetingSaved)
                    sendGuBackgroundUpdateBroadcast(true);
                else
                    sendGuBackgroundUpdateBroadcast(false);
                break;

            case BACKGROUND_SERVICE_SELECTION_MAILBOX_UPDATE:
                /**
                 * 1. Syncs all mailboxes according to the user settings and broadcasts after finished sync
                 */
                logger.d("BACKGROUND_SERVICE_SELECTION_MAILBOX_UPDATE started", 1);
                // The app-state, connectivity and download-setting checks all happen inside this
                // call; it may end without syncing.
                checkSettingsValueAndStartMBU();
                break;

            // NC mirrors NM with two differences. Its online routes clear notifications before
            // showing a count. Its cellular-only offline routes only log, without showing a
            // notification or flagging a background sync; the non-cellular-only offline route
            // still does both.
            case BACKGROUND_SERVICE_SELECTION_NC:
                /**
                 * 1. Sync the inbox and show notification when there are unheard messages.
                 */
                logger.d("BACKGROUND_SERVICE_SELECTION_NC started", 1);
                GenericConnectivityManager lGemericConnectiviManger1 = GenericConnectivityManager.getInstance();

                SharedPreferences activatedPref1 = null;
                String activatedpref_preferenceName1 = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
                activatedPref1 = ApplicationContextProvider.getContext().getSharedPreferences(activatedpref_preferenceName1, Context.MODE_PRIVATE);


                boolean cellularOnlyStatus1 = activatedPref1.getBoolean("CellularOnly",false);
                Log.i(TAG,"cellularOnlyStatus::"+cellularOnlyStatus1);

                boolean forceToCellularData1 = activatedPref1.getBoolean("ForceToCellularDataConnect",false);
                Log.i(TAG,"forceToCellularData::"+forceToCellularData1);
                SettingsSharedPref settingsSharedPref1 = new SettingsSharedPref();

                if(!cellularOnlyStatus1){
                    // Same rule as NM: Wi-Fi alone, or mobile data with the user's mobile data
                    // setting on.
                    if ((lGemericConnectiviManger1.isWifiConnected()) || (settingsSharedPref1.isMobileDataSetting() && lGemericConnectiviManger1.isMobileDataConnected())) {
                        logger.d(
                                "internet connection available", 2, true);
                        boolean isSaved = mNewLocalDbCreator
                                .syncInboxMailboxUsingService();
                        if (isSaved) {
                            int unheardCount = new InboxTableHandler(
                                    ApplicationContextProvider
                                            .getContext()).getUnheardCount();
                            // Shows the inbox-wide unheard total whenever it is positive, even if
                            // the sync added nothing.
                            if (unheardCount > 0) {
                                Utils.clearNotifications();
                                Utils.showSyncNotification(unheardCount);
                            } else {
                                logger.d(
                                        "not showing notification as there are no unheard messages in inbox database", 3);
                            }
                        }
                    } else {
                        logger.d(
                                "no internet connection available", 2);
                        // Offline outside cellular-only mode: the notification uses the intent
                        // count and a background sync is flagged, as in NM.
                        Utils.clearNotifications();
                        Utils.showSyncNotification(newMsgCount);
                        Utils.getresponseSharedPref().setBackgroundSyncNeeded(Utils.BackgroundSync.NEEDED);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData1) {
                        if(lGemericConnectiviManger1.isConnected()){
                            if(lGemericConnectiviManger1.isMobileDataConnected()) {
                                logger.d(
                                        "internet connection available", 2, true);
                                InboxTableHandler inboxTableHandler = new InboxTableHandler(
                                        ApplicationContextProvider
                                                .getContext());
                                // Measured before the sync; a notification appears only when the
                                // count rises across the sync.
                                int unheardmessage = inboxTableHandler.getUnheardCount();

                                boolean isSaved = mNewLocalDbCreator
                                        .syncInboxMailboxUsingService();
                                if (isSaved) {
                                    int unheardCount1 = inboxTableHandler.getUnheardCount();
                                    if ((unheardCount1 - unheardmessage) > 0) // only show notification
                                        // when there are
                                        // new messages
                                    {
                                        logger.d("Notification is showingin this situation", 2, true);
                                        Utils.clearNotifications();
                                        Utils.showSyncNotification(unheardCount1);
                                    } else {
                                        logger.d(
                                                "not showing notification as there are no unheard messages in inbox database", 3);
                                    }
                                }
                            } else {
                                // As in NM, this relies on a cellular binding made elsewhere and
                                // does not request one.
                                if (lGemericConnectiviManger1.cellularNetworkbinded) {
                                    InboxTableHandler inboxTableHandler = new InboxTableHandler(
                                            ApplicationContextProvider
                                                    .getContext());
                                    Log.i(TAG, "Celular data connected");
                                    int unheardmessage = inboxTableHandler.getUnheardCount();
                                    logger.d(
                                            "internet connection available", 2, true);
                                    boolean isSaved = mNewLocalDbCreator
                                            .syncInboxMailboxUsingService();
                                    if (isSaved) {
                                        int unheardCount1 = inboxTableHandler.getUnheardCount();
                                        if ((unheardCount1 - unheardmessage) > 0) // only show notification
                                            // when there are
                                            // new messages
                                        {
                                            Utils.clearNotifications();
                                            Utils.showSyncNotification(unheardCount1);
                                        } else {
                                            logger.d(
                                                    "not showing notification as there are no unheard messages in inbox database", 3);
                                        }
                                    }
                                } else {
                                    // No bound cellular network: only logged, with no notification
                                    // and no background sync flag.
                                    Log.i(TAG, "Celular data not:connected");
                                    logger.d(
                                            "no internet connection available", 2);
                                }
                            }
                        } else {
                            logger.d(
                                    "no internet connection available", 2);
                        }
                    }
                    else {
                        // Cellular-only without forcing: only a mobile data connection allows the
                        // sync; otherwise the event is just logged.
                        if(lGemericConnectiviManger1.isMobileDataConnected()) {
                            logger.d(
                                    "internet connection available", 2, true);

                            /**
                             * 1. it will sync the inbox mailbox and also show notification in background mode
                             */
                            boolean isSaved = mNewLocalDbCreator
                                    .syncInboxMailboxUsingService();
                            if (isSaved) {
                                int unheardCount = new InboxTableHandler(
                                        ApplicationContextProvider
                                                .getContext()).getUnheardCount();
                                if (unheardCount > 0) // only show notification
                                    // when there are
                                    // new messages
                                {
                                    Utils.clearNotifications();
                                    Utils.showSyncNotification(unheardCount);
                                } else {
                                    logger.d(
                                            "not showing notification as there are no unheard messages in inbox database", 3);
                                }
                            }
                        } else {
                            logger.d(
                                    "no internet connection available NC else", 2);
                        }
                    }
                }
                break;


            default:
                // Any selector not handled above only logs; no sync, broadcast or notification
                // follows.
                logger.d("Invalid Code", 1);
                break;
        }
    }

    /**
     * 1. This will broadcast that the background sync finished.
     */
    private void notifyInboxFragmentAboutBackgroundSync() {
        logger.d("notifyInboxFragmentAboutBackgroundSync started");
        Intent intent = new Intent();
        intent.setAction(BACKGROUND_SYNC_NOTIFICATION_TO_INBOX);
        ApplicationContextProvider.getContext().sendBroadcast(intent);
    }

    /**
     * 1. This will broadcast that the all-mailbox sync finished. 2.This will send Status -> True&False
     */
    private void sendSmsBackgroundSyncAllMailboxBroadcast(boolean transactionStatus) {
        logger.d("sendSmsBackgroundSyncBroadcast started");
        Intent intent = new Intent();
        intent.setAction(BACKGROUND_SMS_SYNC_MAILBOX_BROADCAST_ACTION);
        intent.putExtra(BACKGROUND_TRANSACTION_STATUS, transactionStatus);
        ApplicationContextProvider.getContext().sendBroadcast(intent);
    }

    /**
     * 1. This will broadcast that the GU Sync Finished. 2.This will send Status -> True&False
     */
    private void sendGuBackgroundUpdateBroadcast(boolean transactionStatus) {
        logger.d("sendGuBackgroundUpdateBroadcast started");
        Intent intent = new Intent(BACKGROUND_BROADCAST_ACTION_GU);
        intent.putExtra(BACKGROUND_TRANSACTION_STATUS, transactionStatus);
        // Sent through this service's own context, whereas the other two broadcast helpers use the
        // application context.
        sendBroadcast(intent);
    }


    /**
     * Syncs all mailboxes when the app is activated and the available connection
     * matches the user's download settings.
     **/
    private void checkSettingsValueAndStartMBU() {
        // Checking for APP Status; if APP is in ACTIVATED state then we will call vvm otherwise we will not call
        ResponseSharedPref lResponseSharedPref = Utils.getresponseSharedPref();

        SharedPreferences cellularData = null;
        // Reads the same preferences file and flags as the inbox branches, both defaulting to
        // false.
        String cellularData_preferencename = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
        cellularData = ApplicationContextProvider.getContext().getSharedPreferences(cellularData_preferencename, Context.MODE_PRIVATE);
        boolean cellularOnlyStatus2 = cellularData.getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus2);

        boolean forceToCellularData2 = cellularData.getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData2);

        // Nothing syncs unless the stored app state is exactly the string ACTIVATED; the
        // comparison is case-sensitive.
        if (lResponseSharedPref.getAppState().equals("ACTIVATED")) {
            lGenericConnectivityManager = GenericConnectivityManager.getInstance();

            // Not cellular-only: Wi-Fi is checked first, so when both networks are up the Wi-Fi
            // download setting decides. With neither connected the method ends without logging a
            // reason.
            if (!cellularOnlyStatus2) {
                if (lGenericConnectivityManager.isWifiConnected()) // if user
                // is
                // present
                // in
                // wifi
                {
                    logger.d("user is present in WiFi");
                    checkForUserWifiSettingAndStartService();
                } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                    logger.d("mobile data is connected");
                    checkForUserMobileDataSettingAndStartService();
                }
            } else {
                // Forced binding needs API 23 or later and the ForceToCellularDataConnect flag;
                // otherwise mobile data must already be connected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData2) {
                    if (lGenericConnectivityManager.isConnected()) {
                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                            logger.d("mobile data is connected");
                            checkForUserMobileDataSettingAndStartService();
                        } else {
                            // Asks the connectivity manager to bind cellular data, then blocks
                            // this worker thread for five seconds before checking whether the
                            // binding took hold. An interrupt only cuts the wait short; the check
                            // still runs.
                            lGenericConnectivityManager.forceToConnectCellularData();
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // If the binding has not completed within the five seconds, the update
                            // is skipped with a log line; no retry is made here.
                            if (lGenericConnectivityManager.cellularNetworkbinded) {
                                Log.i(TAG, "Celular data connected");
                                checkForUserMobileDataSettingAndStartService();
                            } else {
                                Log.i(TAG, "Celular data not:connected");
                                logger.d(
                                        "No data connection. Please enable either wifi or mobile data to download messages");
                            }
                        }
                    } else {
                        logger.d(
                                "No data connection. Please enable either wifi or mobile data to download messages");
                    }
                } else {
                    // Without forced cellular data, only sync while mobile data is connected
                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                        // Inside the mobile-data check, Wi-Fi is still tested first, so with both
                        // networks up the Wi-Fi download setting decides.
                        if (lGenericConnectivityManager.isWifiConnected()) // if user
                        // is
                        // present
                        // in
                        // wifi
                        {
                            logger.d("user is present in WiFi");
                            checkForUserWifiSettingAndStartService();
                        } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                            logger.d("mobile data is connected");
                            checkForUserMobileDataSettingAndStartService();
                        }
                    } else {
                        logger.d(
                                "No data connection. Please enable either wifi or mobile data to download messages");
                    }
                }
            }
        } else {
            logger.d("CheckSettingsValueAndStartSync:APP is not in ACTIVATED state so imap operations are blocked");
        }
    }

    /**
     * Starts the sync according to the user's wifi download setting
     **/
    private void checkForUserWifiSettingAndStartService() {
        logger.d("checkForUserWifiSettingAndStartService");
        // Created lazily and kept in the field, so later calls on this service instance reuse it.
        if (pref == null) {
            pref = new SettingsSharedPref();
        }

        // Setting values: 0 syncs all mailboxes now; 1 and 2 only log, so nothing is downloaded
        // and no prompt is raised from here; any other value logs an error.
        if (pref.getDownloadWifi().equals("0")) // Always Download selected
        {
            logger.d(" user selected always download in wifi");
            mbuSync();
        } else if (pref.getDownloadWifi().equals("1")) // never download
        {
            logger.d("stopping download as user selected never download in wifi");
        } else if (pref.getDownloadWifi().equals("2")) // ask before download
        {
            logger.d(" user selected ask before download in wifi");
        } else {
            logger.e("wrong value for wifi user setting");
        }

    }

    private void mbuSync() {
        // The all-mailbox broadcast carries the sync result and is sent on success and failure
        // alike.
        boolean smsSyncStatus = mNewLocalDbCreator.syncAllMailboxesUsingService();
        if (smsSyncStatus) {
            sendSmsBackgroundSyncAllMailboxBroadcast(true);
        } else {
            sendSmsBackgroundSyncAllMailboxBroadcast(false);
        }
    }

    private void checkForUserMobileDataSettingAndStartService() {
        if (pref == null) {
            pref = new SettingsSharedPref();
        }
        // Uses the same value scheme as the Wi-Fi setting: only 0 leads to mbuSync.
        if (pref.getDownloadMobileData().equals("0")) // Always download
        // selected
        {
            logger.d(" user selected always download in Mobile Data");
            mbuSync();
        } else if (pref.getDownloadMobileData().equals("1")) // never download
        {
            logger.d("stopping download as user selected never download in Mobile Data");
        } else if (pref.getDownloadMobileData().equals("2")) // ask before download
        {
            logger.d(" user selected ask before download in Mobile Data");
        } else {
            logger.e("wrong value for Mobile Data user setting");
        }
    }
}
