package com.sydera.vvm.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.services.CustomJobIntentService;

/**
 * A {@link CustomJobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
public class RegistrationIntentService extends CustomJobIntentService {

    /**
     * Job ID for enqueueWork. It differs from the 1011 used by ImapInterfaceDeleteBackgroundTask.
     */
    private static final int REGISTRATION_INTENT_SERVICE = 1013;
    private static final String TAG = "RegIntentService";

    /**
     * If queuing fails, the failure is only logged and the caller is not told.
     */
    public static void startAction(Context context, Intent intent) {
        try {
            enqueueWork(context, RegistrationIntentService.class, REGISTRATION_INTENT_SERVICE, intent);
        }
        catch (Exception e) {
            Log.d(TAG, "enqueueWork exception: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            // This can throw. In that case setToken is never reached and the stored token stays as
            // it was.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            GcmConfig.setToken(token);
            sendRegistrationToServer(token);

            // This is true only if fetching the token and the server step both finished without
            // throwing.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Mark the token as not sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        } catch (Error e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Mark the token as not sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // This is sent on success and on failure alike. Receivers must read "sentTokenToServer" to
        // learn the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        // Nothing is sent here.
    }

}
