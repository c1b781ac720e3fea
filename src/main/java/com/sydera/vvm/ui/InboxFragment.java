/*
 * Shows the voicemail inbox either as an expandable list grouped by sender or as a flat list
 * sorted by date or by sender name. refresh() turns a settings value into the static VIEW_STATE
 * and restarts the matching loader. Footer buttons act on the rows checked in selection mode, or
 * else on the row whose _id is in playing_id. Flag updates, deletes, inbox syncs and the deletion
 * sync each apply one rule built from the CellularOnly and ForceToCellularDataConnect preferences.
 * Receivers registered in onResume and removed in onPause, plus two content observers, call
 * refresh() when syncs, downloads, flag updates or contact changes arrive.
 */
package com.sydera.vvm.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.mail.Flag;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.BluetoothConnectivityChangeReceiver;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.ExpandableInboxListAdapter;
import com.sydera.vvm.database.InboxListCursorAdapter;
import com.sydera.vvm.database.InboxTableContentProvider;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.database.TrashTableHandler;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.imap.ImapInterfaceDeleteBackgroundTask;
import com.sydera.vvm.imap.ImapInterfaceService;
import com.sydera.vvm.imap.ImapInterfaceServiceForBodyDownload;
import com.sydera.vvm.imap.NewLocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;
import com.sydera.vvm.ui.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the loader callback for every inbox query it starts, so each loader id passed to the
 * LoaderManager must be handled in onCreateLoader, onLoadFinished and onLoaderReset. As a
 * Bluetooth listener it only logs state changes.
 */
public class InboxFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,BluetoothConnectivityChangeReceiver.Listener {
    /**
     * Used twice when opening the player: as the Bundle key under which the chosen Inbox is
     * serialized, and as the value of the SENDER_OF_INTENT extra.
     */
    public static final String SER_KEY = "InboxFragment";
    /**
     * The three view states are only compared for equality. refresh() maps the settings values
     * "0", "1" and "2" to expandable-by-name, list-by-date and list-by-sender. Each state selects
     * its own pair of loader ids, one plain and one for search.
     */
    public static final int EXPANDABLE_VIEW_BY_NAME = -1;
   public static final int LIST_VIEW_SORT_BY_DATE = -200;
   public static final int LIST_VIEW_SORT_BY_SENDER = -100;
    private static final GenericLogger logger = GenericLogger
            .getLogger(InboxFragment.class);

    /**
     * Created in onCreateView, registered in vettedResume and unregistered in onPause. Both post
     * MSG_CONTACT_CHANGE to mHandler, which calls refresh().
     */
    InboxObserver inboxObserver;
    ContactsObserver contactsObserver;

    public static final String mailBoxName = "INBOX";
    /**
     * Set from getActivity() in onCreateView and never cleared here, so receivers, dialogs and
     * background tasks that use it keep referring to the last attached activity.
     */
    Activity activity;

    public static final String TAG = "InboxFragment";

    /**
     * Static, so it is shared by all instances and by the static sync helpers. Each network path
     * calls GenericConnectivityManager.getInstance() again before reading it, and the delete
     * dialogs fetch it once more if it is null.
     */
    protected static GenericConnectivityManager lGenericConnectivityManager;

    private LinearLayout mInboxNonSelectedFooterButtons;
    private LinearLayout mInboxSelectedFooterButtons;
    private ImageView mInboxSpeakerMessageSelected;
    private ImageView mInboxSpeakerMessageNotSelected;
    private ImageView mInboxMicrophoneIcon;
    private ImageView mInboxRefreshIcon;
    private ImageView mInboxDeleteIcon;
    private ImageView mInboxShareIcon;
    private ImageView mInboxCallIcon;
    private ImageView mInboxAddIcon;

    private ShareActionProvider mShareActionProvider;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. releaseCABmode() finishes
     * it, which is how delete, save, onStop and the add-contact path leave selection mode.
     */
    private ActionMode mActionMode;
    ListView listView1;
    ExpandableListView expandableListView;

    private boolean unHeardStatus;
    private String senderNumber;
    private List<Inbox> inboxList;
    private String receivedTime;
    private String uId;
    private boolean mServerAvailability;
    private String mTextContent;
    /**
     * Both adapters start with no cursor in onActivityCreated. onLoadFinished swaps cursors into
     * whichever one matches the finished loader id, and setPlayingId copies the playing id into
     * the adapter of the current view state.
     */
    InboxListCursorAdapter inboxListCursorAdapter;
    ExpandableInboxListAdapter expandableInboxListAdapter;
    private String armFilePath;
    private String selectedMailBoxName;
    private String durationTime;
    private ResponseSharedPref mResponseSharedPref;

    /**
     * Holds the last text passed to filterdata. onCreateLoader builds its LIKE patterns from this
     * field, not from the loader's argument bundle.
     */
    private String searchText;
    /**
     * Set in onPrepareOptionsMenu. While it is null, refresh() always takes the unfiltered path.
     */
    private SearchView mSearchView = null;
    /**
     * True from a click on the search icon until the view is closed or collapsed by back.
     * onBackPressedCustomMethod uses it to collapse a search that is open but already iconified
     * before it would leave for the home screen.
     */
    boolean search_view_opened = false;
    /**
     * Created lazily by the static download-setting checks, so one instance serves every fragment.
     */
    private static SettingsSharedPref pref;

    /**
     * Mirrors whether contextual selection mode is active. The delete, share and save actions read
     * it to choose between the checked rows and the playing row.
     */
    private boolean mCABMode;

    private AlertDialog roamingAlertDialog;
    /**
     * Name of the SharedPreferences file, read once when the class loads. The CellularOnly,
     * ForceToCellularDataConnect and CUSTOMIZATION_NAME values are all read from this file.
     */
    static String prefName = SharePreferencesProperiesAccessor
            .getString("ResponseSharedPref.PREF");
    /**
     * Static so the static setting checks can store their ask-before-download dialogs. Each new
     * prompt replaces the stored reference.
     */
    private static AlertDialog wifiAlertDialog;
    private static AlertDialog mobileDataAlertDialog;
    private AlertDialog tuiConfirmationAlertDialog;
    private AlertDialog permissionAlertDialog = null;

    /**
     * The _id of the row playing inline, or -1 when nothing plays. Outside selection mode, delete,
     * share and save use it, and call always does. A value of -1 leads to an error toast instead.
     */
    private int playing_id = -1;
    /**
     * The unheard-count task from the latest refresh(). onDestroyView cancels only this latest
     * one.
     */
    taskCheckForunheardcount cfuc;
    /**
     * Static and shared. performSync() starts nothing while it is showing, and the inbox-sync
     * receiver dismisses it when a sync finishes.
     */
    private static ProgressDialog progressDialog;
    /**
     * Static, so one value is shared by every instance and by the constructors. setInboxViewState
     * and the settings-driven refresh() change it, and filterdata, setPlayingId and
     * notifyDataChange branch on it.
     */
    public static int VIEW_STATE = EXPANDABLE_VIEW_BY_NAME;

    /**
     * Static holder reached through getCurInboxItem and setCurInboxItem.
     */
    private static Inbox inboxItem;

    /**
     * Message view of the delete confirmation. Each dialog creates a new one and stores it here.
     */
    TextView demoParamenters;

    /**
     * Activity title shown for the inbox. The unheard-count task rewrites it with the counts, and
     * its onPreExecute puts the previous value back while counting runs.
     */
    private String mTitle  = null;

