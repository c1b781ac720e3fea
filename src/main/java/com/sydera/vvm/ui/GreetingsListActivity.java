/*
 * Shows the user's voicemail greetings from the local greeting table in a list, lets them record a
 * new greeting or voice signature, and starts a background sync of greetings on request. onCreate
 * wires the views and registers three broadcast receivers, each of which reloads the list from the
 * database; onDestroy unregisters the same three, so the two must stay paired. onResume reloads
 * the list, restores the scroll position saved in onPause, adjusts the add button and checks
 * runtime permissions. Playback state is shared through curPlayingId, where -1 means nothing is
 * playing: while an id is set, the volume keys go to AudioPlayImpl, and onPause stops playback and
 * restores the footer buttons.
 */
package com.sydera.vvm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.database.GreetingsListAdapter;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.imap.ImapInterfaceService;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;
import com.sydera.vvm.ui.util.UIUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Implements both click interfaces itself: onClick handles only the refresh icon, and onItemClick
 * has an empty body. The public footer, row-button and playing-id methods are not called from the
 * list or buttons wired in this class.
 */
public class GreetingsListActivity extends FragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

    private static final GenericLogger logger = GenericLogger.getLogger(GreetingsListActivity.class);
    private ListView greetings_listview;
    /**
     * Created in onCreate only to log the stored count; showListFromDb builds its own handler on
     * each reload instead of reusing this one.
     */
    private GreetingTableHandler greetingTableHandler = null;
    /**
     * Rows currently bound to the adapter, replaced on every successful reload and read by the
     * footer logic, which compares its size against 11 to decide whether the add button may show.
     */
    private List<Greeting> greetingList;
    /**
     * Rebuilt on each reload; notifyDataChange depends on it having been set at least once.
     */
    private GreetingsListAdapter mGreetListAdapter;
    public static final String TAG = "GreetingsListActivity";
    public static final String MAILBOXNAME = "Greetings";

	private ImageButton mAddGreetingButton;
	private ImageView mDeleteGreetingButton;
	private ImageView mActiveGreetingButton;
	/**
	 * Type-choice dialog from showDialog, kept here so openIntent can dismiss it before starting
	 * the recorder screen.
	 */
	AlertDialog alert;
	private CommonDialog mediaDialog;
    public static final String SER_KEY = "GreetingsListActivity";
	/**
	 * Greeting type chosen directly by the add button when no type dialog is needed.
	 */
	NewEditGreeting.GreetingType mGreetingType  = null;
	/**
	 * Id of the greeting being played, or -1 when none; the volume keys, onPause and onResume all
	 * branch on this -1 sentinel.
	 */
	private int curPlayingId = -1;
    //Mute button
    private ImageView muteBtn;

    //for the alertDialog
    private AlertDialog permissionAlertDialog = null;

    /**
     * Resolved when the activity object is constructed, before onCreate, and used as the file name
     * for every SharedPreferences read here, both for the branding name and for the network flags.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    private ImageView mManageGreetingMovePrevious; 
    private TextView mManageGreetingTextMovePrevious;
    // Store the topview in the listview and also the topviewindex
   private int visibleIndexOfListview;
   /**
    * Pixel offset of the first visible row below the list's top padding, saved in onPause and
    * handed to setSelectionFromTop in onResume.
    */
   private int topViewIndex;
   private View topView;


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Must run before setContentView; the platform rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.fragment_greeting);
    	greetings_listview = (ListView)findViewById(R.id.GreetingListView);
        // With no greeting rows the list hides itself and shows the empty placeholder instead.
        greetings_listview.setEmptyView(findViewById(R.id.empty_list_view));
    	greetings_listview.setOnItemClickListener(this);
    	greetingTableHandler = new GreetingTableHandler(this);
    	logger.d("The toatl message count is : " + greetingTableHandler.getMessageCount());
    	mAddGreetingButton = (ImageButton)findViewById(R.id.AddGreetingButton);
    	mDeleteGreetingButton = (ImageView)findViewById(R.id.DeleteGreetingButton);
    	mActiveGreetingButton = (ImageView)findViewById(R.id.ActiveGreetingButton);
    	// Must run before the branding block below, because it assigns
    	// mManageGreetingMovePrevious, which is then passed to the drawable customizer.
    	setOnClickListenerForWidgets();

        ImageView refresh_greetings = (ImageView)findViewById(R.id.GreetingsRefreshIcon);
        refresh_greetings.setOnClickListener(this);

        // Each registration here is matched by an unregisterReceiver call in onDestroy; adding or
        // removing a receiver means changing both places.
        registerForGreetingsUiUpdate();
        registerForGreetingUpdate();
        registerForFinishedSyncingGreetings();

        // When onKeyDown does not consume them, the hardware volume keys adjust the voice-call
        // stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        /******* Media button for muting and Un muting the speaker *******/
        muteBtn=(ImageView)findViewById(R.id.MuteButton);
        
        /** Begin - To change the drawables **/
        String appName = getSharedPreferences(prefName,0)
                .getString("CUSTOMIZATION_NAME","MOVIUS");

        // The branding name comes from the CUSTOMIZATION_NAME preference and is matched
        // case-insensitively, defaulting to the first name tested here. Two of the listed names
        // get light icons and a true flag for the customizer; every other listed name gets dark
        // icons and false. A name not in the list skips the whole block, leaving the layout's own
        // drawables in place.
        if(appName.equalsIgnoreCase("MOVIUS"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
        								refresh_greetings,muteBtn,
        								mDeleteGreetingButton,
        								mManageGreetingMovePrevious,
        								mAddGreetingButton,false);
        }else if (appName.equalsIgnoreCase("CHOICEPHONE"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_light, R.drawable.ic_action_headphones_light);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,true);
        }else if (appName.equalsIgnoreCase("OPENMOBILE"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        }else if (appName.equalsIgnoreCase("UNITEDWIRELESS"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        }else if (appName.equalsIgnoreCase("PANHANDLE"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        }else if (appName.equalsIgnoreCase("NORTHWESTCELL"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        }
        else if(appName.equalsIgnoreCase("CHATMOBILITY"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_light, R.drawable.ic_action_headphones_light);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,true);
        }else if (appName.equalsIgnoreCase("BLUEGRASSCELLULAR"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        } else if (appName.equalsIgnoreCase("MONACOTELECOM")) {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        } else if (appName.equalsIgnoreCase("NEXTECHWIRELESS")) {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        } else if (appName.equalsIgnoreCase("TBAYTEL")) {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        	new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        } else if (appName.equalsIgnoreCase("TRIANGLEMOBILE")) {
            UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
            new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
                    refresh_greetings, muteBtn,
                    mDeleteGreetingButton,
                    mManageGreetingMovePrevious,
                    mAddGreetingButton, false);
        } else if (appName.equalsIgnoreCase("CELLULARONE")) {
            UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
            new CustomizeScreensUsingDrawable().SetManageGreetingScreenDrawables(muteBtn,
					refresh_greetings,muteBtn,
					mDeleteGreetingButton,
					mManageGreetingMovePrevious,
					mAddGreetingButton,false);
        }
       
        /** End - To change the drawables **/

        muteBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                // Each tap flips the audio route and redraws the themed icon through
                // toggleSpeakerheadState.
                toggleSpeakerheadState();
          }
        });
    }

    /***
     * Function used to play voice message in headphones and speaker. 
     *   
     */
    public void toggleSpeakerheadState() {
       // The route is toggled first so that the icon applied by the branding lookup below is set
       // after the change; the lookup repeats the one in onCreate, and an unlisted name leaves the
       // icon as it was.
       AudioPlayImpl.toggleSpeaker();
       /** Begin - To change the drawables **/
       String appName = getSharedPreferences(prefName,0)
               .getString("CUSTOMIZATION_NAME","MOVIUS");

       if(appName.equalsIgnoreCase("MOVIUS"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }else if (appName.equalsIgnoreCase("CHOICEPHONE"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_light, R.drawable.ic_action_headphones_light);
       }else if (appName.equalsIgnoreCase("OPENMOBILE"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }else if (appName.equalsIgnoreCase("UNITEDWIRELESS"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }else if (appName.equalsIgnoreCase("PANHANDLE"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }else if (appName.equalsIgnoreCase("NORTHWESTCELL"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }
       else if(appName.equalsIgnoreCase("CHATMOBILITY"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_light, R.drawable.ic_action_headphones_light);
       }else if (appName.equalsIgnoreCase("BLUEGRASSCELLULAR"))
       {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       } else if (appName.equalsIgnoreCase("MONACOTELECOM")) {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       } else if (appName.equalsIgnoreCase("NEXTECHWIRELESS")) {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       } else if (appName.equalsIgnoreCase("TBAYTEL")) {
       	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }
       else if (appName.equalsIgnoreCase("TRIANGLEMOBILE")) {
           UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }
        else if (appName.equalsIgnoreCase("CELLULARONE")) {
           UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }
      /** End - To change the drawables **/
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys are taken over only while a greeting is playing. Returning true consumes the
        // event, so the default stream adjustment does not also run. Any other key, or any key
        // with nothing playing, falls through to the platform.
        if( getPlayingId() != -1){
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                AudioPlayImpl.increaseStreamVolume();

                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                AudioPlayImpl.decreaseStreamVolume();
                
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Looks up the back arrow and the title text, which both just close this screen, and installs
     * the add-button logic.
     */
    void setOnClickListenerForWidgets(){
    	mManageGreetingMovePrevious = (ImageView)findViewById(R.id.ManageGreetingMovePrevious);
    	mManageGreetingTextMovePrevious = (TextView)findViewById(R.id.ManageGreetings);
    	mManageGreetingMovePrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();				
			}
		});

		mManageGreetingTextMovePrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();				
			}
		});
    	mAddGreetingButton.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(final View view) {
 				// A fresh handler queries the current counts on each tap, so the decision reflects
 				// greetings stored since the list was last loaded.
 				GreetingTableHandler greetingsTableMessageHandler = new GreetingTableHandler(GreetingsListActivity.this);
 				// Four outcomes. Under 10 greetings with no voice signature, the user picks a type
 				// in a dialog. Under 10 with a signature, a greeting is recorded directly. At 10
 				// or more with no signature, only a voice signature can still be recorded. At 10
 				// or more with a signature, nothing happens beyond a log line. For example, with
 				// 10 greetings and no signature the tap goes straight to voice-signature
 				// recording.
 				if(greetingsTableMessageHandler.getGreetingMessageCount() < 10){
					if(greetingsTableMessageHandler.getVoiceSignature() ==null){
						showDialog(view);
					}
					else{
						mGreetingType = NewEditGreeting.GreetingType.GREETING;
						openIntent(GreetingsListActivity.this,NewEditGreeting.class,mGreetingType,GreetingsListActivity.TAG,GreetingsListActivity.SER_KEY);
					}
 				}
 				else {
 					if(greetingsTableMessageHandler.getVoiceSignature() ==null){
 						mGreetingType = NewEditGreeting.GreetingType.VOICESIGNATURE;
 						openIntent(GreetingsListActivity.this,NewEditGreeting.class,mGreetingType,GreetingsListActivity.TAG,GreetingsListActivity.SER_KEY);
 					}
 					else{
 						logger.d("No valid option to be done");
 					}
 				}
 			}
 		});
    }
    
	@Override
    public void onResume(){
    	super.onResume();
    	String appName = getSharedPreferences(prefName,0)
                .getString("CUSTOMIZATION_NAME","MOVIUS");

        // The same branding lookup as in onCreate runs again, so the speaker icon is redrawn each
        // time the screen returns to the front.
        if(appName.equalsIgnoreCase("MOVIUS"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        }else if (appName.equalsIgnoreCase("CHOICEPHONE"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_light, R.drawable.ic_action_headphones_light);
        }else if (appName.equalsIgnoreCase("OPENMOBILE"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        }else if (appName.equalsIgnoreCase("UNITEDWIRELESS"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        }else if (appName.equalsIgnoreCase("PANHANDLE"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        }else if (appName.equalsIgnoreCase("NORTHWESTCELL"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        }
        else if(appName.equalsIgnoreCase("CHATMOBILITY"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_light, R.drawable.ic_action_headphones_light);
        }else if (appName.equalsIgnoreCase("BLUEGRASSCELLULAR"))
        {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        } else if (appName.equalsIgnoreCase("MONACOTELECOM")) {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        } else if (appName.equalsIgnoreCase("NEXTECHWIRELESS")) {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        } else if (appName.equalsIgnoreCase("TBAYTEL")) {
        	UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        }  else if (appName.equalsIgnoreCase("TRIANGLEMOBILE")) {
            UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
        } else if (appName.equalsIgnoreCase("CELLULARONE")) {
           UIUtils.setSpeakerIcon(muteBtn, R.drawable.ic_action_volume_on_dark, R.drawable.ic_action_headphones_dark);
       }
    	// The reload must come before the scroll restore and the size check below, because both
    	// read the freshly bound list.
    	showListFromDb();

        /** Begin - For play selection **/
         if (visibleIndexOfListview>0)
         {
          logger.d("moving the listview");

         // Only a saved position past the first row is restored. When row 0 was on top, its
         // partial offset is dropped and the list opens at its start. For example, if row 3 was on
         // top with its edge at 12 px and the list had 8 px of top padding, the offset was saved
         // as 4 and the row comes back 4 px below the padding.
         greetings_listview.setSelectionFromTop(visibleIndexOfListview, topViewIndex);
         } /** End - For play selection **/

		// The add button is only adjusted when nothing is playing, so a footer arranged by
		// toggleFooter during playback is left alone. With 11 or more rows the button is hidden;
		// with 10 or fewer it is shown.
		if(getPlayingId() == -1 ){
			if(greetingList.size() >= 11){
				mAddGreetingButton.setVisibility(View.INVISIBLE);
			}
			else {
				mAddGreetingButton.setVisibility(View.VISIBLE);
			}
		}
        Log.d(TAG,"onResume called");
        // Runtime permissions exist only from API 23. The value -1 is the platform's
        // PERMISSION_DENIED, so any one of the five being denied brings up the blocking dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordAudioPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int sendSmsPermission = checkSelfPermission(Manifest.permission.SEND_SMS);
            int callPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
            int readContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (writeExternalStorage == -1 || recordAudioPermission == -1 || sendSmsPermission == -1
                    || callPhonePermission == -1 || readContactsPermission == -1) {
                logger.d("One of the permissions is denied "+writeExternalStorage+ recordAudioPermission
                        +sendSmsPermission+callPhonePermission+readContactsPermission);
                // A new dialog is built only when none is showing, so permissionAlertDialog
                // keeps the one on screen.
                if (permissionAlertDialog == null || !permissionAlertDialog.isShowing())
                    showAlertDialog();
            } else {
                // Once every permission is granted, for example after the user returns from the
                // settings page, a dialog still on screen is closed.
                if(permissionAlertDialog != null && permissionAlertDialog.isShowing()){
                permissionAlertDialog.dismiss();
                }
                logger.d("All permissions are granted");
            }
        }
    }
    /**
     * Builds a dialog with two exits. Agree opens this app's system settings page so permissions
     * can be granted there. Disagree closes the app's activities. Because the dialog is not
     * cancelable, back presses and outside taps cannot dismiss it, and the next onResume decides
     * whether it stays.
     */
    public void showAlertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GreetingsListActivity.this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.permissions_title));
        alertDialogBuilder.setPositiveButton(R.string.permissions_Agree,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        logger.d("User pressed agree to go to settings");
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package-scheme URI naming this app makes the settings intent open this
                        // app's own details page.
                        Uri uri = Uri.fromParts("package",getPackageName() , null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.permissions_Disagree,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finishAffinity ends this activity and the activities below it in the
                        // task that share its affinity, so more than this one screen closes.
                        finishAffinity();
                        logger.d("User pressed disagree to exit app");
                    }
                });
        permissionAlertDialog = alertDialogBuilder.create();
        permissionAlertDialog.setCancelable(false);
        permissionAlertDialog.setMessage(this.getBaseContext().getResources().getString(R.string.toast_for_permissions));
        permissionAlertDialog.show();
    }

    /**
     * Reads every greeting through a new handler and binds a new adapter. When the handler returns
     * null, the previous list and adapter stay in place, so the screen keeps showing the last
     * successful load.
     */
    private void showListFromDb()
    {
    	GreetingTableHandler greetingTableHandler = new GreetingTableHandler(this);
    	greetingList = greetingTableHandler.getAllGreeting();
    	if(greetingList == null) {
    		return;
    	}
    	mGreetListAdapter = new GreetingsListAdapter(this,greetingList);
    	greetings_listview.setAdapter(mGreetListAdapter);
    }


    @Override
    protected void onPause(){

        super.onPause();
        Log.d(TAG,"onPause called");
        if ((mediaDialog != null) && (mediaDialog.isShowing())) {
              Log.d("tag", "dismissing dialog");
              mediaDialog.dismiss();
            }

        /** Begin - For play selection **/
        visibleIndexOfListview = greetings_listview.getFirstVisiblePosition();
        // getChildAt(0) is the first row on screen, not row 0 of the data. It is null when the
        // list has no rows, and in that case the offset is saved as 0.
        topView = (View) greetings_listview.getChildAt(0);
        topViewIndex = (topView == null) ? 0 : topView.getTop() - greetings_listview.getPaddingTop();
       /** End - For play selection **/

        if ( getPlayingId() != -1){
            // Playback does not continue after the screen leaves the front. The player is
            // released, the -1 sentinel is restored and the footer goes back to its idle buttons,
            // which lets onResume adjust the add button again.
            AudioPlayImpl.cleanup();
            setPlayingId(-1);
            resetFooter();
        }

    }

    // option selection dialog box code start //

	public void showDialog(View view){
	// The labels are read from resources, and the click handler matches them by string equality.
	// If both labels had the same text, either tap would take the greeting branch.
	final CharSequence[] items = {
		ApplicationContextProvider.getContext().getString(R.string.greeting),
		ApplicationContextProvider.getContext().getString(R.string.voice_signature) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ApplicationContextProvider.getContext().getString(R.string.choose_greeting_type));
		// Passing -1 leaves no choice preselected, so the handler runs only once the user taps an
		// item. That tap starts the recorder immediately, with no confirm button.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(ApplicationContextProvider.getContext().getString(R.string.greeting).equals(items[which])){
					logger.d("Recording greeting message");
				    NewEditGreeting.GreetingType greetingType  = NewEditGreeting.GreetingType.GREETING;
					openIntent(GreetingsListActivity.this,NewEditGreeting.class,greetingType,GreetingsListActivity.TAG,GreetingsListActivity.SER_KEY);
				}
				else if(ApplicationContextProvider.getContext().getString(R.string.voice_signature).equals(items[which])){
					logger.d("Recording voice Signature message");
					NewEditGreeting.GreetingType greetingType  = NewEditGreeting.GreetingType.VOICESIGNATURE;
					openIntent(GreetingsListActivity.this,NewEditGreeting.class,greetingType,GreetingsListActivity.TAG,GreetingsListActivity.SER_KEY);
				}
			}
		});
		alert = builder.create();
		// A freshly created dialog is not yet showing, so this shows it each time. The recoloring
		// below runs after show, once the dialog's views have been installed.
		if (!alert.isShowing()) {
			alert.show();	
		}
		// The title divider and title text are found by name among the platform's own ids. Where a
		// theme has no such view the lookup finds nothing, and the null checks skip the recolor.
		int alertTitleId = getResources().getIdentifier("titleDivider", "id","android");
		View alertTitleView = (View) alert.findViewById(alertTitleId);
		if (alertTitleView != null) {
		alertTitleView.setBackgroundColor(getResources().getColor(R.color.theme_color)); // set title backgound color
		}

		int alertTitleTextViewId = getResources().getIdentifier("alertTitle", "id", "android");
		TextView alertTextView = (TextView) alert.findViewById(alertTitleTextViewId);
		if (alertTextView != null) {
		alertTextView.setTextColor(getResources().getColor(R.color.theme_color)); // change title text color
		}
	}
	
    // option selection dialog box code end //
	
	private void openIntent(Context context, Class className, Object object,String tagTrue,String serKey){
		// Every caller here passes TAG as the sender value and SER_KEY as the bundle key; both
		// hold the same string, so the receiving screen must use that string to read the type
		// back. The object is a GreetingType enum constant, and Java makes enums Serializable, so
		// the cast holds for every caller here.
		Intent intentRecord = new Intent(context,className);
		Bundle bundle = new Bundle();
		intentRecord.putExtra("SENDER_OF_INTENT", tagTrue);
		//pass the greeting type as serializable
		bundle.putSerializable(serKey, (Serializable)object);
		//add the extras to intent
		intentRecord.putExtras(bundle);
		// The type dialog is closed before the new screen starts so it is not still over this
		// activity when the user returns.
		if(alert!=null){
			if(alert.isShowing()){
				alert.dismiss();
			}
		}
		startActivity(intentRecord);
	}

    @Override
    public void onStop() {
    
      super.onStop();
      Log.d(TAG,"OnStop called");
    }
    @Override
    public void onStart() {
    super.onStart();
    Log.d(TAG,"onStart called");

    }
    

    /**
     * Registered as the list's item listener in onCreate but with an empty body, so a row tap does
     * nothing through this path.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View viewClicked, int position,
			long id) {

	}
    
    /**
     * Runs on the main thread, as receivers registered without a handler do, so it can rebind the
     * list directly.
     */
    private BroadcastReceiver greetingsUiBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			logger.d("greetingsUiBroadcastReceiver");
			showListFromDb();		
		}
	};

	/**
	 * The action string must match the sender's broadcast exactly. A mismatch stops this refresh
	 * path without any error.
	 */
	private void registerForGreetingsUiUpdate(){
		logger.d("registerForGreetingsUiUpdate");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydera.BACKGROUND_BROADCAST_ACTION_GU");
		this.registerReceiver(greetingsUiBroadcastReceiver,filter);
	}
    

    @Override
    public void onDestroy() {
       // The permission dialog is closed first so its window is not leaked when the activity is
       // destroyed.
       if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
           permissionAlertDialog.dismiss();
       super.onDestroy();
       // unregisterReceiver throws for a receiver that was never registered, so these three calls
       // rely on onCreate having registered all three.
       unregisterReceiver(greetingsUiBroadcastReceiver);
       unregisterReceiver(broadcastReceiverGreetingUpdate);
       unregisterReceiver(broadcastReceiverFinishedSyncingGreetings);
    }
    
	 /**
	  * Switches the footer to its selected-greeting state: delete and activate become visible, and
	  * the add button is removed from the layout. When the list already has 11 or more rows,
	  * onResume has hidden the button and it is left as it is. The activate icon shows green when
	  * the given greeting is marked active. Invalidating the root view asks the whole window to
	  * redraw.
	  */
	 public void toggleFooter(View view,Greeting greeting){
		
		 view = view.getRootView();
		 Log.d(TAG,"inside toggle Footer");
		if(greetingList.size() < 11){
			mAddGreetingButton.setVisibility(View.GONE);
		}
    	mDeleteGreetingButton.setVisibility(View.VISIBLE);
    	mActiveGreetingButton.setVisibility(View.VISIBLE);
    	if(greeting.getGreetingActivatStatus()){
        	mActiveGreetingButton.setImageResource(R.drawable.action_activated_green);	
        }else{
        	mActiveGreetingButton.setImageResource(R.drawable.action_activated);
        }
    	view.invalidate();
    }   
	
	/**
	 * Restores the idle footer and then redraws the window that contains the given view.
	 */
	public void resetFooter(View view){
		resetFooter();
		view = view.getRootView();
		view.invalidate();
	}
    public void resetFooter(){
    	Log.d(TAG,"inside reset Footer");
    	// The null checks let this run even if the footer views were never found. The add button
    	// comes back only under 11 rows, matching the limit in onResume.
    	if(mAddGreetingButton!=null && greetingList.size() < 11){
			mAddGreetingButton.setVisibility(View.VISIBLE);
    	}
    	if(mDeleteGreetingButton!=null){
    		mDeleteGreetingButton.setVisibility(View.GONE);
    	}
    	if (mActiveGreetingButton != null) {
    		mActiveGreetingButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Works inside one row view: hides the time text and the function buttons and shows the inline
     * player. resetListViewButtons is the exact inverse, so the two must keep changing the same
     * three views.
     */
    public void toggleListViewButtons(View view)
    {
    	LinearLayout playerViewLayout = (LinearLayout) view.findViewById(R.id.PlayerViewLayout);
    	LinearLayout functionViewLayout = (LinearLayout) view.findViewById(R.id.GreetingListFunctionLayout);
    	TextView replyButton = (TextView) view.findViewById(R.id.GreetingReceivedTime);
    	replyButton.setVisibility(View.GONE);
    	functionViewLayout.setVisibility(View.GONE);
		playerViewLayout.setVisibility(View.VISIBLE);
    }
    
    public void resetListViewButtons(View view)
    {
    	LinearLayout playerViewLayout = (LinearLayout) view.findViewById(R.id.PlayerViewLayout);
    	LinearLayout functionViewLayout = (LinearLayout) view.findViewById(R.id.GreetingListFunctionLayout);
    	TextView replyButton = (TextView) view.findViewById(R.id.GreetingReceivedTime);
    	replyButton.setVisibility(View.VISIBLE);
    	functionViewLayout.setVisibility(View.VISIBLE);
		playerViewLayout.setVisibility(View.GONE);
    }

    /************************Begin - Greeting update broadcast code ******************************/

private BroadcastReceiver broadcastReceiverGreetingUpdate = new BroadcastReceiver() {

@Override
public void onReceive(Context context, Intent intent) {
Log.d(TAG, "broadcastReceiverGreetingUpdate");
showListFromDb();

            }
};

/**
 * A second refresh path with its own action name. Both this receiver and the one above only reload
 * the list.
 */
private void registerForGreetingUpdate(){
        logger.d("registerForGreetingUpdate");
    IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("com.sydera.BROADCAST_ACTION_FOR_UPDATE_GREETINGS_UI");
        registerReceiver(broadcastReceiverGreetingUpdate, intentFilters);
}

/************************End - Greeting update broadcast code ******************************/

    /************************Begin - Finished syncing greetings  broadcast code ******************************/

    private BroadcastReceiver broadcastReceiverFinishedSyncingGreetings = new BroadcastReceiver() {
        // Fires on the sync-finished action. It reloads the list and shows a short confirmation
        // toast.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcastReceiver Finished Greeting Syncing");
            showListFromDb();
            Toast.makeText(GreetingsListActivity.this, getResources().getString(R.string.syncing_greetings_finished), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Passing the action to the IntentFilter constructor has the same effect as calling addAction
     * on an empty filter.
     */
    private void registerForFinishedSyncingGreetings(){
        logger.d("registerFor Greetings Sync Update");
        IntentFilter intentFilters = new IntentFilter("com.sydera.BROADCAST_ACTION_LATER_TIME_GREETINGS_SYNC_FINISH");
        registerReceiver(broadcastReceiverFinishedSyncingGreetings, intentFilters);
    }

    /************************End - Finished syncing greetings broadcast code ******************************/

    /************************
     * Begin - Setter and geteer for  playing id
     ******************************/
    public void setPlayingId(int id) {
        // Callers set a greeting id here; setting -1 restores the idle state that onKeyDown,
        // onPause and onResume test for.
        this.curPlayingId = id;
    }

    public int getPlayingId() {
        return this.curPlayingId;
    }

    /************************
     * End - Setter and geteer for  playing id
     ******************************/

    /************************
     * Begin - notify data change
     ******************************/
    public void notifyDataChange()
    {
        // Throws if called before the first successful showListFromDb, because the adapter is only
        // created there.
        mGreetListAdapter.notifyDataSetChanged();
    }
    /************************
     * End - notofy data change
     ******************************/

	@Override
	public void onClick(View view) {
		// Only the refresh icon is handled. The path depends on two preference flags. Without
		// CellularOnly, a Wi-Fi or mobile connection starts a sync. With CellularOnly, only mobile
		// data may be used. On API 23 and up, with ForceToCellularDataConnect also set, the app
		// first asks GenericConnectivityManager to bring up cellular data and checks again later.
		if (view.getId() == R.id.GreetingsRefreshIcon) {
			GenericConnectivityManager mConnectionManager = GenericConnectivityManager.getInstance();
			boolean cellularOnly = getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
			Log.i(TAG, "cellularOnlyStatus"+cellularOnly);
			boolean forceToCellularData = getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
			Log.i(TAG, "forceToCellularData"+forceToCellularData);
			// isConnected gates everything. When it is false, the generic no-data message is shown
			// whatever the flags say.
			if (mConnectionManager.isConnected()) {
				if(!cellularOnly){
					if (mConnectionManager.isWifiConnected()) {
						Toast.makeText(this, getResources().getString(R.string.syncing_greetings_started), Toast.LENGTH_SHORT).show();
						syncGreetings();
					} else if (mConnectionManager.isMobileDataConnected()) {
						Toast.makeText(this, getResources().getString(R.string.syncing_greetings_started), Toast.LENGTH_SHORT).show();
						syncGreetings();
					} else {
						logger.d("No data connection. Please enable either wifi or mobile data to download messages");
						Toast.makeText(this, getResources().getString(R.string.no_data_connection_greeting), Toast.LENGTH_LONG).show();
					}
				}else {
					// Force mode applies only from API 23. On older platforms, or with the flag
					// off, the plain mobile-data check at the end of this branch is used.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData){
						if (mConnectionManager.isConnected()) {
							if(mConnectionManager.isMobileDataConnected()){
								Toast.makeText(this, getResources().getString(R.string.syncing_greetings_started), Toast.LENGTH_SHORT).show();
								syncGreetings();
							}else {
								// Requests a cellular connection and checks the outcome after 5000
								// ms by reading the static cellularNetworkbinded flag. A
								// connection that becomes ready later than that is reported as
								// unavailable for this tap.
								mConnectionManager.forceToConnectCellularData();
		        				Toast.makeText(this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
		        				// Handler() binds to the current thread's looper. onClick runs on
		        				// the main thread, so the delayed check and its toasts run there
		        				// too.
		        				new Handler().postDelayed(new Runnable() {
		                   			 @Override
		                   			public void run() {
		                   				 if(GenericConnectivityManager.cellularNetworkbinded){
		                   					 Log.i(TAG, "Celular data connected");
		                   					Toast.makeText(GreetingsListActivity.this, getResources().getString(R.string.syncing_greetings_started), Toast.LENGTH_SHORT).show();
		                   					syncGreetings();
		                   				 }else {
		                   					
		                   					 Log.i(TAG, "Celular data not:connected");
		                   					 Toast.makeText(GreetingsListActivity.this, GreetingsListActivity.this.getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
			                   			 }
		                   			 }
		                   		}, 5000);
							}
					}else {
							Toast.makeText(GreetingsListActivity.this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
					}
				}else {
					if (mConnectionManager.isMobileDataConnected()) {
						Toast.makeText(this, getResources().getString(R.string.syncing_greetings_started), Toast.LENGTH_SHORT).show();
						syncGreetings();
					} else {
						logger.d("No data connection. Please enable either wifi or mobile data to download messages");
						Toast.makeText(this, getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
					}
				}
				}
			} else {
				logger.d("No data connection. Please enable either wifi or mobile data to download messages");
				Toast.makeText(this, getResources().getString(R.string.no_data_connection_greeting), Toast.LENGTH_LONG).show();
			}
			}
		}
	
	/**
	 * Starts the greeting sync through ImapInterfaceService and names the job by the ordinal of
	 * SERVICE_SELECTION_GREETINGS_LATER_SYNC. Because an ordinal is sent, reordering the constants
	 * of Utils.ServiceSelector changes the number this sends.
	 */
	private void syncGreetings(){
		Intent intent = new Intent(GreetingsListActivity.this, ImapInterfaceService.class);
		intent.putExtra("com.sydera.SERVICE_SELECTION",
				Utils.ServiceSelector.SERVICE_SELECTION_GREETINGS_LATER_SYNC.ordinal());
		ImapInterfaceService.startAction(GreetingsListActivity.this, intent);
	}
}
