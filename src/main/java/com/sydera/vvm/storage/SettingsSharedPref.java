/*
 * Reads and writes app settings in the default SharedPreferences, looking up each key from string
 * resources on every call. Getters return the stored value, or a fixed default when the key is
 * unset. Setters put one value through the shared editor and commit it at once. Several settings
 * are stored as string codes defined below. The getters for mobile data and message removal
 * translate between the stored form and the codes or display labels that callers receive.
 */
package com.sydera.vvm.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.R;

public class SettingsSharedPref {
	/**
	 * Fields initialize in declaration order when an instance is built, so
	 * ApplicationContextProvider must already hold a context, and prefs and editor then depend on
	 * it.
	 */
	private Context mContext = ApplicationContextProvider.getContext();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	/**
	 * One editor is shared by every setter; each setter puts a single value and commits, which
	 * writes synchronously and returns false if the write fails.
	 */
	private SharedPreferences.Editor editor = prefs.edit();

	/**
	 * Audio and download choices are stored as numeric strings, not ints, so callers compare them
	 * with equals against these constants.
	 */
	public static final String DEFAULT_AUDIO_HANDSET="1";
	public static final String DEFAULT_AUDIO_LOUD_SPEAKER="0";
	
	public static final String WIFI_ALWAYS_DOWNLOAD="0";
	public static final String WIFI_NEVER_DOWNLOAD="1";
	public static final String WIFI_ASK_BEFORE_DOWNLOAD="2";
	
	public static final String MOBILE_DATA_ALWAYS_DOWNLOAD="0";
	public static final String MOBILE_DATA_NEVER_DOWNLOAD="1";
	public static final String MOBILE_DATA_ASK_BEFORE_DOWNLOAD="2";
	
	/**
	 * Roaming has a fourth code, "3", beyond the always, never and ask codes that the other
	 * networks share.
	 */
	public static final String ROAMING_ALWAYS_DOWNLOAD="0";
	public static final String ROAMING_DATA_NEVER_DOWNLOAD="1";
	public static final String ROAMING_DATA_ASK_BEFORE_DOWNLOAD="2";
	public static final String ROAMING_HEADERS_DOWNLOAD="3";
	
	/**
	 * Removal codes "0" to "5" are the stored values that getRemoveMessages maps to labels.
	 */
	public static final String REMOVE_MESSAGES_DONT_REMOVE="0";
	public static final String REMOVE_MESSAGES_OLDER_THAN_1_DAY="1";
	public static final String REMOVE_MESSAGES_OLDER_THAN_3_DAYS="2";
	public static final String REMOVE_MESSAGES_OLDER_THAN_A_WEEK="3";
	public static final String REMOVE_MESSAGES_OLDER_THAN_2_WEEKS="4";
	public static final String REMOVE_MESSAGES_OLDER_THAN_A_MONTH="5";

	public static final int SETTINGS_ROAMING_KEY_CONFIRM_ONCE = 0x0001;

	public static final String AUTO_FORWARD_DEFAULT_MAIL_ID="user@provider.example";
	
	public boolean setDefaultAudio (String value) {
		editor.putString(mContext.getResources().getString (R.string.vm_default_audio_key), value);
		return editor.commit();
	}
	
	public String getDefaultAudio () {
		// An unset key returns "0", the loud speaker code.
		return prefs.getString(mContext.getResources().getString (R.string.vm_default_audio_key), DEFAULT_AUDIO_LOUD_SPEAKER);
	}
	
	public String getDownloadWifi () {
		return prefs.getString(mContext.getResources().getString (R.string.vm_download_wifi_key), WIFI_ALWAYS_DOWNLOAD);
	}
	
	public String getDownloadMobileData () {
		// Mobile data is stored as a boolean rather than a code; true or unset maps to "0", and
		// false maps to "1".
		boolean check = prefs.getBoolean(mContext.getResources().getString (R.string.vm_download_mobile_data_key), true);
		return check?MOBILE_DATA_ALWAYS_DOWNLOAD:MOBILE_DATA_NEVER_DOWNLOAD;
	}
	
	public String getDownloadWhenRoaming () {
		return prefs.getString(mContext.getResources().getString (R.string.vm_download_when_roaming_key), ROAMING_ALWAYS_DOWNLOAD);
	}
	
