/*
 * Runs deletion cleanup as queued background work. startAction hands an intent to enqueueWork
 * under job id 1011, and onHandleWork then processes it. It first has NewLocalDbCreator compare
 * local deleted flags with the server and delete; only when that returns true does it reload the
 * Inbox and Trash rows still marked deleted and pass each non-empty list back to NewLocalDbCreator
 * for another delete attempt.
 */
package com.sydera.vvm.imap;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.database.TrashTableHandler;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.services.CustomJobIntentService;

import java.util.List;

public class ImapInterfaceDeleteBackgroundTask
        extends CustomJobIntentService
{
    /**
     * Job id for enqueueWork; keep it distinct from the other job ids in this code, such as 1013.
     */
    private static final int IMAP_INTERFACE_DELETE_BACKGROUND_TASK = 1011;

    private static final GenericLogger logger = GenericLogger.getLogger(ImapInterfaceDeleteBackgroundTask.class);

    private NewLocalDbCreator mNewLocalDbCreator;


    public ImapInterfaceDeleteBackgroundTask()
    {
        mNewLocalDbCreator = new NewLocalDbCreator();
    }

    /**
     * Failures from enqueueWork are only logged, so the caller gets no sign that the work was not
     * queued.
     */
    public static void startAction(Context context, Intent intent) {
        try {
            enqueueWork(context, ImapInterfaceDeleteBackgroundTask.class, IMAP_INTERFACE_DELETE_BACKGROUND_TASK, intent);
        }
        catch (Exception e) {
            logger.d("enqueueWork exception: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        logger.d("ImapInterfaceDeleteBackgroundTask start.");

        // Both handlers use the application context from ApplicationContextProvider rather than
        // this service.
        InboxTableHandler inboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
        TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());

        // Sync deleted flags with the server first
        if (mNewLocalDbCreator.checkDeletedFlagLocallyCompareToServerAndDelete())
        {
            // Trying to delete Deleted Inbox Messages which can not be deleted in above function
            List<Inbox> inboxList = inboxTableHandler.getAllDeletedInbox();
            // Null and empty lists both skip the retry, so no delete call is made when nothing is
            // left marked deleted.
            if (inboxList != null && inboxList.size() > 0) {
                logger.d("deleting Inbox deleted messages those failed.");
                mNewLocalDbCreator.deleteInboxMessagesInstantlyUsingService(inboxList);
            }

            // Trying to delete Deleted Trash Messages which can not be deleted in above function
            List<Trash> trashList = trashTableHandler.getAllDeletedTrash();
            // Same guard for Trash; it runs even when the Inbox retry was skipped.
            if (trashList != null && trashList.size() > 0) {
                logger.d("deleting Trash deleted messages those failed.");
                mNewLocalDbCreator.deleteTrashMessagesUsingService(trashList);
            }
        }
        logger.d("ImapInterfaceDeleteBackgroundTask end.");
    }

    public static final String BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH = "com.sydera.BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH";

    private void sendDeletedSuccessFullyInBackgroundBroadcast()
    {
        final Intent broadcastIntent = new Intent(BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH);
        sendBroadcast(broadcastIntent);
    }

    private void sendDeletedFailedInBackgroundBroadcast()
    {
        final Intent broadcastIntent = new Intent(BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH);
        sendBroadcast(broadcastIntent);
    }
}