    /**
     * Refreshes the list when a background sync finishes. Like every receiver here, it is
     * registered in onResume and removed in onPause.
     */
    private BroadcastReceiver smsSyncInboxBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            logger.d("smsSyncBroadcastReceiver");
            refresh();
        }
    };
    /**
     * Handles both the normal and the first-time inbox-sync finish actions that
     * registerForInboxSyncBroadcastinInboxFragment subscribes to.
     */
    private BroadcastReceiver inboxSyncBroadcastReceiverinInboxFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("inboxSyncBroadcastReceiverinInboxFragment");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            final Bundle extras = intent.getExtras();
            // Bundle.getBoolean returns false when the extra is absent, so a broadcast without a
            // status shows the failure toast.
            final boolean broadcastStatus = extras
                    .getBoolean("com.sydera.TRANSACTION_STATUS");
            Log.i(TAG, "broadcastStatusbroadcastStatus" + broadcastStatus);

            if (!broadcastStatus) {
                Toast.makeText(getActivity(), R.string.message_operation_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.syncing_inbox_done), Toast.LENGTH_SHORT)
                        .show();
            }

            // Marks the pending background sync as done whatever the status, so vettedResume will
            // not start another sync for the same notification.
            Utils.getresponseSharedPref()
                    .setBackgroundSyncNeeded(Utils.BackgroundSync.NOT_NEEDED);
            refresh();
        }
    };
    /**
     * Set on the first extra attachment request and never reset here, so each fragment instance
     * asks for that extra download at most once.
     */
    private boolean bodiesRequestedAgain = false;
    /**
     * This receiver chains the first-time downloads. When inbox bodies finish, the trash
     * first-time sync starts. When trash bodies finish, the inbox and trash tables are rescanned,
     * and a further download of all attachments starts once when any row in either table still
     * lacks an audio file. That download starts with the inbox, so it runs the chain again: inbox
     * bodies, trash first-time sync, trash bodies, then this rescan, which asks for no more.
     */
    private BroadcastReceiver bgBodyDownloadBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("bgBodyDownloadBroadcastReceiver");
            // Clears the download service's static finish flag before anything else, even when the
            // mailbox extra is missing.
            ImapInterfaceServiceForBodyDownload.downloadBodyFinishFlag = false;
            refresh();
            Bundle mBundle = intent.getExtras();
            String selectedMailBoxName = mBundle
                    .getString("com.movius.ATTACHED_SELECTED_MAILBOX_NAME");
            // A missing or empty mailbox name stops after the refresh above. A name that matches
            // neither the inbox nor the trash name also does nothing more.
            if (selectedMailBoxName != null && selectedMailBoxName.length() > 0) {
                if (selectedMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                    startFirstTimeSyncForTrash();
                } else if (selectedMailBoxName.equals(Utils
                        .getresponseSharedPref().getMailBoxTrash())) {
                    InboxTableHandler itbHandler = new InboxTableHandler(
                            context);
                    Boolean isAttachmentDownloadNeeded = false;
                    List<Inbox> inboxList = itbHandler.getAllInbox();

                    // Stops at the first row whose audio path is null or empty. The counter is
                    // advanced at the end of the body, so the break leaves i on that row.
                    for (int i = 0; i < inboxList.size();) {
                        if (inboxList.get(i).getAmrFile() == null
                                || inboxList.get(i).getAmrFile().length() <= 0) {
                            isAttachmentDownloadNeeded = true;
                            break;
                        }
                        i++;
                    }

                    // The trash is scanned even when an inbox row already needs audio. The flag
                    // can only be set here, never cleared.
                    TrashTableHandler ttbHandler = new TrashTableHandler(
                            context);
                    List<Trash> trashList = ttbHandler.getAllTrash();
                    for (int i = 0; i < trashList.size();) {
                        if (trashList.get(i).getAmrFile() == null
                                || trashList.get(i).getAmrFile().length() <= 0) {
                            isAttachmentDownloadNeeded = true;
                            break;
                        }
                        i++;
                    }

                    if (isAttachmentDownloadNeeded && !bodiesRequestedAgain) {
                        bodiesRequestedAgain = true;
                        logger.d("downloading body Again : Inbox Fragment");
                        // some attachments are still missing, download them again
                        final Intent smsIntent = new Intent(context,
                                ImapInterfaceServiceForBodyDownload.class);
                        // The request names the inbox mailbox. When it finishes, this receiver
                        // sees the inbox name and the chain restarts from the trash first-time
                        // sync.
                        smsIntent.putExtra("com.movius.ATTACHED_SELECTED_MAILBOX_NAME",
                                Utils.getresponseSharedPref().getMailBoxInbox());
                        smsIntent.putExtra(
                                "com.sydera.BACKGROUND_DOWNLOAD_SERVICE_SELECTION",
                                Utils.ServiceSelector.SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS
                                        .ordinal());

                        ImapInterfaceServiceForBodyDownload.startAction(context,
                                smsIntent);
                    }
                }
            }
        }
    };

    /**
     * With the grouped setting ("0"), the grouped adapter is only redrawn with its current
     * cursors. Any other setting goes through refresh(), which reloads the list.
     */
    private BroadcastReceiver flagsUpdateBroadcastReceiverinInboxFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("flagsUpdateBroadcastReceiverinInboxFragment");
            SettingsSharedPref prefs = new SettingsSharedPref();
            final String inboxViewType = prefs.getSortRadiobuttonSelection();
            if (inboxViewType.equalsIgnoreCase("0")) {
                setVoiceMailViewState(EXPANDABLE_VIEW_BY_NAME);
                expandableInboxListAdapter.notifyDataSetChanged();
            } else {
                refresh();
            }
        }
    };

    private BroadcastReceiver mbuBroadcastReceiverinInboxFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("mbuBroadcastReceiverinInboxFragment");
            Bundle mMBUBundle = intent.getExtras();
            // A failed background transaction is only logged. The list is refreshed either way, so
            // local changes show.
            boolean status = mMBUBundle
                    .getBoolean("com.sydera.BACKGROUND_TRANSACTION_STATUS");
            if (!status) {
                logger.d("mbuBroadcastReceiverinInboxFragment not success");
            }
            refresh();
        }
    };

    /**
     * Canonical name of the runtime class, used as the log tag for caught exceptions.
     */
    private String LOG_TAG = getClass().getCanonicalName();

    /**
     * Handles the service handler's attachment result. It loads the row by Uid and copies its
     * audio path, duration and text into this fragment's fields. When the row has no audio but is
     * still unheard, it starts a Flag.UNHEARD update. When that row is the one playing, it swaps
     * the player's file.
     */
    private BroadcastReceiver downloadAttachmentBroadcastReceiverinInbox = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("downloadAttachmentInboxBroadcastReceiverinInbox");
            String downloadStatus = intent.getExtras().getString(
                    "com.sydera.DOWNLOAD_STATUS");

            String resultStatusResponse = downloadStatus;
            // Only the exact string "false" counts as failure. Any other status is treated as a
            // finished download and stops nothing.
            if (resultStatusResponse.equals("false")) {
                Toast.makeText(activity.getBaseContext(),
                        R.string.message_operation_failed, Toast.LENGTH_SHORT)
                        .show();
                dontContinueAudioPlay();
            } else {
                String id = intent.getExtras().getString("com.sydera.Uid");

                InboxTableHandler itbHandler = new InboxTableHandler(
                        activity.getApplicationContext());
                logger.d("The id of inbox item is : " + id);
                Inbox inbox = itbHandler.getInboxbyUID(id);
                // Stays true unless the row exists with a null audio path. A missing row leaves it
                // true, but the playing check below then fails on inbox being null.
                boolean canPlay = true;
                if (inbox != null) {
                    setArmFilePath(inbox.getAmrFile());
                    setDurationTime(inbox.getDurationTime());
                    setTextContent(inbox.getTextContent());

                    if (inbox.getAmrFile() == null) {
                        canPlay = false;
                        Toast.makeText(getActivity(),
                                R.string.There_is_no_audio_for_this_message,
                                Toast.LENGTH_SHORT).show();
                        final ServiceHandler myServiceHandler = new ServiceHandler(
                                getActivity());
                        ArrayList<Object> ObjectArray = new ArrayList<Object>();
                        ObjectArray.add(inbox);

                        lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                        // Both connectivity preferences default to false, which selects the
                        // any-connection branch below.
                        boolean cellularOnlyStatusApp = context.getSharedPreferences(prefName,0).getBoolean("CellularOnly",false);
                        Log.i(TAG,"cellularOnlyStatus"+cellularOnlyStatusApp);

                        boolean forceCellularStatusApp = context.getSharedPreferences(prefName,0).getBoolean("ForceToCellularDataConnect",false);
                        Log.i(TAG,"forceToCellularData"+forceCellularStatusApp);

                // Only still-unheard rows start the update. The fourth argument is false here,
                // while the Mark action passes true.
                if(inbox.getUnheardStatus()){
                    // The same three-way rule appears at every gated network action. Without
                    // CellularOnly, any connection will do. With it, mobile data must be
                    // connected, and on API 23 or later with ForceToCellularDataConnect the
                    // manager is asked to bring cellular up and the check is repeated once after
                    // five seconds.
                    if(!cellularOnlyStatusApp){
                        if(lGenericConnectivityManager.isConnected()) {
                            myServiceHandler.startFlagsUpdateService(Utils
                                    .getresponseSharedPref()
                                    .getMailBoxInbox(), ObjectArray, Flag.UNHEARD, false,"InboxFragment");
                        }else {
                            Log.i(TAG,"There is no internet connection");
                        }
                    }else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceCellularStatusApp){
                            if(lGenericConnectivityManager.isConnected())
                            {
                                if(lGenericConnectivityManager.isMobileDataConnected()){
                                    myServiceHandler.startFlagsUpdateService(Utils
                                            .getresponseSharedPref()
                                            .getMailBoxInbox(), ObjectArray, Flag.UNHEARD, false,"InboxFragment");

                                }else{
                                    // After forceToConnectCellularData, the result is read from
                                    // the static cellularNetworkbinded flag 5000 ms later. If it
                                    // is still false, only a log line is written and the update is
                                    // dropped.
                                    lGenericConnectivityManager.forceToConnectCellularData();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                                Log.i(TAG, "Celular data connected");
                                                myServiceHandler.startFlagsUpdateService(Utils.getresponseSharedPref()
                                                        .getMailBoxInbox(), ObjectArray, Flag.UNHEARD, false, "InboxFragment");
                                            } else {
                                                Log.i(TAG, "Celular data not:connected");
                                                Log.i(TAG, "There is no cellular data conneciton, please connect");
                                            }
                                        }
                                    }, 5000);
                                }

                            }else{
                                Log.i(TAG,"There is no cellular data conneciton, please connect");
                            }
                        }else{
                            // This branch covers CellularOnly without forcing, or below API 23.
                            // The request goes out only if mobile data is already connected.
                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                myServiceHandler.startFlagsUpdateService(Utils
                                        .getresponseSharedPref()
                                        .getMailBoxInbox(), ObjectArray, Flag.UNHEARD, false,"InboxFragment");
                            }else{
                                Log.i(TAG,"There is no cellular data conneciton, please connect");
                            }

                        }
                    }
                        }


                    }

                }
                // The row's string id is parsed with Integer.valueOf and compared with playing_id.
                // For example, playing_id 12 and id "12" match, so the player is pointed at the
                // newly downloaded file.
                if (inbox != null && getPlayingId() == Integer.valueOf(inbox.getId())) {

                    if (canPlay) {
                        AudioPlayImpl.changeAmrFilePath(inbox);
                    }

                }

            }
            // Refreshes in every case, success or failure, so the row shows its current download
            // state.
            refresh();
        }
    };
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructs the fragment. Both content observers post MSG_CONTACT_CHANGE here, and the
     * refresh happens on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONTACT_CHANGE: {
                    String message = (String) msg.obj;

                    refresh();
                    logger.d("message=" + message);
                }
                break;
            }
        }
    };

    /**
     * After the trash first-time sync finishes, whether or not it succeeded, this starts a
     * download of all trash attachments. The failure toast is the only difference between the two
     * outcomes.
     */
    private BroadcastReceiver trashFirstTimeSyncBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("trashSyncBroadcastReceiver");
            final Bundle extras = intent.getExtras();
            final boolean broadcastStatus = extras
                    .getBoolean("com.sydera.TRANSACTION_STATUS");
            if (!broadcastStatus) {
                Toast.makeText(getActivity(), R.string.message_operation_failed,
                        Toast.LENGTH_SHORT).show();
            }
            final Intent smsIntent = new Intent(getActivity(),
                    ImapInterfaceServiceForBodyDownload.class);
            smsIntent.putExtra("com.movius.ATTACHED_SELECTED_MAILBOX_NAME",
                    Utils.getresponseSharedPref().getMailBoxTrash());
            smsIntent.putExtra(
                    "com.sydera.BACKGROUND_DOWNLOAD_SERVICE_SELECTION",
                    Utils.ServiceSelector.SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS
                            .ordinal());

            ImapInterfaceServiceForBodyDownload.startAction(getActivity(),
                    smsIntent);

        }
    };

    /**
     * Represents an arbitrary message type in the event handler.
     */
    private static final int MSG_CONTACT_CHANGE = 1;

    /**
     * Re-applies the current static VIEW_STATE, so constructing a fragment this way changes
     * nothing.
     */
    public InboxFragment() {
        setVoiceMailViewState(VIEW_STATE);
    }

    /**
     * Sets the static VIEW_STATE for every instance, not only this one. refresh() later overwrites
     * it from the settings.
     */
    public InboxFragment(int index) {
        setVoiceMailViewState(index);
    }

    /**
     * Inflates the layout, wires every footer and list listener, creates the observers and the
     * unheard-count task, and starts the server-deletion sync. Adapters are attached later in
     * onActivityCreated, and loaders are started from refresh().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container,
                false);

        // Runs before the activity field is set, so it uses getActivity() directly. It only syncs
        // when the activity was opened from the new-message notification.
        checkIfInboxIsLaunchedFromSmsSyncAndProceed();

        logger.d("onCreate");
        activity = getActivity();

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandable_list_view);
        // Removes the default group arrow, leaving the group views drawn by the adapter as they
        // are.
        expandableListView.setGroupIndicator(null);
        listView1 = (ListView) rootView.findViewById(R.id.listView1);

        mInboxSpeakerMessageNotSelected = (ImageView) rootView
                .findViewById(R.id.InboxSpeakerIcon);
        mInboxMicrophoneIcon = (ImageView) rootView
                .findViewById(R.id.InboxMicrophoneIcon);
        mInboxRefreshIcon = (ImageView) rootView
                .findViewById(R.id.InboxRefreshIcon);
        mInboxSpeakerMessageSelected = (ImageView) rootView
                .findViewById(R.id.InboxSpeakerIcon1);
        mInboxDeleteIcon = (ImageView) rootView
                .findViewById(R.id.InboxDeleteIcon);
        mInboxShareIcon = (ImageView) rootView
                .findViewById(R.id.InboxShareIcon);
        mInboxCallIcon = (ImageView) rootView.findViewById(R.id.InboxCallIcon);
        mInboxAddIcon = (ImageView) rootView.findViewById(R.id.InboxAddIcon);
        mInboxSelectedFooterButtons = (LinearLayout) rootView
                .findViewById(R.id.InboxSelectedFooterButtons);
        mInboxNonSelectedFooterButtons = (LinearLayout) rootView
                .findViewById(R.id.InboxNonSelectedFooterButtons);
        mResponseSharedPref = new ResponseSharedPref();

        // customize the footer icons per branding
        String customJson = getActivity().getSharedPreferences(prefName,0).getString("CUSTOMIZATION_NAME", "MOVIUS");
        if(customJson.equalsIgnoreCase("MOVIUS")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("CHOICEPHONE")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    true);
        }else if(customJson.equalsIgnoreCase("OPENMOBILE")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("UNITEDWIRELESS")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("PANHANDLE")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("NORTHWESTCELL")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("CHATMOBILITY")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    true);
        }else if(customJson.equalsIgnoreCase("BLUEGRASSCELLULAR")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("MONACOTELECOM")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        } else if(customJson.equalsIgnoreCase("NEXTECHWIRELESS")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        } else if(customJson.equalsIgnoreCase("TBAYTEL")) {
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("TRIANGLEMOBILE")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }else if(customJson.equalsIgnoreCase("CELLULARONE")){
            CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
            obj.SetInboxTrashSavedDrawables(mInboxSpeakerMessageNotSelected,
                    mInboxMicrophoneIcon,
                    mInboxRefreshIcon,
                    mInboxSpeakerMessageSelected,
                    mInboxDeleteIcon,
                    mInboxShareIcon,
                    mInboxCallIcon,
                    mInboxAddIcon,
                    false);
        }

        // Sets both speaker icons for the current route before any click. Each click that toggles
        // the speaker calls it again.
        setSpeakerIcons();

        // The not-selected footer's speaker toggles the route even with no player. The selected
        // footer's button below only toggles when AudioPlayImpl.audioPlayer exists.
        mInboxSpeakerMessageNotSelected
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.d("mInboxSpeakerIcon Click");
                        AudioPlayImpl.toggleSpeaker();
                        setSpeakerIcons();
                    }
                });
        mInboxMicrophoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GreetingsListActivity.class);
                startActivity(intent);

            }
        });
        mInboxSpeakerMessageSelected
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logger.d("mInboxSpeakerIcon1 Click");
                        if (AudioPlayImpl.audioPlayer != null) {
                            AudioPlayImpl.toggleSpeaker();
                            setSpeakerIcons();
                        }
                    }
                });
        // In selection mode this deletes the checked rows. Otherwise it deletes the playing row,
        // and with nothing playing it only shows the play-view error.
        mInboxDeleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ismCABMode()) {

                    logger.d("stable ?="
                            + inboxListCursorAdapter.hasStableIds());
                    // getCheckedItemIds returns row ids only when the adapter has stable ids,
                    // which is why hasStableIds is logged first. Each id is a table _id.
                    long[] selection = listView1.getCheckedItemIds();
                    String[] selectionStringArrays = new String[selection.length];
                    for (int i = 0; i < selection.length; i++) {
                        selectionStringArrays[i] = Long.toString(selection[i]);
                        logger.d("Deleting row from INBOX of _id = "
                                + selectionStringArrays[i]);
                    }
                    if (selection.length > 0) {

                        logger.d("selection");

                        InboxTableHandler tempHandler = new InboxTableHandler(
                                getActivity());
                        List<Inbox> tempAry = new ArrayList<Inbox>();
                        for (long id : selection) {
                            // Each checked _id is turned back into a full Inbox row. The delete
                            // and download steps below work on these objects.
                            Inbox inbox = tempHandler.getInboxbyID("" + id);
                            logger.d("amr: " + inbox.getAmrFile());
                            logger.d("dateandtime: " + inbox.getDateAndTime());
                            logger.d("time: " + inbox.getDurationTime());
                            logger.d("time: " + inbox.getSenderNumber());
                            tempAry.add(inbox);

                        }

                        if (tempAry.size() > 0) {

                            final ServiceHandler myServiceHandler = new ServiceHandler(
                                    getActivity());
                            // These downloads start before the confirmation dialog and are not
                            // undone if the user answers no.
                            for (int i = 0; i < tempAry.size(); i++) {
                                // download the attachments that are still missing
                                if (tempAry.get(i).getAmrFile() == null
                                        || tempAry.get(i).getAmrFile()
                                        .length() <= 0) {
                                    final Intent smsIntent = new Intent(
                                            getActivity(),
                                            ImapInterfaceService.class);
                                    smsIntent
                                            .putExtra(
                                                    "com.sydera.SERVICE_SELECTION",
                                                    Utils.ServiceSelector.SERVICE_SELECTION_DOWNLOAD_ATTACHMENTS
                                                            .ordinal());

                                    Bundle selectedMessageBundle = new Bundle();

                                    selectedMessageBundle.putSerializable(
                                            "com.movius.ATTACHED_INBOX",
                                            tempAry.get(i));
                                    selectedMessageBundle
                                            .putSerializable(
                                                    "com.movius.ATTACHED_TYPE",
                                                    "INBOX");

                                    smsIntent.putExtras(selectedMessageBundle);

                                    ImapInterfaceService.startAction(
                                            getActivity(), smsIntent);
                                }

                            }

                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();

                            // The dialog only appears when some connection exists. The positive
                            // button applies the full cellular rule again, because the network may
                            // change while the dialog is open.
                            if(lGenericConnectivityManager.isConnected()){
                                // ask for confirmation before deleting

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                LinearLayout linearLayout = new LinearLayout(getActivity());
                                linearLayout.setOrientation(LinearLayout.VERTICAL);

                                demoParamenters = new TextView(getActivity());
                                demoParamenters.setText(getResources().getString(R.string.are_you_sure));
                                demoParamenters.setPadding(25, 15, 5, 15);
                                demoParamenters.setTextSize(18);
                                demoParamenters.setTextColor(getResources().getColor(R.color.theme_color));

                                linearLayout.addView(demoParamenters);
                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Other paths can reassign the static manager while the
                                        // dialog is open, so it is fetched again if it is null.
                                        if(lGenericConnectivityManager == null){
                                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                                        }
                                        SharedPreferences preferences = getActivity().getSharedPreferences(prefName, 0);
                                        final boolean cellularOnlykey = preferences.getBoolean("CellularOnly",false);
                                        Log.i(TAG,"cellularOnlyStatus"+cellularOnlykey);

                                        SharedPreferences preferencesforce = getActivity().getSharedPreferences(prefName, 0);
                                        final boolean forceToCellularDataConnectKey = preferencesforce.getBoolean("ForceToCellularDataConnect",false);
                                        Log.i(TAG,"forceToCellularData"+forceToCellularDataConnectKey);
                                        if(!cellularOnlykey){
                                            if(lGenericConnectivityManager.isConnected()){
                                                getAllowDelete(tempAry);
                                            }
                                            else{
                                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularDataConnectKey){
                                                if(lGenericConnectivityManager.isConnected())
                                                {
                                                    if(lGenericConnectivityManager.isMobileDataConnected()){
                                                        getAllowDelete(tempAry);
                                                    }else{
                                                        lGenericConnectivityManager.forceToConnectCellularData();
                                                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                                        // The delayed check runs only once. If cellular is
                                                        // bound by then, the captured selection is deleted;
                                                        // otherwise the toast is shown only while the
                                                        // fragment is still added.
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            public void run() {
                                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                                    Log.i(TAG, "Celular data connected");
                                                                    getAllowDelete(tempAry);
                                                                } else if (isAdded()) {
                                                                    Log.i(TAG, "Celular data not:connected");
                                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }, 5000);
                                                    }

                                                }else{
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                                    getAllowDelete(tempAry);
                                                }else{
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.setView(linearLayout);
                                alertDialog.show();

                            }
                            else{
                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            logger.d("no selection");
                        }

                    }

                    // Runs right after show() returns, before the user answers, so selection mode
                    // ends at once. The positive button still uses tempAry, which was captured
                    // when the dialog was built.
                    releaseCABmode();

                } else {
                    logger.d("playing");

                    // Despite the name, this holds the playing row's _id, which getInboxbyID takes
                    // as a string.
                    int uid = getPlayingId();

                    if (uid != -1) {
                        InboxTableHandler tempHandler = new InboxTableHandler(
                                getActivity());
                        Inbox tempAry = tempHandler.getInboxbyID("" + uid);
                        /*
						 * Check if APP is in ACTIVATED State
						 */

                        if (Utils.getresponseSharedPref().getAppState()
                                .equals("ACTIVATED")) {
                            // Playback stops before the confirmation, so a cancelled delete still
                            // leaves nothing playing.
                            dontContinueAudioPlay();

                            List<Inbox> inboxList = new ArrayList<Inbox>();
                            inboxList.add(tempAry);

                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();

                            if(lGenericConnectivityManager.isConnected()){
                                // ask for confirmation before deleting

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                LinearLayout linearLayout = new LinearLayout(getActivity());
                                linearLayout.setOrientation(LinearLayout.VERTICAL);

                                demoParamenters = new TextView(getActivity());
                                demoParamenters.setText(getResources().getString(R.string.are_you_sure));
                                demoParamenters.setPadding(25, 15, 5, 15);
                                demoParamenters.setTextSize(18);
                                demoParamenters.setTextColor(getResources().getColor(R.color.theme_color));

                                linearLayout.addView(demoParamenters);
                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(lGenericConnectivityManager == null){
                                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                                        }
                                        SharedPreferences preferences = getActivity().getSharedPreferences(prefName, 0);
                                        final boolean cellularOnlykey = preferences.getBoolean("CellularOnly",false);
                                        Log.i(TAG,"cellularOnlyStatus"+cellularOnlykey);

                                        SharedPreferences preferencesforce = getActivity().getSharedPreferences(prefName, 0);
                                        final boolean forceToCellularDataConnectKey = preferencesforce.getBoolean("ForceToCellularDataConnect",false);
                                        Log.i(TAG,"forceToCellularData"+forceToCellularDataConnectKey);
                                        if(!cellularOnlykey){
                                            if(lGenericConnectivityManager.isConnected()){
                                                getAllowDelete(inboxList);
                                            }
                                            else{
                                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularDataConnectKey){
                                                if(lGenericConnectivityManager.isConnected())
                                                {
                                                    if(lGenericConnectivityManager.isMobileDataConnected()){
                                                        getAllowDelete(inboxList);
                                                    }else{
                                                        lGenericConnectivityManager.forceToConnectCellularData();
                                                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            public void run() {
                                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                                    Log.i(TAG, "Celular data connected");
                                                                    getAllowDelete(inboxList);
                                                                } else if (isAdded()) {
                                                                    Log.i(TAG, "Celular data not:connected");
                                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }, 5000);
                                                    }

                                                }else{
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                                    getAllowDelete(inboxList);
                                                }else{
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.setView(linearLayout);
                                alertDialog.show();

                            }
                            else{
                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Only reached when the app is not activated. A missing row returns
                            // silently; otherwise the activation toast is shown.
                            if (tempAry == null) {
                                logger.d("inbox cursor is empty");
                                return;
                            }
                            logger.d("APP is not in ACTIVATED state so imap operations"
                                    + " are blocked");
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.please_activate_the_application),
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        logger.d("no item is playing so no delete option");
                        Toast.makeText(
                                getActivity(),
                                R.string.playview_error,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        });

        // Shares the audio of the checked rows, or of the playing row outside selection mode,
        // through a chooser, then marks each attached row as shared.
        mInboxShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logger.d("mInboxShareIcon.setOnClickListener.onClick");

                ArrayList<Uri> bitmapUriAry = new ArrayList<Uri>();

                StringBuilder builder = new StringBuilder();
                String textContent = "";

                Uri uri = InboxTableContentProvider.CONTENT_URI;
                String[] ids = null;
                String id_list = null;
                long[] selection = listView1.getCheckedItemIds();

                ArrayList<String> shareMessageUIDList = new ArrayList<String>();


               // Outside selection mode the single id is playing_id, which may be -1. The query
               // then matches no row and the no-audio toast appears.
               if(ismCABMode()) {

					ids = new String[selection.length];
					for (int i = 0; i < selection.length; i++) {
						ids[i] = Long.toString(selection[i]);
					}
				}else{
					ids = new String[1];
					ids[0] = Integer.toString(getPlayingId());
				}

				// Joins the ids for the IN list. For example, ids 3 and 7 give "3, 7".
				id_list = TextUtils.join(", ", ids);

                // The outer parentheses are left open at both ends and balance only when the
                // provider encloses the selection in one pair. With n as the ordinal of
                // FolderState.INBOX, this gives (FolderState = n) AND (_id IN (3, 7)).
                String selectionStr = "FolderState = "
                        + Utils.FolderState.INBOX.ordinal()
                        + ") AND (_id IN ("
                        + id_list + ")";

                logger.d("--->selection = " + selectionStr ,1);

                Cursor cursor = getActivity().getContentResolver().query(uri, null,
                        selectionStr, null, null);

                logger.d("-cursor count"+cursor.getCount()+", while following",1);
                while (cursor.moveToNext()) {

                    String curAmrFile = cursor.getString(cursor
                            .getColumnIndex("AmrFile"));
                    // Rows without an audio path are skipped, so they are neither attached nor
                    // marked as shared.
                    if(curAmrFile != null && curAmrFile.length() > 0) {

                        logger.d("---> amr =" +
                                Uri.parse(cursor.getString(cursor
                                        .getColumnIndex("AmrFile"))), 2);

                        logger.d("--> cursor path="+cursor.getString(cursor
                                .getColumnIndex("AmrFile")),2);

                        // The audio is copied to a cached file for sharing. A null result skips
                        // the row in the same way.
                        String uriTempPath = Utils.createCachedFile(activity, cursor
                                .getString(cursor
                                        .getColumnIndex("AmrFile")));
                        if (uriTempPath == null) {
                            continue;
                        }

                        String curText = cursor.getString(cursor
                                .getColumnIndex("TextContent"));

                        // The number is wrapped in double quotes for the message text.
                        String senderNumber = "\""+cursor.getString(cursor
                                .getColumnIndex("SenderNumber"))+"\"";
                        String time = cursor.getString(cursor
                                .getColumnIndex("DateAndTime"));
                        String length = cursor.getString(cursor
                                .getColumnIndex("DurationTime"));
                        // DurationTime must be a decimal integer string, since Integer.parseInt
                        // throws NumberFormatException on anything else.
                        String formatedTime = UIUtils.timeConversion(Integer.parseInt(length));
                        String UrgencyLevel = cursor.getString(cursor
                                .getColumnIndex("UrgencyLevel"));
                        String SensitivityLevel = cursor.getString(cursor
                                .getColumnIndex("SensitivityLevel"));

                        String shareText = getResources().getString(R.string.you_have_new_message)+"\n"
                                + getResources().getString(R.string.from)+" "
                                + senderNumber+"\n"
                                + getResources().getString(R.string.duration)+" "
                                + formatedTime+"\n"
                                +getResources().getString(R.string.date_new)+" "
                                + time+"\n"
                                +getResources().getString(R.string.type)+"\n"
                                +getResources().getString(R.string.priority)+" "
                                + UrgencyLevel+"\n"
                                +getResources().getString(R.string.sensitivity)+" "
                                + SensitivityLevel+"\n"
                                +getResources().getString(R.string.call_back_number);

                        // A content URI from FileProvider is shared instead of a file URI. The
                        // authority is the package name plus a fixed suffix and must match the
                        // provider declared for the app.
                        Uri uritemp = FileProvider.getUriForFile(getActivity(),
                                getActivity().getPackageName() + ".my.package.name.provider", new File(uriTempPath));

                        Uri.fromFile(new File(uriTempPath));

                        logger.d("--> uritemp="+uritemp,2);

                        bitmapUriAry.add(uritemp);
                        logger.d("uid: " + cursor.getString(cursor
                                .getColumnIndex("Uid")),2);
                        shareMessageUIDList.add(cursor.getString(cursor
								.getColumnIndex("Uid")));

                        // Each row's text and share text go into one builder, and textContent is
                        // copied before the line separator is added. With rows A and B, it ends as
                        // textA, shareA, separator, textB, shareB. Rows with null text add nothing
                        // to the message.
                        if (curText != null) {
                            builder.append(curText);
                            builder.toString();
                            builder.append(shareText);
                            textContent = builder.toString();

                            builder.append(System.getProperty("line.separator"));
                        }
                    }

                }
                cursor.close();

                // ACTION_SEND_MULTIPLE carries every attached URI in EXTRA_STREAM. With no URI at
                // all, the no-audio toast is shown instead.
                if (bitmapUriAry.size() > 0) {

                    Intent viewAmrIntentToActivity = new Intent();
                    viewAmrIntentToActivity.setAction(Intent.ACTION_SEND_MULTIPLE);
                    viewAmrIntentToActivity.putParcelableArrayListExtra(Intent.EXTRA_STREAM, bitmapUriAry);
                    viewAmrIntentToActivity.setType("audio/amr");
                    viewAmrIntentToActivity.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_extra_subject));
                    viewAmrIntentToActivity.putExtra(Intent.EXTRA_TEXT, textContent);
                    if (mShareActionProvider != null) {
                        mShareActionProvider.setShareIntent(new Intent());
                    }


                    activity.startActivity(Intent.createChooser(
                            viewAmrIntentToActivity,
                            getResources().getString(R.string.share_chooser_title)));

                } else {

                    Toast.makeText(getActivity(),
                            R.string.There_is_no_audio_for_this_message,
                            Toast.LENGTH_SHORT).show();
                }

                // mark the shared messages in the database
				Context context = ApplicationContextProvider.getContext();
				// Marks every row that was attached, whether or not the user completes the share
				// in the chooser.
				InboxTableHandler itbHandler = new InboxTableHandler(context);
				if (shareMessageUIDList.size() > 0) {
					for (String uid: shareMessageUIDList) {
						itbHandler.updateSharingMessageBackStatus(uid, true);
					}

				}
			}
        });
        // Calls the sender of the playing row. When nothing is playing, it only shows the
        // play-view error.
        mInboxCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int id = getPlayingId();
                InboxTableHandler inboxTableHandler = new InboxTableHandler(getActivity());

                if (id != -1) {
                    AudioPlayImpl.pausePlayer();


                    Inbox inbox = inboxTableHandler.getInboxbyID(String.valueOf(id));

                    // A null number or the literal "unknown" cannot be dialled. Otherwise the row
                    // is marked as called back, and ACTION_CALL dials at once, which needs the
                    // CALL_PHONE permission that onResume checks.
                    if (inbox.getSenderNumber() != null && !inbox.getSenderNumber().equals("unknown")) {

                        // make the callback status of this message to be true
                        inboxTableHandler.updateCallBackStatus(inbox.getUId(), true);

                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + inbox.getSenderNumber()));
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.cannot_call_unknown_number, Toast.LENGTH_SHORT).show();
                    }

                }else {
                    Toast.makeText(getActivity(), R.string.playview_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Adds the first checked sender to the contacts or reports that it is already there. The
        // return value is only logged.
        mInboxAddIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (matchPhoneNumberFromNativeContact()) {
                    logger.d("This number is already there in the Contacts database");
                }
            }
        });

		// Manual sync goes through foregroundSync, which applies the same activation and
		// connectivity checks as checkSettingsValueAndStartSync.
		mInboxRefreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG,"Manual sync button clicked");
				foregroundSync(v.getContext());
			}
		});
		
		// Tapping a row stops any inline playback and opens the player with the row's Inbox, taken
		// from the view holder tag. The adapter must therefore set that tag on every row.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v,
                    int position, long id) {
		
                int tempID = getPlayingId();
                if (tempID != -1) {
                    AudioPlayImpl.cleanup();
                    setPlayingId(-1);
                    resetFooter();
                }

                InboxListCursorAdapter.ViewHolder viewHolder = (InboxListCursorAdapter.ViewHolder) v.getTag();

                Intent intent = new Intent(getActivity(),
                        NewVoiceMailPlayer.class);
                Bundle selectedMessageBundle = new Bundle();
                Inbox selectedItem = viewHolder.inbox;
                logger.d("selected messages's audio path"
                        + selectedItem.getAmrFile());
                selectedMessageBundle.putSerializable(SER_KEY, selectedItem);
                intent.putExtra("SENDER_OF_INTENT", SER_KEY);
                intent.putExtras(selectedMessageBundle);

                startActivity(intent);

            }
        });

        // MultiSelectionUtil drives long-press selection mode with this listener. Entering the
        // mode stops playback and swaps the footers; leaving it swaps them back.
        MultiSelectionUtil.attachMultiSelectionController(listView1,
                (AppCompatActivity) getActivity(), new MultiSelectionUtil.MultiChoiceModeListener() {

                    @Override
                    public void onDestroyActionMode(ActionMode arg0) {
                        logger.d("onDestroyActionMode");

                        mInboxCallIcon.setVisibility(View.VISIBLE);
                        setmCABMode(false);
                        mInboxSelectedFooterButtons.setVisibility(View.GONE);
                        mInboxNonSelectedFooterButtons
                                .setVisibility(View.VISIBLE);
                        mActionMode = null;
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode,
                                                      Menu menu) {
                        logger.d("onCreateActionMode called");

                        MenuInflater inflater = getActivity().getMenuInflater();
                        inflater.inflate(R.menu.message_play_menu, menu);
                        setmCABMode(true);
                        dontContinueAudioPlay();
                        mInboxSelectedFooterButtons.setVisibility(View.VISIBLE);
                        mInboxNonSelectedFooterButtons.setVisibility(View.GONE);
                        mActionMode = mode;
                        return true;
                    }

                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode,
                                                          int position, long id, boolean checked) {

                        // update the title in the CAB
                        mode.setTitle(listView1.getCheckedItemIds().length
                                + " selected");
                        mInboxCallIcon.setVisibility(View.GONE);
                        if(listView1.getCheckedItemIds().length == 1){
                            long[] selection = listView1.getCheckedItemIds();

                            InboxTableHandler tempHandler = new InboxTableHandler(getActivity());
                            List<Inbox> tempAry = new ArrayList<Inbox>();
                            for (long longId : selection) {
                                Inbox inbox = tempHandler.getInboxbyID(Long.toString(longId));
                                if (inbox != null) {
                                    tempAry.add(inbox);
                                }
                            }
                            // If a checked id has no row left in the table, the method returns
                            // before the adapter is notified.
                            if (tempAry.isEmpty()) {
                                return;
                            }
                            String sendernumber = tempAry.get(0).getSenderNumber();
                            Boolean checkForNumericity = isPhoneNumeric(sendernumber);

                            if(checkForNumericity)
                                mInboxAddIcon.setVisibility(View.VISIBLE);
                            else
                                mInboxAddIcon.setVisibility(View.GONE);

                        }else{
                            mInboxAddIcon.setVisibility(View.GONE);
                        }

                        // Redraws the rows so their backgrounds can follow the new checked set.
                        inboxListCursorAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode,
                                                       MenuItem item) {

                        switch (item.getItemId()) {
                            // Mark collects the checked rows, skipping ids with no row. It then
                            // starts a Flag.UNHEARD update with true as the fourth argument, under
                            // the same connectivity rule.
                            case R.id.mark:

                                long[] selection = listView1
                                        .getCheckedItemIds();

                                InboxTableHandler markInboxTableHandler = new InboxTableHandler(
                                        getActivity());
                                String mailBoxName = Utils.getresponseSharedPref()
                                        .getMailBoxInbox();
                                final ServiceHandler myServiceHandler = new
                                        ServiceHandler(getActivity());
                                ArrayList<Object> ObjectArray = new ArrayList<Object>();
                                for(int i=0;i<selection.length;i++){
                                    logger.d("getCheckedItemIds - "+ selection[i]);
                                    Inbox inboxItem = markInboxTableHandler.getInboxbyID(String.valueOf(selection[i]));
                                    if(inboxItem != null)
                                        ObjectArray.add(inboxItem);
                                }
                                lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                                boolean cellularOnlyStatusApp = getActivity().getSharedPreferences(prefName,0).getBoolean("CellularOnly",false);
                                Log.i(TAG,"cellularOnlyStatus"+cellularOnlyStatusApp);

                                boolean forceCellularStatusApp = getActivity().getSharedPreferences(prefName,0).getBoolean("ForceToCellularDataConnect",false);
                                Log.i(TAG,"forceToCellularData"+forceCellularStatusApp);
                                if(!cellularOnlyStatusApp){
                                    if(lGenericConnectivityManager.isConnected()) {
                                        myServiceHandler.startFlagsUpdateService(mailBoxName,
                                                ObjectArray,
                                                Flag.UNHEARD,
                                                true,"InboxFragment");
                                    }else {
                                        Log.i(TAG,"There is no internet connection");
                                    }
                                }else {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceCellularStatusApp){
                                        if(lGenericConnectivityManager.isConnected())
                                        {
                                            if(lGenericConnectivityManager.isMobileDataConnected()){

                                                myServiceHandler.startFlagsUpdateService(mailBoxName,
                                                        ObjectArray,
                                                        Flag.UNHEARD,
                                                        true,"InboxFragment");
                                            }else{
                                                lGenericConnectivityManager.forceToConnectCellularData();
                                                Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        if (GenericConnectivityManager.cellularNetworkbinded) {
                                                            Log.i(TAG, "Celular data connected");
                                                            myServiceHandler.startFlagsUpdateService(mailBoxName,
                                                                    ObjectArray,
                                                                    Flag.UNHEARD,
                                                                    true,"InboxFragment");
                                                        } else if (isAdded()) {
                                                            Log.i(TAG, "Celular data not:connected");
                                                            Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }, 5000);
                                            }

                                        }else{
                                            Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                                            myServiceHandler.startFlagsUpdateService(mailBoxName,
                                                    ObjectArray,
                                                    Flag.UNHEARD,
                                                    true,"InboxFragment");
                                        }else{
                                            Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }

                                // The mode ends at once, even while a delayed cellular check still
                                // holds the captured rows and will send them later.
                                mode.finish();
                                return true;
                            // Save changes the local folder state to INBOX_SAVED, either for every
                            // checked row or for the playing row. No server call is made here.
                            case R.id.save:
                                if (ismCABMode()) {

                                    long[] selection1 = listView1.getCheckedItemIds();
                                    for (long longId : selection1) {
                                        logger.d("number: " + longId);
                                    }

                                    if (selection1.length > 0) {

                                        logger.d("selection");
                                        InboxTableHandler tempHandler = new InboxTableHandler(getActivity());
                                        List<Inbox> inboxList = new ArrayList<Inbox>();

                                        for (long longId : selection1) {
                                            Inbox inbox = tempHandler.getInboxbyID("" + longId);
                                            if (inbox == null) {
                                                Toast.makeText(getActivity(),
                                                        getResources().getString(R.string.unable_save),
                                                        Toast.LENGTH_SHORT).show();
                                            } else {

                                                logger.d("amr: " + inbox.getAmrFile());
                                                logger.d("dateandtime: " + inbox.getDateAndTime());
                                                logger.d("time: " + inbox.getDurationTime());
                                                logger.d("time: " + inbox.getSenderNumber());
                                                inboxList.add(inbox);
                                            }

                                        }

                                        if (inboxList.size() > 0) {

                                            for (Inbox inboxItem : inboxList) {
                                                String uid = inboxItem.getUId();
                                                InboxTableHandler itbHandler = new InboxTableHandler(
                                                        getActivity());

                                                // change the folder state of the inbox table to INBOX_SAVED
                                                int result1 = itbHandler
                                                        .updateFolderStateOfInboxItem(
                                                                uid, Utils.FolderState.INBOX_SAVED);
                                                // Any result of zero or more counts as saved, and
                                                // one toast is shown per row.
                                                if (result1 >= 0) {

                                                    Toast.makeText(
                                                            getActivity(),
                                                            getResources()
                                                                    .getString(R.string.save_message),
                                                            Toast.LENGTH_SHORT).show();

                                                }else {
                                                    logger.d("unable to change the folderState of inbox item with uid: "
                                                            + InboxFragment.inboxItem.getUId());

                                                    Toast.makeText(
                                                            getActivity(),
                                                            getResources()
                                                                    .getString(R.string.unable_save),
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                            }

                                            if (inboxList.size() == 0) {
                                                logger.d("all items saved");

                                            } else {
                                                logger.d("all items not saved");
                                            }

                                            refresh();
                                        } else {
                                            logger.d("no selection");
                                        }
                                    }

                                    // Selection mode ends after saving, whether or not any row was
                                    // found.
                                    releaseCABmode();
                                } else {
                                    // save can be activated while a message is playing
                                    int uid = getPlayingId();

                                    if (uid != -1) {

                                        InboxTableHandler itbHandler = new InboxTableHandler(getActivity());
                                        Inbox inbox = itbHandler.getInboxbyID("" + uid);

                                        if (inbox == null) {
                                            Toast.makeText(
                                                    getActivity(),
                                                    getResources().getString(R.string.unable_save),
                                                    Toast.LENGTH_SHORT).show();
                                            return true;
                                        }

                                        // A row already in INBOX_SAVED is not updated again; only
                                        // the info toast is shown.
                                        if (inbox.getFolderState() == Utils.FolderState.INBOX_SAVED) {
                                            logger.d("no need to save as inbox with uid "
                                                    +inbox.getUId() + " is already saved");
                                            Toast.makeText(
                                                    getActivity(),
                                                    getResources().getString(R.string.already_save),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            int result1 = itbHandler.updateFolderStateOfInboxItem(
                                                    inbox.getUId(),
                                                    Utils.FolderState.INBOX_SAVED);



                                            if (result1 >= 0) {
                                                logger.d("changed the folderState of inbox item with uid: "
                                                        + inbox.getUId());

                                                // Playback stops only after a successful save. The
                                                // saved row no longer matches the FolderState =
                                                // INBOX queries, so it leaves the list on refresh.
                                                dontContinueAudioPlay();


                                                Toast.makeText(
                                                        getActivity(),
                                                        getResources()
                                                                .getString(R.string.save_message),
                                                        Toast.LENGTH_SHORT).show();
                                                refresh();

                                            } else {
                                                logger.d("unable to change the folderState of inbox item with uid: "
                                                        + inbox.getUId());

                                                Toast.makeText(
                                                        getActivity(),
                                                        getResources().getString(R.string.unable_save),
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        } // is already saved
                                    } else {
                                        logger.d("no item is playing so no save option");
                                        Toast.makeText(
                                                getActivity(),
                                                getResources().getString(R.string.select_message_save),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                return true;
                            default:
                                return false;
                        }

                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                        // Here you can perform updates to the CAB due to
                        // an invalidate() request
                        return false;
                    }

                });

        // Opening a child message stops inline playback first. Returning false lets the list
        // handle the click as well.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                dontContinueAudioPlay();
                ExpandableInboxListAdapter.ViewHolder viewHolder = (ExpandableInboxListAdapter.ViewHolder) v.getTag();

                Intent intent = new Intent(getActivity(),
                        NewVoiceMailPlayer.class);
                Bundle selectedMessageBundle = new Bundle();
                Inbox selectedItem = viewHolder.inbox;
                logger.d("selected messages's audio path"
                        + selectedItem.getAmrFile());
                selectedMessageBundle.putSerializable(SER_KEY, selectedItem);
                intent.putExtra("SENDER_OF_INTENT", SER_KEY);
                intent.putExtras(selectedMessageBundle);

                startActivity(intent);

                return false;
            }
        });
        // Groups whose view holder allows expanding return false, so the list expands them. Any
        // other group opens its message directly and returns true to stop expansion.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ExpandableInboxListAdapter.ViewHolder viewHolder = (ExpandableInboxListAdapter.ViewHolder)v.getTag();
                if(viewHolder.isExpandingAllowed)
                {
                    return false;
                }
                else {
                    viewHolder = (ExpandableInboxListAdapter.ViewHolder) v.getTag();
                    dontContinueAudioPlay();

                    Intent intent = new Intent(getActivity(),NewVoiceMailPlayer.class);
                    Bundle selectedMessageBundle = new Bundle();
                    Inbox selectedItem = viewHolder.inbox;
                    logger.d("selected messages's audio path"
                            + selectedItem.getAmrFile());
                    selectedMessageBundle.putSerializable(SER_KEY, selectedItem);
                    intent.putExtra("SENDER_OF_INTENT", SER_KEY);
                    intent.putExtras(selectedMessageBundle);

                    startActivity(intent);
                }
                return true;
            }
        });
        // Required so that onPrepareOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);

        mTitle = getResources().getString(R.string.inbox);

        // The observers share mHandler. They are only created here and start receiving changes
        // when vettedResume registers them.
        inboxObserver = new InboxObserver(activity.getApplicationContext(),
                mHandler);

        contactsObserver = new ContactsObserver(
                activity.getApplicationContext(), mHandler);
         // The first task is created here. refresh() replaces it with a fresh one each time,
         // because an AsyncTask can execute only once.
         cfuc = new taskCheckForunheardcount();
        // Starts the background deletion sync once per view creation, under the same connectivity
        // rule as other server calls.
        syncWithDeletedItems();

        search_view_opened=false;

        Log.i(TAG,"Bluetooth setListener()");
        // Cleared again in onDestroy, so the shared receiver stops holding this fragment.
        BluetoothConnectivityChangeReceiver.getInstance().setListener(this);

        return rootView;
    }

    /**
     * Chooses the light icon pair for two branding names and the dark pair for the other
     * recognised ones. With an unrecognised name, neither speaker icon is updated.
     */
    private void setSpeakerIcons() {
        String customJson = getActivity().getSharedPreferences(prefName,0).getString("CUSTOMIZATION_NAME", "MOVIUS");
        if(customJson.equalsIgnoreCase("MOVIUS")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("CHOICEPHONE")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);
        }else if(customJson.equalsIgnoreCase("OPENMOBILE")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("UNITEDWIRELESS")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("PANHANDLE")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("NORTHWESTCELL")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("CHATMOBILITY")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);
        }else if(customJson.equalsIgnoreCase("BLUEGRASSCELLULAR")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if(customJson.equalsIgnoreCase("MONACOTELECOM")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if(customJson.equalsIgnoreCase("NEXTECHWIRELESS")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("TBAYTEL")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("TRIANGLEMOBILE")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }else if(customJson.equalsIgnoreCase("CELLULARONE")){
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
            UIUtils.setSpeakerIcon(mInboxSpeakerMessageNotSelected,
                    R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }
    }

    /**
     * Does nothing when no mode is active. Otherwise, finishing the mode ends selection mode.
     */
    private void releaseCABmode() {
        if (mActionMode != null) {
            mActionMode.finish();

        }
    }

    /**
     * Delegates to PhoneNumberUtils.isGlobalPhoneNumber. The add icon is shown only for numbers it
     * accepts.
     */
    public static boolean isPhoneNumeric(String str) {

        return PhoneNumberUtils.isGlobalPhoneNumber(str);
    }

    /**
     * Works on the first checked row only. A sender found through PhoneLookup refreshes names and
     * ends selection. A sender whose name still equals its number opens the insert-contact screen.
     * Any other case does nothing. Returns true only when a contact is found.
     */
    private boolean matchPhoneNumberFromNativeContact() {
        boolean isMatchFound = false;
        long[] selection;
        selection = listView1.getCheckedItemIds();

        if (selection.length > 0) {

            InboxTableHandler tempHandler = new InboxTableHandler(getActivity());
            List<Inbox> tempAry = new ArrayList<Inbox>();
            for (long longId : selection) {
                Inbox tempInbox = tempHandler.getInboxbyID(Long.toString(longId));
                if (tempInbox != null)
                    tempAry.add(tempInbox);
            }

            if (tempAry.isEmpty()) {
                return false;
            }

            Cursor cursor;
            // The number is URI-encoded into the PhoneLookup filter path. Only the _ID and
            // DISPLAY_NAME columns are requested, and only the row count is used.
            Uri contactUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(tempAry.get(0).getSenderNumber()));
            cursor = getActivity().getContentResolver().query(
                    contactUri,
                    new String[]{ContactsContract.PhoneLookup._ID,
                            ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                // Called directly so the sender names in the table are rewritten from contacts at
                // once, without waiting for a change notification.
                contactsObserver.onChange(true);
                isMatchFound = true;
                Toast.makeText(activity, R.string.contact_exists, Toast.LENGTH_SHORT).show();
                releaseCABmode();

            } else if (tempAry.get(0).getSenderNumber().equalsIgnoreCase(tempAry.get(0).getSenderName())){
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // The name extra is a single space, so the contact editor opens with the number
                // filled in and the name left for the user.
                intent.putExtra(ContactsContract.Intents.Insert.NAME, " ");
                intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                        tempAry.get(0).getSenderNumber());

                startActivityForResult(intent, 2);
                releaseCABmode();
            } else
                isMatchFound = false;
            if (cursor != null)
                cursor.close();
        }
        return isMatchFound;
    }

    /**
     * On every contacts change, rewrites the SenderName of each inbox row from the contacts,
     * falling back to the number, then posts MSG_CONTACT_CHANGE so the list reloads. vettedResume
     * and matchPhoneNumberFromNativeContact also call onChange directly.
     */
    class ContactsObserver extends ContentObserver {

        private Context mContext;
        private Handler mHandler;

        public ContactsObserver() {

            super(null);
        }

        public ContactsObserver(Handler handler) {
            super(handler);

        }

        public ContactsObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            InboxTableHandler itbHandler = new InboxTableHandler(getActivity());
            Uri uri = InboxTableContentProvider.CONTENT_URI;
            String selection = "FolderState = "
                    + Utils.FolderState.INBOX.ordinal();
            // Reads every INBOX row, including rows marked deleted locally, and reloads each one
            // by _id so the full Inbox can be written back.
            Cursor inboxcursor = getActivity().getContentResolver().query(uri, null,
                    selection, null, "SenderName ASC");

            while (inboxcursor.moveToNext()) {
                Inbox inboxItem = itbHandler.getInboxbyID(inboxcursor.getString(inboxcursor
                        .getColumnIndex("_id")));

                if (inboxItem != null) {

                    String senderName = Utils.getContactName(
                            activity.getApplicationContext(), inboxItem.getSenderNumber());

                    // A number with no contact keeps the number as its name.
                    // matchPhoneNumberFromNativeContact uses that same condition to offer adding
                    // the contact.
                    if (senderName == null) {
                        inboxItem.setSenderName(inboxItem.getSenderNumber());
                    } else {
                        //set sender name
                        inboxItem.setSenderName(senderName);
                    }
                    // update this items in the database
                    itbHandler.updateInboxMessageBody(inboxItem);
                }
            } // while inboxcursor
            inboxcursor.close();

            // The message goes to mHandler, so refresh() runs on the handler's thread after all
            // names are written.
            mHandler.obtainMessage(
                    MSG_CONTACT_CHANGE,
                    "Application database update called by ContactsObserver")
                    .sendToTarget();
            super.onChange(selfChange);
        }
    }

    /**
     * Acts only when the launching intent carries the notification extra set to true and a
     * background sync is still pending. Otherwise nothing happens.
     */
    private void checkIfInboxIsLaunchedFromSmsSyncAndProceed() {
        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null
                && extras.containsKey("com.sydera.NM_NOTIFICATION_KEY")
                && extras.getBoolean("com.sydera.NM_NOTIFICATION_KEY", false)) {

            if (Utils.getresponseSharedPref().getBackgroundSyncNeeded() == Utils.BackgroundSync.NEEDED) {
                // means user got new voice mail notification
                logger.d("sync stated as user got NM");

                checkSettingsValueAndStartSync();
            } else {
                logger.d("no sync stated as user didnt get NM");
            }
        }
    }

    /**
     * This applies the same connectivity rules as foregroundSync when a background sync is
     * pending. It uses the fragment's activity, so the fragment must be attached when it is
     * called; the delayed cellular check does nothing once the fragment is detached.
     */
    private void checkSettingsValueAndStartSync() {
        /*
         * Check if APP is in ACTIVATED State
         */
        if (Utils.getresponseSharedPref().getAppState()
                .equals("ACTIVATED")) {

            lGenericConnectivityManager = GenericConnectivityManager.getInstance();
            boolean cellularOnlyStatusApp = getActivity().getSharedPreferences(prefName,0).getBoolean("CellularOnly",false);
            Log.i(TAG,"cellularOnlyStatus"+cellularOnlyStatusApp);

            boolean forceCellularStatusApp = getActivity().getSharedPreferences(prefName,0).getBoolean("ForceToCellularDataConnect",false);
            Log.i(TAG,"forceToCellularData"+forceCellularStatusApp);
            // Without CellularOnly, Wi-Fi is preferred over mobile data, and each applies its own
            // download setting.
            if(!cellularOnlyStatusApp){
                if (lGenericConnectivityManager.isWifiConnected()) {
                    // means wifi connected
                    // check user setting for wifi auto download
                    logger.d("user is present in WiFi");
                    checkForUserWifiSettingAndStartService(getActivity());
                } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                    // means mobile data connected
                    // check user setting for mobile data communication
                    logger.d("mobile data is connected");
                    checkForUserMobileDataSettingAndStartService(getActivity());
                } else {
                    //not connected to any source
                    logger.d("No data connection. Please enable either wifi or mobile data to download messages");

                    // Show a toast message
                    Toast.makeText(
                            getActivity(),getResources().getString(R.string.no_data_connection),
                            Toast.LENGTH_LONG).show();

                }
            }else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceCellularStatusApp){
                    if(lGenericConnectivityManager.isConnected())
                    {
                        if(lGenericConnectivityManager.isMobileDataConnected()){

                            checkForUserMobileDataSettingAndStartService(getActivity());
                        }else{
                            lGenericConnectivityManager.forceToConnectCellularData();
                            Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (GenericConnectivityManager.cellularNetworkbinded) {
                                        Log.i(TAG, "Celular data connected");
                                        checkForUserMobileDataSettingAndStartService(getActivity());
                                    } else {
                                        Log.i(TAG, "Celular data not:connected");
                                        Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 5000);
                        }
                    }else{
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // With CellularOnly but no forcing, mobile data must be connected. If Wi-Fi is
                    // up as well, the Wi-Fi download setting is applied instead of the mobile one.
                    if (lGenericConnectivityManager.isMobileDataConnected()) {

                        if (lGenericConnectivityManager.isWifiConnected()) {
                            // means wifi connected
                            // check user setting for wifi auto download
                            logger.d("user is present in WiFi");
                            checkForUserWifiSettingAndStartService(getActivity());
                        } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                            // means mobile data connected
                            // check user setting for mobile data communication
                            logger.d("mobile data is connected");
                            checkForUserMobileDataSettingAndStartService(getActivity());
                        }
                    }else{
                        logger.d("No data connection. Please enable either wifi or mobile data to download messages");
                        // Show a toast message
                        Toast.makeText(
                                getActivity(), getResources().getString(R.string.no_cellular_data_connection),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            logger.d("CheckSettingsValueAndStartSync:APP is not in ACTIVATED state so imap operations"
                    + " are blocked");
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.please_activate_the_application), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Reloads the list after a configuration change so the adapters show current data.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refresh();
    }

    /**
     * Runs after onActivityCreated has set the adapters, so the first loaders started by refresh()
     * have somewhere to deliver.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        refresh();
    }

    /**
     * Does nothing while the fragment is not added. Otherwise it re-reads the view setting,
     * recounts unheard messages, restarts the loader for the current state (filtered when the
     * search box has text) and queues contact picture loads.
     */
    public void refresh() {
        if (!isAdded()) {
            return;
        }

        setSpeakerIcons();

        SettingsSharedPref prefs = new SettingsSharedPref();
        String inboxViewType = prefs.getSortRadiobuttonSelection();
        // An unknown setting value keeps the current VIEW_STATE.
        if (inboxViewType.equalsIgnoreCase("0")) {
            setVoiceMailViewState(EXPANDABLE_VIEW_BY_NAME);
            logger.d("EXPANDABLE_VIEW_BY_NAME");
        } else if (inboxViewType.equalsIgnoreCase("1")) {
            setVoiceMailViewState(LIST_VIEW_SORT_BY_DATE);
            logger.d("LIST_VIEW_SORT_BY_DATE");
        } else if (inboxViewType.equalsIgnoreCase("2")) {
            setVoiceMailViewState(LIST_VIEW_SORT_BY_SENDER);
            logger.d("LIST_VIEW_SORT_BY_SENDER");
        }

        cfuc = new taskCheckForunheardcount();
        cfuc.execute();

        // The filter uses the saved searchText, not the box's current query. The box only decides
        // whether filtering applies.
        if (mSearchView != null && mSearchView.getQuery().length() != 0) {
            logger.d("refresh method has searchText as --->" + searchText
                    + "-");
            filterdata(searchText);

        } else {

            logger.d("showListFromDb() called inside refresh()");
            showListFromDb();

        }

        lazyLoad_Contact_Images();


    }

    /**
     * Starts one ImageLoadTask per INBOX row, so a sender with several messages is fetched several
     * times. Rows marked deleted locally are included.
     */
    private void lazyLoad_Contact_Images() {

        logger.d("lazyLoad_Contact_Images()");
        Uri uri = InboxTableContentProvider.CONTENT_URI;

        String selection = "FolderState = " +
                Utils.FolderState.INBOX.ordinal();

        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, null, "SenderName ASC");

        while (cursor.moveToNext()) {
            String senderNumber = cursor.getString(cursor.getColumnIndex(
                    "SenderNumber"));
                new ImageLoadTask().execute(senderNumber);
        }
        cursor.close();
    }

    /**
     * Fetches a contact picture off the main thread and stores it in the Utils image map, keyed by
     * the sender number. A picture that cannot be loaded is stored as null.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        String key;
        @Override
        protected void onPreExecute() {
            Log.i("ImageLoadTask","Loading image...");
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // The key is kept in a field because onPostExecute receives only the bitmap.
            key = strings[0];
            Log.i("ImageLoadTask", "Attempting to load image URL: " + strings[0]);
            try {
                Bitmap bmp = Utils.getContactPicture(activity, strings[0], false);

                return bmp;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(Bitmap img) {
            Utils.setContactImg_Map(key, img);

            if (inboxListCursorAdapter != null) {
                // Only the flat-list adapter is notified here.
                inboxListCursorAdapter.notifyDataSetChanged();
            }

            Log.i("ImageLoadTask", "Image refreshed for the image - " + key);

        }
    }

    @Override
    public void onBluetoothHeadsetStateChange(boolean state) {
        Log.i(TAG, "Bluetooth Device connected state is: " + state);
    }

    /**
     * Static, so it changes the state for every instance. setInboxViewState is the method that
     * also switches the views and loaders.
     */
    public static void setVoiceMailViewState(int state) {
        VIEW_STATE = state;
    }

    private void showListFromDb() {
        setInboxViewState(VIEW_STATE);
    }

    /**
     * Builds both adapters without cursors. The column-to-view arrays map the sender, time,
     * duration and text of each group row, and the fields of each child row, to their views.
     * Loaders later supply the cursors.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, instead of panning it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        String contactName = "SenderName";
        String messageTime = "DateAndTime";
        String messageLen = "DurationTime";
        String messageText = "TextContent";
        // columns and views of the groups
        String[] groupFrom = {contactName, messageTime, messageLen, messageText};
        int[] groupTo = {R.id.contact_name, R.id.message_received_time, R.id.message_time, R.id.text_content};

        String dateAndTime = "DateAndTime";
        String durationTime = "DurationTime";
        String textContent = "TextContent";
        String urgencyLevel = "UrgencyLevel";
        String sensitivityLevel = "SensitivityLevel";
        // columns and views of the children
        String[] childFrom = {dateAndTime, durationTime, textContent, urgencyLevel, sensitivityLevel};
        int[] childTo = {R.id.message_received_time, R.id.message_time, R.id.text_content};

        expandableInboxListAdapter = new ExpandableInboxListAdapter(this, null,
                R.layout.groupview_list_item, R.layout.childview_list_item, groupFrom, groupTo, childFrom, childTo);
        expandableListView.setAdapter(expandableInboxListAdapter);


        inboxListCursorAdapter = new InboxListCursorAdapter(activity,
                null, true);
        listView1.setAdapter(inboxListCursorAdapter);
    }

    /**
     * The menu is inflated only when the search item is missing, so repeated calls do not add it
     * twice. The listeners are attached at that time only.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        if(menu.findItem(R.id.action_search)==null){
            getActivity().getMenuInflater().inflate(R.menu.mainmenu, menu);
            MenuItem item = menu.findItem(R.id.action_search);
            mSearchView = (SearchView) MenuItemCompat.getActionView(item);
            mSearchView.setQuery("", false);
            // Opening search closes the drawer, stops playback and locks the drawer toggle until
            // the search closes.
            mSearchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    logger.d("Menu - Search View clicked");
                    ((NavigationActivity) getActivity()).closeDrawer();
                    dontContinueAudioPlay();

                    ((NavigationActivity) getActivity())
                            .EnableORDisableToggleDrawer(false);
                    if (getActivity() != null) {
                        TextView emptyView = (TextView) getActivity().getWindow()
                                .getDecorView().getRootView()
                                .findViewById(R.id.InboxEmpty);
                        emptyView.setText(R.string.strNoRecordsFound);
                    }
                    search_view_opened = true;

                }
            });
            // Filtering runs on every keystroke. Submit returns false, so the search view keeps
            // its default submit handling.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String string) {
                    logger.d("onQueryTextChange ---> arg0 -" + string + "-");
                    filterdata(string);

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String string) {
                    logger.d("onQueryTextSubmit ---> arg0 -" + string + "-");
                    return false;
                }

            });
            // Closing clears the filter with an empty string, re-attaches the empty view to the
            // visible list and unlocks the drawer toggle. Returning false lets the search view
            // collapse normally.
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    logger.d("onClose ");
                    filterdata("");
                    if (getActivity() != null) {
                        TextView emptyView = (TextView) getActivity().getWindow()
                                .getDecorView().getRootView()
                                .findViewById(R.id.InboxEmpty);
                        emptyView.setText(R.string.strNoRecordsFound);
                    }

                    if (VIEW_STATE == LIST_VIEW_SORT_BY_DATE || VIEW_STATE == LIST_VIEW_SORT_BY_SENDER) {
                        listView1.setEmptyView(listView1.getRootView().findViewById(R.id.InboxEmpty));
                    } else if (VIEW_STATE == EXPANDABLE_VIEW_BY_NAME) {
                        expandableListView.setEmptyView(expandableListView.getRootView().findViewById(R.id.InboxEmpty));
                    }

                    search_view_opened = false;

                    ((NavigationActivity) getActivity())
                            .EnableORDisableToggleDrawer(true);

                    return false;
                }
            });
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Posts MSG_CONTACT_CHANGE whenever the inbox table changes, so every write to the table
     * reloads the list on the handler's thread.
     */
    class InboxObserver extends ContentObserver {

        private Context mContext;
        private Handler mHandler;

        public InboxObserver() {

            super(null);
        }

        public InboxObserver(Handler handler) {
            super(handler);

        }

        public InboxObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            mHandler.obtainMessage(
                    MSG_CONTACT_CHANGE,
                    "Application database update called by InboxObserver")
                    .sendToTarget();
            super.onChange(selfChange);
        }
    }

    /**
     * Stores the text and starts the search loader for the current view state; null is ignored. An
     * empty string builds the pattern "%%", which LIKE matches against any non-null value, so it
     * acts as an unfiltered search.
     */
    public void filterdata(String arg0) {
        logger.d("filterdata: " + arg0);
        searchText = arg0;
        if(searchText !=null){
            Bundle args = new Bundle();
            // onCreateLoader reads searchText, not this bundle, so the SEARCH entry does not build
            // the query.
            args.putString("SEARCH", searchText);

            if (VIEW_STATE == LIST_VIEW_SORT_BY_DATE) {
                Loader<Cursor> loader = getLoaderManager().getLoader(-202);
                // An existing loader is restarted so it rebuilds the query with the new text.
                // initLoader alone would reuse the old query.
                if (loader != null && !loader.isReset())
                    getLoaderManager().restartLoader(-202, args, this);
                else
                    getLoaderManager().initLoader(-202, args, this);
            } else if (VIEW_STATE == LIST_VIEW_SORT_BY_SENDER) {
                Loader<Cursor> loader = getLoaderManager().getLoader(-102);
                if (loader != null && !loader.isReset())
                    getLoaderManager().restartLoader(-102, args, this);
                else
                    getLoaderManager().initLoader(-102, args, this);
            } else if (VIEW_STATE == EXPANDABLE_VIEW_BY_NAME) {
                Loader<Cursor> loader = getLoaderManager().getLoader(-2);

                if (loader != null && !loader.isReset())
                    getLoaderManager().restartLoader(-2, args, this);
                else
                    getLoaderManager().initLoader(-2, args, this);
            }
        }
    }


    /**
     * On API 23 and later, the inbox only resumes fully when all five permissions are granted;
     * otherwise the settings prompt is shown. The receivers are registered in every case, matching
     * the unregistration in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        logger.d("onResume");
        if(Build.VERSION.SDK_INT >=23) {
            //check if permissions are granted or not
            int permStoragecheck = this.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordAudioPermcheck = this.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int sendSMSPermcheck = this.getActivity().checkSelfPermission(Manifest.permission.SEND_SMS);
            int callPhonePermcheck = this.getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE);
            int readContactscheck = this.getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS);
            // -1 is PackageManager.PERMISSION_DENIED, so any single denied permission shows the
            // prompt.
            if (permStoragecheck == -1 || recordAudioPermcheck == -1 || sendSMSPermcheck == -1 || callPhonePermcheck == -1 || readContactscheck == -1) {
                logger.d("One of the permissions is denied " + permStoragecheck + recordAudioPermcheck + sendSMSPermcheck + callPhonePermcheck + readContactscheck);
                // Prompts are not stacked: one is only shown when none is showing.
                if (permissionAlertDialog == null || !permissionAlertDialog.isShowing())
                    showAlertDialog();
            } else {
                if (permissionAlertDialog != null) {
                    if (permissionAlertDialog.isShowing()) {
                        permissionAlertDialog.dismiss();
                    }
                }
                vettedResume();
            }

        }
        else{
            vettedResume();
        }

        registerForTrashFirstTimeSyncBroadcast();
        registerForBackgroundSmsSyncInboxBroadcast();
        registerForInboxSyncBroadcastinInboxFragment();
        registerForFlagsUpdateInInboxFragment();
        registerForMbuInInboxFragment();
        registerForServiceHandlerBroadcastReceiver();
        registerForBackgroundBodyDownload();

    }

    /**
     * Completes resume: it refreshes the list, clears the new-message notification, registers both
     * observers and runs one contact-name pass. It then starts a pending notification sync and
     * restores the footer for the current mode.
     */
    private void vettedResume() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refresh();

        // Notification id 1 is the same one the count task clears when nothing is unheard.
        Utils.clearNotifications(1);
        Log.i(TAG, "Cleared notification");

        // The true argument makes the inbox observer watch descendants of the provider URI, so
        // changes to single rows also reach it.
        activity.getContentResolver().registerContentObserver(
                InboxTableContentProvider.CONTENT_URI, true, inboxObserver);

        activity.getApplicationContext()
                .getContentResolver()
                .registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                        true, contactsObserver);

        // One immediate pass rewrites sender names that may have changed while the fragment was
        // paused.
        contactsObserver.onChange(true);

        if (Utils.getresponseSharedPref().getBackgroundSyncNeeded() == Utils.BackgroundSync.NEEDED) {
            // means user got new voice mail notification
            logger.d("sync stated as user got NM");

            checkSettingsValueAndStartSync();
        } else {
            logger.d("no sync stated as user didnt get NM");
        }

        // Restores whichever footer matches selection mode, since a resumed action mode needs the
        // selected-row buttons.
        if (ismCABMode()) {
            mInboxSelectedFooterButtons.setVisibility(View.VISIBLE);
            mInboxNonSelectedFooterButtons.setVisibility(View.GONE);

        } else {
            mInboxSelectedFooterButtons.setVisibility(View.GONE);
            mInboxNonSelectedFooterButtons.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Stops playback, unregisters both observers and all seven receivers, and dismisses the
     * service handler's progress dialog. Every receiver registered in onResume is unregistered
     * here, so the two lists must be changed together.
     */
    @Override
    public void onPause() {
        super.onPause();
        logger.d("onPause");
        dontContinueAudioPlay();
        // unregister the content observers
        activity.getContentResolver().unregisterContentObserver(inboxObserver);
        activity.getContentResolver().unregisterContentObserver(contactsObserver);

        // Exceptions while dismissing the static dialog are logged and do not stop the
        // unregistration below.
        try {
            if (ServiceHandler.mProgressDialog != null) {
                if (ServiceHandler.mProgressDialog.isShowing()) {
                    ServiceHandler.mProgressDialog.dismiss();
                }
            }
        } catch (final Exception e) {
            logger.d(LOG_TAG + e.getMessage());
        }
        if (trashFirstTimeSyncBroadcastReceiver != null) {
            getActivity().unregisterReceiver(trashFirstTimeSyncBroadcastReceiver);
        }
        if (smsSyncInboxBroadcastReceiver != null)
            getActivity().unregisterReceiver(smsSyncInboxBroadcastReceiver);

        if (inboxSyncBroadcastReceiverinInboxFragment != null)
            getActivity().unregisterReceiver(inboxSyncBroadcastReceiverinInboxFragment);

        if (flagsUpdateBroadcastReceiverinInboxFragment != null)
            getActivity().unregisterReceiver(flagsUpdateBroadcastReceiverinInboxFragment);

        if (mbuBroadcastReceiverinInboxFragment != null)
            getActivity().unregisterReceiver(mbuBroadcastReceiverinInboxFragment);

        if (downloadAttachmentBroadcastReceiverinInbox != null)
            getActivity().unregisterReceiver(downloadAttachmentBroadcastReceiverinInbox);

        if (bgBodyDownloadBroadcastReceiver != null)
            getActivity().unregisterReceiver(bgBodyDownloadBroadcastReceiver);

    }

    /**
     * Leaving the screen while in selection mode ends the mode, so the next start shows the normal
     * footer.
     */
    @Override
    public void onStop() {
        super.onStop();
        logger.d("onStop");
        // leave CAB mode when the fragment stops
        releaseCABmode();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.d("onStart");
    }

    /**
     * The permission prompt is dismissed before destruction. The Bluetooth listener is cleared so
     * the shared receiver no longer holds this fragment.
     */
    @Override
    public void onDestroy() {
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
            permissionAlertDialog.dismiss();
        super.onDestroy();
        logger.d("onDestroy");
        Log.i(TAG, "Bluetooth setListener() as null");
        BluetoothConnectivityChangeReceiver.getInstance().setListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.d("onDestroyView");
        // Cancels only the most recent count task. A cancelled AsyncTask calls onCancelled instead
        // of onPostExecute, so it leaves the title alone.
        cfuc.cancel(true);
    }

    /**
     * Applies the mobile-data download setting: "0" syncs at once, "1" only shows a toast, and "2"
     * asks with a dialog whose yes button syncs. Any other value is logged as an error.
     */
    private static void checkForUserMobileDataSettingAndStartService(Context activity) {

        if (pref == null)
            pref = new SettingsSharedPref();

        if (pref.getDownloadMobileData().equals("0")) {
            logger.d(" user selected always download in Mobile Data");
            performSync(activity);
        } else if (pref.getDownloadMobileData().equals("1")) {
            logger.d("stopping download as user selected never download in Mobile Data");
            Toast.makeText(activity, R.string.mobile_data_download_never_download_toast,
                    Toast.LENGTH_SHORT).show();
        } else if (pref.getDownloadMobileData().equals("2")) {
            logger.d(" user selected ask before download in Mobile Data");
            // The dialog needs an activity-based context to show. A null context is only logged.
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(R.string.mobile_data_download_confirmation_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        logger.d("proceeding download as user selected yes in Mobile Data confirmation download dialog");
                        dialog.dismiss();
                        performSync(activity);

                    }
                });
                builder.setNegativeButton(R.string.mobile_data_download_confirmation_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logger.d("stopping download as user selected no in Mobile Data confirmation download dialog");
                    }
                });
                mobileDataAlertDialog = builder.create();
                mobileDataAlertDialog.setTitle(activity.getResources().getString(R.string.mobile_data_download_confirmation_dialog_title));
                mobileDataAlertDialog.show();
            } else {
                logger.e("activity is null for creating dialog");
            }
        } else
            logger.e("wrong value for Mobile Data user setting");
    }

    /**
     * Follows the same three-value rule as the mobile-data check, applied to the Wi-Fi download
     * setting with its own dialog texts.
     */
    public static void checkForUserWifiSettingAndStartService(Context activity) {
        if (pref == null)
            pref = new SettingsSharedPref();

        if (pref.getDownloadWifi().equals("0")) {
            logger.d(" user selected always download in wifi");
            performSync(activity);
        } else if (pref.getDownloadWifi().equals("1")) {
            logger.d("stopping download as user selected never download in wifi");
            Toast.makeText(activity, R.string.wifi_never_download_toast,
                    Toast.LENGTH_SHORT).show();
        } else if (pref.getDownloadWifi().equals("2")) {
            logger.d(" user selected ask before download in wifi");
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(
                        R.string.wifi_confirmation_dialog_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                logger.d("proceeding download as user selected yes in wifi confirmation download dialog");
                                dialog.dismiss();
                                performSync(activity);

                            }
                        });

                builder.setNegativeButton(R.string.wifi_confirmation_dialog_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                logger.d("stopping download as user selected no in wifi confirmation download dialog");
                            }
                        });

                wifiAlertDialog = builder.create();
                wifiAlertDialog.setTitle(activity.getResources().getString(
                        R.string.wifi_confirmation_dialog_title));
                wifiAlertDialog.show();
            } else {
                logger.e("activity is null for creating dialog");
            }

        } else
            logger.e("wrong value for wifi user setting");
    }

    /**
     * Starts the inbox sync service unless the static progress dialog is showing, which is taken
     * to mean a sync is already running.
     */
    private static void performSync(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // progress dialog is already showing
            logger.d("Already Syncing Inbox");

        }
        else {
            Toast.makeText(context, context.getString(R.string.syncing_inbox_started),
                    Toast.LENGTH_SHORT).show();
            startImapServiceFetchForInboxinInboxFragment(context);
        }
    }

    /**
     * Asks before dialling the voicemail number. On yes, the number is read only when
     * READ_PHONE_STATE is granted, and ACTION_DIAL opens the dialer with it filled in instead of
     * calling. Without the permission, or with a null number, nothing is dialled.
     */
    private void tuiConfirmationAndCalling() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.roaming_tui_confirmation_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.d("calling VoicemailNumber as user selected yes in roaming_tui_confirmation_dialog_yes");
                dialog.dismiss();
                TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String voiceMailNumber = telephonyManager.getVoiceMailNumber();
                    logger.d("voicemailNumber: " + voiceMailNumber);
                    if (voiceMailNumber != null) {
                        Uri number = Uri.parse("tel:" + voiceMailNumber);
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(dialIntent);
                    } else {
                        logger.e("voicemailNumber is null");
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.roaming_tui_confirmation_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logger.d("not calling VoicemailNumber as user selected no roaming_tui_confirmation_dialog_yes");
            }
        });
        tuiConfirmationAlertDialog = builder.create();
        tuiConfirmationAlertDialog.setTitle(activity.getBaseContext().getResources()
                .getString(R.string.roaming_confirmation_dialog_title));
        tuiConfirmationAlertDialog.show();
    }

    /**
     * Counts INBOX rows not marked deleted locally, then those still unheard, and shows them in
     * the title as unheard/total.
     */
    private class taskCheckForunheardcount extends
            AsyncTask<Void, Integer, Void> {

        Uri mURI = null;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        int unheard=0;
        int total=0;
        @Override
        protected Void doInBackground(Void... arg0) {
            mURI = InboxTableContentProvider.CONTENT_URI;
            projection = null;
            // DeletedLocally <> 'D' leaves out rows deleted on the device. In SQL a NULL
            // DeletedLocally also fails this comparison, so such rows are not counted either.
            selection = "FolderState = "
                    + Utils.FolderState.INBOX.ordinal()
                    + " AND DeletedLocally <> 'D'";
            selectionArgs = null;
            sortOrder = null;

            logger.d("checkForunheardcount - doInBackground");
            if (getActivity() != null) {
                Cursor cursor = getActivity().getContentResolver().query(
                        mURI, projection, selection, selectionArgs,
                        sortOrder);
                // count of all inbox messages
                total = cursor.getCount();
                cursor.close();
                publishProgress(total);
                mURI = InboxTableContentProvider.CONTENT_URI;
                projection = null;

                // Uses the same open-ended parentheses as the share query. Once wrapped, it reads
                // (FolderState = n) AND (UnheardStatus = 1 AND DeletedLocally <> 'D').
                selection = "FolderState = " + Utils.FolderState.INBOX.ordinal()
                        + ") AND (UnheardStatus = 1 AND DeletedLocally <> 'D'";

                selectionArgs = null;
                sortOrder = null;

                Cursor cursor1 = getActivity().getContentResolver().query(
                        mURI, projection, selection, selectionArgs,
                        sortOrder);

                // count of unheard inbox messages
                unheard = cursor1.getCount();
                cursor1.close();
            } else{
                logger.d("oops! Activity is not there..");
            }
            return null;
        }

        /**
         * Shows the last known title while counting; this runs on the main thread.
         */
        @Override
        protected void onPreExecute() {
            getActivity().setTitle(mTitle);
            super.onPreExecute();
        }

        /**
         * With counts, for example 2 unheard of 5, the title becomes the inbox string followed by
         * (2/5). With no rows, this block keeps the previous title, and the block below then sets
         * (0/0).
         */
        @Override
        protected void onPostExecute(Void result) {
            if(getActivity() != null){
                // update total and unheard count
                if(total > 0) {
                    mTitle = getResources().getString(R.string.inbox) + "("+unheard+"/"+ total + ")";

                    getActivity().setTitle(mTitle);
                }
                else {
                    getActivity().setTitle(mTitle);
                }
            }
            // When nothing is unheard, the new-message notification is cleared and the counted
            // title is set, so an empty inbox shows (0/0).
            if (isAdded() && unheard < 1) {
                Utils.clearNotifications(1);
                Log.i(TAG, "Cleared New notification");
                mTitle = getResources().getString(R.string.inbox) + "("+unheard+"/"+ total + ")";
                getActivity().setTitle(mTitle);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Stops inline playback and resets the footer. With nothing playing (-1), it does nothing.
     */
    private void dontContinueAudioPlay() {

        int tempID = getPlayingId();
        if (tempID != -1) {
            AudioPlayImpl.cleanup();
            setPlayingId(-1);
            resetFooter();
        }
    }

    /**
     * Hides a row's inline player and shows its normal second line again with the plain
     * background.
     */
    public void resetListViewButtons(View view) {

        LinearLayout playerViewLayout = (LinearLayout) view
                .findViewById(R.id.PlayerViewLayout);
        LinearLayout inboxrow2 = (LinearLayout) view
                .findViewById(R.id.inboxrow2);
        playerViewLayout.setVisibility(View.GONE);
        inboxrow2.setVisibility(View.VISIBLE);
        view.setBackgroundResource(R.color.list_background);

    }

    /**
     * Detaches both empty views first, so the hidden list cannot show the empty text. It then
     * shows the list for the state, attaches the empty view to it and starts its unfiltered
     * loader. An unknown state leaves both lists as they were, without empty views.
     */
    private void setInboxViewState(int state) {

        // reset the empty views before switching view modes
        expandableListView.setEmptyView(null);
        listView1.setEmptyView(null);
        VIEW_STATE = state;

        switch (VIEW_STATE) {
            case EXPANDABLE_VIEW_BY_NAME:
                listView1.setEmptyView(null);
                listView1.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
                expandableListView.setEmptyView(expandableListView.getRootView().findViewById(R.id.InboxEmpty));
                StartGroupNameLoaderQuery();
                break;
            case LIST_VIEW_SORT_BY_DATE:
                expandableListView.setEmptyView(null);
                expandableListView.setVisibility(View.GONE);
                listView1.setVisibility(View.VISIBLE);
                listView1.setEmptyView(listView1.getRootView().findViewById(R.id.InboxEmpty));
                StartListByDateLoaderQuery();
                break;
            case LIST_VIEW_SORT_BY_SENDER:
                expandableListView.setEmptyView(null);
                expandableListView.setVisibility(View.GONE);
                listView1.setVisibility(View.VISIBLE);
                listView1.setEmptyView(listView1.getRootView().findViewById(R.id.InboxEmpty));
                StartListBySenderLoaderQuery();
                break;

            default:
                break;
        }
    }

    /**
     * Restarts the grouped loader -1 when one is live, so the query runs again; otherwise it
     * creates it.
     */
    private void StartGroupNameLoaderQuery() {
        Loader<Cursor> loader = getLoaderManager().getLoader(-1);
        if (loader != null && !loader.isReset())
            getLoaderManager().restartLoader(-1, null, this);
        else
            getLoaderManager().initLoader(-1, null, this);

    }

    /**
     * When no live loader exists, restartLoader creates loader -201, and the following initLoader
     * finds it and keeps it.
     */
    private void StartListByDateLoaderQuery() {
        logger.d("StartListByDateLoaderQuery() called");
        Loader<Cursor> loader = getLoaderManager().getLoader(-201);
        if (loader != null && !loader.isReset())
            getLoaderManager().restartLoader(-201, null, this);
        else {
            getLoaderManager().restartLoader(-201, null, this);
            getLoaderManager().initLoader(-201, null, this);
        }

    }

    private void StartListBySenderLoaderQuery() {

        Loader<Cursor> loader = getLoaderManager().getLoader(-101);
        if (loader != null && !loader.isReset())
            getLoaderManager().restartLoader(-101, null, this);
        else
            getLoaderManager().initLoader(-101, null, this);

    }

    /**
     * Builds the query for each loader id. -1 and -2 group rows by sender, -101 and -102 sort by
     * sender name, and -201 and -202 sort newest first. The even id of each pair adds a
     * case-insensitive search on text, number and name. Any other id loads the children of one
     * group.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        logger.d("onCreateLoader for loader_id: " + arg0);
        CursorLoader loader;
        String selection, from[], sortOrder;
        Uri baseUri =null;

        if (arg0 == -202) {
            baseUri = InboxTableContentProvider.CONTENT_URI;
            selection = "FolderState = " + Utils.FolderState.INBOX.ordinal()
                    + " AND DeletedLocally <> 'D') AND (TextContent"
                    + " LIKE ? COLLATE NOCASE OR SenderNumber"
                    + " LIKE ? COLLATE NOCASE OR SenderName"
                    + " LIKE ? COLLATE NOCASE";
            // The same pattern fills all three placeholders. For searchText "ann", each becomes
            // %ann%, matching the text anywhere in the column.
            from = new String[]{"%" + searchText + "%","%" + searchText + "%","%" + searchText + "%"};

            sortOrder = "DateAndTime DESC";
            loader = new CursorLoader(getActivity(), baseUri,
                    null, selection, from, sortOrder);
        } else if (arg0 == -201) {
            baseUri = InboxTableContentProvider.CONTENT_URI;
            selection = "FolderState = " + Utils.FolderState.INBOX.ordinal()
                    + " AND DeletedLocally <> 'D'";
            logger.d("query called 201|" + selection);

            sortOrder = "DateAndTime DESC";
            loader = new CursorLoader(getActivity(), baseUri,
                    null, selection, null, sortOrder);
        } else if (arg0 == -102) {
            baseUri = InboxTableContentProvider.CONTENT_URI;
            selection = "FolderState = " + Utils.FolderState.INBOX.ordinal()
                    + " AND DeletedLocally <> 'D') AND (TextContent"
                    + " LIKE ? COLLATE NOCASE OR SenderNumber"
                    + " LIKE ? COLLATE NOCASE OR SenderName"
                    + " LIKE ? COLLATE NOCASE";
            from = new String[]{"%" + searchText + "%","%" + searchText + "%","%" + searchText + "%"};

            sortOrder = "SenderName ASC";
            loader = new CursorLoader(getActivity(), baseUri,
                    null, selection, from, sortOrder);
        } else if (arg0 == -101) {
            baseUri = InboxTableContentProvider.CONTENT_URI;
            selection = "FolderState = " + Utils.FolderState.INBOX.ordinal()
                    + " AND DeletedLocally <> 'D'";
            logger.d("query called 101: " + selection);

            sortOrder = "SenderName ASC";
            loader = new CursorLoader(getActivity(), baseUri,
                    null, selection, null, sortOrder);
        } else if (arg0 == -2) {
            baseUri = InboxTableContentProvider.CONTENT_URI;

            // The closing and reopening parentheses carry a GROUP BY inside the selection. Wrapped
            // in one pair, it becomes (...) AND (... LIKE ? ...) GROUP BY (SenderNumber), so each
            // sender yields one group row.
            selection = "FolderState = " + Utils.FolderState.INBOX.ordinal()
                    + " AND DeletedLocally <> 'D') AND (TextContent"
                    + " LIKE ? COLLATE NOCASE OR SenderNumber"
                    + " LIKE ? COLLATE NOCASE OR SenderName"
                    + " LIKE ? COLLATE NOCASE )"
                    + " GROUP BY (SenderNumber";

            from = new String[]{"%" + searchText + "%","%" + searchText + "%","%" + searchText + "%"};
            sortOrder = "SenderName ASC";

            loader = new CursorLoader(getActivity(), baseUri,
                    null, selection, from, sortOrder);
        } else if (arg0 == -1) {

            // Carries the same GROUP BY through the selection, without search. Wrapped, it reads
            // (FolderState = n AND DeletedLocally <> 'D') GROUP BY (SenderNumber).
            selection = "FolderState = " + Utils.FolderState.INBOX.ordinal()
                    + " AND DeletedLocally <> 'D') GROUP BY (SenderNumber";

            sortOrder = "SenderName ASC";
            baseUri = InboxTableContentProvider.CONTENT_URI;
            loader = new CursorLoader(getActivity(), baseUri,
                    null, selection, null, sortOrder);

        } else {
            // Child loaders need a bundle holding SenderNumber; a null bundle would fail at
            // arg1.getString.
            from = null;
            baseUri = InboxTableContentProvider.CONTENT_URI;
            if (searchText != null && !searchText.isEmpty()) {
                // children of a group, filtered by the search text
                selection = "TextContent LIKE ? COLLATE NOCASE OR " +
                        "SenderNumber LIKE ? COLLATE NOCASE OR " +
                        "SenderName LIKE ? COLLATE NOCASE )" +
                        " AND (SenderNumber = ? )" + " AND " +
                        "(FolderState = " + Utils.FolderState.INBOX.ordinal() +
                        " AND DeletedLocally <> 'D'";

                from = new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%",
                        arg1.getString("SenderNumber")};
            } else {
                // all children of a group
                selection = "SenderNumber = ? )" + " AND " + "(FolderState = "
                        + Utils.FolderState.INBOX.ordinal() +
                        " AND DeletedLocally <> 'D'";

                from = new String[]{arg1.getString("SenderNumber")};
            }

            sortOrder = "DateAndTime DESC";
            loader = new CursorLoader(getActivity(), baseUri,
                    null, selection, from, sortOrder);
        }

        return loader;
    }


    /**
     * Hands flat-list cursors to the list adapter and group cursors to the grouped adapter. Child
     * cursors go to the group whose loader id is in the adapter's group map. Closed cursors are
     * not used.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        logger.d("onLoadFinished() for id = " + id + ", cursor data - " + data.toString());

        if (id == -101 || id == -102 || id == -201 || id == -202 ) {
            inboxListCursorAdapter.swapCursor(data);
            inboxListCursorAdapter.notifyDataSetChanged();
        } else if (id == -1 || id == -2) {
            try {
                if (!data.isClosed()) {
                    expandableInboxListAdapter.setGroupCursor(data);
                    expandableInboxListAdapter.notifyDataSetChanged(true);
                }
            } catch (Exception exception) {
                logger.e("Exception : " + exception.getMessage());
            }
        } else {
            if (!data.isClosed()) {
                HashMap<Integer, Integer> groupMap = expandableInboxListAdapter.getGroupMap();
                try {
                    // groupMap.get returns null for an id it no longer maps, and unboxing that
                    // null throws the NullPointerException caught below. The cursor is then
                    // dropped until the next query.
                    int groupPos = groupMap.get(id);
                    logger.d("onLoadFinished() for groupPos " + groupPos);
                    expandableInboxListAdapter.setChildrenCursor(groupPos, data);
                } catch (NullPointerException w) {
                    Log.w(LOG_TAG, "Adapter expired, try again on the next query: " +
                            w.getMessage());
                }
            }
        }
    }

    /**
     * Mirrors onLoadFinished by id, detaching each cursor before the loader closes it. Exceptions
     * are logged.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        logger.d("onLoaderReset() for loader_id " + id);

        if (id == -101 || id == -102 || id == -201 || id == -202 ) {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed.  We need to make sure we are no
            // longer using it.
            try{
                inboxListCursorAdapter.swapCursor(null);
            }catch (Exception exception)
            {
                logger.e("Exception " + exception.getMessage());
            }
        } else if (id == -1 || id == -2)
        {
            try{
                expandableInboxListAdapter.setGroupCursor(null);
            }catch (Exception exception)
            {
                logger.e("Exception " + exception.getMessage());
            }
        }
        else
        {
            try {
                expandableInboxListAdapter.setChildrenCursor(expandableInboxListAdapter.getGroupMap().get(id), null);
            } catch (NullPointerException w) {
                Log.w(LOG_TAG, "Adapter expired, try again on the next query: " +
                        w.getMessage());
            }
        }
    }

    /**
     * Holds the audio path of the row last reported by the attachment receiver.
     */
    public String getArmFilePath() {
        return armFilePath;
    }

    public void setArmFilePath(String amrFilePath) {
        this.armFilePath = amrFilePath;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public boolean isUnHeardStatus() {
        return unHeardStatus;
    }

    public void setUnHeardStatus(boolean unHeardStatus) {
        this.unHeardStatus = unHeardStatus;
    }

    public void setServerAvailability(boolean mServerAvailability) {
        this.mServerAvailability = mServerAvailability;
    }

    public void setTextContent(String textContent) {
        this.mTextContent = textContent;
    }

    public boolean getServerAvailability() {
        return this.mServerAvailability;

    }

    public String getTextContent() {
        return this.mTextContent;
    }

    public String getSelectedMailBoxName() {
        return selectedMailBoxName;
    }

    public void setSelectedMailBoxName(String selectedMailBoxName) {
        this.selectedMailBoxName = selectedMailBoxName;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    /**
     * Starts the inbox sync through ImapInterfaceService. Completion comes back through the
     * inbox-sync broadcast handled above.
     */
    private static void startImapServiceFetchForInboxinInboxFragment(Context context) {
        logger
                .d("startImapServiceFetchForInboxinInboxFragment");
        final Intent smsIntent = new Intent(context, ImapInterfaceService.class);
        smsIntent.putExtra("com.sydera.SERVICE_SELECTION",
                Utils.ServiceSelector.SERVICE_SELECTION_INBOX_SYNC.ordinal());
        ImapInterfaceService.startAction(context, smsIntent);
    }

    private void registerForBackgroundSmsSyncInboxBroadcast() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.sydera.BACKGROUND_SYNC_NOTIFICATION_TO_INBOX");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver. The same
        // flag is used for every receiver here.
        ContextCompat.registerReceiver(getActivity(), smsSyncInboxBroadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void registerForInboxSyncBroadcastinInboxFragment() {
        logger.d("registerForInboxSyncBroadcastinInboxFragment");
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_INBOX_SYNC_FINISH");
        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_FIRST_TIME_INBOX_SYNC_FINISH");
        ContextCompat.registerReceiver(getActivity(), inboxSyncBroadcastReceiverinInboxFragment,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    private void registerForBackgroundBodyDownload() {
        logger.d("registerForInboxSyncBroadcastinInboxFragment");
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_BG_BODY_DOWNLOAD_FINISH");
        ContextCompat.registerReceiver(getActivity(), bgBodyDownloadBroadcastReceiver,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void registerForFlagsUpdateInInboxFragment() {
        logger.d("registerForInboxSyncBroadcastinInboxFragment");
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_FLAG_UPDATE");
        ContextCompat.registerReceiver(getActivity(),
                flagsUpdateBroadcastReceiverinInboxFragment, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void registerForMbuInInboxFragment() {
        logger.d("registerForMbuInInboxFragment");
        IntentFilter intentFilter = new IntentFilter();

        intentFilter
                .addAction("com.sydera.BACKGROUND_SMS_SYNC_MAILBOX_BROADCAST_ACTION");
        ContextCompat.registerReceiver(getActivity(), mbuBroadcastReceiverinInboxFragment,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private void registerForServiceHandlerBroadcastReceiver() {
        logger.d("registerFordownloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer");
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_SERVICE_HANDLER");
        // Registered with the activity field rather than getActivity(). onPause unregisters it
        // from getActivity(), which is the same activity while the fragment is attached.
        ContextCompat.registerReceiver(activity, downloadAttachmentBroadcastReceiverinInbox,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Static sync entry used by the refresh button. It needs an activity context for its toasts
     * and the ask-before-download dialogs. The delayed cellular check keeps the context and has no
     * attachment check.
     */
    public static void foregroundSync(Context context) {
        ResponseSharedPref mResponseSharedPref = Utils.getresponseSharedPref();
        logger.d("getAppState() Status: " + mResponseSharedPref.getAppState());
        /*
         * Check if APP is in ACTIVATED State
		 */
        if (mResponseSharedPref.getAppState().equals("ACTIVATED")) {

            lGenericConnectivityManager = GenericConnectivityManager.getInstance();
            boolean cellularOnlyStatusApp = context.getSharedPreferences(prefName,0).getBoolean("CellularOnly",false);
            Log.i(TAG,"cellularOnlyStatus"+cellularOnlyStatusApp);

            boolean forceCellularStatusApp = context.getSharedPreferences(prefName,0).getBoolean("ForceToCellularDataConnect",false);
            Log.i(TAG,"forceToCellularData"+forceCellularStatusApp);
            if(!cellularOnlyStatusApp){
                if (lGenericConnectivityManager.isWifiConnected()) {
                    // means wifi connected
                    // check user setting for wifi auto download
                    logger.d("user is present in WiFi");
                    checkForUserWifiSettingAndStartService(context);
                } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                    // means mobile data connected
                    // check user setting for mobile data communication
                    logger.d("mobile data is connected");
                    checkForUserMobileDataSettingAndStartService(context);
                } else {
                    //not connected to any source
                    logger.d("No data connection. Please enable either wifi or mobile data to download messages");

                    // Show a toast message
                    Toast.makeText(
                            context,
                            context.getString(R.string.no_data_connection),
                            Toast.LENGTH_LONG).show();

                }
            }else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceCellularStatusApp){
                    if(lGenericConnectivityManager.isConnected())
                    {
                        Log.i(TAG,"Internet is connected wifi/mobiledata");
                        if(lGenericConnectivityManager.isMobileDataConnected()){
                            Log.i(TAG,"Mobile dataconnected");
                            checkForUserMobileDataSettingAndStartService(context);
                        }else{
                            lGenericConnectivityManager.forceToConnectCellularData();
                            Toast.makeText(context, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                            // new Handler() uses the calling thread's Looper, so this must be
                            // called from a thread that has one, such as the click thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (GenericConnectivityManager.cellularNetworkbinded) {
                                        Log.i(TAG, "Celular data connected");
                                        checkForUserMobileDataSettingAndStartService(context);
                                    } else {
                                        Log.i(TAG, "Celular data not:connected");
                                        Toast.makeText(context,  context.getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 5000);
                        }
                    }else{
                        Toast.makeText(context,context.getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                    }
                }else{
                    if (lGenericConnectivityManager.isMobileDataConnected()) {

                        if (lGenericConnectivityManager.isWifiConnected()) {
                            // means wifi connected
                            // check user setting for wifi auto download
                            logger.d("user is present in WiFi");
                            checkForUserWifiSettingAndStartService(context);
                        } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                            // means mobile data connected
                            // check user setting for mobile data communication
                            logger.d("mobile data is connected");
                            checkForUserMobileDataSettingAndStartService(context);
                        }
                    }else{
                        logger.d("No data connection. Please enable either wifi or mobile data to download messages");
                        // Show a toast message
                        Toast.makeText(
                                context, context.getString(R.string.no_cellular_data_connection),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            logger.d("APP is not in ACTIVATED state so imap operations are blocked");
            Toast.makeText(
                    context,
                    context.getString(R.string.please_activate_the_application),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles back presses. An expanded search is cleared and collapsed, and the empty view is
     * restored. A search that is open but already iconified is collapsed. Otherwise the home
     * screen is started, sending the app to the background.
     */
    public void onBackPressedCustomMethod() {

        /*Check if search view if open or not*/
        if(mSearchView !=null && !mSearchView.isIconified()){
            logger.d("current query string: " + mSearchView.getQuery());
            logger.d("current query string length: " + mSearchView.getQuery().length());
            // setQuery with submit true clears the text, which also resets the filter through
            // onQueryTextChange; filterdata("") below runs it once more.
            mSearchView.setQuery("",true);
            mSearchView.onActionViewCollapsed();
            ((NavigationActivity) getActivity())
                    .EnableORDisableToggleDrawer(true);

            filterdata("");
            if (getActivity() != null) {
                TextView emptyView = (TextView) getActivity().getWindow()
                        .getDecorView().getRootView()
                        .findViewById(R.id.InboxEmpty);
                emptyView.setText(R.string.strNoRecordsFound);
            }

            if (VIEW_STATE == LIST_VIEW_SORT_BY_DATE || VIEW_STATE == LIST_VIEW_SORT_BY_SENDER) {
                listView1.setEmptyView(listView1.getRootView().findViewById(R.id.InboxEmpty));
            } else if (VIEW_STATE == EXPANDABLE_VIEW_BY_NAME) {
                expandableListView.setEmptyView(expandableListView.getRootView().findViewById(R.id.InboxEmpty));
            }

        }else if(search_view_opened){
            mSearchView.setQuery("", true);
            mSearchView.onActionViewCollapsed();
            ((NavigationActivity) getActivity())
                    .EnableORDisableToggleDrawer(true);
            search_view_opened = false;
        }
        else
        {
            /*Navigate to home screen*/
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }


    public boolean ismCABMode() {
        return mCABMode;
    }

    public void setmCABMode(boolean mCABMode) {
        this.mCABMode = mCABMode;
    }

    /**
     * Redraws the adapter of the current view state without reloading. The grouped adapter is
     * notified with false.
     */
    public void notifyDataChange() {
        switch (VIEW_STATE) {
            case LIST_VIEW_SORT_BY_DATE:
            case LIST_VIEW_SORT_BY_SENDER:
                inboxListCursorAdapter.notifyDataSetChanged();
                break;

            case EXPANDABLE_VIEW_BY_NAME:
                expandableInboxListAdapter.notifyDataSetChanged(false);
                break;

            default:
                break;
        }
    }

    /**
     * Needs an attached activity.
     */
    public void setTitle() {
        getActivity().setTitle(mTitle);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The id is copied into the adapter of the current state only, so after a state change the
     * other adapter keeps its old value.
     */
    public void setPlayingId(int playing_id) {
        this.playing_id = playing_id;
        if (VIEW_STATE == LIST_VIEW_SORT_BY_DATE || VIEW_STATE == LIST_VIEW_SORT_BY_SENDER) {
            inboxListCursorAdapter.playing_id = this.playing_id;
        } else if (VIEW_STATE == EXPANDABLE_VIEW_BY_NAME) {
            expandableInboxListAdapter.playing_id = this.playing_id;
        }
    }

    public int getPlayingId() {
        return playing_id;
    }

    public static Object getCurInboxItem() {
        return inboxItem;
    }

    public static void setCurInboxItem(Inbox inbox) {
        InboxFragment.inboxItem = inbox;
    }

    /**
     * Deletes each row locally. A message already in trash, matched by MessageId, is removed from
     * the inbox table; any other is moved to trash and flagged as deleted. The server deletion
     * then runs for the whole list if the last moved row's flag update returned more than zero.
     */
    private void getAllowDelete(List<Inbox> tempAry) {
        final ServiceHandler myServiceHandler = new ServiceHandler(getActivity());
        NewLocalDbCreator nlcd = ApplicationContextProvider.newlocalDbCreator;
        TrashTableHandler ttbHandler = new TrashTableHandler(ApplicationContextProvider.getContext());
        List<String> tempListItem = new ArrayList<>();
        int isMessageDeleted =-1;
        tempListItem = ttbHandler.getAllTrashMsgIDs();
        for(int i=0; i<tempAry.size(); i++){
            // For example, with A already in trash and B moved and flagged with result 1, A is
            // removed locally and both A and B are sent to server deletion.
            if(tempListItem.contains(tempAry.get(i).getMessageId())){
                // already in trash, delete it from the local inbox
                nlcd.deleteInboxMailFromDB(tempAry.get(i));
            } else{
                boolean isMovedToTrash = nlcd.moveToTrash(tempAry.get(i));
                if(isMovedToTrash){
                    isMessageDeleted = (nlcd.updateInboxWithDeletedFlag(tempAry.get(i)));
                }
            }
        }
        // Refreshes before the server call, so the list drops the rows straight away.
        refresh();
        if (isMessageDeleted > 0) {

            try {

                    myServiceHandler
                            .startDeletingMessagesInBackground(
                                    Utils.getresponseSharedPref()
                                            .getMailBoxInbox(),
                                    tempAry,"InboxFragment");

            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces the selected-footer speaker listener with one that toggles even without an audio
     * player.
     */
    public void signupForSpeakerClick() {

        mInboxSpeakerMessageSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.d("mInboxSpeakerIcon1 Click");
                AudioPlayImpl.toggleSpeaker();
                setSpeakerIcons();

            }
        });

    }

    /**
     * Highlights a flat-list row only in selection mode, and only when its id is among the checked
     * ids. Outside selection mode, every row gets the normal background.
     */
    public void setBackground(View v) {
        InboxListCursorAdapter.ViewHolder viewHolder = (InboxListCursorAdapter.ViewHolder) v
                .getTag();

        if (ismCABMode()) {

            long[] selection = listView1
                    .getCheckedItemIds();

            boolean isSelected = false;

            for (int i = 0; i < selection.length; i++) {

                // The row id is parsed with Integer.parseInt, so it must be a decimal integer
                // string. It is then compared with the long checked id.
                if (Integer.parseInt(viewHolder.inbox.getId()) == selection[i])
                    isSelected = true;
            }

            if (isSelected)
                viewHolder.ListItemView
                        .setBackgroundResource(R.color.list_background_pressed);
            else
                viewHolder.ListItemView
                        .setBackgroundResource(R.color.list_background);
        }

        else
            viewHolder.ListItemView
                    .setBackgroundResource(R.color.list_background);
    }

    /**
     * Any id other than -1 shows the playing footer and hides the add icon.
     */
    public void playAudioPlayer(int id) {

        if (id != -1) {

            mInboxAddIcon.setVisibility(View.GONE);
            mInboxSelectedFooterButtons.setVisibility(View.VISIBLE);
            mInboxNonSelectedFooterButtons.setVisibility(View.GONE);

        }

    }

    /**
     * Only -1 restores the normal footer; other ids leave it as it is.
     */
    public void stopAudioPlayer(int id) {

        logger.d("#### playAudioPlayer");
        if (id == -1) {
            mInboxSelectedFooterButtons.setVisibility(View.GONE);
            mInboxNonSelectedFooterButtons.setVisibility(View.VISIBLE);

        }

    }

    public void resetFooter() {
        mInboxSelectedFooterButtons.setVisibility(View.GONE);
        mInboxNonSelectedFooterButtons.setVisibility(View.VISIBLE);

    }

    /**
     * The view argument is ignored.
     */
    public void resetFooter(View v) {

        resetFooter();
    }

    /**
     * Starts ImapInterfaceDeleteBackgroundTask under the usual connectivity rule, with toasts when
     * the needed network is missing.
     */
    private void syncWithDeletedItems() {
        // sync the items deleted on the server

        if (lGenericConnectivityManager == null) {
            lGenericConnectivityManager = GenericConnectivityManager.getInstance();
        }
        boolean cellularOnlyStatusApp = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatusApp);

        boolean forceCellularStatusApp = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceCellularStatusApp);

        if (!cellularOnlyStatusApp) {
            if (lGenericConnectivityManager.isConnected()) {

                Intent smsDeleteIntent = new Intent(getActivity(),
                        ImapInterfaceDeleteBackgroundTask.class);
                ImapInterfaceDeleteBackgroundTask.startAction(getActivity(), smsDeleteIntent);
            } else {
                Log.i(TAG, "No internet connection");
                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceCellularStatusApp) {
                if (lGenericConnectivityManager.isConnected()) {

                    if (lGenericConnectivityManager.isMobileDataConnected()) {

                        Intent smsDeleteIntent = new Intent(getActivity(), ImapInterfaceDeleteBackgroundTask.class);
                        ImapInterfaceDeleteBackgroundTask.startAction(getActivity(), smsDeleteIntent);
                    } else {
                        lGenericConnectivityManager.forceToConnectCellularData();
                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Exceptions from the delayed start are logged and dropped, so
                                // they do not reach the main loop.
                                try {

                                    if (GenericConnectivityManager.cellularNetworkbinded) {
                                        Log.i(TAG, "Celular data connected");
                                        Intent smsDeleteIntent = new Intent(getActivity(), ImapInterfaceDeleteBackgroundTask.class);
                                        ImapInterfaceDeleteBackgroundTask.startAction(getActivity(), smsDeleteIntent);
                                    } else {
                                        Log.i(TAG, "Celular data not:connected deleted");
                                        Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception exception) {
                                    logger.d("Exception : " + exception.getMessage());
                                }
                            }
                        }, 5000);
                    }

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (lGenericConnectivityManager.isMobileDataConnected()) {

                    Intent smsDeleteIntent = new Intent(getActivity(), ImapInterfaceDeleteBackgroundTask.class);
                    ImapInterfaceDeleteBackgroundTask.startAction(getActivity(), smsDeleteIntent);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Starts the first-time trash sync. Its finish broadcast goes to
     * trashFirstTimeSyncBroadcastReceiver, which starts the trash body download.
     */
    private void startFirstTimeSyncForTrash() {
        logger.d("startImapServiceFetchForTrash");
        final Intent smsIntent = new Intent(getActivity(), ImapInterfaceService.class);
        smsIntent.putExtra(
                "com.sydera.SERVICE_SELECTION",
                Utils.ServiceSelector.SERVICE_SELECTION_TRASH_FIRST_TIME_SYNC
                        .ordinal());

        ImapInterfaceService.startAction(getActivity(), smsIntent);

    }
    private void registerForTrashFirstTimeSyncBroadcast() {
        logger.d("registerForTrashSyncBroadcast");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.sydera.BROADCAST_ACTION_FOR_FIRST_TIME_TRASH_SYNC_FINISH");
        ContextCompat.registerReceiver(getActivity(), trashFirstTimeSyncBroadcastReceiver,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Shows a prompt that cannot be cancelled. Agree opens this app's settings details screen;
     * disagree calls finishAffinity, closing the activities of the task. onResume shows it again
     * while any permission stays denied.
     */
    public void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.permissions_title));
        builder.setPositiveButton(R.string.permissions_Agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logger.d("User pressed agree to go to settings");
                dialogInterface.dismiss();
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(settingsIntent);
            }
        });
        builder.setNegativeButton(R.string.permissions_Disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                getActivity().finishAffinity();
                logger.d("User pressed disagree to exit app");
            }
        });
        permissionAlertDialog = builder.create();
        permissionAlertDialog.setCancelable(false);
        permissionAlertDialog.setMessage(getContext().getResources().getString(R.string.toast_for_permissions));
        permissionAlertDialog.show();
    }

}
