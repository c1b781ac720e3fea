/*
 * Downloads message bodies in the background for one mailbox, chosen by a folder-name extra, when
 * work queued through startAction carries the download-all selector. onHandleWork matches the name
 * against the inbox and trash names from the response preferences. It then runs the matching
 * NewLocalDbCreator body update and broadcasts the folder name when it ends.
 */
package com.sydera.vvm.imap;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.services.CustomJobIntentService;
import com.sydera.vvm.sms.Utils;

public class ImapInterfaceServiceForBodyDownload extends CustomJobIntentService {
    /**
     * This service is used only for Body Download in Background
     * <p>
     * Possible Tasks:
     * 1. Downloads Inbox Body. 2. Downloads Trash Body.
     **/

    public static final String BACKGROUND_DOWNLOAD_SERVICE_SELECTION = "com.sydera.BACKGROUND_DOWNLOAD_SERVICE_SELECTION";
    /**
     * Broadcast action sent after a body download, with the folder name under the same extra key
     * the request used; it is sent whether the download succeeded or not.
     */
    public static final String BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH = "com.sydera.BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH";
    /**
     * Set to true whenever a download-all request is handled, before the folder name is checked;
     * this class never sets it back to false.
     */
    public static Boolean downloadBodyFinishFlag = false;
    private int intentCode;

    private static final GenericLogger logger = GenericLogger.getLogger(ImapInterfaceServiceForBodyDownload.class);

    private NewLocalDbCreator mNewLocalDbCreator = new NewLocalDbCreator();
    /**
     * Fixed job ID for enqueueWork, distinct from the 1009 used by the background sync service.
     */
    private static final int IMAP_INTERFACE_BODY_DOWNLOAD_ID = 1010;

    public static void startAction(Context context, Intent intent) {
        try {
            enqueueWork(context, ImapInterfaceServiceForBodyDownload.class, IMAP_INTERFACE_BODY_DOWNLOAD_ID,
                    intent);
        } catch (Exception e) {
            // A failure to queue is only logged; the caller is not told.
            logger.d("enqueueWork exception: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        logger.d("ImapInterfaceServiceForBodyDownload start.");

        intentCode = intent.getIntExtra(BACKGROUND_DOWNLOAD_SERVICE_SELECTION, -1);
        Utils.ServiceSelector serviceSelected = Utils.ServiceSelector
                .getEnumValueFromInt(intentCode);

        logger.d("In onHandleIntent of Service - " + intentCode + ":" + serviceSelected);

        switch (serviceSelected) {
            case SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS:
                logger.d("SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS started");
                String strFolderName = intent.getStringExtra("com.movius.ATTACHED_SELECTED_MAILBOX_NAME");
                downloadBodyFinishFlag = true;
                logger.d("FolderName : " + strFolderName);
                // A null folder name, or one that matches neither the inbox nor the trash name,
                // does nothing further and sends no broadcast, though the flag above is already
                // set.
                if (strFolderName != null && strFolderName.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                    // Now download body for all inbox messages.
                    boolean isInboxSaved = mNewLocalDbCreator.updateBodyForAllInbox();
                    if (isInboxSaved)
                        logger.d("Downloaded Inbox bodies successfully");

                    sendDownloadBodyInBackgroundBroadcast(strFolderName);
                } else if (strFolderName != null && strFolderName.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
                    boolean isTrashSaved = mNewLocalDbCreator.updateBodyForAllTrash();
                    if (isTrashSaved)
                        logger.d("Downloaded Trash bodies successfully");

                    sendDownloadBodyInBackgroundBroadcast(strFolderName);
                }
                break;

            default:
                logger.d("Invalid Code");
                break;
        }
        logger.d("ImapInterfaceServiceForBodyDownload end.");
    }

    private void sendDownloadBodyInBackgroundBroadcast(String strFolderName) {
        Intent intent = new Intent(BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH);
        intent.putExtra("com.movius.ATTACHED_SELECTED_MAILBOX_NAME", strFolderName);
        sendBroadcast(intent);
    }
}
