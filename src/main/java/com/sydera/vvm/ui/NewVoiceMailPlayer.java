/*
 * Plays one voicemail or greeting handed over in the launching intent, shows its sender, received
 * time, transcript and flag icons, and offers play and pause, speaker toggle, save,
 * mark-as-unheard, delete, call back, SMS reply and share. initActivity reads the SENDER_OF_INTENT
 * extra to pick the folder and item, copies the item's values into fields (path and duration into
 * static ones), and then setup wires the views. Playback runs prepareMessage → checkForAudio,
 * which either plays the local file or starts a body download through ServiceHandler. The download
 * result comes back through a broadcast receiver registered in onResume and removed in onPause,
 * then flows into updateUI and playAudio. Playing an unheard message sends an UNHEARD=false flag
 * update, and deletes go through the same CellularOnly / ForceToCellularDataConnect routing, with
 * a single 5000 ms delayed retry after forcing cellular data.
 */
package com.sydera.vvm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;

import com.android.email.mail.Flag;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.database.SavedTableHandler;
import com.sydera.vvm.database.TrashTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Saved;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.imap.LocalDbCreator;
import com.sydera.vvm.imap.NewLocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.sms.Utils.FolderState;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;
import com.sydera.vvm.ui.util.UIUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so one onClick handles the speaker, play, delete, share,
 * call-back and reply taps, and OnDbCreationFinish so a database job can close the screen when it
 * ends.
 */
