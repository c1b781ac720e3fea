/*
 * Drives voicemail playback for one screen at a time through static state only. initialize stores
 * the context and mailbox name, then preparePlayer or changeAmrFilePath reads the audio path and
 * duration from the Inbox, Trash, Greeting or Saved item, binds that row's controls, registers a
 * broadcast receiver and either toggles the existing AudioPlayer or validates the audio. A missing
 * path or duration builds a ServiceHandler that downloads the message body, gated by
 * CheckifNetworkAvailable's Wi-Fi, mobile-data and cellular-only preferences. Starting playback
 * and finishing it send an unheard-flag update, and the completion receiver resets the owning list
 * and calls cleanup. curState records whether the receiver is registered, so initialize must run
 * before preparePlayer and unregistering happens at most once per registration.
 */
package com.sydera.vvm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.mail.Flag;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.database.SavedTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Saved;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;

import java.util.ArrayList;

public class AudioPlayImpl {

	/**
	 * Used as the log tag and also passed as the caller tag to every startFlagsUpdateService call.
	 */
	protected static final String TAG = "AudioPlayImpl";
    /**
     * One shared connectivity manager is consulted before every flag update and every body
     * download in this class.
     */
    static final GenericConnectivityManager lGenericConnectivityManager = GenericConnectivityManager.getInstance();
    /**
     * Name of the SharedPreferences file that holds the CellularOnly and
     * ForceToCellularDataConnect flags; it is resolved once, when the class loads.
     */
    static String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");


    /**
     * INITIAL after initialize, IN_USE after registerCallbacks, NOT_USED after unregisterCallbacks
     * or releaseAudioPlayer; the receiver's list handling and unregisterCallbacks only act in
     * IN_USE.
     */
    private enum STATE {INITIAL, IN_USE, NOT_USED};
    private static final GenericLogger logger = GenericLogger.getLogger(AudioPlayImpl.class);
	/**
	 * A single player is shared by every screen: prepareMessage creates it lazily and
	 * releaseAudioPlayer sets it back to null.
	 */
	public static AudioPlayer audioPlayer = null;

    /**
     * Set by initialize and cast to Activity, NavigationActivity or GreetingsListActivity
     * depending on the mailbox, so it must be an instance of the matching type or the casts throw.
     */
    private static Context mContext;
    /**
     * The view holding the player controls; preparePlayer or changeViewofPlayer sets it, and the
     * completion receiver hands it to the fragments' reset methods.
     */
    private static View mView;
    private static TextView mVoicemailPlayerStartTime, mVoicemailPlayerFinalTime; // for changing view
    private static ImageView mVoicemailPlayPauseIcon;
    private static SeekBar mVoicemailPlayerSeekBar;
    /**
     * When this equals the not_fetched string, or is null, checkForAudio treats the body as not
     * downloaded and starts a download instead of playback.
     */
    private static String mAmrPath;
    private static String mDuration;
    /**
     * Created in checkForAudio or playAudio before the network check, because the dialog buttons
     * and the delayed retries in CheckifNetworkAvailable read it later; unregisterCallbacks and
     * the dialogs' negative buttons set it to null.
     */
    private static ServiceHandler serviceHandler;

    /**
     * Compared with the mailbox names from Utils.getresponseSharedPref() and with the literal
     * "Saved"; the match decides which type mObject is cast to everywhere.
     */
    private static String mMailBoxName; // for which MailBox
    /**
     * The item currently prepared; its runtime type has to match mMailBoxName, otherwise the casts
     * in preparePlayer, checkForAudio and the receiver throw ClassCastException.
     */
    private static Object mObject;
    /**
     * Handed to the AudioPlayer constructor; nothing in this class assigns them, so they stay
     * false.
     */
    private static boolean isHeadset = false, isAutoPlayOn = false;
    private static STATE curState = STATE.INITIAL;

    /**
     * Typed copies of mObject written by preparePlayer and changeAmrFilePath; playAudio reads
     * inboxItem or trashItem to decide on the unheard-flag update.
     */
    private static Inbox inboxItem;
    private static Trash trashItem;
    private static Greeting greetingItem;
    private static Saved savedItem;

    /**
     * Both filters are rebuilt on each registerCallbacks call, one per broadcast action.
     */
    private static IntentFilter filterPlayBackError,filterPlayerCompletion;

