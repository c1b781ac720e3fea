/*
 * Shows a first-run voice-signature screen whose left button sends the user to the home screen and
 * whose right button opens NewEditGreeting to record or edit the stored voice signature. onCreate
 * picks drawables and texts from a customization name kept in private preferences, and registers
 * one receiver for both append-done and append-failed broadcasts, which onDestroy unregisters. A
 * successful append broadcast closes the screen and opens ThanksActivity, while a failed one shows
 * the error as a toast. Each onResume rechecks five runtime permissions and keeps a single
 * non-cancelable dialog up until all are granted or the user leaves the app.
 */
package com.sydera.vvm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;

public class VoiceSignatureActivity extends AppCompatActivity implements
		View.OnClickListener {

	public static final String TAG = "VoiceSignatureActivity";
	/**
	 * Shared by all instances; used by the broadcast receiver and the permission checks for debug
	 * output.
	 */
	private static final GenericLogger logger = GenericLogger.getLogger(VoiceSignatureActivity.class);
	private ImageButton mVSLeftButton;
	private ImageButton mVSRightButton;
	private TextView goToWecomeMessage;
	private TextView goToNextMessage;
	private AudioManager audioManager;
	IntentFilter filter;
	IntentFilter filterAppendFailed;
	/**
	 * Kept in a field so onResume can avoid stacking a second dialog and onDestroy can dismiss a
	 * showing one before the window goes away.
	 */
	private AlertDialog permissionAlertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		
		getSupportActionBar().hide();
		setContentView(R.layout.voice_signature);

		// The string "audio" is the value of Context.AUDIO_SERVICE; dispatchKeyEvent and onDestroy
		// both rely on this manager.
		this.audioManager = ((AudioManager) this.getSystemService("audio"));

		mVSLeftButton = (ImageButton) findViewById(R.id.VSLeftButton);
		mVSRightButton = (ImageButton) findViewById(R.id.VSRightButton);
		goToWecomeMessage = (TextView) this.findViewById(R.id.voice_signature_message);
		goToNextMessage = (TextView) this.findViewById(R.id.voice_signature_rec);

		mVSLeftButton.setOnClickListener(this);
		mVSRightButton.setOnClickListener(this);

		filter = new IntentFilter(Utils.intentAppendDone);
		// The same receiver object is registered once per action, so a single unregisterReceiver
		// call in onDestroy removes both registrations.
		VoiceSignatureActivity.this.registerReceiver(mAppendCallback, filter);
		filterAppendFailed = new IntentFilter(Utils.intentAppendFailed);
		VoiceSignatureActivity.this.registerReceiver(mAppendCallback,
				filterAppendFailed);

		if (mResponseSharedPref == null)
		  {
		    mResponseSharedPref = new ResponseSharedPref();
		  }
		 // prefName is a field initializer, so it is already set before onCreate runs. When the
		 // key is missing, the default branding value is used, which matches the first branch.
		 String getCustomizeName = getSharedPreferences(prefName,Context.MODE_PRIVATE).getString("CUSTOMIZATION_NAME", "MOVIUS");
		 
		 // Each branch sets button drawables and the two texts. Most use the standard message
		 // pair, some swap in alternate strings, and one puts the record text in the first view
		 // and clears the second. A name matching no branch leaves the layout's own drawables and
		 // texts untouched.
		 if(getCustomizeName.equalsIgnoreCase("MOVIUS"))
	     {
		      CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
			  obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
				
			  goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
			  goToNextMessage.setText(getResources().getString(R.string.voice_signature_record));
			}
		 else if (getCustomizeName.equalsIgnoreCase("CHOICEPHONE")) {

				CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
				// A few branches pass true as the third argument, where the others pass false.
				obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, true);

				goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
				goToNextMessage.setText(getResources().getString(R.string.voice_signature_record));
		    }
		 else if ( getCustomizeName.equalsIgnoreCase("OPENMOBILE")) {
				  CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
				  obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
				  goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_record));
				  goToNextMessage.setText("");
			  }
			  else if ((getCustomizeName.equalsIgnoreCase("UNITEDWIRELESS"))) {
			  				    
				  CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
				  obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);

				  goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
				  goToNextMessage.setText(getResources().getString(R.string.voice_signature_record));
		        }
		                 
		        else if((getCustomizeName.equalsIgnoreCase("PANHANDLE"))) {

		        	CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					
					goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
					goToNextMessage.setText(getResources().getString(R.string.voice_signature_record));
		           }
		        
		        else if((getCustomizeName.equalsIgnoreCase("NORTHWESTCELL"))) {
		        	
		        	CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					
					goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
					goToNextMessage.setText(getResources().getString(R.string.voice_signature_record_cell));
		        }
		        
		        else if((getCustomizeName.equalsIgnoreCase("CHATMOBILITY"))) {
		        	
		        	CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
				    obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, true);
					
				    goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
					goToNextMessage.setText(getResources().getString(R.string.voice_signature_record));
		        }
		                            
		        else if((getCustomizeName.equalsIgnoreCase("BLUEGRASSCELLULAR"))) {
		        	
		        	CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					
					goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
					goToNextMessage.setText(getResources().getString(R.string.voice_signature_record));
		        }
		        
		        else if ((getCustomizeName.equalsIgnoreCase("MONACOTELECOM"))) {
		        	CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					
					goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg_monaco));
					goToNextMessage.setText(getResources().getString(R.string.voice_signature_record));
		        }
		        
		        else if ((getCustomizeName.equalsIgnoreCase("NEXTECHWIRELESS") )) {
		        	CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					
					goToWecomeMessage.setText(getResources().getString(R.string.voice_signature_msg));
					goToNextMessage.setText(getResources().getString(R.string.voice_signature_record_cell));
		        }
		        
		        else if ((getCustomizeName.equalsIgnoreCase("TBAYTEL") )) {
		        	CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					goToWecomeMessage.setText(getResources().getString(R.string.tbaytel_new_spoken_name_message));
					goToNextMessage.setText(getResources().getString(R.string.tbaytel_new_spoken_name_message_two));
				}
				else if((getCustomizeName.equalsIgnoreCase("TRIANGLEMOBILE"))) {
					CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					goToWecomeMessage.setText(getResources().getString(R.string.triangle_mobile_new_spoken_name_message));
					goToNextMessage.setText(getResources().getString(R.string.triangle_mobile_new_spoken_name_message_two));
				}
				else if((getCustomizeName.equalsIgnoreCase("CELLULARONE"))) {
					CustomizeScreensUsingDrawable obj = new CustomizeScreensUsingDrawable();
					obj.SetNUTScreenDrawables(mVSLeftButton, mVSRightButton, false);
					goToWecomeMessage.setText(getResources().getString(R.string.cellularone_record_spoken_name_message));
					goToNextMessage.setText(getResources().getString(R.string.cellularone_record_spoken_name_sub_message));
				}
		        
			  }
	

	@Override
	public void onBackPressed() {
		// Back does not finish this screen. It brings up the home screen in a new task, so the
		// activity stays in its stack until it is destroyed.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Routes the volume keys to the call stream, or to the music stream while the speakerphone is
	 * on, so the user adjusts whichever one is likely playing.
	 */
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
		int action = paramKeyEvent.getAction();
		int keyval = paramKeyEvent.getKeyCode();

		int streamtype = AudioManager.STREAM_VOICE_CALL;

		if (this.audioManager.isSpeakerphoneOn())
			streamtype = AudioManager.STREAM_MUSIC;
		switch (keyval) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume down adjusts on the press event and volume up on the release event. Both keys
			// return true for every action, so the framework never applies its own volume change
			// and each press adjusts the level exactly once.
			if (action == KeyEvent.ACTION_DOWN) {
				audioManager.adjustStreamVolume(streamtype,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			return true; 
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP)
				audioManager.adjustStreamVolume(streamtype,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); 
			return true;
		}

		// Keys other than the two volume keys get the normal handling.
		return super.dispatchKeyEvent(paramKeyEvent);
	}

	public void onClick(View v) {

		if (mResponseSharedPref == null) {
			mResponseSharedPref = new ResponseSharedPref();
		}

		switch (v.getId()) {
		case R.id.VSLeftButton:
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.VSRightButton:
			
			// Looks up any stored voice-signature greeting. Its presence decides whether the
			// editor opens in edit mode with that greeting or in new mode with only the greeting
			// type.
			Greeting greeting = new GreetingTableHandler(ApplicationContextProvider.getContext()).getVoiceSignature();
			Intent i = new Intent(this, NewEditGreeting.class);
			Bundle bundle = new Bundle();
			// The editor gets its flow state, the activity to open next and the caller class, all
			// as serializable bundle entries, so it can move on to ThanksActivity when done.
			bundle.putSerializable("KEY_GREETING_STATE", NewEditGreeting.GreetingState.NUT);
			bundle.putSerializable("NEXT_ACTIVITY", ThanksActivity.class);
			bundle.putSerializable("CALLER_ACTIVITY", VoiceSignatureActivity.class);
			i.putExtra("SENDER_OF_INTENT", "VoiceSignatureActivity");
			if(greeting != null){
				bundle.putSerializable("ITEM_OBJECT", greeting);
				bundle.putSerializable("KEY_GREETING_ACTION_TYPE",NewEditGreeting.ActionType.EDITACTIVITY);
			}else{
				bundle.putSerializable("KEY_GREETING_TYPE", NewEditGreeting.GreetingType.VOICESIGNATURE);
				bundle.putSerializable("KEY_GREETING_ACTION_TYPE",NewEditGreeting.ActionType.NEWACTIVITY);
			}
			// finish only marks this activity to close. The intent below is still started, and the
			// user does not return here on back from the editor.
			finish();
			i.putExtras(bundle);
			startActivity(i);
			break;

		}

	}

	
	@Override
	protected void onDestroy() {

		// Puts the shared audio mode back to normal so recording or playback settings made
		// elsewhere do not outlast this screen.
		if (this.audioManager != null) {
			this.audioManager.setMode(AudioManager.MODE_NORMAL);
			this.audioManager = null;
			   
		}

		// Dismissing a showing dialog before destruction prevents a leaked window.
		if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
			permissionAlertDialog.dismiss();
		unregisterReceiver(mAppendCallback);
		super.onDestroy();

	}

	/**
	 * Handles the append-done and append-failed broadcasts. A broadcast without extras is ignored
	 * entirely, including the progress dialog cleanup.
	 */
	BroadcastReceiver mAppendCallback = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "In breadcast receive");
			Bundle extras = intent.getExtras();
			if (extras != null) {

				// The sync progress dialog is a static field in Utils shared across screens, so it
				// is closed here whichever outcome arrives.
				if (Utils.syncInProgress != null
						&& Utils.syncInProgress.isShowing()) {
					Utils.syncInProgress.dismiss();
				}

				if (Utils.intentAppendFailed.equals(intent.getAction())) {

					// The failing side is expected to put its text under ERROR_MESSAGE. If that
					// key is absent, result is null.
					String result = extras.getString("ERROR_MESSAGE");
					logger.d("Called VoiceSignatureActivity in>>>>>>>>>>>>>>.  Append_Failed.");
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();

				} else {
					// Any broadcast with extras that is not the failure action counts as success.
					// The receiver is registered only for these two actions, so that means
					// append-done.
					VoiceSignatureActivity.this.finish();
					Intent intent1 = new Intent(VoiceSignatureActivity.this, ThanksActivity.class);
					VoiceSignatureActivity.this.startActivity(intent1);
				}
			}
		}
	};
	/**
	 * Created lazily in onCreate and onClick when still null.
	 */
	private ResponseSharedPref mResponseSharedPref = null;
	String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");

	@Override
	protected void onResume() {

		super.onResume();
		// Runtime permission checks exist only from API 23 on. Older versions skip the whole
		// block, because their permissions are granted at install time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int permissionAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
			int permissionSms = checkSelfPermission(Manifest.permission.SEND_SMS);
			int permissionCall = checkSelfPermission(Manifest.permission.CALL_PHONE);
			int permissionContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS);

			// A check result counts as granted unless it equals PERMISSION_DENIED, and all five
			// must pass. Returning from the settings screen triggers onResume again, so the dialog
			// closes here once the user has granted everything.
			if ((permissionWrite != PackageManager.PERMISSION_DENIED) && (permissionAudio != PackageManager.PERMISSION_DENIED) &&
					(permissionSms != PackageManager.PERMISSION_DENIED) && (permissionCall != PackageManager.PERMISSION_DENIED) &&
					(permissionContacts != PackageManager.PERMISSION_DENIED)) {
				if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
					permissionAlertDialog.dismiss();
				logger.d("All permissions are granted");
			} else {
				logger.d("One of the permissions is denied " + permissionWrite + permissionAudio
						+ permissionSms + permissionCall + permissionContacts);
				// The dialog is only created when none is showing, so repeated resumes do not pile
				// up dialogs.
				if (permissionAlertDialog == null || !permissionAlertDialog.isShowing())
					showAlertDialog();        //popup on resume if permissions not available
			}
		}
	}

	/**
	 * Builds a fresh dialog on every call and replaces the field. setCancelable(false) means back
	 * or an outside tap cannot dismiss it, so the user must choose one of the two buttons.
	 */
	public void showAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.permissions_title));
		builder.setPositiveButton(R.string.permissions_Agree, new DialogInterface.OnClickListener() {		//user approves
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logger.d("User pressed agree to go to settings");
				dialog.dismiss();
				// Opens this app's system details page, where the user can grant the missing
				// permissions. The check runs again on return through onResume.
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.permissions_Disagree, new DialogInterface.OnClickListener() {	//user disapproves
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closes this activity and every activity below it in the task that shares its
				// affinity, which ends the app's visible flow.
				finishAffinity();
				logger.d("User pressed disagree to exit app");
			}
		});
		permissionAlertDialog = builder.create();
		permissionAlertDialog.setCancelable(false);
		permissionAlertDialog.setMessage(getBaseContext().getResources().getString(R.string.toast_for_permissions));
		permissionAlertDialog.show();
	}
}
