/*
 * Drives the app's push services directly with Robolectric. A push whose message is a SYNC text
 * must sync the inbox like an SMS, and a repeat right after it must be dropped. A token refresh
 * must run one registration job that stores the token, marks it sent and sends a local completion
 * broadcast.
 */
package com.sydera.vvm.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.sydera.vvm.Carrier;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.services.EnqueuedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Pushes through the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A push carrying an OMTP SYNC text takes the SMS path; a repeat within a second is dropped. */
    @Test
    public void syncPushSyncsLikeAnSms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Carrier carrier = new Carrier();
        try {
            carrier.activate();
            File amr = new File(app.getCacheDir(), "vm.amr");
            Files.write(amr.toPath(), new byte[] {1, 2, 3});
            String id = carrier.server.deposit(Carrier.USER, "12015550123", amr, 5, null);
            // The push carries the same SYNC text an SMS would, under the "message" extra.
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("from", "carrier").putExtra("message", "//VVM:SYNC:ev=NM;id=1;c=1;t=v;s=12015550123");
            // The same push is started twice back to back, with start ids 1 and 2. The second
            // falls within a second of the first, so only one sync job may result.
            Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
            Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 2);

            assertEquals(1, EnqueuedWork.runAll());
            // The single job must have synced the deposited voicemail into the inbox.
            assertEquals(id, new InboxTableHandler(app).getAllInbox().get(0).getMessageId());
        } finally {
            carrier.stop();
        }
    }

    /** A token refresh runs the registration, which keeps the token and reports its outcome. */
    @Test
    public void tokenRefreshRegistersAndStoresTheOutcome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array, because the anonymous receiver can only capture a final local; the
        // array lets it record that it ran.
        final boolean[] reported = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        // A token refresh, as the platform would start it.
        Robolectric.buildService(MyInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);

        // The registration runs as exactly one queued job.
        assertEquals(1, EnqueuedWork.runAll());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        // The token the app keeps must equal what InstanceID returns for the same sender id.
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", null, null), GcmConfig.getToken());
        // Set only if the registration job sent its "registrationComplete" local broadcast.
        assertTrue(reported[0]);
    }
}
