package com.sydera.vvm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.BluetoothConnectivityChangeReceiver;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.datamodel.XMLParser;
import com.sydera.vvm.sms.SmsActivationService;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.util.Constants;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The logger is tagged with SettingsActivity, not with this fragment, so its output appears
	 * under that class name.
	 */
	private static final GenericLogger logger = GenericLogger
			.getLogger(SettingsActivity.class);
	/**
	 * Each background task assigns a new parser in doInBackground and reads element values through
	 * this same field in its onPostExecute.
	 */
	XMLParser parser;
	/**
	 * Handle to the "Autoforward" preferences file, which holds AutoforwardId, AutoforwardName,
	 * notiemail, notienabled and notiID.
	 */
	SharedPreferences autoSharedpref;
	/**
	 * Static so the delayed runnable in findMessageApplicationID can still reach the URL built
	 * earlier in that method.
	 */
	static String applicatioIdUrl = null;
	/**
	 * appDialog and notiDialog are created once in onCreate, shown by the tasks only while the
	 * fragment is active, and dismissed in onPostExecute and in onPause.
	 */
	ProgressDialog appDialog = null;
	ProgressDialog notiDialog = null;
	ListPreference aboutVersion;
	ListPreference syncMobileData;
	ListPreference downloadWhenRoaming;
	ListPreference downloadWifi;
	ListPreference removeFrequencyMsgs;
	ListPreference messagePlayBack;
	ListPreference sounfPref;
	ListPreference defaultAudio;
	ListPreference arrangeByPreference;
	CheckBoxPreference downloadMobileData;
	/**
	 * Static so the delayed runnable in listUserNotification can still reach the URL built earlier
	 * in that method.
	 */
	static String notificationurl = null;
	private SettingsSharedPref mSettingsSharedPref;

	/**
	 * Tag names read from the server XML: each application element gives id and name, and each
	 * notification element gives application_id, destination, enabled and ntfid.
	 */
	static final String KEY_AUTOITEM = "application";
	static final String KEY_AUTOID = "id";
	static final String KEY_AUTONAME = "name";
	static final String KEY_AUTO_NOTI_ITEM = "notification";
	static final String KEY_AUTO_NOTI_APPID = "application_id";
	static final String KEY_AUTO_NOTI_EMAIL = "destination";
	static final String KEY_AUTO_NOTI_ENABLE = "enabled";
	static final String KEY_AUTO_NOTIID = "ntfid";
	static final String AUTO_SHARED_PREF = "Autoforward";
	/**
	 * Created when the user confirms activation or deactivation, and cancelled by the RECEVING_SMS
	 * receiver.
	 */
	private MyTimerInSettings myTimerInSettings;
	/**
	 * Resolves the name of the response preferences file, which holds the customization name and
	 * the cellular flags read below.
	 */
	String prefName = SharePreferencesProperiesAccessor
			.getString("ResponseSharedPref.PREF");
	/**
	 * Static flag that is true between onResume and onPause; the tasks show their progress dialogs
	 * only while it is set.
	 */
	static boolean active = false;
	/**
	 * Dialog ids handled by onCreateDialog; the deactivation id is declared further down.
	 */
	protected static final int PROGRESS_BAR = 101;
	private static final String TAG = "SettingsFragment";
	/**
	 * Shared by both dialog ids in onCreateDialog, so dismissDialog and the receivers close
	 * whichever of the two was shown last.
	 */
	private ProgressDialog prgDialog;
	private ResponseSharedPref mResponseSharedPref;
	private static  final int PROGRESS_BAR_DEACTIVATE = 102;
	@Override
	@SuppressLint("NewApi")
	public void onCreate(final Bundle savedInstanceState) {
		// Preferences must be inflated from the resource before any findPreference call below,
		// because findPreference returns null for keys not yet on the screen.
		super.onCreate(savedInstanceState);
		// get settings from xml file
		addPreferencesFromResource(R.xml.preferences);

		final Context ctx = this.getActivity();
		// Mode 0 is Context.MODE_PRIVATE; "none" is the default when an id was never stored.
		autoSharedpref = ctx.getSharedPreferences(AUTO_SHARED_PREF, 0);
		String appldia = autoSharedpref.getString(
				"AutoforwardId", "none");
		String notidia = autoSharedpref.getString(
				"notiID", "none");
		mSettingsSharedPref = new SettingsSharedPref();
		Log.d("NewSettingsActivity", "appIduser= " + appldia + " notiIduser= "
				+ notidia);

		appDialog = new ProgressDialog(ctx);
		notiDialog = new ProgressDialog(ctx);
		// No cached application id means both lookups are needed: DiscoverApplicationId runs first
		// and calls listUserNotification when it finishes. With an id cached, both inner branches
		// only refresh the notification list.
		if (appldia.equalsIgnoreCase("none")) {
			// Call Application id method
			findMessageApplicationID();
		} else {
			if (notidia.equalsIgnoreCase("none")) {

				// Call notification List
				listUserNotification();

			} else {
				listUserNotification();
				Log.d("NewSettingsActivity",
						"Application and notification Id Found");
			}
		}
		// Created lazily here and in several methods below, so any path that reads the app state
		// has an instance.
		if (mResponseSharedPref == null) {
			mResponseSharedPref = new ResponseSharedPref();
		}

		// The version entry is a ListPreference used only to display the manifest version as its
		// summary.
		aboutVersion = (ListPreference) findPreference(this
				.getResources().getString(R.string.vm_version));
		aboutVersion
				.setSummary(SettingsActivity.getVersionFromManifest(getActivity()));

		syncMobileData = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vm_sync_mobile_data_key));
		downloadWifi = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vm_download_wifi_key));
		downloadMobileData = (CheckBoxPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vm_download_mobile_data_key));
		downloadWhenRoaming = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vm_download_when_roaming_key));
		removeFrequencyMsgs = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vm_remove_msg_frequency));
		PreferenceScreen root = getPreferenceScreen();
		// The removal-frequency entry is taken off the screen for every customization, while the
		// field still holds the preference object.
		root.removePreference(removeFrequencyMsgs);

		final Preference customerCare = findPreference("customerCare");
		final Preference privacyPolicyButton = findPreference("privacyPolicy");
		final AutoForwardPreference mAutoForwardPreference = (AutoForwardPreference) findPreference("auto_forward_preference_key");
		// An unset customization name defaults to "MOVIUS", so the first branch below applies.
		final String customerID = ctx.getSharedPreferences(prefName, 0)
				.getString("CUSTOMIZATION_NAME", "MOVIUS");
		// Names are compared case-insensitively. Each known name removes the customer care entry
		// from the vmAboutVersion group, some also remove the privacy policy entry, and all except
		// the first and the last known name remove the auto-forward preference. An unknown name
		// leaves every entry in place.
		if (customerID.equalsIgnoreCase("MOVIUS")) {
			Log.i(TAG, "The is movius client");
			((PreferenceGroup) findPreference("vmAboutVersion"))
					.removePreference(customerCare);
		} else if (customerID.equalsIgnoreCase("CELLULARONE")) {
			Log.i(TAG, "The is CELLULARONE client");
			((PreferenceGroup) findPreference("vmAboutVersion"))
					.removePreference(customerCare);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("NORTHWESTCELL")) {
			Log.i(TAG, "The is NORTHWESTCELL client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("UNITEDWIRELESS")) {
			Log.i(TAG, "The is UNITEDWIRELESS client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}
		else if (customerID.equalsIgnoreCase("CHOICEPHONE")) {
			Log.i(TAG, "The is CHOICEPHONE client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("OPENMOBILE")) {
			Log.i(TAG, "The is OPENMOBILE client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			root.removePreference(mAutoForwardPreference);
		}
		else if (customerID.equalsIgnoreCase("PANHANDLE")) {
			Log.i(TAG, "The is PANHANDLE client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}
		else if (customerID.equalsIgnoreCase("CHATMOBILITY")) {
			Log.i(TAG, "The is CHATMOBILITY client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
			Log.i(TAG, "The is BLUEGRASSCELLULAR client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("MONACOTELECOM")) {
			Log.i(TAG, "The is MONACOTELECOM client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("NEXTECHWIRELESS")) {
			Log.i(TAG, "The is NEXTECHWIRELESS client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("TBAYTEL")) {
			Log.i(TAG, "The is TBAYTEL client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
			root.removePreference(mAutoForwardPreference);
		}else if (customerID.equalsIgnoreCase("TRIANGLEMOBILE")) {
			Log.i(TAG, "The is TRIANGLEMOBILE client");
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(customerCare);
			((PreferenceGroup) findPreference("vmAboutVersion")).removePreference(privacyPolicyButton);
		}else{
			Log.i(TAG, "The is else block");
		}

		Locale.getDefault().getDisplayLanguage();


		Log.i("SettingsFragment","Device language: "+Locale.getDefault().getDisplayLanguage());

		// Both preference references were taken before any removal, so the listeners can still be
		// attached when an entry is no longer on the screen.
		privacyPolicyButton.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Log.i(TAG,"Privacy polacy is clicked");
						// For one customization name the policy opens in an external viewer
						// through ACTION_VIEW on a fixed web address; every other name opens the
						// in-app PrivacyPolicy activity.
						if (customerID.equalsIgnoreCase("CELLULARONE")) {
							Log.i(TAG, "The is CELLULARONE client");

							String url = "https://www.carrier.example/files/privacy-policy.pdf";
							String googleDocs = "http://docs.google.com/gview?embedded=true&url=";
							Log.i(TAG,"Opening PDF: "+googleDocs+url);
							Intent privacyPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carrier.example/files/privacy-policy.pdf"));
							startActivity(privacyPolicy);
						}else {
							Intent privacyPolicyIntent = new Intent(getActivity(), PrivacyPolicy.class);
							startActivity(privacyPolicyIntent);
						}
						// Returning true marks the click as handled, so no default preference
						// action follows.
						return true;
					}
				});
		customerCare.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.i(TAG,"Customer care is selected..!!");
				Intent vmCustomerCareActivity = new Intent(getActivity(), CustomerCareActivity.class);
				startActivity(vmCustomerCareActivity);
				return true;
			}
		});

		/**
		 * message List
		 */
		messagePlayBack = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vvm_message_playback_key));

		// The summary is set here because a change listener runs before the new value is saved, so
		// getEntry() would still return the old entry; the index maps the new value to its display
		// text.
		messagePlayBack
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {

						ListPreference listPreference = (ListPreference) preference;
						int index = listPreference.findIndexOfValue(newValue
								.toString());
						preference.setSummary(listPreference.getEntries()[index]);
						// Returning true lets the new value be persisted.
						return true;
					}
				});

		/**
		 * Notification List
		 */
		sounfPref = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vm_notification_sounds_key));
		/**
		 * Default Audio
		 */
		defaultAudio = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.vm_default_audio_key));
		// This listener only logs; the summary is updated in onSharedPreferenceChanged once the
		// value is saved.
		defaultAudio.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				Log.d("NewSettingsActivity",
						"Setting default audio to: " + newValue.toString());
				return true;
			}
		});
		// Initial summaries come from the stored entries, so the screen shows the current choices
		// as soon as it opens.
		defaultAudio.setSummary(defaultAudio.getEntry());
		messagePlayBack.setSummary(messagePlayBack.getEntry());
		sounfPref.setSummary(sounfPref.getEntry());
		// Previews the chosen tone at once; the audio mode is changed for playback and restored
		// when the tone completes.
		sounfPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			private AudioManager audioManager;
			@Override
			public boolean onPreferenceChange(Preference preference,
					final Object newValue) {

				logger.d("selected sound value: " + newValue);

				int resID = 0;
				// Any earlier preview is stopped and released first, so two tones never overlap.
				checkMediaPlayerPlayingAndClose(mMediaPlayer);
				// Entry values at positions 1 to 10 map to raw tone resources, e.g. the value at
				// position 3 plays R.raw.fly; the value at position 0, or any value not listed,
				// leaves resID at 0 and nothing is played.
				if (newValue.equals(sounfPref.getEntryValues()[1])) {
					resID = R.raw.are_you_kidding;
				} else if (newValue.equals(sounfPref.getEntryValues()[2])) {
					resID = R.raw.elastique;
				} else if (newValue.equals(sounfPref.getEntryValues()[3])) {
					resID = R.raw.fly;
				} else if (newValue.equals(sounfPref.getEntryValues()[4])) {
					resID = R.raw.happy_jump;
				} else if (newValue.equals(sounfPref.getEntryValues()[5])) {
					resID = R.raw.here_i_am;
				} else if (newValue.equals(sounfPref.getEntryValues()[6])) {
					resID = R.raw.here_it_is;
				} else if (newValue.equals(sounfPref.getEntryValues()[7])) {
					resID = R.raw.hold_your_horses;
				} else if (newValue.equals(sounfPref.getEntryValues()[8])) {
					resID = R.raw.loving_you;
				} else if (newValue.equals(sounfPref.getEntryValues()[9])) {
					resID = R.raw.oringzpack_nine;
				} else if (newValue.equals(sounfPref.getEntryValues()[10])) {
					resID = R.raw.solemn;
				}
				if (resID != 0) {
					// MediaPlayer.create returns a player that is already prepared, which is why
					// start() further down can be called directly.
					mMediaPlayer = MediaPlayer.create(ApplicationContextProvider
							.getContext(), resID);
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
					// The current mode is saved so the completion listener can restore it after
					// the branches below have switched it.
					final int audioModeBeforePlayingSound = audioManager
							.getMode();

					if (mMediaPlayer != null) {
						logger.d("Media Player is not null....");
						mMediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mediaPlayer) {
										// On completion the player is released and the audio mode
										// saved before playback is put back.
										checkMediaPlayerPlayingAndClose(mMediaPlayer);
										audioManager
												.setMode(audioModeBeforePlayingSound);
									}
								});

						// A new SettingsSharedPref is read here so the default-audio choice is the
						// one stored at the moment of playback.
						SettingsSharedPref settingsSharedPref = new SettingsSharedPref();
						String defaultAudio = settingsSharedPref
								.getDefaultAudio();
						Log.i(TAG, "Blooth device connected status is:: "+ BluetoothConnectivityChangeReceiver
								.getInstance().isBluetoothEnabled());

						// A stored value of "0" takes the speaker path, any other value the
						// headset path. In both paths an enabled Bluetooth connection takes
						// precedence: SCO is turned on and the mode becomes MODE_IN_CALL.
						if (defaultAudio.equals("0")) {
							logger.d("Audio is playing through the speaker");
							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

							if(BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()){
								audioManager.setBluetoothScoOn(true);
								audioManager.startBluetoothSco();
								audioManager.setMode(AudioManager.MODE_IN_CALL);
							}else {
								audioManager.setSpeakerphoneOn(true);
							}
						} else {
							logger.d("Audio is playing through the headset");

							audioManager.setMode(AudioManager.MODE_NORMAL);
							if (BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()) {
								audioManager.setBluetoothScoOn(true);
								audioManager.startBluetoothSco();
								audioManager.setMode(AudioManager.MODE_IN_CALL);
							} else {
								audioManager.setSpeakerphoneOn(false);
							}
						}
						// Starts playback if the player reports itself prepared later; the direct
						// start() below covers the player that create already prepared.
						mMediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										logger.d("media player start function called");
										mp.start();
									}
								});
						mMediaPlayer.start();

					} else {
						logger.d("Media Player is not created....");

					}
				}
				// Returning true lets the selection be saved, after which
				// onSharedPreferenceChanged updates the summary.
				return true;
			}
		});

		// arrange by preference
		arrangeByPreference = (ListPreference) findPreference(ApplicationContextProvider
				.getContext().getResources()
				.getString(R.string.arrange_by_key));
		// Registered last, after every listener is in place; registerReceivers pairs with the
		// unregister calls in onDestroy.
		arrangeByPreference.setSummary(arrangeByPreference.getEntry());

		registerReceivers();
	}

	// application id list
	public void findMessageApplicationID() {

		// Builds the application-list request from the stored server address and IMAP credentials,
		// then runs DiscoverApplicationId if the network allowed by the cellular flags is
		// available, or shows a toast otherwise.
		ResponseSharedPref mResponseSharedPref = Utils.getresponseSharedPref();
		String serverip = mResponseSharedPref.getServerAddress();
		String simCardTel = mResponseSharedPref.getImapUserName();
		String userId = "";
		if (simCardTel != null && simCardTel.length() > 0) {
			// The user id is the IMAP user name up to its first "/", e.g. "12345/inbox" gives
			// "12345"; an empty or null name leaves it empty.
			userId = simCardTel.substring(0, simCardTel.indexOf("/"));
		}

		String password = mResponseSharedPref.getImapPassword();
		// Credentials travel as query parameters on port 8021, with adk_auth_mode=vvm.
		applicatioIdUrl = "https://" + serverip + ":8021"
				+ "/adk/services/mcpwebapi/applications/list?" + "userid="
				+ userId + "&password=" + password + "&adk_auth_mode=vvm";
		// the password is left out of the log
		Log.d("NewSettingsActivity", "voice player URL"
				+ applicatioIdUrl.substring(0, applicatioIdUrl.indexOf("&password=")));

		GenericConnectivityManager genericConnectivityManager = GenericConnectivityManager
				.getInstance();
		String prefName = SharePreferencesProperiesAccessor
				.getString("ResponseSharedPref.PREF");
		SharedPreferences prefs = this.getActivity().getSharedPreferences(
				prefName, Context.MODE_PRIVATE);
		boolean isCellularOnlyStatus = prefs.getBoolean(
				"CellularOnly", false);
		Log.i("SettingsFragment", "cellularOnlyStatus" + isCellularOnlyStatus);
		SharedPreferences forceToCellularData = this.getActivity()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		boolean isForceToCellularData = forceToCellularData.getBoolean(
				"ForceToCellularDataConnect", false);
		Log.i("SettingsFragment", "forceToCellularData" + isForceToCellularData);
		// Three cases. Without the cellular-only flag, any connection suffices. With it, on API 23
		// or later and with the force flag set, a connection on mobile data runs now, while a
		// connection on another network waits 5 seconds and runs only if cellularNetworkbinded has
		// become true. In every other cellular-only case, mobile data is required.
		if (!isCellularOnlyStatus) {
			if (genericConnectivityManager.isConnected()) {

				new DiscoverApplicationId(this.getActivity())
						.execute(applicatioIdUrl);

			} else {

				Toast.makeText(getActivity(), R.string.append_failed,
						Toast.LENGTH_SHORT).show();
			}
		} else if (Build.VERSION.SDK_INT >= 23 && isForceToCellularData) {
			if (genericConnectivityManager.isConnected()) {
				if (genericConnectivityManager.isMobileDataConnected()) {
					new DiscoverApplicationId(this.getActivity())
							.execute(applicatioIdUrl);
				} else {
					// The Handler is bound to the calling thread's looper, so the runnable
					// executes the task on the same thread, the UI thread, as the direct calls do.
					final Handler handler = new Handler();
					Runnable r = new Runnable() {
						@Override
						public void run() {
							// The fragment may have been detached during the 5-second wait, and
							// getActivity() would then return null.
							if (!isAdded()) {
								return;
							}
							if (GenericConnectivityManager.cellularNetworkbinded) {
								Log.i("SettingsFragment", "Connected......");
								new DiscoverApplicationId(getActivity())
										.execute(applicatioIdUrl);
							} else {
								Log.i("SettingsFragment", "Not Connected");
							}
						}
					};
					handler.postDelayed(r, 5000L);
				}

			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.no_cellular_data_connection),
						Toast.LENGTH_SHORT).show();
			}
		} else {

			if (genericConnectivityManager.isMobileDataConnected()) {
				new DiscoverApplicationId(this.getActivity())
						.execute(applicatioIdUrl);
			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.no_cellular_data_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void listUserNotification() {

		// Same flow as findMessageApplicationID, but it requests the notification list and runs
		// DownloadNotiList; it is also the step that DiscoverApplicationId calls when it finishes.
		ResponseSharedPref mResponseSharedPref = Utils.getresponseSharedPref();
		String serverip = mResponseSharedPref.getServerAddress();
		String simCardTel = mResponseSharedPref.getImapUserName();

		String userId = "";
		if (simCardTel != null && simCardTel.length() > 0) {
			// Same user-id rule as above: the text before the first "/" of the IMAP user name.
			userId = simCardTel.substring(0, simCardTel.indexOf("/"));
		}
		String password = mResponseSharedPref.getImapPassword();
		notificationurl = "https://" + serverip + ":8021"
				+ "/adk/services/mcpwebapi/notifications/list?" + "userid="
				+ userId + "&password=" + password + "&adk_auth_mode=vvm";

		// the password is left out of the log
		Log.d("NewSettingsActivity", "NewSettingsLog= "
				+ notificationurl.substring(0, notificationurl.indexOf("&password=")));

		GenericConnectivityManager genericConnectivityManager = GenericConnectivityManager
				.getInstance();

		String prefName = SharePreferencesProperiesAccessor
				.getString("ResponseSharedPref.PREF");
		SharedPreferences prefs = this.getActivity().getSharedPreferences(
				prefName, Context.MODE_PRIVATE);
		boolean isCellularOnlyStatus = prefs.getBoolean(
				"CellularOnly", false);
		Log.i("SettingsFragment", "cellularOnlyStatus" + isCellularOnlyStatus);
		SharedPreferences forceToCellularData = this.getActivity()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		boolean isForceToCellularData = forceToCellularData.getBoolean(
				"ForceToCellularDataConnect", false);
		Log.i("SettingsFragment", "forceToCellularData" + isForceToCellularData);
		// The network cases match findMessageApplicationID: any connection, forced cellular with a
		// 5-second retry, or mobile data only.
		if (!isCellularOnlyStatus) {
			if (genericConnectivityManager.isConnected()) {
				new DownloadNotiList(this.getActivity())
						.execute(notificationurl);

			} else {
				logger.d("Unable to append or Deactivete beacuse network is not avaliable");
				Toast.makeText(getActivity(), R.string.append_failed,
						Toast.LENGTH_SHORT).show();
			}
		} else if (Build.VERSION.SDK_INT >= 23 && isForceToCellularData) {
			if (genericConnectivityManager.isConnected()) {
				if (genericConnectivityManager.isMobileDataConnected()) {
					new DownloadNotiList(this.getActivity())
							.execute(notificationurl);
				} else {
					final Handler handler = new Handler();
					Runnable r = new Runnable() {
						@Override
						public void run() {
							// Guards against the fragment having been detached during the delay.
							if (!isAdded()) {
								return;
							}
							if (GenericConnectivityManager.cellularNetworkbinded) {
								Log.i("SettingsFragment", "Cellular data is connected");
								new DownloadNotiList(getActivity())
										.execute(notificationurl);
							} else {
								Log.i("SettingsFragment",
										"Cellular data is connectedNot Not");
							}
						}
					};
					handler.postDelayed(r, 5000L);
				}

			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.no_cellular_data_connection),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (genericConnectivityManager.isMobileDataConnected()) {
				new DownloadNotiList(this.getActivity())
						.execute(notificationurl);
			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.no_cellular_data_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void registerReceivers() {

		// The login receiver is registered twice, once for success and once for failure; a single
		// unregisterReceiver call in onDestroy removes both registrations.
		Context ctx = getActivity();
		IntentFilter filter = new IntentFilter(Utils.intentLoginDone);
		ctx.registerReceiver(this.mLoginCallbackInSettings, filter);
		IntentFilter filter2 = new IntentFilter(Utils.intenLoginFailed);
		ctx.registerReceiver(this.mLoginCallbackInSettings, filter2);
		IntentFilter filter3 = new IntentFilter("RECEVING_SMS");
		ctx.registerReceiver(this.mReceiveCallbackInSettings, filter3);
		IntentFilter filter5 = new IntentFilter("PARSING_ERR");
		ctx.registerReceiver(this.mReceiveParsingErrorInSettings, filter5);
		IntentFilter filterGenericFailure = new IntentFilter("GENERIC_FAILURE");
		ctx.registerReceiver(this.mgenericFailureErrorInSettings, filterGenericFailure);
		// Each receiver registered here must be unregistered on the same activity context in
		// onDestroy, or the activity would leak it.
		IntentFilter broadcastDeactivation = new IntentFilter("com.sydera.SMS_CONTAINS_DEACTIVATE");
		ctx.registerReceiver(this.broadcastRecieverOfDeactivateSms, broadcastDeactivation);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the fragment as visible so the tasks may show their progress dialogs.
		active = true;
		// The change listener is registered only while the screen is resumed and removed again in
		// onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag stops tasks that start later from showing dialogs; dialogs already
		// showing are closed below.
		active = false;
		if (appDialog.isShowing() != false && appDialog != null) {
			appDialog.dismiss();
		}
		if (notiDialog.isShowing() != false && notiDialog != null) {
			notiDialog.dismiss();
		}

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Change summary value when the preference is changed
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		/**
		 * VVM -- Messaging
		 */
		if (key.equals(ApplicationContextProvider.getContext().getResources()
				.getString(R.string.vm_sync_mobile_data_key))) {
			// Each branch copies the list's current entry into its summary. This callback runs
			// after the value is saved, so getEntry() already reflects the new choice.
			syncMobileData.setSummary(syncMobileData.getEntry());
		} else if (key.equals(ApplicationContextProvider.getContext()
				.getResources().getString(R.string.vm_download_wifi_key))) {
			downloadWifi.setSummary(downloadWifi.getEntry());
		}

		else if (key.equals(ApplicationContextProvider.getContext()
				.getResources()
				.getString(R.string.vm_download_mobile_data_key))) {

		}

		else if (key.equals(ApplicationContextProvider.getContext()
				.getResources()
				.getString(R.string.vm_download_when_roaming_key))) {
			downloadWhenRoaming.setSummary(downloadWhenRoaming.getEntry());
			// The roaming choice is also copied into SettingsSharedPref, where other code reads
			// it.
			mSettingsSharedPref.setRoamingRadioButtonSelection(downloadWhenRoaming.getValue());
		}

		/**
		 * VVM - Notification
		 */
		else if (key.equals(ApplicationContextProvider.getContext()
				.getResources()
				.getString(R.string.vm_notification_sounds_key))) {
			sounfPref.setSummary(sounfPref.getEntry());
		} else if (key.equals(ApplicationContextProvider.getContext()
				.getResources().getString(R.string.vm_default_audio_key))) {
			defaultAudio.setSummary(defaultAudio.getEntry());

		} else if (key.equals(ApplicationContextProvider.getContext()
				.getResources().getString(R.string.arrange_by_key))) {
			arrangeByPreference.setSummary(arrangeByPreference.getEntry());
			// The arrange-by value is parsed as an int, so that list's entry values must be
			// integer strings, or parseInt throws NumberFormatException.
			mSettingsSharedPref.setSortRadiobuttonSelection(Integer.parseInt(arrangeByPreference.getValue()));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering again after onPause is harmless, because removing a listener that is not
		// registered has no effect.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		// Releases any tone still playing, so the player does not outlive the screen.
		checkMediaPlayerPlayingAndClose(mMediaPlayer);

		Context ctx = getActivity();
		// Uses the same activity context that registerReceivers used.
		ctx.unregisterReceiver(this.mLoginCallbackInSettings);
		ctx.unregisterReceiver(this.mReceiveCallbackInSettings);
		ctx.unregisterReceiver(this.mReceiveParsingErrorInSettings);
		ctx.unregisterReceiver(this.mgenericFailureErrorInSettings);
		ctx.unregisterReceiver(this.broadcastRecieverOfDeactivateSms);
	}

	/**
	 * Activation watchdog: it runs for 60 seconds with 5-second ticks that do nothing, and when it
	 * expires it closes the progress dialog. If the state is still STATUS_SMS_SENT at that point,
	 * it is moved to ACTIVATED.
	 */
	class MyTimerInSettings extends CountDownTimer {

		public MyTimerInSettings(long millisInFuture,
								 long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			logger.d("TimerInSettings onFinish");
			dismissDialog();
			logger.d( "STATE : Timer Expired ");
			if(mResponseSharedPref == null){
				mResponseSharedPref = new ResponseSharedPref();
			}
			if(mResponseSharedPref.getAppState().equals("STATUS_SMS_SENT")){
				logger.d("SetAppState1");
				mResponseSharedPref.setAppState("ACTIVATED");
				logger.d("STATE : Timer Expired changed to ACTIVATED");
			}
			logger.d("STATE : Timer Expired changed to ACTIVATED");

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	/**
	 * Intents without extras are ignored entirely. On the failure action it closes the dialog,
	 * shows ERROR_MESSAGE and sets DEACTIVATED; on any other registered action, login done, a
	 * state of STATUS_SMS_SENT or PROVISIONED becomes ACTIVATED.
	 */
	BroadcastReceiver mLoginCallbackInSettings = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			logger.d("Called mLoginCallback  .............."+ intent.getAction());
			String strMsg = null;
			Bundle extra = intent.getExtras();
			if (extra != null) {
				if (intent.getAction().equals(Utils.intenLoginFailed)) {
					dismissDialog();
					strMsg = extra.getString("ERROR_MESSAGE");
					logger.d("Called mLoginCallback in>>>>>>>>>>>>>>.  Login_Failed.");
					Toast.makeText(context,strMsg,Toast.LENGTH_LONG).show();
					changeToDeactivatedInCaseOfFailure();

				} else {
					logger.d("Called mLoginCallback  .............. success");
					if(mResponseSharedPref == null){
						mResponseSharedPref = new ResponseSharedPref();
					}
					if(mResponseSharedPref.getAppState().equals("STATUS_SMS_SENT")|| 
					   mResponseSharedPref.getAppState().equals("PROVISIONED")  ){

						logger.d("SetAppState2");	
						mResponseSharedPref.setAppState("ACTIVATED");
						logger.d("STATE : changed to ACTIVATED");

					}
					/** login done, dismiss the dialog */
					dismissDialog();

					logger.d("mLoginCallbackInSettings finish");

				}
			}

		}

	};

	/**
	 * On a deactivation SMS it closes the progress dialog, sets DEACTIVATED and clears the stored
	 * beacon and sender numbers.
	 */
	BroadcastReceiver broadcastRecieverOfDeactivateSms = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (prgDialog != null && prgDialog.isShowing()) {
				logger.d("Dismissing the progress dialog in broadcastReciverOfDeactivateSms");
				prgDialog.dismiss();
			}

			if (mResponseSharedPref == null) {
				mResponseSharedPref = new ResponseSharedPref();
			}

			logger.d("SetAppState4");
			// Set to deactivated
			mResponseSharedPref.setAppState("DEACTIVATED");
			logger.d("STATE changed to DEACTIVATED in broadcastReciverOfDeactivateSms");

			mResponseSharedPref.setBeaconNumber("");
			mResponseSharedPref.setSenderNumber("");
		}
	};


	/**
	 * Closes the progress dialog and shows the parsing_error text.
	 */
	BroadcastReceiver mReceiveParsingErrorInSettings = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("PARSING_ERR")) {
				dismissDialog();
				Toast.makeText(ApplicationContextProvider.getContext(),
						ApplicationContextProvider.getContext().getResources()
								.getString(R.string.parsing_error),
						Toast.LENGTH_LONG).show();

			}
		}
	};

	/**
	 * Handles GENERIC_FAILURE with the same parsing_error text as the parsing receiver.
	 */
	BroadcastReceiver mgenericFailureErrorInSettings = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("GENERIC_FAILURE")) {
				dismissDialog();
				Toast.makeText(ApplicationContextProvider.getContext(),
						ApplicationContextProvider.getContext().getResources()
								.getString(R.string.parsing_error),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * An incoming SMS means the server replied: the dialog is closed and the timer cancelled, so
	 * its onFinish never runs. The app state is left for the login receiver to set.
	 */
	BroadcastReceiver mReceiveCallbackInSettings = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RECEVING_SMS")) {
				if (prgDialog != null && prgDialog.isShowing()) {
					logger.d("Dismissing the progress dialog");
					prgDialog.dismiss();
				}
				logger.d("Timer is Cancelling ................");
				if (myTimerInSettings != null) {
					myTimerInSettings.cancel();
				}
				logger.d("Timer is Cancelled ................");

			}
		}
	};

	private void deactivateAndChangeState() {
		logger.d("deactivateAndChangeState");
		/**
		 * Asks the sms service to send the deactivation sms
		 * **/

		Context applicationContext = ApplicationContextProvider.getContext();
		// Service selection 1 is the deactivation request; startSmsActivateServiceInSettings sends
		// 0.
		Intent smsIntent = new Intent(applicationContext,
				SmsActivationService.class);

		smsIntent.putExtra("com.sydera.SERVICE_SELECTION", 1);
		SmsActivationService.startAction(applicationContext, smsIntent);

	}

	/** dismiss dialog */
	private void dismissDialog() {
		// Safe to call when no dialog was ever created or it is already closed.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
		}
		
	}
	/** call activation service and start activation */
	
	private void startSmsActivateServiceInSettings(String beaconNumber,String senderNumber) {
		logger.d("startSmsActivateServiceInSetup");

		// Only the service selection value 0 is sent in the intent.
		Intent smsIntent = new Intent(getActivity(), SmsActivationService.class);
		smsIntent.putExtra("com.sydera.SERVICE_SELECTION", 0);
		SmsActivationService.startAction(getActivity(), smsIntent);
	}
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Both ids build a non-cancelable spinner that is already shown and stored in prgDialog,
		// so the receivers and dismissDialog can close it. Any other id returns whatever prgDialog
		// currently holds, which may be null.
		Activity activity = getActivity();
	    switch(id) {
	   
	    case PROGRESS_BAR:
	    	prgDialog = new ProgressDialog(activity);
	    	prgDialog.setMessage(getResources().getString(R.string.progress_bar_msg));
	    	prgDialog.setIndeterminate(false);
	    	prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	prgDialog.setCancelable(false);
	    	prgDialog.show();
	    	return prgDialog;
	    
	    case PROGRESS_BAR_DEACTIVATE:
		    	prgDialog = new ProgressDialog(activity);
		    	prgDialog.setMessage(getResources().getString(R.string.progress_bar_deactivation_msg));
		    	prgDialog.setIndeterminate(false);
		    	prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	prgDialog.setCancelable(false);
		    	prgDialog.show();
		    return prgDialog;
		
	    default:
	        return prgDialog;
	    }
	}

	@Override
	public void onStart() { 
		/**
		 * if the app is crash in the middle of activation
		 * then we need to change the state to deactivated
		 * if state is in between of activation
		 * */ 
		if(mResponseSharedPref == null){
			mResponseSharedPref = new ResponseSharedPref();
		}
		// STATUS_SMS_SENT at start means an activation was left unfinished, so the state becomes
		// DEACTIVATED before super.onStart() runs.
		if(mResponseSharedPref.getAppState().equals("STATUS_SMS_SENT")){
			changeToDeactivatedInCaseOfFailure();
		} 
		super.onStart();
	}

	protected void changeToDeactivatedInCaseOfFailure() {
		// Used by onStart and by the login-failure receiver; it only writes the state, and the
		// stored beacon and sender numbers are left as they are.
		logger.d("changeToDeactivatedInCaseOfFailure");
		if(mResponseSharedPref == null){
			mResponseSharedPref = new ResponseSharedPref();
		}
		logger.d("SetAppState3");
		mResponseSharedPref.setAppState("DEACTIVATED");
	}



	private void activationFlow(Preference preference, Object newValue) {

		// Only Boolean values act: true leads to the activation confirmation and false to the
		// deactivation confirmation. Any other type is ignored.
		logger.d("Pref " + preference.getKey() + " changed to "
				+ newValue.toString());
		if (mResponseSharedPref == null) {
			mResponseSharedPref = new ResponseSharedPref();
		}

		if (newValue instanceof Boolean) {

			if ((Boolean) newValue) {
				confirmAndProceedActivation(preference, newValue);
			} else {
				confirmAndProceedDeactivation(preference, newValue);
			}

		}
	}
	@SuppressLint("NewApi")
	private void confirmAndProceedActivation(final Preference preference,
			final Object newValue) {
		// On "Yes" with the state not already ACTIVATED, the 60-second timer starts before the SMS
		// service, so a reply that never arrives still ends in onFinish closing the dialog. "No"
		// only closes the confirmation dialog.
		DialogInterface.OnClickListener alertDialogActivation = new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					dialog.dismiss();
					if (mResponseSharedPref.getAppState().equals(
							"ACTIVATED")) {
						logger.d("app is already in activated state.so stopped activation");
					}  else {
						// Arguments are in milliseconds: a 60000 ms total with a 5000 ms tick.
						myTimerInSettings = new MyTimerInSettings(60* 1000, 5000);
						myTimerInSettings.start();
						getActivity().showDialog(PROGRESS_BAR);
						
						if (mResponseSharedPref == null) {
							mResponseSharedPref = new ResponseSharedPref();
						}
						startSmsActivateServiceInSettings(
								mResponseSharedPref.getBeaconNumber(),
								mResponseSharedPref.getSenderNumber());
						
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					if (mResponseSharedPref == null) {
						mResponseSharedPref = new ResponseSharedPref();
					}
					break;
				}
			}
		};
		
		new AlertDialog.Builder(getActivity())
				.setMessage(
						getResources().getString(
								R.string.do_you_want_to_proceed_activation))
				.setPositiveButton("Yes", alertDialogActivation)
				.setNegativeButton("No", alertDialogActivation).show();
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void confirmAndProceedDeactivation(final Preference preference,
			final Object newValue) {
		// On the positive button with the state not already DEACTIVATED, the same 60-second timer,
		// a deactivation spinner and the deactivation SMS request are started. The button texts
		// come from resources, unlike the fixed "Yes" and "No" of the activation dialog.
		DialogInterface.OnClickListener alertDialogDeactivation = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					dialog.dismiss();					
					if(mResponseSharedPref.getAppState().equals("DEACTIVATED")){
						logger.d("app is already in deactivated state.so stopped deactivation");
					}else{
						myTimerInSettings = new MyTimerInSettings(60* 1000, 5000);
						myTimerInSettings.start();
						getActivity().showDialog(PROGRESS_BAR_DEACTIVATE);
						deactivateAndChangeState();
						
						
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					if (mResponseSharedPref == null) {
						mResponseSharedPref = new ResponseSharedPref();
					}
					break;
				}
			}
		};

		new AlertDialog.Builder(getActivity())
				.setMessage(
						getResources().getString(
								R.string.do_you_want_to_proceed_deactivation))
				.setPositiveButton(
						ApplicationContextProvider.getContext().getResources()
								.getString(R.string.deactivation_yes_button_text),
						alertDialogDeactivation)
				.setNegativeButton(
						ApplicationContextProvider.getContext().getResources()
								.getString(R.string.deactivation_no_button_text),
						alertDialogDeactivation).show();

	}

	/**
	 * The single preview player shared by the tone listener, onDestroy and
	 * checkMediaPlayerPlayingAndClose.
	 */
	protected MediaPlayer mMediaPlayer = null;

	private void checkMediaPlayerPlayingAndClose(MediaPlayer mediaPlayer) {
		// Stops the player if it is playing, then releases it and clears mMediaPlayer. The field
		// is cleared whatever player was passed; every shown caller passes mMediaPlayer.
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					logger.d("Media Player:previous notifications tone stopped");
					mediaPlayer.stop();
				} else {
					logger.d("mediaplayer is not playing");
				}
				mediaPlayer.release();
				mMediaPlayer = null;
				logger.d("Media Player released");
			} catch (IllegalStateException ie) {
				logger.d(ie.getMessage());
				mediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Fetches the application list off the UI thread; ctx is the activity captured when the task
	 * was created.
	 */
	private class DiscoverApplicationId extends AsyncTask<String, Void, Void> {
		NodeList appnodelist;

		Context ctx = null;

		public DiscoverApplicationId(Context context) {
			this.ctx = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only while the fragment is resumed, so a task started from the
			// delayed runnable after onPause runs without one.
			if (active != false) {
				appDialog.setTitle(R.string.auto_title);
				Context context = ApplicationContextProvider.getContext();
				appDialog.setMessage(context.getResources().getString(
						R.string.auto_message));
				appDialog.show();
			}

		}

		@Override
		protected Void doInBackground(String... url) {
			try {

				parser = new XMLParser();
				// Any failure in download or parsing is caught below and leaves appnodelist null,
				// which onPostExecute treats as an empty result.
				String xml = parser.getXmlFromUrl(url);
				Document doc = parser.getDomElement(xml);
				appnodelist =

				doc.getElementsByTagName(KEY_AUTOITEM);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void args) {
			Log.d("NewSettingsActivity", "onpostExcute appid  called");

			autoSharedpref = ctx.getSharedPreferences(AUTO_SHARED_PREF, 0);
			SharedPreferences.Editor editor = autoSharedpref.edit();
			String appId = null;
			String appName = null;
			// Stores the id and name of the first application named "Message Me"
			// (case-insensitive) and stops; if none matches, nothing is written.
			if (appnodelist != null) {
				for (int i = 0; i < appnodelist.getLength(); i++) {

					Element e = (Element) appnodelist.item(i);
					appId = parser.getValue(e, KEY_AUTOID);
					appName = parser.getValue(e, KEY_AUTONAME);

					if (appName.equalsIgnoreCase("Message Me")) {
						editor.putString("AutoforwardId",
								appId);
						editor.putString("AutoforwardName",
								appName);
						editor.commit();

						Log.d("NewSettingsActivity", "ID==" + appId);
						break;

					}

				}

			}
			if (appDialog.isShowing() != false && appDialog != null) {
				appDialog.dismiss();
			}
			// The notification lookup always follows, whether or not an id was found, but only
			// while the fragment is still attached.
			if (isAdded()) {
				// call notiIdmethod
				listUserNotification();
			}

		}
	}

	/**
	 * Fetches the notification list and reconciles it with the stored AutoforwardId.
	 */
	private class DownloadNotiList extends AsyncTask<String, Void, Void> {
		private NodeList nodelist;

		private Context ctx = null;

		public DownloadNotiList(Context context) {
			this.ctx = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// As in DiscoverApplicationId, the dialog appears only while the fragment is resumed.
			if (active != false) {
				notiDialog.setTitle(R.string.auto_title);
				notiDialog.setMessage(getResources().getString(
						R.string.auto_message));
				notiDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... url) {
			try {
				// Exceptions leave nodelist null, and onPostExecute then changes no settings.
				parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url);
				Document doc = parser.getDomElement(xml);
				nodelist =

				doc.getElementsByTagName(KEY_AUTO_NOTI_ITEM);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			Log.d("NewSettingsActivity", "onpostExcute Notification called");
			if (nodelist != null) {
				String appid = null;
				String notiemail = null;
				Boolean notienabled = null;
				String notiid = null;

				if (nodelist != null) {

					// Elements are visited in order. Each ntfid is recorded in Constants.notifMap,
					// and the first element whose application_id equals the stored AutoforwardId
					// (case-insensitive) has its destination, enabled flag and ntfid saved, after
					// which the loop stops. For example, with elements for applications A then B
					// and the stored id B, element A first clears a checked auto-forward, then B's
					// values are written.
					for (int i = 0; i < nodelist.getLength(); i++) {
						Element e = (Element) nodelist.item(i);
						appid = parser.getValue(e, KEY_AUTO_NOTI_APPID);
						notiemail = parser.getValue(e, KEY_AUTO_NOTI_EMAIL);
						// parseBoolean gives true only for "true" in any case; any other text, or
						// a missing value (null), gives false.
						notienabled = Boolean.parseBoolean(parser.getValue(e,
								KEY_AUTO_NOTI_ENABLE));
						notiid = parser.getValue(e, KEY_AUTO_NOTIID);
						if (notiid != null) {
							Constants.notifMap.put(notiid, notiid);
						}
						autoSharedpref = ctx.getSharedPreferences(
								AUTO_SHARED_PREF, 0);
						SharedPreferences.Editor editor = autoSharedpref.edit();
						String autodiaID = autoSharedpref.getString(
								"AutoforwardId", "");
						Log.d("Notification List", "Application Id==" + autodiaID);
						Log.d("Notification List", "Notification Id==" + appid);

						if (autodiaID.equalsIgnoreCase(appid)) {
							Log.d("NewSettingActivity", "NewsettingsIFcalled");
							editor.putString("notiemail",
									notiemail);
							editor.putBoolean(
									"notienabled",
									notienabled);
							editor.putString("notiID",
									notiid);
							editor.commit();

							Log.d("NewSettingActivity", "NotiEnableBoolean=="
									+ notienabled);
							Log.d("NewSettingActivity",
									"Notification email==" + notiemail);
							Log.d("NewSettingActivity", "NotiID ==" + notiid);

							// The same values are mirrored into SettingsSharedPref, which backs
							// the auto-forward preference on this screen.
							mSettingsSharedPref.setAutoForwardEditTextValue(notiemail);

							if (notienabled) {
								Log.d("NewSettingActivity",
										"if auto enabled called");
								mSettingsSharedPref.setAutoForwardCheckBoxValue(true);
							} else {
								Log.d("NewSettingActivity",
										"elase auto enabled called");
								mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
							}
							break;
						} else {
							//check auto forward is enabled or if so.. Disable and delete the autoforward data.
							if(mSettingsSharedPref.getAutoForwardCheckBoxValue()){
								mSettingsSharedPref.setAutoForwardCheckBoxValue(false);
								mSettingsSharedPref.setAutoForwardEditTextValue("");
							}
						}
					}
				}
			}

			// After the dialog is closed, the root adapter is told its data changed, so the
			// auto-forward preference redraws with the values just stored.
			if (notiDialog.isShowing() != false && notiDialog != null) {
				notiDialog.dismiss();
			}
			/** update the settings ui */
			ListAdapter listAdapter = ((PreferenceScreen) getPreferenceScreen())
					.getRootAdapter();
			((BaseAdapter) listAdapter).notifyDataSetChanged();

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The superclass is always consulted first; the home item is then reported as handled
		// without any further action here, and every other item returns the superclass result.
		boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			return true;
		default:
			break;
		}
		return onOptionsItemSelected;
	}

}
