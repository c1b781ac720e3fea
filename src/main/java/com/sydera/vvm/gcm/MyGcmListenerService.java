package com.sydera.vvm.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.sms.SMSReceiver;
import com.sydera.vvm.ui.NavigationActivity;

/**
 * Receives GCM pushes and passes the "message" value to SMSReceiver, at most once per second.
 */
public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";

    private static final GenericLogger logger = GenericLogger.getLogger(MyGcmListenerService.class);
    /**
     * Static, so the one-second window is shared by every instance of this service in the process.
     * Starting at 0 means the first message always passes.
     */
    private static long previousTime = 0; // used to skip messages arriving within a second of the last one

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        // A missing key and an empty string both end here, and previousTime stays unchanged.
        if (TextUtils.isEmpty(message)) {
            logger.d("Empty message, exiting");
            return;
        }

        Log.d("TAG", "##GCM Message: #" + message + "#");

        final long currentTime = System.currentTimeMillis();
        // Strictly greater than 1000 ms. If the last handled message came at 5000, one at 6000 is
        // dropped and one at 6001 is handled. Dropped messages do not move the window.
        if ((currentTime - previousTime) > 1000) {
            SMSReceiver.handleTextMessage(message, this);
            // This is set only after handleTextMessage returns, so a throw there leaves the window
            // where it was.
            previousTime = currentTime;
        } else {
            Log.d("TAG", "It's just been called earlier, not triggering again");
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.add_contact_dark)
                .setContentTitle("GCM Message")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
