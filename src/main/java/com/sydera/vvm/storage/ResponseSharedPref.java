/*
 * Persists the voicemail provisioning response and assorted app flags in one private
 * SharedPreferences file, and reads them back with fixed fallbacks. Each instance opens the file
 * named by the ResponseSharedPref.PREF lookup and, in its constructor, hands it to
 * MoviusConfiguration.saveConfigurations. Every write method opens an editor, changes one key
 * (saveDetails writes the whole response at once) and commits synchronously. Every getter reads
 * the file, not the private fields, so a value committed through one instance is visible to any
 * other. Most keys are resolved at call time through SharePreferencesProperiesAccessor, while the
 * background-sync key comes from an Android string resource.
 */
package com.sydera.vvm.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.R;
import com.sydera.vvm.configuration.MoviusConfiguration;
import com.sydera.vvm.sms.SmsSpec;
import com.sydera.vvm.sms.Utils;

public class ResponseSharedPref {

    /**
     * Field initialisers run before the constructor body, so this name is already resolved when
     * the constructor opens the file.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    SharedPreferences sharedpreferences;
    /**
     * These m-prefixed fields only hold the last value passed to a setter or saveDetails; no
     * getter reads them, and only saveDetails reads its own fields back when building its edit.
     */
    private int mTimerOut;
    private String mProvisioningStatus;
    private String mAppState = null;
    private String mStatusReturnCode;
    private String mResetGreetingOnActivation;
    private String mSubscriptionUrl;
    private String mServerAddress;
    private String mTuiAccessNumber;
    private String mClientSmsDestinationNumber;
    private String mImapPort;
    private String mImapUserName;
    private String mImapPassword;
    private String mSmtpPort;
    private String mSmtpUserName;
    private String mSmtpPassword;
    private int mMaxAllowedGreetingsLength;
    private String mBeaconNumber;
    private String mApplicationLaunchTime;
    private int mMaxAllowedVoiceSignatureLength;
    private String mDevicePhoneNumber;
    private String mailBoxInbox;
    private String mailBoxGreetings;
    private String mailBoxTrash;
    private String mSenderNumber;
    private int backgroundSyncNeeded;
    /**
     * Each write method replaces this with a fresh edit() before writing, so it never carries
     * changes from an earlier call on the same thread.
     */
    SharedPreferences.Editor editor;
    /**
     * These constants are used as raw keys, unlike most keys here, which are looked up through
     * SharePreferencesProperiesAccessor.
     */
    private static final String KEY_NUT_COMPLETED = "ResponseSharedPref.NutCompleted";
    private boolean flag;
    private static final String KEY_FINISHED_RECORDINGS = "ResponseSharedPref.FinishedRecordings";
    private static final String KEY_USE_GCM = "ResponseSharedPref.UseGcm";

    /**
     * Static, so each construction overwrites the single context shared by all instances with
     * whatever ApplicationContextProvider returns.
     */
    private static Context mContext;

    /**
     * Needs ApplicationContextProvider.getContext() to return a context by the time any instance
     * is created, or opening the file below fails.
     */
    public ResponseSharedPref() {
        mContext = ApplicationContextProvider.getContext();
        sharedpreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        MoviusConfiguration conf = new MoviusConfiguration();
        // Runs on every construction, so each new ResponseSharedPref re-runs saveConfigurations
        // against this file.
        conf.saveConfigurations(sharedpreferences);
    }