	public String getRemoveMessages () {
		// The stored code is parsed as an int, so a non-numeric value throws
		// NumberFormatException. For example "3" picks the frequency_3 label, while "5" or any
		// other number falls to the default branch and picks frequency_5.
		String value =prefs.getString(mContext.getResources().getString (R.string.vm_remove_msg_frequency), REMOVE_MESSAGES_DONT_REMOVE);
		
		int intVal = Integer.parseInt(value);
		String toReturn = null;
		switch (intVal) {
			case 0:
				toReturn = mContext.getResources().getString (R.string.vm_remove_msg_frequency_0);
				break;
			case 1:
				toReturn = mContext.getResources().getString (R.string.vm_remove_msg_frequency_1);
				break;
			case 2:
				toReturn = mContext.getResources().getString (R.string.vm_remove_msg_frequency_2);
				break;
			case 3:
				toReturn = mContext.getResources().getString (R.string.vm_remove_msg_frequency_3);
				break;
			case 4:
				toReturn = mContext.getResources().getString (R.string.vm_remove_msg_frequency_4);
				break;
			default:
				toReturn = mContext.getResources().getString (R.string.vm_remove_msg_frequency_5);
		}
		return toReturn;
	}
	
	/**
	 * 
	 * @return true if we should allow download of messages when on mobile data
	 */
	public boolean isMobileDataSetting() {
		String value = getDownloadMobileData();
		// Since getDownloadMobileData only returns "0" or "1", this is true exactly when the
		// stored boolean is true or unset.
		return !value.equals(MOBILE_DATA_NEVER_DOWNLOAD);
	}

	public String getMessage_playback() {
		return prefs.getString(mContext.getResources().getString (R.string.vvm_message_playback_key), "");	
		
	}

	/**
	 * The value is stored as a string and parsed here, so a non-numeric stored value throws
	 * NumberFormatException.
	 */
	public int getNotificationSound () {
		// default notification sound is 5
		return Integer.parseInt(prefs.getString(mContext.getResources().getString(R.string.vm_notification_sounds_key), "5"));
	}
	public boolean getRoamingCheckBoxValue(){
		return prefs.getBoolean(mContext.getResources().getString(R.string.roamingCheckBoxValue),true);
	}
	public boolean getDoNotDeleteLocalFilesBoolean(){
		return prefs.getBoolean(mContext.getResources().getString (R.string.do_not_delete_local_files_when_deleted_on_server_key), false);
	}

	public boolean getUseThreadedModeBoolean() {
		return prefs.getBoolean(mContext.getResources().getString (R.string.use_threaded_mode_in_view_sorted_by_name_key),false);
	}

	public boolean getSortCheckboxValue(){
		return prefs.getBoolean(mContext.getResources().getString (R.string.sortCheckBoxValue),false);
	}

	
	public String getRoamingRadioButtonSelection(){
		// An unset key returns "0"; setRoamingRadioButtonSelection writes the same key.
		return prefs.getString(mContext.getResources().getString (R.string.RoamingRadioButtonSelection), "0");
	}

	/**
	 * Returns a boxed Boolean, unlike the other setters.
	 */
	public Boolean setRoamingRadioButtonSelection(String roamingRadioButtonSelection) {
		editor.putString(ApplicationContextProvider.getContext().getResources().getString(R.string.RoamingRadioButtonSelection), roamingRadioButtonSelection);
		return editor.commit();
	}
	
	public String getSortRadiobuttonSelection(){
		return prefs.getString(mContext.getResources().getString (R.string.SortRadioButtonSelection), "1");
	}
	
	public boolean getAutoForwardCheckBoxValue(){
		return prefs.getBoolean(mContext.getResources().getString (R.string.autoCheckBoxValue),false);
	}
	
	public boolean setAutoForwardCheckBoxValue(boolean autocheckboxValue){
		editor.putBoolean(ApplicationContextProvider.getContext().getResources().getString(R.string.autoCheckBoxValue), autocheckboxValue);
		return editor.commit();	}

	public String getAutoForwardEditTextValue(){
		return prefs.getString(mContext.getResources().getString (R.string.autoForwardEditTextValue),"");	
	}
	public boolean setAutoForwardEditTextValue(String autoForwardedittextValue){
		// String concatenation stores a null argument as the text "null" rather than removing the
		// key.
		editor.putString(ApplicationContextProvider.getContext().getResources().getString(R.string.autoForwardEditTextValue),""+autoForwardedittextValue);
		return editor.commit();	
	}
	
	/**
	 * The int is stored as its decimal string, so 2 becomes "2". This matches the string that
	 * getSortRadiobuttonSelection reads, whose unset default is "1".
	 */
	public boolean setSortRadiobuttonSelection(int sortRadioButtonValue){
		editor.putString(ApplicationContextProvider.getContext().getResources().getString(R.string.SortRadioButtonSelection),""+sortRadioButtonValue);
		return editor.commit();
	}
	public boolean setSortCheckboxValue(boolean sortcheckboxValue){
		editor.putBoolean(ApplicationContextProvider.getContext().getResources().getString(R.string.sortCheckBoxValue), sortcheckboxValue);
		return editor.commit();	
	}
	public boolean setUseThreadedModeBoolean(boolean threaded){
		editor.putBoolean(ApplicationContextProvider.getContext().getResources().getString(R.string.use_threaded_mode_in_view_sorted_by_name_key), threaded);
		return editor.commit();	
	}
}