    /* start of broadcast receiver call back functions
     * complete and playback error broadcast receiver call back functions implementation
     */
	static BroadcastReceiver mOnCompletionCallback = new BroadcastReceiver(){
		// Handles the completion and playback-error broadcasts with one receiver. Completion marks
		// the item heard on the server when needed; both actions then reset the list's playing row
		// and call cleanup, which unregisters this receiver and releases the player.
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without extras is ignored completely, including the list reset and cleanup
			// below.
			if (intent.getExtras() != null){
				// play completion receiver
				if(intent.getAction().equals(Utils.intentPlayCompletion)){
					logger.d("OnCompletionCallback receiver", 0, true);

					// When the Inbox fragment is showing in the navigation activity, its
					// speaker-button handling is set up again once playback ends.
					if (context instanceof NavigationActivity){
						NavigationActivity navActivity = (NavigationActivity) mContext;
						if (navActivity.getFragment() instanceof InboxFragment){
							InboxFragment lInboxFragment = (InboxFragment) navActivity.getFragment();
							lInboxFragment.signupForSpeakerClick();
						}
					}

					boolean mUnheardStatus = false;
                    // After cleanup the state is NOT_USED, so a broadcast that arrives late does
                    // no flag or database work here.
                    if(curState == STATE.IN_USE){
					// Notifications are cleared only when the database reports at most one unheard
					// message. Example: a count of 1 clears them, and a count of 3 keeps them.
					if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())){
						mUnheardStatus = ((Inbox)mObject).getUnheardStatus();
						if (true == mUnheardStatus){
							InboxTableHandler lInboxTableHandler = new InboxTableHandler(ApplicationContextProvider.getContext());
							int lInboxUnheardCount = lInboxTableHandler.getUnheardCount();
							if(lInboxUnheardCount > 1){
								logger.d("not dismissing the notifications as unheard messages count is not 0");
							}else{
								logger.d("dismissing the notifications as unheard messages count is 0");
								Utils.clearNotifications();
							}
						}
					}else if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash())){
						mUnheardStatus = ((Trash)mObject).getUnheardStatus();
					}
					else if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxGreetings())){
						boolean isMailBoxListPopulated = true;
						if (true == isMailBoxListPopulated) {
							mUnheardStatus = false;
							GreetingsListActivity greetingsFragment = (GreetingsListActivity) mContext;
							greetingsFragment.setPlayingId(-1);
                            greetingsFragment.resetFooter(mView);
                            greetingsFragment.resetListViewButtons(mView);
							greetingsFragment.notifyDataChange();
						}
					}else if (mMailBoxName.equals("Saved")){

						// A Saved item is converted into its Inbox or Trash form according to its
						// folder state, and mObject is replaced with that object, so the flag
						// update below sends the converted item. Any other folder state leaves
						// mObject null.
						savedItem = (Saved) mObject;
						SavedTableHandler lSavedTableHandler = new SavedTableHandler(mContext);
						Object lPopupItem = null;
						Utils.FolderState lFolderState;
						lFolderState = savedItem.getFolderState();
						if(lFolderState == Utils.FolderState.INBOX_SAVED){
							lPopupItem = SavedTableHandler.getInboxFromSaved(savedItem);
						}
						if(lFolderState == Utils.FolderState.TRASH_SAVED){
							lPopupItem = SavedTableHandler.getTrashFromSaved(savedItem);
						}
						mUnheardStatus = savedItem.getUnheardStatus();
						mMailBoxName = "Saved";
						mObject = lPopupItem;
					}

                        //updating the server for unheard status
					if (true == mUnheardStatus) {
					final ServiceHandler lServiceHandler = new ServiceHandler(mContext);
					final ArrayList<Object> ObjectArray = new ArrayList<Object>();
						ObjectArray.add(mObject);
				    	logger.d("calling startupdateflag service", 0, true);
						// The preferences are read again on each completion, so changes to these
						// settings apply to the next message.
						SharedPreferences prefr = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
						boolean cellularOnlyStatus = prefr.getBoolean("CellularOnly",false);
						Log.i(TAG,"cellularOnlyStatus"+ cellularOnlyStatus);
						boolean forceToCellularData = prefr.getBoolean("ForceToCellularDataConnect", false);
						Log.i(TAG,"forceToCellularData"+ forceToCellularData);

						if(!cellularOnlyStatus) {
							if(lGenericConnectivityManager.isConnected()) {
								lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
							} else {
								Log.i(TAG,"There is no internet connection");
							}
						} else {
							if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && forceToCellularData) {
								if(lGenericConnectivityManager.isConnected()) {
									if(lGenericConnectivityManager.isMobileDataConnected()) {
										lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);

									} else {
										lGenericConnectivityManager.forceToConnectCellularData();
										// new Handler() binds to the looper of the current thread,
										// which for a receiver registered without a handler is the
										// main thread.
										final Handler handler = new Handler();
										// The retry runs once. If cellularNetworkbinded is still
										// false after 5 s, the update is only logged and is not
										// attempted again.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if(GenericConnectivityManager.cellularNetworkbinded) {
													Log.i(TAG,"Celular data connected");
													lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
												} else {
													Log.i(TAG,"Celular data not:connected");
													Log.i(TAG,"There is no cellular data connection");
												}
											}
										},5000 );
									}
								} else {
									Log.i(TAG,"There is no cellular data connection");
								}
							} else {
								if(lGenericConnectivityManager.isMobileDataConnected()) {
									lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
								} else {
									Log.i(TAG,"There is no cellular data connection");
								}
							}
						}
					}
                    }

					}else if(intent.getAction().equals(Utils.intentPlayBackError)){
						Toast.makeText(context,context.getResources().getString(R.string.audio_file_playback_error), Toast.LENGTH_LONG).show();
					}
                    // setPlayingId(-1) clears the playing row, and the fragment's buttons and
                    // footer are reset. The casts assume that the fragment currently shown belongs
                    // to mMailBoxName.
                    if(curState == STATE.IN_USE){
                        if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                            NavigationActivity navActivity = (NavigationActivity) mContext;
                            InboxFragment lInboxFragment = (InboxFragment) navActivity.getFragment();
                            lInboxFragment.setPlayingId(-1);
                            lInboxFragment.resetListViewButtons(mView);
                            lInboxFragment.resetFooter(mView);
                            lInboxFragment.notifyDataChange();
                        } else if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
                            NavigationActivity navActivity = (NavigationActivity) mContext;
                            TrashFragment lTrashFragment = (TrashFragment) navActivity.getFragment();
                           lTrashFragment.setPlayingId(-1);
                            lTrashFragment.resetListViewButtons(mView);
                            lTrashFragment.resetFooter(mView);
                            lTrashFragment.notifyDataChange();
                        } else if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxGreetings())) {
                            GreetingsListActivity greetingsFragment = (GreetingsListActivity) mContext;
                            greetingsFragment.setPlayingId(-1);
                            greetingsFragment.resetFooter(mView);
                            greetingsFragment.resetListViewButtons(mView);
                            greetingsFragment.notifyDataChange();
                        } else if (mMailBoxName.equals("Saved")) {
                            NavigationActivity navActivity = (NavigationActivity) mContext;
                            SavedFragment lInboxFragment = (SavedFragment) navActivity.getFragment();
                            lInboxFragment.setPlayingId(-1);
                            lInboxFragment.resetListViewButtons(mView);
                            lInboxFragment.resetFooter();
                            lInboxFragment.reConstructView();

                        } else {
                            // Nothing to do
                        }
                    }
				// cleanup runs for both actions, so the next preparePlayer starts with a new
				// player and registers the receiver again.
				cleanup();
			}
		}
	};




	/********* start of helper functions *************/

	// preparing view with parameters given from calling class
	public static void preparePlayer(View View, Object object){

		// Entry point for playing a row; initialize must already have set mMailBoxName, because it
		// is dereferenced here. Each branch whose mailbox name matches copies the item's file path
		// and duration into the shared fields.
		mObject = object;
		mView = View;
		// preparing the object of respective class
		if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())){
			inboxItem = (Inbox) mObject;
			mAmrPath = inboxItem.getAmrFile();
			mDuration = inboxItem.getDurationTime();
			// Only the Inbox maps a duration of "0" to "00.00" before it is displayed.
			if (mDuration != null && mDuration.equals("0")){
				mDuration = "00.00";
			}
		}
		if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash()) ){
			trashItem = (Trash) mObject;
			mAmrPath = trashItem.getAmrFile();
			mDuration = trashItem.getDurationTime();
		}
		if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxGreetings()) ){
			greetingItem = (Greeting) mObject;
			mAmrPath = greetingItem.getAmrFile();
			// Greeting and Saved durations are turned into text with String.valueOf;
			// prepareViewofPlayer skips displaying the text "null".
			mDuration = String.valueOf(greetingItem.getDurationTime());
		}
		if (mMailBoxName.equals("Saved")){
			savedItem = (Saved) mObject;
			mAmrPath = savedItem.getAmrFile();
			mDuration = String.valueOf(savedItem.getDurationTime());
		}
		// The views are bound before prepareMessage, because a newly created AudioPlayer receives
		// these widgets in its constructor.
		prepareViewofPlayer();
		prepareMessage();
	}


	// function to prepare the media player
 	private static void prepareMessage(){
		// Registration happens on every call and sets the state to IN_USE, which lets the receiver
		// and unregisterCallbacks act.
		registerCallbacks();
		// create the audio player if needed
		if (audioPlayer == null ){
			Activity activity = (Activity)mContext;
			audioPlayer = new AudioPlayer(activity, mVoicemailPlayerStartTime, mVoicemailPlayerFinalTime, mVoicemailPlayerSeekBar,
					mVoicemailPlayPauseIcon, isHeadset, isAutoPlayOn, true);
		}
		
		// When a media player is already prepared, a tap toggles play or pause; otherwise
		// checkForAudio decides between downloading and playing.
		if (audioPlayer.getMediaPlayerObject() != null){
			audioPlayer.playPauseAudioPlayer(); // resume or pause the already prepared player
		}else{
			checkForAudio();
		}

		
	}

 	// additional mechanism for adding path of audio file and check for audio file if audio file is not proper
 	public static void changeAmrFilePath(Object object){
 		// The current player is released and the receiver unregistered first, so the new file
 		// plays on a fresh player. mObject and mView keep the values set by preparePlayer.
 		if (audioPlayer != null){
 			cleanup();
 		}
		// preparing the object of respective class
		if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())){
			inboxItem = (Inbox) object;
			mAmrPath = inboxItem.getAmrFile();
			mDuration = inboxItem.getDurationTime();
		}
		if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash()) ){
			trashItem = (Trash) object;
			mAmrPath = trashItem.getAmrFile();
			mDuration = trashItem.getDurationTime();
		}
		if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxGreetings()) ){
			greetingItem = (Greeting) object;
			mAmrPath = greetingItem.getAmrFile();
			mDuration = String.valueOf(greetingItem.getDurationTime());
		}
		if (mMailBoxName.equals("Saved")){
			savedItem = (Saved) object;
			mAmrPath = savedItem.getAmrFile();
			mDuration = String.valueOf(savedItem.getDurationTime());
		}
		prepareViewofPlayer();
		prepareMessage();
	}

    // seting up player
	private static void prepareViewofPlayer(){
			// Controls are looked up by fixed ids inside mView. The end time is shown only for a
			// real duration; for null, the text "null" or not_fetched, the existing text stays.
			mVoicemailPlayerStartTime = (TextView) mView.findViewById(R.id.player_start_time); // view to start time
			mVoicemailPlayerFinalTime = (TextView) mView.findViewById(R.id.player_final_time); // view to final end time
			if (mDuration != null && !mDuration.equals("null") && !mDuration.equals(ApplicationContextProvider.getContext().getString(R.string.not_fetched))){
				mVoicemailPlayerFinalTime.setText(mDuration);
			}
			
			mVoicemailPlayerSeekBar = (SeekBar) mView.findViewById(R.id.voice_mail_play_seekBar); // seek bar
			mVoicemailPlayPauseIcon = (ImageView)mView.findViewById(R.id.MessagePauseButton); //voicemail icon
			// The icon is reset to the play image; changePlaytoPauseIcon switches it according to
			// the player state.
			mVoicemailPlayPauseIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_play_light));
	}

	// check for audio
    private static void checkForAudio() {
    	// A download is started when the path is null or not_fetched, or else when the duration is
    	// null or not_fetched; only when both are present does playback begin.
    	String notFetched  = ApplicationContextProvider.getContext().getString(R.string.not_fetched);
		if( (mAmrPath == null) || mAmrPath.equals(notFetched) ){    					
			logger.d("checkForAudio - Amr path not proper, could be because of not downloaded body"); // means body is not downloaded
			Inbox inboxPopupItem = null;
			Trash trashPopupItem = null;
			String mailboxName = null;
			String uId = null;
			Object popupItem = null;
			Utils.FolderState lFolderState = Utils.FolderState.NONE;

            // A Saved item is downloaded as its source Inbox or Trash item, with that folder's
            // mailbox name and uid, and its folder state is passed to the handler. Any other
            // folder state leaves the mailbox, uid and item null.
            if (mMailBoxName.equals("Saved")){
				savedItem = (Saved) mObject;
				lFolderState = savedItem.getFolderState();
				if(lFolderState == Utils.FolderState.INBOX_SAVED){
					SavedTableHandler lSavedTableHandler = new SavedTableHandler(mContext);
					inboxPopupItem= SavedTableHandler.getInboxFromSaved(savedItem);
					mailboxName = Utils.getresponseSharedPref().getMailBoxInbox();
					uId = inboxPopupItem.getUId();
					popupItem = inboxPopupItem;
				}else{
					inboxPopupItem = null;
					mailboxName = null;
					uId = null;
					popupItem = null;
				}
				if(lFolderState == Utils.FolderState.TRASH_SAVED){
					SavedTableHandler lSavedTableHandler = new SavedTableHandler(mContext);
					trashPopupItem = SavedTableHandler.getTrashFromSaved(savedItem);
					mailboxName = Utils.getresponseSharedPref().getMailBoxTrash();
					uId = trashPopupItem.getUId();
					popupItem= trashPopupItem;			
				}
			}else{
				// For Trash only the uid is taken here; the item itself is taken from mObject
				// below, like every non-Saved mailbox.
				if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())){
					inboxPopupItem = (Inbox) mObject;
					uId = inboxPopupItem.getUId();
					popupItem = inboxPopupItem;
				}
				if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash())){ 
					trashPopupItem = (Trash) mObject;
					uId = trashPopupItem.getUId();
				}
				mailboxName = mMailBoxName;
				popupItem = mObject;
			} 
			// The handler is stored statically before the check because CheckifNetworkAvailable
			// may start it later from a dialog button or a delayed runnable. It starts at once
			// only when the check returns true.
			serviceHandler = new ServiceHandler(mContext, mailboxName, popupItem, uId, lFolderState);
            if (CheckifNetworkAvailable()){
				serviceHandler.startServiceToDownloadBody();
			}
		}else{
			if (mDuration ==null || mDuration.equals(ApplicationContextProvider.getContext().getString(R.string.not_fetched))){
				logger.d("inside checkForAudio - duration is null");
				Inbox inboxPopupItem = null;
				Trash trashPopupItem = null;
				String mailboxName = null;
				String uId = null;
				Object popupItem = null;
				Utils.FolderState lFolderState = Utils.FolderState.NONE;
				if (mMailBoxName.equals("Saved")){
					savedItem = (Saved) mObject;
					lFolderState = savedItem.getFolderState();
					if(lFolderState == Utils.FolderState.INBOX_SAVED){
						SavedTableHandler lSavedTableHandler = new SavedTableHandler(mContext);
						inboxPopupItem= SavedTableHandler.getInboxFromSaved(savedItem);
						mailboxName = Utils.getresponseSharedPref().getMailBoxInbox();
						uId = inboxPopupItem.getUId();
						popupItem = inboxPopupItem;
					}else{
						inboxPopupItem = null;
						mailboxName = null;
						uId = null;
						popupItem = null;
					}
					if(lFolderState == Utils.FolderState.TRASH_SAVED){
						SavedTableHandler lSavedTableHandler = new SavedTableHandler(mContext);
						trashPopupItem = SavedTableHandler.getTrashFromSaved(savedItem);
						mailboxName = Utils.getresponseSharedPref().getMailBoxTrash();
						uId = trashPopupItem.getUId();
						popupItem= trashPopupItem;			
					}
				}else{
					if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())){
						inboxPopupItem = (Inbox) mObject;
						uId = inboxPopupItem.getUId();
						popupItem = inboxPopupItem;
					}
					if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash())){ 
						trashPopupItem = (Trash) mObject;
						uId = trashPopupItem.getUId();
					}
					mailboxName = mMailBoxName;
					popupItem = mObject;
				} 
				// As in the first branch, the handler is created before the check so the
				// confirmation dialog buttons can use it.
				serviceHandler = new ServiceHandler(mContext, mailboxName, popupItem, uId, lFolderState);
				if (CheckifNetworkAvailable()){
					serviceHandler.startServiceToDownloadBody();
				}
			}else{
				// Both the path and the duration are known, so playback starts without a download.
				playAudio();
			}
			
		}
	}

    // helper method for checking Network connectivity
    public static boolean CheckifNetworkAvailable(){
        // Returns true when the caller should start the body download now. It returns false when
        // the download must not run, or when a dialog button or a delayed runnable will start it
        // instead. A preference value of "0" proceeds without asking and "2" shows a confirmation
        // dialog. The branches are tried in order: Wi-Fi "0" with Wi-Fi up, mobile "0" with mobile
        // data up, Wi-Fi "2", mobile "2", and otherwise a toast.
        try{
            final SettingsSharedPref lSettingsPref = new SettingsSharedPref();
            SharedPreferences prefr = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            final boolean cellularOnlyStatus = prefr.getBoolean("CellularOnly",false);
            Log.i(TAG,"cellularOnlyStatus"+ cellularOnlyStatus);
            final boolean forceToCellularData = prefr.getBoolean("ForceToCellularDataConnect", false);
            Log.i(TAG,"forceToCellularData"+ forceToCellularData);


            //get default download value for wifi and mobile data from preference
            String lDownloadWifiPref = lSettingsPref.getDownloadWifi();
            String lDownloadMobileDataPref = lSettingsPref.getDownloadMobileData();

            //check wifi is connected or not
            if (lDownloadWifiPref.equals("0") && (lGenericConnectivityManager.isWifiConnected())){
                //If cellularOnly is true then Setcellular data connection
                if(cellularOnlyStatus){
                    // With cellular-only set, Wi-Fi alone is not enough. On API 23+ with forcing,
                    // a cellular binding is requested. If it is not bound immediately, a 5000 ms
                    // retry starts the download itself and false is returned, so the caller does
                    // not start it a second time.
                    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && forceToCellularData){
                        if(lGenericConnectivityManager.isConnected()){
                            if(!lGenericConnectivityManager.isMobileDataConnected()){
                                lGenericConnectivityManager.forceToConnectCellularData();
                                //if cellular data is not connected
                                if(!GenericConnectivityManager.cellularNetworkbinded){
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if(GenericConnectivityManager.cellularNetworkbinded && serviceHandler != null){
                                                serviceHandler.startServiceToDownloadBody();
                                            }
                                        }

                                    },5000 );
                                    return false;
                                }
                            }
                        }else{
                            // No connection at all, so nothing is downloaded.
                            return false;
                        }
                    }else{
                        // Before API 23 or without forcing, cellular-only requires an active
                        // mobile data connection.
                        if(!lGenericConnectivityManager.isMobileDataConnected()){
                            return false;
                        }
                    }
                }
                return true;
            }
            //otherwise check for mobile data
            else if (lDownloadMobileDataPref.equals("0") && (lGenericConnectivityManager.isMobileDataConnected())){
                // The same cellular-only rules as the Wi-Fi branch, except that here the outcome
                // depends only on cellularNetworkbinded right after the binding request.
                if(cellularOnlyStatus){
                    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && forceToCellularData){

                        if(lGenericConnectivityManager.isConnected()){
                            if(!lGenericConnectivityManager.isMobileDataConnected()){
                                lGenericConnectivityManager.forceToConnectCellularData();
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                    }

                                },5000 );
                                //if cellular data is not connected
                                if(!GenericConnectivityManager.cellularNetworkbinded){
                                    return false;
                                }
                            }
                        }else{
                            return false;
                        }
                    }else{
                        if(!lGenericConnectivityManager.isMobileDataConnected()){
                            return false;
                        }
                    }

                }
                return true;
            }//if setting value for wifi is equal to 2
            else if (lDownloadWifiPref.equals("2")){

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setPositiveButton(R.string.wifi_confirmation_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logger.d("proceeding download as user selected yes in wifi confirmation download dialog");
                                dialog.dismiss();
                                // Connectivity is checked again at click time. Without
                                // cellular-only, Wi-Fi must be up; with it, the mobile-data and
                                // forcing rules apply. If neither holds, the click only logs.
                                if(!cellularOnlyStatus){
                                    if(lGenericConnectivityManager.isWifiConnected()){

                                        serviceHandler.startServiceToDownloadBody();
                                    }
                                }else{
                                    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && forceToCellularData){
                                        if(lGenericConnectivityManager.isConnected()){
                                            if(lGenericConnectivityManager.isMobileDataConnected()){
                                                serviceHandler.startServiceToDownloadBody();
                                            }else{
                                                lGenericConnectivityManager.forceToConnectCellularData();
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(GenericConnectivityManager.cellularNetworkbinded){
                                                            Log.i(TAG,"Celular data connected");
                                                            serviceHandler.startServiceToDownloadBody();

                                                        }else{
                                                            Log.i(TAG,"Celular data not:connected");
                                                            Log.i(TAG,"There is no cellular data conneciton");
                                                        }
                                                    }
                                                },5000 );
                                            }
                                        }else{
                                            Log.i(TAG,"There is no cellular data conneciton");
                                        }
                                    }else{
                                        if(lGenericConnectivityManager.isMobileDataConnected()){
                                            serviceHandler.startServiceToDownloadBody();
                                        }else{
                                            Log.i(TAG,"There is no cellular data conneciton");
                                        }
                                    }

                                }

                            }
                        });
                alertDialogBuilder.setNegativeButton(R.string.wifi_confirmation_dialog_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logger.d("stopping download as user selected no in wifi confirmation download dialog");
                                // Choosing No drops the pending handler; among the delayed
                                // retries, only the Wi-Fi auto branch's runnable checks it for
                                // null.
                                serviceHandler = null;
                            }
                        });
                AlertDialog lAlertDialog = alertDialogBuilder.create();
                // The title is read through getBaseContext, which requires mContext to be a
                // ContextWrapper, as every Activity is.
                lAlertDialog.setTitle(((ContextWrapper) mContext).getBaseContext().getResources().getString(R.string.wifi_confirmation_dialog_title));
                lAlertDialog.show();
                return false;
            }//else set download value is eqal to 2
            else if (lDownloadMobileDataPref.equals("2")){
                AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(mContext);
                alertDialogBuilder.setPositiveButton(R.string.mobile_data_download_confirmation_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logger.d("proceeding download as user selected yes in Mobile Data confirmation download dialog");
                                dialog.dismiss();
                                if(!cellularOnlyStatus){
                                    if(lGenericConnectivityManager.isMobileDataConnected()){

                                        serviceHandler.startServiceToDownloadBody();
                                    }
                                }else{
                                    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && forceToCellularData){
                                        if(lGenericConnectivityManager.isConnected()){
                                            if(lGenericConnectivityManager.isMobileDataConnected()){
                                                serviceHandler.startServiceToDownloadBody();
                                            }else{
                                                lGenericConnectivityManager.forceToConnectCellularData();
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(GenericConnectivityManager.cellularNetworkbinded){
                                                            Log.i(TAG,"Celular data connected");
                                                            serviceHandler.startServiceToDownloadBody();

                                                        }else{
                                                            Log.i(TAG,"Celular data not:connected");
                                                            Log.i(TAG,"There is no cellular data conneciton");
                                                        }
                                                    }
                                                },5000 );
                                            }
                                        }else{
                                            Log.i(TAG,"There is no cellular data conneciton");
                                        }
                                    }else{
                                        if(lGenericConnectivityManager.isMobileDataConnected()){
                                            serviceHandler.startServiceToDownloadBody();
                                        }else{
                                            Log.i(TAG,"There is no cellular data conneciton");
                                        }
                                    }

                                }
                            }
                        });
                alertDialogBuilder.setNegativeButton(R.string.mobile_data_download_confirmation_dialog_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logger.d("stopping download as user selected no in Mobile Data confirmation download dialog");
                                serviceHandler = null;
                            }
                        });
                AlertDialog lAlertDialog = alertDialogBuilder.create();
                lAlertDialog.setTitle(((ContextWrapper) mContext).getBaseContext()
                        .getResources().getString(R.string.mobile_data_download_confirmation_dialog_title));

                lAlertDialog.show();
                return false;
            } else {
                logger.d("no data connection");
                // Every other combination, including a preference of "0" whose network is down,
                // shows the no-connection toast and returns false.
                Toast.makeText(mContext, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                return false;
            }

        }catch (Exception e){
                e.printStackTrace();
            }
        return false;
    }
    // start audio player
	private static void playAudio(){
		// Requires a non-null audioPlayer, created in prepareMessage, and a non-null path and
		// duration; checkForAudio only calls this after checking them.
		logger.d("playAudio");
        SharedPreferences prefr = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        boolean cellularOnlyStatus = prefr.getBoolean("CellularOnly",false);
        Log.i(TAG,"cellularOnlyStatus"+ cellularOnlyStatus);
        boolean forceToCellularData = prefr.getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG,"forceToCellularData"+ forceToCellularData);

		try{
			if (mAmrPath.equals(ApplicationContextProvider.getContext().getString(R.string.not_fetched)) 
					|| mDuration.equals(ApplicationContextProvider.getContext().getString(R.string.not_fetched) )){
				logger.d("Unable to play the audio file");
			}else{
				// Playback starts first; the unheard-flag update follows and uses the same network
				// rules as the completion receiver.
				audioPlayer.playMessageFile(mAmrPath, mDuration);
				if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())){
					boolean mUnheardStatus = inboxItem.getUnheardStatus();

					// The Inbox sends an update only while the item is still unheard.
					if (true == mUnheardStatus) {
						logger.d("inbox: " + inboxItem + ", unheard: " + mUnheardStatus, 1, true);
						final ServiceHandler lServiceHandler = new ServiceHandler(mContext);
						final ArrayList<Object> ObjectArray = new ArrayList<Object>();
						ObjectArray.add(mObject);
						if(!cellularOnlyStatus) {
							if(lGenericConnectivityManager.isConnected()) {
								lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
							} else {
								Log.i(TAG,"There is no internet connection");
							}
						} else {
							if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && forceToCellularData) {
								if(lGenericConnectivityManager.isConnected()) {
									if(lGenericConnectivityManager.isMobileDataConnected()) {
										lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);

									} else {
										lGenericConnectivityManager.forceToConnectCellularData();
										final Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if(GenericConnectivityManager.cellularNetworkbinded) {
													Log.i(TAG,"Celular data connected");
													lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
												} else {
													Log.i(TAG,"Celular data not:connected");
												}
											}
										},5000 );
									}
								} else {
									Log.i(TAG,"There is no cellular data connection");
								}
							} else {
								if(lGenericConnectivityManager.isMobileDataConnected()) {
									lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
								} else {
									Log.i(TAG,"There is no cellular data connection");
								}
							}
						}
					}
				}else if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash())){
					boolean mUnheardStatus1 = trashItem.getUnheardStatus();
					logger.d("trash: unheard: " + mUnheardStatus1, 1, true);
					final ServiceHandler lServiceHandler = new ServiceHandler(mContext);
					final ArrayList<Object> ObjectArray = new ArrayList<Object>();
					ObjectArray.add(mObject);
					if(!cellularOnlyStatus) {
						if(lGenericConnectivityManager.isConnected()) {
							lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
						} else {
							Log.i(TAG,"There is no internet connection");
						}
					} else {
						if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && forceToCellularData) {
							if(lGenericConnectivityManager.isConnected()) {
								if(lGenericConnectivityManager.isMobileDataConnected()) {
									lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);

								} else {
									lGenericConnectivityManager.forceToConnectCellularData();
									final Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if(GenericConnectivityManager.cellularNetworkbinded) {
												Log.i(TAG,"Celular data connected");
												lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
											} else {
												Log.i(TAG,"Celular data not:connected");
												Log.i(TAG,"There is no cellular data connection");
											}
										}
									},5000 );
								}
							} else {
								Log.i(TAG,"There is no cellular data connection");
							}
						} else {
							if(lGenericConnectivityManager.isMobileDataConnected()) {
								lServiceHandler.startFlagsUpdateService(mMailBoxName, ObjectArray, Flag.UNHEARD, false, TAG);
							} else {
								Log.i(TAG,"There is no cellular data connection");
							}
						}
					}
                }
			}
		}catch ( Exception e ){
            e.printStackTrace();
            logger.d("inside playAudio in AudioPlayImpl - player exception");
            Inbox inboxPopupItem = null;
            Trash trashPopupItem = null;
            String mailboxName = null;
            String uId = null;
            Object popupItem = null;
            Utils.FolderState lFolderState = Utils.FolderState.NONE;
            if (mMailBoxName.equals("Saved")) {
                savedItem = (Saved) mObject;
                lFolderState = savedItem.getFolderState();
                if (lFolderState == Utils.FolderState.INBOX_SAVED) {
                    SavedTableHandler lSavedTableHandler = new SavedTableHandler(mContext);
                    inboxPopupItem = SavedTableHandler.getInboxFromSaved(savedItem);
                    mailboxName = Utils.getresponseSharedPref().getMailBoxInbox();
                    uId = inboxPopupItem.getUId();
                    popupItem = inboxPopupItem;
                } else {
                    inboxPopupItem = null;
                    mailboxName = null;
                    uId = null;
                    popupItem = null;
                }
                if (lFolderState == Utils.FolderState.TRASH_SAVED) {
                    SavedTableHandler lSavedTableHandler = new SavedTableHandler(mContext);
                    trashPopupItem = SavedTableHandler.getTrashFromSaved(savedItem);
                    mailboxName = Utils.getresponseSharedPref().getMailBoxTrash();
                    uId = trashPopupItem.getUId();
                    popupItem = trashPopupItem;
                }
            } else {
                if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())) {
                    inboxPopupItem = (Inbox) mObject;
                    uId = inboxPopupItem.getUId();
                    popupItem = inboxPopupItem;
                }
                if (mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash())) {
                    trashPopupItem = (Trash) mObject;
                    uId = trashPopupItem.getUId();
                }
                mailboxName = mMailBoxName;
                popupItem = mObject;
            }
            serviceHandler = new ServiceHandler(mContext, mailboxName, popupItem, uId, lFolderState);
            if (CheckifNetworkAvailable()) {
                serviceHandler.startServiceToDownloadBody();
            }
        }
	}
	/*********** end of helper functions for audio control *******************/
    //changing speaker from different view like speaker button on inbox, trash view, or in playback
	public static void toggleSpeaker(){
		// The default-audio preference is flipped between "0" and "1" and a live player is
		// switched to match: "0" becomes "1" with headset routing, and "1" becomes "0" with the
		// speaker. Any other value is only logged. Toasts appear only when mContext is an
		// Activity.
		SettingsSharedPref lSettingsPref = new SettingsSharedPref();
		String lDefaultAudio = lSettingsPref.getDefaultAudio();
		Activity activity = null;
		if (mContext instanceof Activity){
			activity = (Activity) mContext;
		}
		if("0".equals(lDefaultAudio)){
			lSettingsPref.setDefaultAudio("1");
			if(audioPlayer!=null)
					audioPlayer.changeToHeadset();
			if (activity!=null){
			Toast.makeText( activity, activity.getResources().getString(R.string.playback_speaker_off), Toast.LENGTH_LONG).show();
			}
		}
		else if("1".equals(lDefaultAudio)){
			lSettingsPref.setDefaultAudio("0");
			if(audioPlayer!=null)
					audioPlayer.changeToSpeaker();
			if (activity!=null){
				Toast.makeText( (Activity)mContext, activity.getResources().getString(R.string.playback_speaker_on), Toast.LENGTH_LONG).show();
			}
		}
		else{
			logger.d("wrong default audio");
		}
	}
    //get audio player object
	public static AudioPlayer getAudioPlayer(){
		// Null before the first preparePlayer and after any release.
		return audioPlayer;
	}
    // seeking forward in the message
	public static void seekAudioForward(){
		// Each of these controls is a no-op when no player exists.
		if (audioPlayer != null){
			audioPlayer.seekForward();
		}
	}
    // seeking backward in the audio
	public static void seekAudioBackward(){
		if (audioPlayer != null){
			audioPlayer.seekBackward();
		}
	}
    // play/pause in the audio
	public static void playPauseAudio(){
		if(audioPlayer != null){
			audioPlayer.playPauseAudioPlayer();
		}
	}

	//for changing request from any other fragment or this class own class
	public static void changeViewofPlayer(View mVoicemailplayerView, TextView mPlayerStartTime, 
			TextView mPlayerFinalTime, SeekBar mSeekBar, String fromFlag){
		// Points the shared fields at a new set of controls, for example when another view shows
		// the player. The times and the seek bar come from the caller, while the icon is looked up
		// inside the new view.
		logger.d("changeViewofPlayer called from: " + fromFlag, 0, true);
		mView = mVoicemailplayerView;
		mVoicemailPlayerStartTime = mPlayerStartTime;
		mVoicemailPlayerFinalTime = mPlayerFinalTime;
		mVoicemailPlayerSeekBar = mSeekBar;
		mVoicemailPlayPauseIcon = (ImageView)mView.findViewById(R.id.MessagePauseButton);
		if (audioPlayer != null ){
			changePlaytoPauseIcon();
		}
		if( audioPlayer != null){
			audioPlayer.changeView(mVoicemailPlayerStartTime, mVoicemailPlayerFinalTime, mVoicemailPlayerSeekBar, mVoicemailPlayPauseIcon);	
		}else{
			logger.e("AudioPlayImpl - audioPlayer is null, but view is still in playing state");
		}
	}

	// function to change view if audio is on or off or on pause
	public static void changePlaytoPauseIcon(){
		// Requires a non-null audioPlayer and a bound icon; changeViewofPlayer checks the player
		// before calling.
		if(audioPlayer.isPlaying() == true){
			mVoicemailPlayPauseIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_pause_light));
		}else{
			mVoicemailPlayPauseIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_play_light));
		}		
		
	}
	
    // function to pause the player
	public static void pausePlayer(){
        // The toggle is called only while playing, so this call can pause playback but never
        // resume it.
        if ((audioPlayer != null) && (audioPlayer.isPlaying()==true)){
	        audioPlayer.playPauseAudioPlayer();
        }
	}
	