public class NewVoiceMailPlayer extends AppCompatActivity implements View.OnClickListener,
        LocalDbCreator.OnDbCreationFinish {
    static final String TAG = "NewVoiceMailPlayer";
    private static final GenericLogger logger = GenericLogger
            .getLogger(NewVoiceMailPlayer.class);
    /**
     * Held statically, so the audio path outlives any one instance of this screen and can be read
     * through the static getArmFilePath. Every launch overwrites it in initActivity, and a
     * finished body download overwrites it again. It may hold the not_fetched string, which
     * playAudio, checkForAudio and the share button all test for before treating it as a file
     * path.
     */
    private static String armFilePath;
    /**
     * Duration as a numeric string that is handed to Integer.parseInt and UIUtils.timeConversion,
     * or the not_fetched string before the body has been downloaded. It is static like
     * armFilePath, and getDurationTime substitutes "0" when it is null.
     */
    private static String durationTime;
    private static int count = 1;
    public static final String ATTACHED_INBOX_LIST = "com.movius.ATTACHED_INBOX_LIST";
    public static final String ATTACHED_TRASH_LIST = "com.movius.ATTACHED_TRASH_LIST";
    private NewVoiceMailPlayer mActivity;
    /**
     * Created lazily by prepareMessage or toggleSpeakerheadState with the seek bar, time labels
     * and play icon found in setup, so setup has to run first. onDestroy releases it and sets it
     * back to null.
     */
    private AudioPlayer audiPlayer;
    /**
     * At most one of inboxItem, trashItem and savedItem is filled by initActivity, chosen by the
     * caller extra, and the greetings caller fills none of them. The others stay null, so each
     * folder-specific branch tests the selected folder before touching one of them.
     */
    private Inbox inboxItem;
    private Trash trashItem;
    private Saved savedItem;
    private ProgressDialog mProgressDialog;
    private ShareActionProvider mShareActionProvider;
    private TextView mVoicemailContactName;
    private TextView mVoicemailReceivedTime;
    private SeekBar mVoicemailPlayerSeekBar;
    private TextView mVoicemailPlayerStartTime;
    private TextView mVoicemailPlayerFinalTime;
    private AudioManager audioManager;
    private TextView mVoicemailTitle;
    private ImageView mVoicemailSenderPic;
    private ImageView mVoicemailSpeakerIcon;
    private ImageView mVoicemailPlayPauseIcon;
    private ImageView mVoicemailForwardwardIcon;
    private ImageView mVoicemailBackwardIcon;
    private TextView voicemail_trans_msg;
    private ImageView replyBtn;
    private ImageView callbackBtn;
    private ImageView shareBtn;
    private ImageView deleteBtn;
    /**
     * Folder this screen works in: the inbox, trash or greetings name from
     * Utils.getresponseSharedPref(), or the literal "Saved". Branches throughout compare against
     * these names to decide which item field and which table handler to use.
     */
    private String selectedMailBoxName;
    /**
     * Replaced with a new ServiceHandler for each server operation (flag update, body download,
     * delete). Only the latest one is unregistered in onDestroy. The download-confirmation dialogs
     * set it to null on "no", and the delayed cellular callbacks test it for null before starting
     * a download.
     */
    private ServiceHandler mServiceHandler = null;
    private Greeting greetingItem;
    private SettingsSharedPref pref;
    private boolean isHeadset;
    private boolean isAutoPlayOn = false;
    /**
     * Set once playAudio has registered mOnCompletionCallback. onDestroy unregisters that receiver
     * only when this is true, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean mPlaybackCallback = false;

    private boolean mServerAvailability;
    private String senderNumber;
    private String uId;
    private String receivedTime;
    /**
     * True while the message is still unheard. playAudio and the completion receiver each clear it
     * before sending the UNHEARD=false update, so that update goes out once per screen even though
     * both paths check it.
     */
    private boolean unHeardStatus;
    private String mTextContent;
    /**
     * Value of the SENDER_OF_INTENT extra: "InboxFragment", "TrashFragment", "SavedFragment" or
     * "GreetingsListAdapter". initActivity, setup and setUnheardFlag call equals on it directly,
     * so the launching intent has to supply it.
     */
    private String mCaller = null;

    /**
     * Name of the SharedPreferences file that holds CellularOnly, ForceToCellularDataConnect and
     * CUSTOMIZATION_NAME. It is looked up once per instance when the activity object is
     * constructed.
     */
    String prefName = SharePreferencesProperiesAccessor
            .getString("ResponseSharedPref.PREF");
    private IntentFilter filterPlayerCompletion;
    private IntentFilter filterPlayBackError;
    private TextView demoParamenters;

    final GenericConnectivityManager lGenericConnectivityManager = GenericConnectivityManager
            .getInstance();
    /**
     * Permission prompt built by showAlertDialog. It is kept in a field so that onResume does not
     * stack a second prompt on a showing one and can dismiss it once every permission is granted,
     * and so that onDestroy can dismiss it before the window goes away.
     */
    private AlertDialog permissionAlertDialog = null;


    /**
     * Registered in playAudio under two filters, one for Utils.intentPlayCompletion and one for
     * Utils.intentPlayBackError, so this single receiver handles both the end of playback and
     * playback failure.
     */
    BroadcastReceiver mOnCompletionCallback = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without extras are dropped before the action is examined, so both the
            // completion and the error broadcast must carry at least one extra to have any effect.
            if (intent.getExtras() == null)
                return;


            if (intent.getAction().equals(Utils.intentPlayCompletion)) {

                if (mVoicemailPlayPauseIcon != null) {

                    boolean unheardStatus = isUnHeardStatus();

                    // Only a message that was still unheard when playback finished triggers the
                    // notification check and a server flag update. A heard message just gets its
                    // play icon reset below.
                    if (true == unheardStatus) {

                        int unheardMsgCount = new InboxTableHandler(
                                ApplicationContextProvider.getContext()).getUnheardCount();


                        // Notifications are cleared only when the inbox table reports one or fewer
                        // unheard messages. For example, a count of 2 keeps them and a count of 1
                        // clears them.
                        if (unheardMsgCount > 1) {

                            logger.d("not dismissing the notifications as unheard messages count is not 0");

                        } else {

                            logger.d("dismissing the notifications as unheard messages count is 0");
                            Utils.clearNotifications();
                        }

                        // Cleared before the flag request is sent, so a second completion
                        // broadcast for the same playback finds the message heard and goes
                        // straight to the icon reset.
                        setUnHeardStatus(false);

                        // Wraps the current item in a one-element list for
                        // startFlagsUpdateService. If the folder matches none of the three cases,
                        // the list stays null.
                        ArrayList<Object> mObjectArray = null;

                        if (getSelectedMailBoxName().equals(
                                Utils.getresponseSharedPref().getMailBoxInbox())) {

                            mObjectArray = new ArrayList<Object>();
                            mObjectArray.add(inboxItem);

                        }


                        if (getSelectedMailBoxName().equals(
                                Utils.getresponseSharedPref().getMailBoxTrash())) {

                            mObjectArray = new ArrayList<Object>();
                            mObjectArray.add(trashItem);

                        }

                        if (getSelectedMailBoxName().equals(
                                "Saved")) {

                            mObjectArray = new ArrayList<Object>();

                            Object mObject = null;

                            // For a saved message, the update carries the row read back from the
                            // inbox or trash table by the saved item's id, chosen by its folder
                            // state. Any other state leaves mObject null, and that null is still
                            // added to the list.
                            if (savedItem.getFolderState() == FolderState.INBOX_SAVED) {

                                mObject = new InboxTableHandler(
                                        NewVoiceMailPlayer.this)
                                        .getInboxbyID(savedItem.getId());


                            } else if (savedItem.getFolderState() == FolderState.TRASH_SAVED) {
                                mObject = new TrashTableHandler(
                                        NewVoiceMailPlayer.this)
                                        .getTrashbyID(savedItem.getId());
                            } else {
                                logger.d("Neither inbox nor trash folder to update the flag - "
                                        + savedItem.getFolderState().ordinal());
                            }


                            mObjectArray.add(mObject);
                        }
                        // Final copy so the delayed anonymous Runnable below can capture the list.
                        // mObjectArray itself is reassigned above, so it is not effectively final
                        // and cannot be captured.
                        final ArrayList<Object> itemObjectArray = mObjectArray;
                        mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);

                        // Both settings are read from prefName and default to false when unset.
                        // Together they choose among the three connection paths below.
                        boolean cellularOnlyStatus = getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);

                        boolean forceToCellularData = getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                        Log.i(TAG, "forceToCellularData" + forceToCellularData);

                        // With CellularOnly off, any connection is enough, and when offline the
                        // update is only logged and skipped. With CellularOnly on, the request
                        // must travel over mobile data. On API 23+ with ForceToCellularDataConnect
                        // set, an existing non-mobile connection triggers a request to bind
                        // cellular and one retry after 5000 ms. Otherwise the update is sent only
                        // if mobile data is already up, and if not a toast explains why.
                        if (cellularOnlyStatus == false) {
                            if (lGenericConnectivityManager.isConnected()) {
                                mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                        mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                            } else {
                                Log.i(TAG, "There is no internet connection");
                            }
                        } else {//If Cellular is enabled from settings
                            if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {//Marshmallow
                                if (lGenericConnectivityManager.isConnected()) {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                                mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                                    } else {
                                        lGenericConnectivityManager.forceToConnectCellularData();
                                        Toast.makeText(NewVoiceMailPlayer.this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                        // The Handler is created on the main thread, where
                                        // receiver callbacks run, so the delayed Runnable also
                                        // runs there and runOnUiThread executes its body at once.
                                        // After 5000 ms the static cellularNetworkbinded flag
                                        // decides between sending and showing the no-cellular
                                        // toast. There is no retry beyond this single check.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (GenericConnectivityManager.cellularNetworkbinded) {
                                                            Log.i(TAG, "Celular data connected");
                                                            // mServiceHandler is read when the timer fires, so
                                                            // if another operation replaced it in the meantime,
                                                            // the update goes through that newer handler.
                                                            mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                                                    itemObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");

                                                        } else {

                                                            Log.i(TAG, "Celular data not:connected");
                                                            Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        }, 5000); // 5 seconds


                                    }
                                } else {
                                    Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                            mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                                } else {
                                    Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        logger.d("finished playing heard message");
                    }

                    // Reached for both unheard and heard messages, so the end of playback shows
                    // the play icon again in either case.
                    mVoicemailPlayPauseIcon.setImageResource(R.drawable.ic_action_play_light);
                }


            } else if (intent.getAction()
                    .equals(Utils.intentPlayBackError)) {

                // On a playback error the user is told and the screen closes, which releases the
                // player through onDestroy.
                Toast.makeText(context,
                        context.getResources().getString(R.string.audio_file_playback_error),
                        Toast.LENGTH_LONG).show();
                finish();
            }

        }
    };
    private String defaultAudio;
    private ImageView forwardButton;
    /**
     * Receives ServiceHandler results while the screen is in the foreground: onResume registers it
     * for the service-handler action and onPause removes it. This is how a body download started
     * by checkForAudio returns the file path, duration and transcript.
     */
    private BroadcastReceiver downloadAttachmentBroadcastReceiverinNewVoiceMailPlayer = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("downloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer");

            // DOWNLOAD_STATUS is a string, not a boolean. Exactly "false" means the download
            // failed, and any other value is handled as success. The broadcast must carry extras
            // with this key.
            String downloadStatus = intent.getExtras().getString("com.sydera.DOWNLOAD_STATUS");

            Inbox mInboxObject = null;
            InboxTableHandler mInboxHandler = new InboxTableHandler(NewVoiceMailPlayer.this);


            if (downloadStatus.equals("false")) {

                String uID = intent.getExtras().getString("com.sydera.Uid");


                // On failure, the row is read from the inbox table whatever folder is open. A
                // stored duration of "0" separates a message that has no audio from a failed
                // operation, and each case gets its own toast.
                Inbox file = mInboxHandler.getInboxbyUID(uID);
                if (file.getDurationTime().equals("0")) {
                    Toast.makeText(NewVoiceMailPlayer.this, R.string.There_is_no_audio_for_this_message,
                            Toast.LENGTH_SHORT).show();

                } else {
                    String messageOpeartionFailed = getString(R.string.message_operation_failed);

                    Toast.makeText(NewVoiceMailPlayer.this,
                            messageOpeartionFailed, Toast.LENGTH_SHORT).show();

                }
            } else {


                // isAMRfilePresent becomes true only when the freshly read row now has a non-empty
                // AMR path. mObject is set only when the row exists but still has no audio.
                boolean isAMRfilePresent = false;
                Object mObject = null;
                String uID = intent.getExtras().getString("com.sydera.Uid");
                logger.d("The id of downloaded body item is : " + uID);

                // Each branch re-reads the downloaded row from the table of the open folder. If
                // the row has audio, its path, duration and transcript are copied onto the
                // in-memory item and into this screen's fields, so that playback, sharing and the
                // transcript view all see the downloaded data.
                if (Utils.getresponseSharedPref().getMailBoxInbox()
                        .equals(getSelectedMailBoxName())) {

                    mInboxObject = mInboxHandler.getInboxbyUID(uID);

                    if (mInboxObject != null) {

                        if (mInboxObject.getAmrFile() == null ||
                                mInboxObject.getAmrFile().length() <= 0) {

                            mObject = mInboxObject;

                        } else {

                            isAMRfilePresent = true;

                            inboxItem.setAmrFile(mInboxObject.getAmrFile());
                            inboxItem.setDurationTime(mInboxObject.getDurationTime());
                            inboxItem.setTextContent(mInboxObject.getTextContent());

                            setArmFilePath(inboxItem.getAmrFile());
                            setDurationTime(inboxItem.getDurationTime());
                            setTextContent(inboxItem.getTextContent());
                        }
                    }


                } else if (Utils.getresponseSharedPref().getMailBoxTrash()
                        .equals(getSelectedMailBoxName())) {

                    Trash mTrashObject = new TrashTableHandler(
                            ApplicationContextProvider.getContext())
                            .getTrashbyUID(uID);

                    if (mTrashObject != null) {

                        if (mTrashObject.getAmrFile() == null ||
                                mTrashObject.getAmrFile().length() <= 0) {

                            // Here the in-memory trashItem is queued for the flag update, whereas
                            // the inbox branch queues the row just read from the database.
                            mObject = trashItem;

                        } else {

                            isAMRfilePresent = true;

                            trashItem.setAmrFile(mTrashObject.getAmrFile());
                            trashItem.setDurationTime(mTrashObject.getDurationTime());
                            trashItem.setTextContent(mTrashObject.getTextContent());

                            setArmFilePath(trashItem.getAmrFile());
                            setDurationTime(trashItem.getDurationTime());
                            setTextContent(trashItem.getTextContent());
                        }
                    }
                } else if ("Saved".equals(getSelectedMailBoxName())) {

                    // Saved rows are looked up by UID together with the original folder state,
                    // which the broadcast carries as a serializable extra next to the UID.
                    // checkForAudio supplies that state when it builds the download handler.
                    FolderState originalState = (FolderState) intent
                            .getExtras().get("com.sydera.folder");

                    Saved mSaved = new SavedTableHandler(ApplicationContextProvider
                            .getContext())
                            .getSavedbyUIDAndFolder(uID,
                                    originalState);


                    if (mSaved != null) {

                        if (mSaved.getAmrFile() == null ||
                                mSaved.getAmrFile().length() <= 0) {

                            mObject = savedItem;

                        } else {

                            isAMRfilePresent = true;

                            savedItem.setAmrFile(mSaved.getAmrFile());
                            savedItem.setDurationTime(mSaved.getDurationTime());
                            savedItem.setTextContent(mSaved.getTextContent());

                            setArmFilePath(savedItem.getAmrFile());
                            setDurationTime(savedItem.getDurationTime());
                            setTextContent(savedItem.getTextContent());
                        }
                    }
                }


                // Audio has arrived: refresh the final-time label and the transcript, then start
                // playback. Playback also sends the heard flag if the message was unheard.
                if (true == isAMRfilePresent) {


                    updateUI();
                    playAudio();

                } else {

                    // No audio after the download: the message is still reported to the server as
                    // heard (UNHEARD=false) under the same connection rules as elsewhere, and the
                    // user sees the no-audio toast. mObject is null here if the folder matched no
                    // branch or the row was missing, and that null element is sent as it is.
                    ArrayList<Object> mObjectArray = new ArrayList<Object>();
                    mObjectArray.add(mObject);

                    mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);

                    int preparingAudioMsg = R.string.There_is_no_audio_for_this_message;

                    boolean cellularOnlyStatus = getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                    Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);

                    boolean forceToCellularData = getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                    Log.i(TAG, "forceToCellularData" + forceToCellularData);

                    if (cellularOnlyStatus == false) {
                        if (lGenericConnectivityManager.isConnected()) {
                            mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                    mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                        } else {
                            Log.i(TAG, "There is no internet connection");
                        }
                    } else {//If Cellular is enabled from settings
                        if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {//Marshmallow
                            if (lGenericConnectivityManager.isConnected()) {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                            mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                                } else {
                                    lGenericConnectivityManager.forceToConnectCellularData();
                                    Toast.makeText(NewVoiceMailPlayer.this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                    // This delayed check builds a fresh ServiceHandler before
                                    // sending. It captures mObjectArray directly, because that
                                    // local is assigned once and so is effectively final.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                                Log.i(TAG, "Celular data connected");
                                                mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);
                                                mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                                        mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");

                                            } else {

                                                Log.i(TAG, "Celular data not:connected 1");

                                                Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, 5000); // 5 seconds


                                }
                            } else {
                                Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                        mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                            } else {
                                Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Shown on every no-audio path, whether the flag update was sent, skipped or
                    // deferred.
                    Toast.makeText(NewVoiceMailPlayer.this,
                            preparingAudioMsg, Toast.LENGTH_SHORT).show();
                }


            }

        }
    };

    public BroadcastReceiver call_reciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            Bundle bundle = intent.getExtras();
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                bundle.getString("incoming_number");
            } else if (!state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state.equals(TelephonyManager.EXTRA_STATE_IDLE);
            }
        }
    };


    public String getSelectedMailBoxName() {
        return selectedMailBoxName;
    }

    public void setSelectedMailBoxName(String mSelectedMailBoxName) {
        this.selectedMailBoxName = mSelectedMailBoxName;
    }

    /**
     * @return the durationTime
     */
    public static String getDurationTime() {
        if (durationTime == null) {

            return "0";
        }
        return durationTime;
    }

    /**
     * @param durationTime the durationTime to set
     */
    public void setDurationTime(String durationTime) {
        NewVoiceMailPlayer.durationTime = durationTime;
    }

    /**
     * Order matters here. initActivity loads the item and looks up every view before
     * playIfAutomaticPlaybackIsOn may create the AudioPlayer with those views. The transcript view
     * is filled afterwards from the text that initActivity stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_mail_play_window);
        mActivity = this;

        initActivity();
        Log.d("NewVoiceMailPlayer", "onCreate of New VoiceMail Player");
        playIfAutomaticPlaybackIsOn();
        setTextContentAfterInit();

        String title = this.getResources().getString(R.string.messageTitle);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // A transparent ColorDrawable is set as the action-bar icon, so no visible icon is drawn
        // next to the up arrow and title.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.theme_color));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        SharedPreferences pref = getSharedPreferences(prefName, 0);
        // When the preference is missing, the customization name falls back to the built-in
        // default.
        String mCustomizationName = pref.getString("CUSTOMIZATION_NAME", "MOVIUS");

        // Resources.getSystem().getIdentifier returns 0 when the platform has no "up" id, and then
        // no view is looked up. When the id exists, the view is passed to
        // SetManageGreetingScreenDrawables. The last argument is true for two of the listed
        // customization names and false for the rest, and a name outside the list leaves the view
        // as it is.
        int id = Resources.getSystem().getIdentifier("up", "id", "android");
        if (id > 0) {
            ImageView nodeizeLogoImage = (ImageView) findViewById(id);

            if (mCustomizationName.equalsIgnoreCase("MOVIUS")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("CHOICEPHONE")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, true);
            } else if (mCustomizationName.equalsIgnoreCase("OPENMOBILE")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("UNITEDWIRELESS")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("PANHANDLE")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("NORTHWESTCELL")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("CHATMOBILITY")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, true);
            } else if (mCustomizationName.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("MONACOTELECOM")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("NEXTECHWIRELESS")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("TBAYTEL")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("TRIANGLEMOBILE")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            } else if (mCustomizationName.equalsIgnoreCase("CELLULARONE")) {
                CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
                customizeScreensUsingDrawable.SetManageGreetingScreenDrawables(null, null, null, null, nodeizeLogoImage, null, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Adds the save and mark entries from message_play_menu before the default handling.
        inflater.inflate(R.menu.message_play_menu, menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // save moves the message into the saved state by rewriting its folder state in the local
        // table. A non-negative result counts as success and closes the screen, while a negative
        // one shows unable_save and keeps the screen open.
        switch (item.getItemId()) {
            case R.id.save: {

                logger.d("save button is pressed");

                // Save to DB button is pressed
                if (Utils.getresponseSharedPref().getMailBoxInbox() == getSelectedMailBoxName()) {


                    logger.d("selected folderState of inbox item is being changed INBOXSAVED");

                    InboxTableHandler inboxTableHandler = new InboxTableHandler(NewVoiceMailPlayer.this);

                    FolderState state = inboxItem.getFolderState();


                    // An inbox item already in INBOX_SAVED is left alone, and only a toast is
                    // shown.
                    if (state == FolderState.INBOX_SAVED) {

                        String UID = inboxItem.getUId();

                        logger.d("no need to save as inbox with uid " + UID + " is already saved");
                        Toast.makeText(NewVoiceMailPlayer.this,
                                getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();


                    } else {

                        String UID = inboxItem.getUId();

                        int result = inboxTableHandler.updateFolderStateOfInboxItem(UID, Utils.FolderState.INBOX_SAVED);

                        if (result >= 0) {
                            logger.d("changed the folderState of inbox item with uid: " + UID);

                            Toast.makeText(NewVoiceMailPlayer.this,
                                    getResources().getString(R.string.save_message), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {

                            logger.d("unable to change the folderState of inbox item with uid: " + UID);

                            Toast.makeText(NewVoiceMailPlayer.this,
                                    getResources().getString(R.string.unable_save), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (Utils.getresponseSharedPref().getMailBoxTrash() == getSelectedMailBoxName()) {


                    // The trash path has no already-saved check: it rewrites the state to
                    // TRASH_SAVED each time save is chosen.
                    logger.d("selected folderState of inbox item is being changed INBOXSAVED");


                    String UID = trashItem.getUId();

                    int result = new TrashTableHandler(NewVoiceMailPlayer.this).updateFolderStateOfTrashItem(UID, Utils.FolderState.TRASH_SAVED);


                    if (result >= 0) {
                        logger.d("changed the folderState of trash item with uid: " + UID);

                        Toast.makeText(NewVoiceMailPlayer.this,
                                getResources().getString(R.string.save_message), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {

                        logger.d("unable to change the folderState of trash item with uid: " + UID);

                        Toast.makeText(NewVoiceMailPlayer.this,
                                getResources().getString(R.string.unable_save), Toast.LENGTH_SHORT).show();
                    }

                } else if ("Saved" == getSelectedMailBoxName()) {

                    logger.d("no need to save");
                    Toast.makeText(NewVoiceMailPlayer.this,
                            getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
                }

                return true;
            }
            case R.id.mark: {
                // mark sends UNHEARD=true to the server for the current message, the reverse of
                // what playback sends.
                setUnheardFlag(true);
                return true;
            }

            // The action-bar up button just closes the screen.
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Chooses the message by mCaller rather than by the folder name, and resolves a saved message
     * to its inbox or trash row by id, as the completion receiver does. When no message can be
     * chosen (the greetings caller, or an unexpected folder state), mObject stays null and nothing
     * is sent, because the whole network block sits inside the null check.
     */
    private void setUnheardFlag(final boolean unheardFlag) {
        String boxName = null;
        Object mObject = null;
        if (mCaller.equals("InboxFragment")) {
            mObject = inboxItem;
            boxName = Utils.getresponseSharedPref().getMailBoxInbox();
        } else if (mCaller.equals("TrashFragment")) {
            mObject = trashItem;
            boxName = Utils.getresponseSharedPref().getMailBoxTrash();
        } else if (mCaller.equals("SavedFragment")) {
            boxName = "Saved";
            if (savedItem.getFolderState() == FolderState.INBOX_SAVED) {
                mObject = new InboxTableHandler(NewVoiceMailPlayer.this).getInboxbyID(savedItem.getId());
            } else if (savedItem.getFolderState() == FolderState.TRASH_SAVED) {
                mObject = new TrashTableHandler(NewVoiceMailPlayer.this).getTrashbyID(savedItem.getId());

            } else {
                logger.d("Neither inbox nor trash folder to update the flag - " + savedItem.getFolderState().ordinal());
            }
        } else {
            logger.d("Caller is neither Inbox/Trasg/Saved to update flag - " + mCaller);
        }


        mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);
        ArrayList<Object> mObjectArray = new ArrayList<Object>();

        boolean cellularOnlyStatus = getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);

        boolean forceToCellularData = getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);
        if (mObject != null) {
            mObjectArray.add(mObject);

            if (cellularOnlyStatus == false) {
                if (lGenericConnectivityManager.isConnected()) {
                    mServiceHandler.startFlagsUpdateService(boxName,
                            mObjectArray, Flag.UNHEARD, unheardFlag, "NewVoiceMailPlayer");
                } else {
                    Log.i(TAG, "There is no internet connection");
                }
            } else {//If Cellular is enabled from settings

                // Same three-way connection routing as in the receivers. The unheardFlag argument
                // is passed through unchanged, so mark sends true here.
                if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {//Marshmallow
                    if (lGenericConnectivityManager.isConnected()) {
                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                            mServiceHandler.startFlagsUpdateService(boxName,
                                    mObjectArray, Flag.UNHEARD, unheardFlag, "NewVoiceMailPlayer");
                        } else {
                            lGenericConnectivityManager.forceToConnectCellularData();
                            Toast.makeText(NewVoiceMailPlayer.this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                            // Copied to a final local because boxName is reassigned above, and the
                            // anonymous Runnable can only capture effectively final locals.
                            final String finalBoxName = boxName;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                                Log.i(TAG, "Celular data connected");
                                                mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);
                                                mServiceHandler.startFlagsUpdateService(finalBoxName,
                                                        mObjectArray, Flag.UNHEARD, unheardFlag, "NewVoiceMailPlayer");
                                            } else {
                                                Log.i(TAG, "Celular data not:connected 2");
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }, 5000); // 5 seconds


                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                        mServiceHandler.startFlagsUpdateService(boxName,
                                mObjectArray, Flag.UNHEARD, unheardFlag, "NewVoiceMailPlayer");
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Creates and returns the share intent with attached file.
     */
    private Intent getDefaultShareIntent() {

        // Copies the AMR file into the cache through Utils.createCachedFile so it can be shared by
        // content URI, and a null return aborts below. The duration must be a numeric string
        // because it goes straight into Integer.parseInt, while the share button checks only the
        // path for not_fetched.
        String fileName = Utils.createCachedFile(NewVoiceMailPlayer.this, getArmFilePath());
        String fromNumber = "\"" + getSenderNumber() + "\"";
        String lduration = UIUtils.timeConversion(Integer.parseInt((getDurationTime())));
        String ldate = null;
        String lpriority = null;
        String lsensitivity = null;


        // lpriority takes the item's sensitivity and lsensitivity takes its urgency. The body
        // below prints lsensitivity after the priority label and lpriority after the sensitivity
        // label, so each label shows the matching field.
        if (Utils.getresponseSharedPref().getMailBoxInbox()
                .equals(getSelectedMailBoxName())) {
            ldate = inboxItem.getDateAndTime();
            lpriority = inboxItem.getSensitivity();
            lsensitivity = inboxItem.getUrgency();

        }

        if (getSelectedMailBoxName().equals(
                Utils.getresponseSharedPref().getMailBoxTrash())) {
            ldate = trashItem.getDateAndTime();
            lpriority = trashItem.getSensitivity();
            lsensitivity = trashItem.getUrgency();
        }

        if (getSelectedMailBoxName().equals(
                "Saved")) {
            ldate = savedItem.getDateAndTime();
            lpriority = savedItem.getSensitivity();
            lsensitivity = savedItem.getUrgency();
        }


        // Without a cache copy there is nothing to attach. A toast is shown, the path is logged
        // and null is returned, which makes the share button stop without recording a share.
        if (fileName == null) {


            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cache_file_error), Toast.LENGTH_SHORT).show();
            logger.d("Unable to create cache file for AMR to be forwarded - " + getArmFilePath());
            return null;
        }


        // FileProvider.getUriForFile needs a provider declared in the manifest with exactly this
        // authority (the package name plus the fixed suffix) and paths that cover the cache file;
        // otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(NewVoiceMailPlayer.this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(fileName));
        Uri.fromFile(new File(fileName));

        logger.d("AMR file uri to be forwarded is - " + uri);

        // Plain-text body made of labelled lines for the sender (quoted), duration, date, type,
        // priority, sensitivity and a call-back label, separated by newlines.
        String shareBody = getResources().getString(R.string.you_have_new_message) + "\n" + getResources().getString(R.string.from) + " " + fromNumber + "\n" + getResources().getString(R.string.duration) + " " + lduration + "\n" + getResources().getString(R.string.date_new) + " " + ldate + "\n" + getResources().getString(R.string.type) + "\n" + getResources().getString(R.string.priority) + " " + lsensitivity + "\n" + getResources().getString(R.string.sensitivity) + " " + lpriority + "\n" + getResources().getString(R.string.call_back_number);

        // ACTION_SEND with MIME type audio/amr. The subject carries sender, date and duration,
        // EXTRA_TEXT is the transcript followed directly by the body with no separator, and
        // EXTRA_STREAM is the content URI of the cached copy.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/amr");
        //For text mail
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_extra_subject) + " " + getResources().getString(R.string.from_small) + " " + fromNumber + " " + getResources().getString(R.string.at) + " " + ldate + " " + getResources().getString(R.string.for_new) + " " + lduration + " " + getResources().getString(R.string.seconds));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, getTextContent() + shareBody);

        //For .amr file sharing
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        return intent;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a message is playing, the volume keys adjust STREAM_MUSIC with the system volume
        // UI and are consumed by returning true. At any other time they fall through to the
        // default handling.
        if (audiPlayer != null && audiPlayer.isPlaying()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    private void setTextContentAfterInit() {


        // Looks the transcript view up again on each call and shows the stored text. onCreate
        // calls this, and so does updateUI after a download.
        voicemail_trans_msg = (TextView) findViewById(R.id.voicemail_trans_msg);
        voicemail_trans_msg.setText(getTextContent());


    }

    private void playIfAutomaticPlaybackIsOn() {

        if (pref == null)
            pref = new SettingsSharedPref();

        Log.d("tag", "audio playback selection: " + pref.getMessage_playback());
        // A playback setting of "0" means automatic: the message is prepared, and played if it is
        // local, as soon as the screen opens. Any other value waits for the play button.
        if (pref.getMessage_playback().equals("0")) {
            Log.d("tag", "automatic playback");
            prepareMessage();
        } else {
            Log.d("tag", "only manual playback");
        }
    }

    private void initActivity() {


        // The caller extra selects the folder and also the key of the serializable item extra,
        // which uses the same string as the caller name.
        mCaller = getIntent().getStringExtra("SENDER_OF_INTENT");
        Bundle bundle = getIntent().getExtras();
        if (mCaller.equals("InboxFragment")) {
            setSelectedMailBoxName(Utils.getresponseSharedPref().getMailBoxInbox());
            // A missing extras bundle leaves the item null and only shows playback_extras_error.
            // setup still runs afterwards.
            if (bundle != null) {
                inboxItem = (Inbox) getIntent().getSerializableExtra("InboxFragment");
                setReceivedTime(inboxItem.getDateAndTime());
                setuId(inboxItem.getUId());
                // Path and duration go into the static fields that playback, checkForAudio and
                // sharing read.
                setDurationTime(inboxItem.getDurationTime());
                setArmFilePath(inboxItem.getAmrFile());
                setSenderNumber(inboxItem.getSenderNumber());
                setUnHeardStatus(inboxItem.getUnheardStatus());
                setServerAvailability(inboxItem.getServerAvailability());
                setTextContent(inboxItem.getTextContent());


                // The variable names are crossed. sensitivity holds the item's urgency, which
                // shows the urgency icon only for "urgent" in any letter case. urgency holds its
                // sensitivity, which shows the sensitivity icon only for "private". null, empty or
                // any other value hides the icon.
                String sensitivity = inboxItem.getUrgency();
                ImageView imageView = (ImageView) findViewById(R.id.imgurgencyCallback);


                if (sensitivity != null) {

                    if (sensitivity.equalsIgnoreCase("urgent")) {
                        imageView.setVisibility(View.VISIBLE);

                    } else {
                        imageView.setVisibility(View.GONE);

                    }
                } else {

                    imageView.setVisibility(View.GONE);
                }

                String urgency = inboxItem.getSensitivity();
                ImageView imageurgencyView = (ImageView) findViewById(R.id.imgSensitivity);

                if (!TextUtils.isEmpty(urgency)) {

                    if (urgency.equalsIgnoreCase("private")) {
                        imageurgencyView.setVisibility(View.VISIBLE);

                    } else {
                        imageurgencyView.setVisibility(View.GONE);

                    }
                } else {

                    imageurgencyView.setVisibility(View.GONE);
                }


                // The three reply-status icons (phone call back, message reply, share) are shown
                // only when the stored value is exactly "1"; null, empty or anything else hides
                // them.
                ImageView imagePhoneCallBack = (ImageView) findViewById(R.id.imgphoneCallback);
                String phoneCallBack = inboxItem.getPhonenumberReply();
                if (phoneCallBack != null && phoneCallBack.length() > 0) {
                    if (phoneCallBack.equals("1")) {
                        imagePhoneCallBack.setVisibility(View.VISIBLE);

                    } else {
                        imagePhoneCallBack.setVisibility(View.GONE);

                    }
                } else {

                    imagePhoneCallBack.setVisibility(View.GONE);
                }


                ImageView imageMsgCallBack = (ImageView) findViewById(R.id.imgmessageCallback);
                String msgCallBack = inboxItem.getMessageReply();
                if (msgCallBack != null && msgCallBack.length() > 0) {
                    if (msgCallBack.equals("1")) {
                        imageMsgCallBack.setVisibility(View.VISIBLE);

                    } else {
                        imageMsgCallBack.setVisibility(View.GONE);

                    }
                } else {

                    imageMsgCallBack.setVisibility(View.GONE);
                }

                ImageView imagesharemsgCallback = (ImageView) findViewById(R.id.imgshareMessageCAllback);
                String sharemsgCallback = inboxItem.getShareMessageReply();
                if (sharemsgCallback != null && sharemsgCallback.length() > 0) {
                    if (sharemsgCallback.equals("1")) {
                        imagesharemsgCallback.setVisibility(View.VISIBLE);

                    } else {
                        imagesharemsgCallback.setVisibility(View.GONE);

                    }
                } else {

                    imagesharemsgCallback.setVisibility(View.GONE);
                }


            } else {
                Log.d("NewVoiceMailPlayer", "NewVoiceMailPlayer " + R.string.playback_extras_error);
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.playback_extras_error), Toast.LENGTH_SHORT).show();
            }
        } else if (mCaller.equals("TrashFragment")) {
            // The trash branch mirrors the inbox branch field for field, reading from the Trash
            // item instead.
            setSelectedMailBoxName(Utils.getresponseSharedPref().getMailBoxTrash());
            if (bundle != null) {
                trashItem = (Trash) getIntent().getSerializableExtra("TrashFragment");
                setReceivedTime(trashItem.getDateAndTime());
                setuId(trashItem.getUId());
                setDurationTime(trashItem.getDurationTime());
                setArmFilePath(trashItem.getAmrFile());
                setSenderNumber(trashItem.getSenderNumber());
                setUnHeardStatus(trashItem.getUnheardStatus());
                setServerAvailability(trashItem.getServerAvailability());
                setTextContent(trashItem.getTextContent());


                String sensitivity = trashItem.getUrgency();
                ImageView imageView = (ImageView) findViewById(R.id.imgurgencyCallback);


                if (sensitivity != null) {

                    if (sensitivity.equalsIgnoreCase("urgent")) {
                        imageView.setVisibility(View.VISIBLE);

                    } else {
                        imageView.setVisibility(View.GONE);

                    }
                } else {

                    imageView.setVisibility(View.GONE);
                }


                String urgency = trashItem.getSensitivity();
                ImageView imageurgencyView = (ImageView) findViewById(R.id.imgSensitivity);

                if (!TextUtils.isEmpty(urgency)) {

                    if (urgency.equalsIgnoreCase("private")) {
                        imageurgencyView.setVisibility(View.VISIBLE);

                    } else {
                        imageurgencyView.setVisibility(View.GONE);

                    }
                } else {

                    imageurgencyView.setVisibility(View.GONE);
                }

                ImageView imagePhoneCallBack = (ImageView) findViewById(R.id.imgphoneCallback);
                String phoneCallBack = trashItem.getPhonenumberReply();
                if (phoneCallBack != null && phoneCallBack.length() > 0) {
                    if (phoneCallBack.equals("1")) {
                        imagePhoneCallBack.setVisibility(View.VISIBLE);

                    } else {
                        imagePhoneCallBack.setVisibility(View.GONE);

                    }
                } else {

                    imagePhoneCallBack.setVisibility(View.GONE);
                }


                ImageView imageMsgCallBack = (ImageView) findViewById(R.id.imgmessageCallback);
                String msgCallBack = trashItem.getMessageReply();
                if (msgCallBack != null && msgCallBack.length() > 0) {
                    if (msgCallBack.equals("1")) {
                        imageMsgCallBack.setVisibility(View.VISIBLE);

                    } else {
                        imageMsgCallBack.setVisibility(View.GONE);

                    }
                } else {

                    imageMsgCallBack.setVisibility(View.GONE);
                }


                ImageView imagesharemsgCallback = (ImageView) findViewById(R.id.imgshareMessageCAllback);
                String sharemsgCallback = trashItem.getShareMessageReply();
                if (sharemsgCallback != null && sharemsgCallback.length() > 0) {
                    if (sharemsgCallback.equals("1")) {
                        imagesharemsgCallback.setVisibility(View.VISIBLE);

                    } else {
                        imagesharemsgCallback.setVisibility(View.GONE);

                    }
                } else {

                    imagesharemsgCallback.setVisibility(View.GONE);
                }


            } else {
                Log.d("NewVoiceMailPlayer", "NewVoiceMailPlayer " + R.string.playback_extras_error);
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.playback_extras_error), Toast.LENGTH_SHORT).show();
            }
        } else if (mCaller.equals("GreetingsListAdapter")) {
            // A greeting supplies only its time, UID, an int duration converted to a string, and
            // an audio path. Sender, unheard status and transcript are not set, and the flag icons
            // keep their layout defaults.
            setSelectedMailBoxName(Utils.getresponseSharedPref().getMailBoxGreetings());
            if (bundle != null) {
                greetingItem = (Greeting) getIntent().getSerializableExtra("GreetingsListAdapter");
                setReceivedTime(greetingItem.getDateAndTime());
                setuId(greetingItem.getUId());
                setDurationTime(Integer.toString(greetingItem.getDurationTime()));
                setArmFilePath(greetingItem.getAmrFile());
            }
        } else if (mCaller.equals("SavedFragment")) {
            setSelectedMailBoxName("Saved");
            if (bundle != null) {
                // The saved branch sets no UID or server availability. checkForAudio and
                // getAllowDelete read savedItem directly instead.
                savedItem = (Saved) getIntent().getSerializableExtra("SavedFragment");
                setReceivedTime(savedItem.getDateAndTime());
                setDurationTime(savedItem.getDurationTime());
                setArmFilePath(savedItem.getAmrFile());
                setUnHeardStatus(savedItem.getUnheardStatus());
                setSenderNumber(savedItem.getSenderNumber());
                setTextContent(savedItem.getTextContent());

                if (savedItem.getUnheardStatus()) {

                    savedItem.setUnheardStatus(true);

                } else if (savedItem.getUnheardStatus()) {

                    savedItem.setUnheardStatus(false);
                }

                String sensitivity = savedItem.getUrgency();
                ImageView imageView = (ImageView) findViewById(R.id.imgurgencyCallback);


                if (sensitivity != null) {

                    if (sensitivity.equalsIgnoreCase("urgent")) {
                        imageView.setVisibility(View.VISIBLE);

                    } else {
                        imageView.setVisibility(View.GONE);

                    }
                } else {

                    imageView.setVisibility(View.GONE);
                }


                String urgency = savedItem.getSensitivity();
                ImageView imageurgencyView = (ImageView) findViewById(R.id.imgSensitivity);

                if (!TextUtils.isEmpty(urgency)) {

                    if (urgency.equalsIgnoreCase("private")) {
                        imageurgencyView.setVisibility(View.VISIBLE);

                    } else {
                        imageurgencyView.setVisibility(View.GONE);

                    }
                } else {

                    imageurgencyView.setVisibility(View.GONE);
                }


                ImageView imagePhoneCallBack = (ImageView) findViewById(R.id.imgphoneCallback);
                String phoneCallBack = savedItem.getPhonenumberReply();
                if (phoneCallBack != null && phoneCallBack.length() > 0) {
                    if (phoneCallBack.equals("1")) {
                        imagePhoneCallBack.setVisibility(View.VISIBLE);

                    } else {
                        imagePhoneCallBack.setVisibility(View.GONE);

                    }
                } else {

                    imagePhoneCallBack.setVisibility(View.GONE);
                }


                ImageView imageMsgCallBack = (ImageView) findViewById(R.id.imgmessageCallback);
                String msgCallBack = savedItem.getMessageReply();

                if (msgCallBack != null && msgCallBack.length() > 0) {
                    if (msgCallBack.equals("1")) {
                        imageMsgCallBack.setVisibility(View.VISIBLE);

                    } else {
                        imageMsgCallBack.setVisibility(View.GONE);

                    }
                } else {

                    imageMsgCallBack.setVisibility(View.GONE);
                }


                ImageView imagesharemsgCallback = (ImageView) findViewById(R.id.imgshareMessageCAllback);
                String sharemsgCallback = savedItem.getShareMessageReply();

                if (sharemsgCallback != null && sharemsgCallback.length() > 0) {
                    if (sharemsgCallback.equals("1")) {
                        imagesharemsgCallback.setVisibility(View.VISIBLE);

                    } else {
                        imagesharemsgCallback.setVisibility(View.GONE);

                    }
                } else {

                    imagesharemsgCallback.setVisibility(View.GONE);
                }


            }

        }
        // Runs after every caller branch, including one that matched nothing, so the views are
        // wired in all cases.
        setup();
    }

    /**
     * Looks up the player views, applies customization drawables to the four action buttons, sets
     * the click listeners and fills the header fields. It must run before any AudioPlayer is
     * created, because the player is given these views.
     */
    private void setup() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (pref == null)
            pref = new SettingsSharedPref();


        mVoicemailTitle = (TextView) findViewById(R.id.voicemail_title);

        mVoicemailContactName = (TextView) findViewById(R.id.voicemail_contactname);
        mVoicemailReceivedTime = (TextView) findViewById(R.id.voicemail_received_time);

        mVoicemailPlayerSeekBar = (SeekBar) findViewById(R.id.voice_mail_play_seekBar);
        mVoicemailPlayerStartTime = (TextView) findViewById(R.id.player_start_time);
        mVoicemailPlayerFinalTime = (TextView) findViewById(R.id.player_final_time);

        // The final-time label is filled only when the duration is known. For example, "75" is
        // parsed and passed to UIUtils.timeConversion, while the not_fetched string leaves the
        // label empty until updateUI runs after the download.
        if (!getDurationTime().equals(ApplicationContextProvider.getContext().getString(R.string.not_fetched))) {

            mVoicemailPlayerFinalTime.setText(UIUtils.timeConversion(Integer
                    .parseInt(getDurationTime())));
        }
        logger.d("The final time is : " + getDurationTime());

        getDurationTime().equals(
                ApplicationContextProvider.getContext().getString(R.string.not_fetched));


        mVoicemailSenderPic = (ImageView) findViewById(R.id.voicemail_sender_pic);
        mVoicemailSpeakerIcon = (ImageView) findViewById(R.id.speaker_icon);
        mVoicemailPlayPauseIcon = (ImageView) findViewById(R.id.voicemail_play_icon);

        deleteBtn = (ImageView) findViewById(R.id.FunctionDelete);
        shareBtn = (ImageView) findViewById(R.id.FunctionShare);
        callbackBtn = (ImageView) findViewById(R.id.FunctionCallBack);
        replyBtn = (ImageView) findViewById(R.id.FunctionReply);


        SharedPreferences pref = getSharedPreferences(prefName, 0);
        String mCustomizationName = pref.getString("CUSTOMIZATION_NAME", "MOVIUS");

        // Same customization dispatch as in onCreate, applied here to the delete, share, reply and
        // call-back buttons; the boolean is true for the same two names.
        if (mCustomizationName.equalsIgnoreCase("MOVIUS")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("CHOICEPHONE")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, true);
        } else if (mCustomizationName.equalsIgnoreCase("OPENMOBILE")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("UNITEDWIRELESS")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("PANHANDLE")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("NORTHWESTCELL")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("CHATMOBILITY")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, true);
        } else if (mCustomizationName.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("MONACOTELECOM")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("NEXTECHWIRELESS")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("TBAYTEL")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("TRIANGLEMOBILE")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        } else if (mCustomizationName.equalsIgnoreCase("CELLULARONE")) {
            CustomizeScreensUsingDrawable customizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            customizeScreensUsingDrawable.SetMessageScreenDrawables(deleteBtn, shareBtn, replyBtn, callbackBtn, false);
        }

        // Shows the speaker or the headphone drawable according to the route that UIUtils reports.
        UIUtils.setSpeakerIcon(mVoicemailSpeakerIcon,
                R.drawable.ic_action_volume_on_light, R.drawable.ic_action_headphones_light);

        mVoicemailSpeakerIcon.setOnClickListener(this);
        mVoicemailPlayPauseIcon.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        callbackBtn.setOnClickListener(this);
        replyBtn.setOnClickListener(this);


        // setClickable(false) has to come after setOnClickListener, because setting a listener
        // makes a view clickable again. Greetings therefore keep only the delete, play and speaker
        // controls.
        if (mCaller.equals("GreetingsListAdapter")) {
            shareBtn.setClickable(false);
            callbackBtn.setClickable(false);
            replyBtn.setClickable(false);
        }

        setFieldValues();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.speaker_icon: {
                toggleSpeakerheadState();
                break;

            }

            case R.id.voicemail_play_icon: {
                logger.d("In on play");
                // The same button starts, pauses and resumes; prepareMessage decides which.
                prepareMessage();
                break;
            }

            case R.id.FunctionDelete: {

                // Deletion is allowed only while the app state stored in the response preferences
                // is exactly "ACTIVATED"; otherwise a toast asks the user to activate.
                String applicationstate = Utils.getresponseSharedPref().getAppState();

                if (applicationstate.equals("ACTIVATED")) {


                    // Builds the confirmation with a custom text view inside a vertical
                    // LinearLayout. Only OK proceeds to deleteFunctionality, and Cancel does
                    // nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            NewVoiceMailPlayer.this);

                    LinearLayout ll = new LinearLayout(NewVoiceMailPlayer.this);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    demoParamenters = new TextView(NewVoiceMailPlayer.this);
                    demoParamenters.setText(getResources().getString(R.string.are_you_sure));
                    demoParamenters.setPadding(25, 15, 5, 15);
                    demoParamenters.setTextSize(18f);
                    demoParamenters.setTextColor(getResources().getColor(R.color.theme_color));
                    ll.addView(demoParamenters);

                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    deleteFunctionality();

                                }
                            })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setView(ll);
                    alertDialog.show();

                } else {

                    logger.d("APP is not in ACTIVATED state so imap operations are blocked");

                    Toast.makeText(NewVoiceMailPlayer.this,
                            getResources().getString(R.string.please_activate_the_application), Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.FunctionCallBack: {
                // Each folder branch refuses a null or "unknown" sender with a toast and returns
                // before anything is recorded. Otherwise the call-back status is stored on the
                // item's row first, and then the dialer starts with ACTION_CALL, which needs the
                // CALL_PHONE permission that onResume checks.
                if (Utils.getresponseSharedPref().getMailBoxInbox()
                        .equals(getSelectedMailBoxName())) {

                    if (inboxItem.getSenderNumber() == null || inboxItem.getSenderNumber().equals("unknown")) {


                        Toast.makeText(NewVoiceMailPlayer.this,
                                R.string.cannot_call_unknown_number,
                                Toast.LENGTH_SHORT).show();

                        return;
                    }

                    new InboxTableHandler(
                            ApplicationContextProvider.getContext())
                            .updateCallBackStatus(inboxItem.getUId(), true);

                    Intent intent = new Intent(
                            Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + getSenderNumber()));
                    startActivity(intent);
                }
                if (getSelectedMailBoxName().equals(
                        Utils.getresponseSharedPref().getMailBoxTrash())) {

                    if (trashItem.getSenderNumber() == null || trashItem.getSenderNumber().equals("unknown")) {

                        Toast.makeText(NewVoiceMailPlayer.this,
                                R.string.cannot_call_unknown_number,
                                Toast.LENGTH_SHORT).show();

                        return;
                    }


                    new TrashTableHandler(
                            ApplicationContextProvider.getContext())
                            .updateTrashCallBackStatus(trashItem.getUId(), true);

                    Intent intent = new Intent(
                            Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + getSenderNumber()));
                    startActivity(intent);
                }

                if (getSelectedMailBoxName().equals("Saved")) {

                    if (savedItem.getSenderNumber() == null || savedItem.getSenderNumber().equals("unknown")) {

                        Toast.makeText(NewVoiceMailPlayer.this,
                                R.string.cannot_call_unknown_number,
                                Toast.LENGTH_SHORT).show();

                        return;
                    }


                    // For saved messages the status goes through SavedTableHandler with the whole
                    // item instead of a UID.
                    new SavedTableHandler(
                            ApplicationContextProvider.getContext()).set_CallBackStatus(savedItem, true);

                    Intent intent = new Intent(
                            Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + getSenderNumber()));
                    startActivity(intent);
                }
                break;
            }
            case R.id.FunctionReply: {

                // Reply opens the SMS app with ACTION_VIEW on an sms: URI addressed to the sender.
                // The unknown check uses the screen's sender field, and the message-reply status
                // is recorded before the app is launched.
                if (Utils.getresponseSharedPref().getMailBoxInbox()
                        .equals(getSelectedMailBoxName())) {

                    if (getSenderNumber() == null || getSenderNumber().equals("unknown")) {

                        Toast.makeText(NewVoiceMailPlayer.this,
                                R.string.cannot_reply_unknown_number,
                                Toast.LENGTH_SHORT).show();

                        return;
                    }

                    new InboxTableHandler(
                            ApplicationContextProvider.getContext()).updateMessageBackStatus(inboxItem.getUId(), true);

                    Intent sendIntent = new Intent(
                            Intent.ACTION_VIEW);
                    sendIntent.setData(Uri
                            .parse("sms:"
                                    + getSenderNumber()));
                    startActivity(sendIntent);

                }

                if (getSelectedMailBoxName().equals(
                        Utils.getresponseSharedPref().getMailBoxTrash())) {

                    if (getSenderNumber() == null || getSenderNumber().equals("unknown")) {


                        Toast.makeText(NewVoiceMailPlayer.this,
                                R.string.cannot_reply_unknown_number,
                                Toast.LENGTH_SHORT).show();

                        return;

                    }

                    new TrashTableHandler(
                            ApplicationContextProvider.getContext())
                            .updateTrashMessageBackStatus(trashItem.getUId(), true);

                    Intent sendIntent = new Intent(
                            Intent.ACTION_VIEW);
                    sendIntent.setData(Uri
                            .parse("sms:"
                                    + getSenderNumber()));
                    startActivity(sendIntent);

                }

                if (getSelectedMailBoxName().equals(
                        "Saved")) {

                    if (getSenderNumber() == null || getSenderNumber().equals("unknown")) {

                        Toast.makeText(NewVoiceMailPlayer.this,
                                R.string.cannot_reply_unknown_number,
                                Toast.LENGTH_SHORT).show();

                        return;
                    }


                    new SavedTableHandler(
                            ApplicationContextProvider.getContext()).set_MESSAGE_REPLY_Status(savedItem, true);

                    Intent sendIntent = new Intent(
                            Intent.ACTION_VIEW);
                    sendIntent.setData(Uri
                            .parse("sms:"
                                    + getSenderNumber()));
                    startActivity(sendIntent);

                }


                break;
            }
            case R.id.FunctionShare: {


                // A local that shadows the static field. Sharing needs an actual file, so a null
                // or not_fetched path ends here with the no-audio toast.
                String armFilePath = getArmFilePath();

                if ((armFilePath == null || armFilePath.equals(ApplicationContextProvider.getContext().getString(R.string.not_fetched)))) {

                    Toast.makeText(NewVoiceMailPlayer.this,
                            R.string.There_is_no_audio_for_this_message,
                            Toast.LENGTH_SHORT).show();
                    return;
                }


                // The share status is recorded only after the share activity has been started. A
                // null intent, meaning the cache copy failed, returns without recording anything.
                Intent shareIntent = getDefaultShareIntent();
                if (shareIntent == null) {
                    return;
                }
                startActivity(shareIntent);


                if (Utils.getresponseSharedPref().getMailBoxInbox()
                        .equals(getSelectedMailBoxName())) {

                    new InboxTableHandler(
                            ApplicationContextProvider.getContext())
                            .updateSharingMessageBackStatus(inboxItem.getUId(), true);
                }

                if (getSelectedMailBoxName().equals(
                        Utils.getresponseSharedPref().getMailBoxTrash())) {

                    new TrashTableHandler(
                            ApplicationContextProvider.getContext())
                            .updateTrashSharingMessageBackStatus(trashItem.getUId(), true);
                }

                if (getSelectedMailBoxName().equals(
                        "Saved")) {

                    new SavedTableHandler(
                            ApplicationContextProvider.getContext()).set_SHAREMESSAGE_REPLY_Status(savedItem, true);
                }

                break;
            }

        }

    }

    public void toggleSpeakerheadState() {

        // Reads the default audio route from settings: "0" switches the player to the headset, "1"
        // to the speaker, and anything else is logged and left unchanged.
        // AudioPlayImpl.toggleSpeaker is then called in every case, and the icon is redrawn to
        // match.
        String defaultAudio = new SettingsSharedPref().getDefaultAudio();
        if (audiPlayer == null) {
            audiPlayer = new AudioPlayer(this, mVoicemailPlayerStartTime,
                    mVoicemailPlayerFinalTime, mVoicemailPlayerSeekBar,
                    mVoicemailPlayPauseIcon, isHeadset, isAutoPlayOn);
        }

        logger.d("toggleSpeakerheadState:: toggling audio from: " + defaultAudio);
        if (defaultAudio.equals("0")) {
            audiPlayer.changeToHeadset();
        } else if (defaultAudio.equals("1")) {
            audiPlayer.changeToSpeaker();
        } else {
            logger.d("wrong default audio value in shared prefs");
        }



        AudioPlayImpl.toggleSpeaker();
        UIUtils.setSpeakerIcon(mVoicemailSpeakerIcon,
                R.drawable.ic_action_volume_on_light,
                R.drawable.ic_action_headphones_light);

    }


    private void prepareMessage() {
        if (audiPlayer == null) {
            audiPlayer = new AudioPlayer(this, mVoicemailPlayerStartTime,
                    mVoicemailPlayerFinalTime, mVoicemailPlayerSeekBar,
                    mVoicemailPlayPauseIcon, isHeadset, isAutoPlayOn);
        }
        // When the player already holds a MediaPlayer, the tap just toggles play and pause.
        // Otherwise checkForAudio either plays the local file or starts a body download.
        if (audiPlayer.getMediaPlayerObject() != null) {
            audiPlayer.playPauseAudioPlayer();
        } else {
            checkForAudio();
        }
    }


    private void playAudio() {
        try {
            // Needs both the path and the duration to be fetched. It uses the audiPlayer created
            // earlier by prepareMessage, and any exception is caught and printed so the screen
            // stays open.
            if (!getArmFilePath().equals(
                    ApplicationContextProvider.getContext().getString(
                            R.string.not_fetched))
                    && !getDurationTime().equals(
                    ApplicationContextProvider.getContext().getString(
                            R.string.not_fetched))) {

                audiPlayer.playMessageFile(getArmFilePath(), getDurationTime());
                if (mVoicemailPlayPauseIcon != null) {

                    boolean unheardStatus = isUnHeardStatus();

                    // Playback start marks an unheard message heard and sends the flag update
                    // right away. Because unHeardStatus is cleared here, the later completion
                    // broadcast finds it false and only resets the icon.
                    if (true == unheardStatus) {

                        setUnHeardStatus(false);

                        ArrayList<Object> mObjectArray = null;

                        if (getSelectedMailBoxName().equals(
                                Utils.getresponseSharedPref().getMailBoxInbox())) {

                            mObjectArray = new ArrayList<Object>();
                            mObjectArray.add(inboxItem);
                        }


                        if (getSelectedMailBoxName().equals(
                                Utils.getresponseSharedPref().getMailBoxTrash())) {

                            mObjectArray = new ArrayList<Object>();
                            mObjectArray.add(trashItem);
                        }

                        if (getSelectedMailBoxName().equals(
                                "Saved")) {

                            mObjectArray = new ArrayList<Object>();

                            Object mObject = null;

                            if (savedItem.getFolderState() == FolderState.INBOX_SAVED) {

                                mObject = new InboxTableHandler(
                                        NewVoiceMailPlayer.this)
                                        .getInboxbyID(savedItem.getId());


                            } else if (savedItem.getFolderState() == FolderState.TRASH_SAVED) {
                                mObject = new TrashTableHandler(
                                        NewVoiceMailPlayer.this)
                                        .getTrashbyID(savedItem.getId());
                            } else {
                                logger.d("Neither inbox nor trash folder to update the flag - "
                                        + savedItem.getFolderState().ordinal());
                            }


                            mObjectArray.add(mObject);
                        }
                        final ArrayList<Object> itemObjectArray = mObjectArray;
                        mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);

                        boolean cellularOnlyStatus = getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);

                        boolean forceToCellularData = getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                        Log.i(TAG, "forceToCellularData" + forceToCellularData);

                        if (cellularOnlyStatus == false) {
                            if (lGenericConnectivityManager.isConnected()) {
                                mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                        mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                            } else {
                                Log.i(TAG, "There is no internet connection");
                            }
                        } else {//If Cellular is enabled from settings
                            if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {//Marshmallow
                                if (lGenericConnectivityManager.isConnected()) {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                                mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                                    } else {
                                        lGenericConnectivityManager.forceToConnectCellularData();
                                        Toast.makeText(NewVoiceMailPlayer.this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (GenericConnectivityManager.cellularNetworkbinded) {
                                                            Log.i(TAG, "Celular data connected");
                                                            mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);
                                                            mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                                                    itemObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                                                        } else {
                                                            Log.i(TAG, "Celular data not:connected 3");
                                                            Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        }, 5000); // 5 seconds


                                    }
                                } else {
                                    Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    mServiceHandler.startFlagsUpdateService(getSelectedMailBoxName(),
                                            mObjectArray, Flag.UNHEARD, false, "NewVoiceMailPlayer");
                                } else {
                                    Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }


                    } else {
                        logger.d("finished playing heard message");
                    }

                    mVoicemailPlayPauseIcon.setImageResource(R.drawable.ic_action_play_light);
                }
                // The same receiver is registered twice, once per action, so it hears both
                // completion and error. A single unregisterReceiver call in onDestroy removes both
                // registrations.
                filterPlayBackError = new IntentFilter(Utils.intentPlayBackError);
                registerReceiver(mOnCompletionCallback, filterPlayBackError);
                filterPlayerCompletion = new IntentFilter(Utils.intentPlayCompletion);
                registerReceiver(mOnCompletionCallback, filterPlayerCompletion);
                mPlaybackCallback = true;

            } else {
                logger.d("Unable to play the aduio file");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void checkForAudio() {

        try {


            // A path or duration that is missing or still not_fetched means the body has not been
            // downloaded. In that case a ServiceHandler is built for the download and started only
            // if CheckifNetworkAvailable allows it now. Otherwise the file is already local and is
            // played directly.
            if ((getArmFilePath() == null)
                    || (getDurationTime() == null)
                    ||
                    (getArmFilePath().equals(ApplicationContextProvider.getContext().getString(
                            R.string.not_fetched)) || getDurationTime().equals(
                            ApplicationContextProvider.getContext().getString(
                                    R.string.not_fetched)))) {

                FolderState originalState = FolderState.NONE;
                String UID = null;

                String folder = getSelectedMailBoxName();
                Object mObjectItem = null;

                // Inbox is tested on its own, then trash or saved. A saved message is converted to
                // an Inbox or Trash object and the folder switched to that mailbox's name, while
                // originalState keeps the saved state so the download receiver can find the saved
                // row again.
                if (folder.equals(Utils.getresponseSharedPref()
                        .getMailBoxInbox())) {

                    mObjectItem = inboxItem;
                    UID = inboxItem.getUId();
                    originalState = inboxItem.getFolderState();
                }


                if (folder.equals(Utils.getresponseSharedPref()
                        .getMailBoxTrash())) {

                    mObjectItem = trashItem;
                    UID = trashItem.getUId();
                    originalState = trashItem.getFolderState();
                } else if (folder.equals("Saved")) {

                    if (savedItem.getFolderState() == FolderState.INBOX_SAVED) {
                        mObjectItem = SavedTableHandler.getInboxFromSaved(savedItem);
                        folder = Utils.getresponseSharedPref().getMailBoxInbox();
                    }

                    if (savedItem.getFolderState() == FolderState.TRASH_SAVED) {
                        mObjectItem = SavedTableHandler.getTrashFromSaved(savedItem);
                        folder = Utils.getresponseSharedPref().getMailBoxTrash();
                    }

                    UID = savedItem.getUId();
                    originalState = savedItem.getFolderState();
                }

                mServiceHandler = new ServiceHandler(
                        NewVoiceMailPlayer.this, folder,
                        mObjectItem, UID, originalState);
                // False means either that no allowed network is up, or that the download has been
                // handed to a confirmation dialog or a delayed cellular check, which start it
                // themselves.
                if (CheckifNetworkAvailable()) {
                    mServiceHandler
                            .startServiceToDownloadBody();
                }


            } else {

                playAudio();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void deleteFunctionality() {

        // Pauses any playback first, then applies the same connection rules as the flag updates
        // before calling getAllowDelete. In the plain path, an offline device gets
        // mobile_network_not_available.
        if (audiPlayer != null) {
            if (audiPlayer.isPlaying()) {
                audiPlayer.playPauseAudioPlayer();
            }
        }

        boolean cellularOnlyStatus = getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);

        boolean forceToCellularData = getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);

        if (cellularOnlyStatus == false) {
            if (lGenericConnectivityManager.isConnected()) {
                getAllowDelete();
            } else {
                Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
            }
        } else {//If Cellular is enabled from settings
            if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {//Marshmallow
                if (lGenericConnectivityManager.isConnected()) {
                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                        getAllowDelete();
                    } else {
                        lGenericConnectivityManager.forceToConnectCellularData();
                        Toast.makeText(NewVoiceMailPlayer.this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // An exception from the delayed delete is caught and printed
                                // rather than thrown on the main thread.
                                try {

                                    if (GenericConnectivityManager.cellularNetworkbinded) {
                                        Log.i(TAG, "Celular data connected");
                                        getAllowDelete();
                                    } else {

                                        Log.i(TAG, "Celular data not:connected");

                                        Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 5000); // 5 seconds


                    }
                } else {
                    Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (lGenericConnectivityManager.isMobileDataConnected()) {
                    getAllowDelete();
                } else {
                    Toast.makeText(NewVoiceMailPlayer.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    private void setFieldValues() {
        Bitmap bitmap = null;
        // When a contact name is found, the title shows the number and the name line shows the
        // name. When none is found, the number moves to the name line and the title is blanked;
        // for example, a number with no contact gives an empty title and the number below it.
        String contactName = Utils.getContactName(getApplicationContext(),
                getSenderNumber());
        String contactNumber = getSenderNumber();

        if (contactNumber != null) {

            mVoicemailTitle.setText(contactNumber);

        }

        if (contactName != null) {

            mVoicemailContactName.setText(contactName);

        } else {

            mVoicemailContactName.setText(contactNumber);
            mVoicemailTitle.setText("");
        }
        // Utils.convertDateLocaleFormat reformats the received time string for the device locale.
        String time = Utils.convertDateLocaleFormat(getReceivedTime());
        mVoicemailReceivedTime.setText(time);
        // The contact photo is stretched to fill the view with FIT_XY. With no photo the drawable
        // is cleared, so no earlier image remains.
        bitmap = Utils.getContactPicture(this, getSenderNumber(), false);
        if (bitmap != null) {

            mVoicemailSenderPic.setImageBitmap(bitmap);
            // set ScaleType
            mVoicemailSenderPic
                    .setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            mVoicemailSenderPic
                    .setImageDrawable(null);
        }
    }

    @Override
    protected void onDestroy() {

        // Dismisses the permission prompt before super.onDestroy so its window is not leaked. It
        // then releases the player, removes the completion receiver if playAudio registered it,
        // and unregisters the last ServiceHandler's callbacks.
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
            permissionAlertDialog.dismiss();
        super.onDestroy();
        if (audiPlayer != null) {
            audiPlayer.releaseAudioPlayerInsatnce();
            audiPlayer = null;

            if (mPlaybackCallback) {
                unregisterReceiver(mOnCompletionCallback);
            }
        }

        if (mServiceHandler != null) {
            Log.d("NewVoiceMailPlayer", "unregister all service call backs ");
            mServiceHandler.unregisterServiceCallbacks();
            mServiceHandler = null;
        }

        Log.d("NewVoiceMailPlayer", "onDestroy of VoiceMailPayer");
    }

    @Override
    public void OnDbCreationFinish(Boolean result) {
        // Called by the database job. In both outcomes the screen closes only if the progress
        // dialog is showing. A failure also posts the message_operation_failed toast through
        // runOnUiThread, so the callback may arrive on any thread.
        if (true == result) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

                finish();
            }
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

                finish();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            NewVoiceMailPlayer.this,
                            R.string.message_operation_failed,
                            Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    /**
     * @return the armFilePath
     */
    public static String getArmFilePath() {
        return armFilePath;
    }

    /**
     * @param armFilePath the armFilePath to set
     */
    public void setArmFilePath(String armFilePath) {
        NewVoiceMailPlayer.armFilePath = armFilePath;
    }

    /**
     * @return the senderNumber
     */
    public String getSenderNumber() {
        return senderNumber;
    }

    /**
     * @param senderNumber the senderNumber to set
     */
    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
    }

    /**
     * @return the uId
     */
    public String getuId() {
        return uId;
    }

    /**
     * @param uId the uId to set
     */
    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * @return the receivedTime
     */
    public String getReceivedTime() {
        return receivedTime;
    }

    /**
     * @param receivedTime the receivedTime to set
     */
    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * @return the unHeardStatus
     */
    public boolean isUnHeardStatus() {
        return unHeardStatus;
    }

    /**
     * @param unHeardStatus the unHeardStatus to set
     */
    public void setUnHeardStatus(boolean unHeardStatus) {
        this.unHeardStatus = unHeardStatus;
    }

    public void setServerAvailability(boolean serverAvailability) {
        this.mServerAvailability = serverAvailability;
    }

    public void setTextContent(String textContent) {
        this.mTextContent = textContent;
    }

    public boolean getServerAvailability() {
        return mServerAvailability;
    }

    public String getTextContent() {
        return mTextContent;
    }

    /**
     * Marks the message deleted locally, then asks ServiceHandler to delete it on the server in
     * the background, and closes the screen once the local step succeeds. status starts at -1 and
     * keeps the last table result, so only a positive count starts the background delete;
     * otherwise the screen stays open without a message.
     */
    private void getAllowDelete() {


        mServiceHandler = new ServiceHandler(NewVoiceMailPlayer.this);
        int status = -1;

        if (Utils.getresponseSharedPref()
                .getMailBoxInbox() == getSelectedMailBoxName()) {
            ArrayList<Object> dList = new ArrayList<Object>();
            dList.add(inboxItem);

            NewLocalDbCreator localDbCreator = ApplicationContextProvider.newlocalDbCreator;

            for (int i = 0; i < dList.size(); i++) {

                // An inbox message is first moved to trash. Only if that succeeds is the deleted
                // flag written and its row count taken as status.
                if (localDbCreator.moveToTrash((Inbox) dList.get(i))) {
                    status = localDbCreator
                            .updateInboxWithDeletedFlag((Inbox) dList.get(i));
                }

            }

            if (status > 0) {
                mServiceHandler.startDeletingMessagesInBackground(Utils
                        .getresponseSharedPref().getMailBoxInbox(), dList,
                        "NewVoiceMailPlayer");
                finish();


            }

        } else if (Utils.getresponseSharedPref()
                .getMailBoxTrash() == getSelectedMailBoxName()) {

            ArrayList<Object> dList = new ArrayList<Object>();
            dList.add(trashItem);

            NewLocalDbCreator localDbCreator = ApplicationContextProvider.newlocalDbCreator;

            for (int i = 0; i < dList.size(); i++) {
                // A trash message is flagged deleted directly, without a move.
                status = localDbCreator
                        .updateTrashWithDeletedFlag((Trash) dList.get(i));

            }

            if (status > 0) {
                mServiceHandler.startDeletingMessagesInBackground(Utils
                        .getresponseSharedPref().getMailBoxTrash(), dList,
                        "NewVoiceMailPlayer");
                finish();


            }
        } else if (Utils.getresponseSharedPref()
                .getMailBoxGreetings().equals(getSelectedMailBoxName())) {
            ArrayList<Object> dList = new ArrayList<Object>();
            dList.add(greetingItem);

            // Greetings are handed to a separate delete service, and the screen stays open.
            mServiceHandler.startServiceToDeleteGreeting(dList);

        } else if ("Saved".equals(getSelectedMailBoxName())) {

            logger.d("delete for saved folder playback");

            // For saved messages the folder state decides. TRASH_SAVED only returns the row to
            // TRASH locally and closes. TRASH is deleted like a trash message, and INBOX or
            // INBOX_SAVED like an inbox message, each after SavedTableHandler converts the saved
            // item.
            if (savedItem.getFolderState() == FolderState.TRASH_SAVED) {


                TrashTableHandler trashTableHandler = new TrashTableHandler(NewVoiceMailPlayer.this);


                trashTableHandler.updateFolderStateOfTrashItem(savedItem.getUId(), FolderState.TRASH);

                finish();


            } else if (savedItem.getFolderState() == FolderState.TRASH) {

                ArrayList<Object> dList = new ArrayList<Object>();
                dList.add(SavedTableHandler.getTrashFromSaved(savedItem));

                NewLocalDbCreator localDbCreator = ApplicationContextProvider.newlocalDbCreator;

                for (int i = 0; i < dList.size(); i++) {
                    status = localDbCreator
                            .updateTrashWithDeletedFlag((Trash) dList.get(i));

                }

                if (status > 0) {
                    mServiceHandler.startDeletingMessagesInBackground(Utils
                            .getresponseSharedPref().getMailBoxTrash(), dList,
                            "NewVoiceMailPlayer");
                    finish();


                }


            } else if (savedItem.getFolderState() == FolderState.INBOX || savedItem.getFolderState() == FolderState.INBOX_SAVED) {
                ArrayList<Object> dList = new ArrayList<Object>();
                dList.add(SavedTableHandler.getInboxFromSaved(savedItem));

                NewLocalDbCreator localDbCreator = ApplicationContextProvider.newlocalDbCreator;

                for (int i = 0; i < dList.size(); i++) {

                    if (localDbCreator.moveToTrash((Inbox) dList.get(i))) {
                        status = localDbCreator
                                .updateInboxWithDeletedFlag((Inbox) dList.get(i));
                    }

                }

                if (status > 0) {
                    mServiceHandler.startDeletingMessagesInBackground(Utils
                            .getresponseSharedPref().getMailBoxInbox(), dList,
                            "NewVoiceMailPlayer");
                    finish();


                }

            } else {

                logger.d("wrong folder state");
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("NewVoiceMailPlayer", "onPause of NewVoiceMailPlayer!! ");

        // Dismisses ServiceHandler's static progress dialog and ignores any error from doing so.
        try {
            if (ServiceHandler.mProgressDialog != null
                    && ServiceHandler.mProgressDialog.isShowing()) {

                ServiceHandler.mProgressDialog.dismiss();
            }
        } catch (Exception ex) {
        }

        if (audiPlayer != null) {

            // With a player present, the audio manager is returned to MODE_NORMAL and running
            // playback is paused.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (audiPlayer.isPlaying()) {
                audiPlayer.playPauseAudioPlayer();
            }

        }

        // Removes the download receiver so results are handled only while the screen is visible.
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // this catch absorbs.
        try {
            unregisterReceiver(downloadAttachmentBroadcastReceiverinNewVoiceMailPlayer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("NewVoiceMailPlayer", "onStop of New VoiceMail Player");

    }

    /**
     * Registers the download receiver for the service-handler action. onResume calls this on every
     * resume and onPause removes it, which keeps the registrations balanced.
     */
    private void registerForServiceHandlerBroadcastReceiverinNewVoiceMailPlayer() {

        logger.d("registerFordownloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydera.BROADCAST_ACTION_FOR_SERVICE_HANDLER");
        registerReceiver(
                downloadAttachmentBroadcastReceiverinNewVoiceMailPlayer,
                filter);

    }


    private void updateUI() {

        // Refreshes the final-time label from the downloaded duration. A non-numeric duration
        // raises NumberFormatException, which is caught and logged so the transcript still updates
        // below.
        try {
            if (getDurationTime() != null) {

                mVoicemailPlayerFinalTime.setText(UIUtils.timeConversion(Integer
                        .parseInt(getDurationTime())));
            }

            getDurationTime();

        } catch (Exception ne) {
            logger.d("NewVoiceMail Player - Number format exception");

        }


        setTextContentAfterInit();

    }

    @Override
    protected void onResume() {

        // Re-registers the download receiver that onPause removed.
        registerForServiceHandlerBroadcastReceiverinNewVoiceMailPlayer();
        super.onResume();

        // Runtime permissions exist from API 23. checkSelfPermission returns
        // PackageManager.PERMISSION_DENIED, which is -1, for a missing permission. If any of the
        // five is missing, the prompt opens unless one is already showing; if all five are
        // granted, an open prompt is dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordAudioPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int sendSmsPermission = checkSelfPermission(Manifest.permission.SEND_SMS);
            int callPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
            int readContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);


            if (!(storagePermission == -1 || recordAudioPermission == -1 ||
                    sendSmsPermission == -1 || callPhonePermission == -1 || readContactsPermission == -1)) {

                if ((permissionAlertDialog != null) && permissionAlertDialog.isShowing()) {

                    permissionAlertDialog.dismiss();
                }

                logger.d("All permissions are granted");

            } else {
                logger.d("One of the permissions is denied " + storagePermission +
                        recordAudioPermission + sendSmsPermission + callPhonePermission + readContactsPermission);
                if (permissionAlertDialog == null || !permissionAlertDialog.isShowing())
                    showAlertDialog();
            }


        }

    }

    public void showAlertDialog() {


        // The prompt cannot be cancelled. Agree opens this app's details page in system settings,
        // and onResume checks again when the user returns. Disagree calls finishAffinity, which
        // closes this activity and the ones below it in the task.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                NewVoiceMailPlayer.this);
        builder.setTitle(getResources().getString(R.string.permissions_title));
        builder.setPositiveButton(R.string.permissions_Agree,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        logger.d("User pressed agree to go to settings");
                        dialog.dismiss();
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        NewVoiceMailPlayer.this.startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.permissions_Disagree,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        finishAffinity();
                        logger.d("User pressed disagree to exit app");

                    }
                });

        permissionAlertDialog = builder.create();
        permissionAlertDialog.setCancelable(false);
        permissionAlertDialog.setMessage(getBaseContext().getResources().getString((R.string.toast_for_permissions)));
        permissionAlertDialog.show();

    }

    public boolean CheckifNetworkAvailable() {

        // Decides whether the body download may start now. A download setting of "0" means
        // download automatically on that network and "2" means ask first; the Wi-Fi setting is
        // checked before the mobile one. Only the immediate paths return true, because the dialog
        // and delayed cellular paths start the download themselves and return false. Exceptions
        // are printed and leave the result false.
        boolean condition = false;

        try {

            SettingsSharedPref settingsSharedPref = new SettingsSharedPref();

            boolean cellularOnlyStatus = getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
            Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);

            boolean forceToCellularData = getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
            Log.i(TAG, "forceToCellularData" + forceToCellularData);

            String downloadWife = settingsSharedPref.getDownloadWifi();
            String downloadMobileData = settingsSharedPref.getDownloadMobileData();

            // For example, a Wi-Fi setting of "0" while on Wi-Fi with CellularOnly off returns
            // true at once. With CellularOnly on, the same Wi-Fi case still needs mobile data, and
            // on API 23+ with forcing enabled it binds cellular and defers the download by 5000
            // ms.
            if ((downloadWife.equals("0")) && lGenericConnectivityManager
                    .isWifiConnected()) {

                if (cellularOnlyStatus == true) {
                    if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {
                        //Marshmallow
                        if (lGenericConnectivityManager.isConnected()) {
                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                condition = true;
                            } else {
                                lGenericConnectivityManager.forceToConnectCellularData();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delayed start tests mServiceHandler for null, so a
                                        // handler cleared in the meantime cancels the download.
                                        if (GenericConnectivityManager.cellularNetworkbinded && mServiceHandler != null) {
                                            mServiceHandler.startServiceToDownloadBody();
                                        }
                                    }
                                }, 5000); // 5 seconds
                                // The download starts from the delayed check once cellular is bound.
                                condition = false;


                            }
                        } else {

                            condition = false;
                        }
                    } else {
                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                            condition = true;
                        } else {
                            condition = false;

                        }

                    }
                } else {
                    condition = true;
                }
            } else if ((downloadMobileData.equals("0")) && lGenericConnectivityManager
                    .isMobileDataConnected()) {

                if (cellularOnlyStatus == true) {
                    if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {
                        //Marshmallow
                        if (lGenericConnectivityManager.isConnected()) {
                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                condition = true;
                            } else {
                                lGenericConnectivityManager.forceToConnectCellularData();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 5000); // 5 seconds
                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                    condition = true;
                                } else {
                                    condition = false;
                                }


                            }
                        } else {

                            condition = false;
                        }
                    } else {
                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                            condition = true;
                        } else {
                            condition = false;

                        }

                    }
                } else {
                    condition = true;
                }
            } else {

                // Reached when neither automatic rule fits the current network. Wi-Fi "2" is
                // tested before mobile "2", so with both set to ask, the Wi-Fi dialog is shown.
                if (downloadWife.equals("2")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            NewVoiceMailPlayer.this);
                    builder.setPositiveButton(R.string.wifi_confirmation_dialog_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            logger.d("proceeding download as user selected yes in wifi confirmation download dialog");
                            dialog.dismiss();

                            // Yes applies the connection rules again at the moment of the tap.
                            // With CellularOnly off, the download starts only if Wi-Fi is
                            // connected then, and otherwise nothing happens.
                            if (cellularOnlyStatus == false) {
                                if (lGenericConnectivityManager.isWifiConnected()) {
                                    mServiceHandler.startServiceToDownloadBody();
                                }
                            } else {//If Cellular is enabled from settings
                                if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {//Marshmallow
                                    if (lGenericConnectivityManager.isConnected()) {
                                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                                            mServiceHandler.startServiceToDownloadBody();
                                        } else {
                                            lGenericConnectivityManager.forceToConnectCellularData();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (GenericConnectivityManager.cellularNetworkbinded && mServiceHandler != null) {
                                                        Log.i(TAG, "Celular data connected");
                                                        mServiceHandler.startServiceToDownloadBody();
                                                    } else {
                                                        Log.i(TAG, "Celular data not:connected");
                                                        Log.i(TAG, "No Mobile data conneciton");
                                                    }
                                                }
                                            }, 5000); // 5 seconds


                                        }
                                    } else {
                                        Log.i(TAG, "No Mobile data conneciton");
                                    }
                                } else {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        mServiceHandler.startServiceToDownloadBody();
                                    } else {
                                        Log.i(TAG, "No Mobile data conneciton");

                                    }

                                }
                            }


                        }


                    });

                    builder.setNegativeButton(R.string.wifi_confirmation_dialog_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            logger.d("stopping download as user selected no in wifi confirmation download dialog");
                            // No drops the handler, so the download is abandoned and any delayed
                            // start finds null.
                            mServiceHandler = null;
                        }


                    });

                    AlertDialog wifiConnectionDialog = builder.create();
                    wifiConnectionDialog.setTitle(getResources().getString(R.string.wifi_confirmation_dialog_title));

                    wifiConnectionDialog.show();

                } else if (downloadMobileData.equals("2")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            NewVoiceMailPlayer.this);
                    builder.setPositiveButton(R.string.mobile_data_download_confirmation_dialog_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            logger.d("proceeding download as user selected yes in Mobile Data confirmation download dialog");
                            dialog.dismiss();

                            // The mobile-data confirmation works the same way: yes starts the
                            // download only if mobile data is up, or after forcing cellular under
                            // the same rules, and no discards the handler.
                            if (cellularOnlyStatus == false) {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    mServiceHandler.startServiceToDownloadBody();
                                }
                            } else {//If Cellular is enabled from settings
                                if (Build.VERSION.SDK_INT >= 23 && forceToCellularData == true) {//Marshmallow
                                    if (lGenericConnectivityManager.isConnected()) {
                                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                                            mServiceHandler.startServiceToDownloadBody();
                                        } else {
                                            lGenericConnectivityManager.forceToConnectCellularData();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (GenericConnectivityManager.cellularNetworkbinded && mServiceHandler != null) {
                                                        Log.i(TAG, "Celular data connected");
                                                        mServiceHandler.startServiceToDownloadBody();
                                                    } else {
                                                        Log.i(TAG, "Celular data not:connected");
                                                        Log.i(TAG, "No Mobile data conneciton");
                                                    }
                                                }
                                            }, 5000); // 5 seconds


                                        }
                                    } else {
                                        Log.i(TAG, "No Mobile data conneciton");
                                    }
                                } else {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        mServiceHandler.startServiceToDownloadBody();
                                    } else {
                                        Log.i(TAG, "No Mobile data conneciton");

                                    }

                                }
                            }


                        }


                    });

                    builder.setNegativeButton(R.string.mobile_data_download_confirmation_dialog_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            logger.d("stopping download as user selected no in Mobile Data confirmation download dialog");
                            mServiceHandler = null;
                        }


                    });

                    AlertDialog wifiConnectionDialog = builder.create();
                    wifiConnectionDialog.setTitle(getResources().getString(R.string.mobile_data_download_confirmation_dialog_title));

                    wifiConnectionDialog.show();
                } else {

                    // No setting allows a download on the current network and neither setting
                    // asks, so the user sees no_data_connection and false is returned.
                    logger.d("no data connection");

                    Toast.makeText(NewVoiceMailPlayer.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return condition;
    }
}