    public void saveDetails(SmsSpec.ProvisioningStatus provisioningStatus,
            SmsSpec.ReturnCode returnCode, SmsSpec.ResetGreetingOnActivation resetGreetingOnActivation, String subscriptionUrl,
            String serverAddress, String tuiAccessNumber, String clientSmsDestinationNumber,
            String imapPort, String imapUserName, String imapPassword, String smtpPort,
            String smtpUserName, String smtpPassword, int maxAllowedGreetingsLength,
            int maxAllowedVoiceSignatureLength) {
        System.out.println("Entering saveDetails");

        // A null enum leaves its field unchanged: null on a fresh instance, or the value from an
        // earlier saveDetails on this instance. Android treats putString with a null value as
        // remove, so on a fresh instance a null argument deletes the stored key.
        if (null != provisioningStatus) {
            mProvisioningStatus = provisioningStatus.toString();
        }
        if (null != returnCode) {
            mStatusReturnCode = returnCode.toString();
        }
        if (null != resetGreetingOnActivation) {
            mResetGreetingOnActivation = resetGreetingOnActivation.toString();
        }
        // String arguments are taken without null checks; a null one likewise removes its key when
        // written below.
        mSubscriptionUrl = subscriptionUrl;
        mServerAddress = serverAddress;
        mTuiAccessNumber = tuiAccessNumber;
        mClientSmsDestinationNumber = clientSmsDestinationNumber;
        mImapPort = imapPort;
        mImapUserName = imapUserName;
        mImapPassword = imapPassword;
        mSmtpPort = smtpPort;
        mSmtpUserName = smtpUserName;
        mSmtpPassword = smtpPassword;
        mMaxAllowedGreetingsLength = maxAllowedGreetingsLength;
        mMaxAllowedVoiceSignatureLength = maxAllowedVoiceSignatureLength;

        // All values go into one editor and a single commit, which Android applies atomically, so
        // readers never see half of a response.
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ProvisioningStatus"), mProvisioningStatus);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.StatusReturnCode"), mStatusReturnCode);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ResetGreetingOnActivation"), mResetGreetingOnActivation);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SubscriptionUrl"), mSubscriptionUrl);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ServerAddress"), mServerAddress);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.TuiAccessNumber"), mTuiAccessNumber);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ClientSmsDestinationNumber"), mClientSmsDestinationNumber);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ImapPort"), mImapPort);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ImapUserName"), mImapUserName);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ImapPassword"), mImapPassword);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SmtpPort"), mSmtpPort);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SmtpUserName"), mSmtpUserName);
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SmtpPassword"), mSmtpPassword);
        editor.putInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MaxAllowedGreetingsLength"), mMaxAllowedGreetingsLength);
        editor.putInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MaxAllowedVoiceSignatureLength"), mMaxAllowedVoiceSignatureLength);

        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ProvisioningStatus"), mProvisioningStatus);

        // commit writes to disk on the calling thread and returns only once the write has
        // finished.
        editor.commit();
    }

    public void setAppState(String appState) {
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.AppState"), appState);
        editor.commit();
        Log.d("TAG", "SET appstate: " + appState);
    }

    /**
     * Null when saveDetails has never stored a status, or stored it as null.
     */
    public String getProvisioningStatus() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ProvisioningStatus"), null);
    }

    public String getResetGreetingOnActivation() {
        // Falls back to the string looked up for ResponseSharedPref.BOTH when no value is stored.
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ResetGreetingOnActivation"), SharePreferencesProperiesAccessor.getString("ResponseSharedPref.BOTH"));
    }

    public String getSubscriptionUrl() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SubscriptionUrl"), null);
    }

    public String getServerAddress() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ServerAddress"), null);
    }

    public String getTuiAccessNumbers() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.TuiAccessNumbers"), null);
    }

    public String getClientSmsDestinationNumber() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ClientSmsDestinationNumber"), null);
    }

    public String getImapPort() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ImapPort"), null);
    }

    public String getImapUserName() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ImapUserName"), null);
    }

    public String getImapPassword() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ImapPassword"), null);
    }

    public String getSmtpPort() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SmtpPort"), null);
    }

    public String getSmtpUserName() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SmtpUserName"), null);
    }

    public String getSmtpPassword() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SmtpPassword"), null);
    }

    /**
     * Returns 20000 when the key is absent; saveDetails and setMaxAllowedGreetingsLength write
     * this value.
     */
    public int getMaxAllowedGreetingsLength() {
        return sharedpreferences.getInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MaxAllowedGreetingsLength"), 20000);
    }

    /**
     * Returns 5000 when no value is found under this key.
     */
    public int getMaxAllowedVoiceSignatureLength() {
        return sharedpreferences.getInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.mMaxAllowedVoiceSignatureLength"), 5000);
    }

    /**
     * Falls back to the string looked up for ResponseSharedPref.NO_VALUE when no state was set;
     * every read is logged.
     */
    public String getAppState() {
        String appState = sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.AppState"), SharePreferencesProperiesAccessor.getString("ResponseSharedPref.NO_VALUE"));
        Log.d("TAG", "getappstate: " + appState);
        return appState;

    }

    /**
     * Returns an empty string, not null, when no beacon number was stored.
     */
    public String getBeaconNumber() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.BeaconNumber"), "");
    }

    public void setBeaconNumber(String beaconNumber) {
        mBeaconNumber = beaconNumber;
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.BeaconNumber"), mBeaconNumber);
        editor.commit();

    }

    public String getApplicationLaunchTime() {
        // Returns a fixed placeholder timestamp string when no launch time was stored.
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.LaunchTime"), "2015-01-13 16:41:29");
    }

    public void setApplicationLaunchTime(String launchTime) {
        mApplicationLaunchTime = launchTime;
        editor = sharedpreferences.edit();
        // String.valueOf turns a null launchTime into the text "null" instead of removing the key.
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.LaunchTime"), String.valueOf(mApplicationLaunchTime));
        editor.commit();
    }

    public String getSenderNumber() {
        // Falls back to a fixed digit string when no sender number was stored.
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SenderNumber"), "1234567890");
    }

    public void setSenderNumber(String senderNumber) {
        mSenderNumber = senderNumber;
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.SenderNumber"), mSenderNumber);
        editor.commit();
    }

    public String getMailBoxInbox() {
        // Defaults to INBOX when no name was stored; the greetings and trash getters below follow
        // the same pattern with their own fallback names.
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MailBoxInbox"), "INBOX");
    }

    public void setMailBoxInbox(String mailboxInbox) {
        mailBoxInbox = mailboxInbox;
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MailBoxInbox"), mailboxInbox);
        editor.commit();
    }

    public String getMailBoxGreetings() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MailBoxGreetings"), "Greetings");
    }

    public void setMailBoxGreetings(String mailboxGreeting) {
        mailBoxGreetings = mailboxGreeting;
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MailBoxGreetings"), mailboxGreeting);
        editor.commit();
    }

    public String getMailBoxTrash() {
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MailBoxTrash"), "Trash");
    }

    public void setMailBoxTrash(String mailboxTrash) {
        mailBoxTrash = mailboxTrash;
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MailBoxTrash"), mailboxTrash);
        editor.commit();
    }

    public void setMaxAllowedGreetingsLength(int maxAllowedGreetingsLength) {
        mMaxAllowedGreetingsLength = maxAllowedGreetingsLength;
        editor = sharedpreferences.edit();
        editor.putInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MaxAllowedGreetingsLength"), mMaxAllowedGreetingsLength);
        editor.commit();
    }

    public void setMaxAllowedVoiceSignatureLength(int maxAllowedVoiceSignatureLength) {
        mMaxAllowedVoiceSignatureLength = maxAllowedVoiceSignatureLength;
        editor = sharedpreferences.edit();
        editor.putInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.MaxAllowedVoiceSignatureLength"), mMaxAllowedVoiceSignatureLength);
        editor.commit();
    }

    /**
     * Stored as the enum ordinal under a key from R.string.backgroundSyncNeeded, and an absent key
     * reads as NOT_NEEDED. Reordering or inserting BackgroundSync constants changes what numbers
     * already stored mean.
     */
    public Utils.BackgroundSync getBackgroundSyncNeeded() {
        int storedSyncValue = sharedpreferences.getInt(ApplicationContextProvider.getContext().getResources().getString(R.string.backgroundSyncNeeded), Utils.BackgroundSync.NOT_NEEDED.ordinal());
        return Utils.BackgroundSync.getEnumValueFromInt(storedSyncValue);
    }

    /**
     * A null argument throws NullPointerException at ordinal() before anything is stored.
     */
    public void setBackgroundSyncNeeded(Utils.BackgroundSync backgroundSyncReason) {
        backgroundSyncNeeded = backgroundSyncReason.ordinal();

        editor = sharedpreferences.edit();
        editor.putInt(ApplicationContextProvider.getContext().getResources().getString(R.string.backgroundSyncNeeded), backgroundSyncReason.ordinal());
        editor.commit();
    }

    /**
     * Reads false until setNutCompletion(true) has been committed.
     */
    public boolean getNutCompletion() {
        return sharedpreferences.getBoolean(KEY_NUT_COMPLETED, false);
    }

    public void setNutCompletion(boolean flag) {
        editor = sharedpreferences.edit();
        editor.putBoolean(KEY_NUT_COMPLETED, flag);
        editor.commit();
    }

    /**
     * Reads false until setFinishedRecordings(true) has been committed.
     */
    public boolean getFinishedRecordings() {
        return sharedpreferences.getBoolean(KEY_FINISHED_RECORDINGS, false);
    }

    public void setFinishedRecordings(boolean flag) {
        editor = sharedpreferences.edit();
        editor.putBoolean(KEY_FINISHED_RECORDINGS, flag);
        editor.commit();
    }

    public boolean getThanksActivityFlag() {
        return sharedpreferences.getBoolean(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ThanksActivityFlag"), false);
    }

    public void setThanksActivityFlag(boolean flag) {
        editor = sharedpreferences.edit();
        editor.putBoolean(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ThanksActivityFlag"), flag);
        editor.commit();
    }

    /**
     * Removes the key instead of writing false; getThanksActivityFlag then reads its false
     * default, so both end states read the same.
     */
    public void clearThanksActivityFlag() {
        editor = sharedpreferences.edit();
        editor.remove(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.ThanksActivityFlag"));
        editor.commit();
    }

    /**
     * The key is looked up at call time through the accessor, and an absent key reads as false.
     */
    public boolean getUseGcm() {
        String key = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.UseGcm");
        return sharedpreferences.getBoolean(key, false);
    }

    public void setUseGcm(boolean flag) {
        editor = sharedpreferences.edit();
        editor.putBoolean(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.UseGcm"), flag);
        editor.commit();
    }

    public int getTimeOut() {
        // Returns 3 when no timeout has been stored.
        int returnValue = sharedpreferences.getInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.TimerOut"), 3);
        return returnValue;
    }

    /**
     * The value is logged only after commit has returned.
     */
    public void setTimeOut(int timeOutValue) {
        mTimerOut = timeOutValue;
        editor = sharedpreferences.edit();
        editor.putInt(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.TimerOut"), mTimerOut);
        editor.commit();
        Log.d("TAG", "ResponseSharedPref:setTimerOut is: " + mTimerOut);
    }

    public String getDevicePhoneNumber() {
        // Uses the same fixed fallback digits as getSenderNumber when no number was stored.
        return sharedpreferences.getString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.DevicePhoneNumber"), "1234567890");
    }

    public void setDevicePhoneNumber(String devicePhoneNumber) {
        mDevicePhoneNumber = devicePhoneNumber;
        editor = sharedpreferences.edit();
        editor.putString(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.DevicePhoneNumber"), mDevicePhoneNumber);
        editor.commit();
    }

}