// function to stop the player
	public static void stopPlayer(){
		// Only a player that is currently playing is stopped; the player itself is kept for reuse.
		if ((audioPlayer != null) && (audioPlayer.isPlaying()==true)){
			audioPlayer.stopPlayer();
		}
	}
	
	
	//function to release audioplayer
	public static void releaseAudioPlayer(){
		// After release, the next prepareMessage builds a new AudioPlayer. Setting NOT_USED makes
		// a later unregisterCallbacks skip unregisterReceiver.
		if (audioPlayer != null ){
			audioPlayer.releaseAudioPlayerInsatnce(); // releasing the media player
			audioPlayer = null;
            curState = STATE.NOT_USED;
		}  
	}
	

	
	/**
	 * The previous screen's receiver is unregistered through the old context before mContext is
	 * replaced, since a receiver has to be unregistered on the context that registered it.
	 */
	public static void initialize(Context context, String mailBoxName){
		cleanup();
		mContext= context;
		mMailBoxName = mailBoxName;
        curState = STATE.INITIAL;
	}

	//for cleaning up
	public static void cleanup(){
		// The order matters: releaseAudioPlayer sets NOT_USED, so calling it first would make
		// unregisterCallbacks skip the receiver and leave it registered.
		unregisterCallbacks();
		releaseAudioPlayer(); // released audio player
	}
	
	//this function will unregister callbacks
	public static void unregisterCallbacks(){

        // The state guard keeps unregisterReceiver from running for a receiver that is not
        // registered, which Android rejects with IllegalArgumentException. The download handler's
        // callbacks are dropped at the same time.
        if(curState==STATE.IN_USE){
            mContext.unregisterReceiver(mOnCompletionCallback);
            logger.d("AudioPlayImpl oncompletion callback unregistered");
            if (serviceHandler != null){
                serviceHandler.unregisterServiceCallbacks();
                serviceHandler = null;
            }
            curState = STATE.NOT_USED;
        }
	}

    //this function will register callbacks
    public static void registerCallbacks(){
        logger.d("oncompletion callback registered");
        // The same receiver is registered once per action with separate filters, and onReceive
        // tells the actions apart by their name.
        filterPlayBackError = new IntentFilter(Utils.intentPlayBackError);
        mContext.registerReceiver(mOnCompletionCallback, filterPlayBackError);
        filterPlayerCompletion = new IntentFilter(Utils.intentPlayCompletion);
        mContext.registerReceiver(mOnCompletionCallback, filterPlayerCompletion);
        curState = STATE.IN_USE;
    }

	

    // for notifing dataset change
	public static void refreshView(){
		// Notifies the list that belongs to mMailBoxName. The tab fragments are checked with
		// instanceof first, so a different fragment being visible is skipped, while Greetings
		// casts mContext directly.
		logger.d("refreshView", 1, true);

		if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxGreetings())){
			GreetingsListActivity  greetingListActivity = (GreetingsListActivity)mContext;
			greetingListActivity.notifyDataChange();
		}else if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxInbox())){
			NavigationActivity navActivity = (NavigationActivity) mContext;
			if (navActivity.getFragment() instanceof InboxFragment){
				InboxFragment  lInboxFragment = (InboxFragment) navActivity.getFragment();
				lInboxFragment.notifyDataChange();
			}
		}else if(mMailBoxName.equals(Utils.getresponseSharedPref().getMailBoxTrash())){
			NavigationActivity navActivity = (NavigationActivity) mContext;
			if (navActivity.getFragment() instanceof TrashFragment){
				TrashFragment  lTrashFragment = (TrashFragment) navActivity.getFragment();
				lTrashFragment.notifyDataChange();
			}
		}else if(mMailBoxName.equals("Saved")){
			NavigationActivity navActivity = (NavigationActivity) mContext;
			if (navActivity.getFragment() instanceof SavedFragment){
				SavedFragment  lSavedFragment = (SavedFragment) navActivity.getFragment();
				lSavedFragment.notifyDataChange();
			}
		}
	}
	
	/**
	 * Increase the stream volume
	 */
	public static void increaseStreamVolume(){
		// Only forwards to the current player; nothing happens before preparePlayer or after a
		// release.
		if(audioPlayer != null){
			audioPlayer.increaseStreamVolume();
		}
	}
	
	/**
	 * Decrease the stream volume
	 */
	public static void decreaseStreamVolume(){
		// Like the increase call, this does nothing while no player exists.
		if(audioPlayer != null){
			audioPlayer.decreaseStreamVolume();
		}
	}
	
	
}
