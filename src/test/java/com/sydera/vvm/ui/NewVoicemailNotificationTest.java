/*
 * Checks that a SYNC data SMS arriving while no network is up leaves the message undownloaded and
 * posts notification 1. Tapping that notification, once Wi-Fi is up, opens NavigationActivity,
 * which downloads the message and clears the background-sync flag. The Carrier plays the server
 * and the SMS sender, and network() shapes what ConnectivityManager reports.
 */
package com.sydera.vvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sydera.vvm.Carrier;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.services.EnqueuedWork;
import com.sydera.vvm.sms.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/**
 * Job: tapping the new-voicemail notification opens the main screen, which does the sync that
 * background work could not.
 */
@RunWith(RobolectricTestRunner.class)
public class NewVoicemailNotificationTest {
    /**
     * Activated before each test and stopped after it.
     */
    private Carrier carrier;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        carrier = new Carrier();
        carrier.activate();
    }

    @After
    public void tearDown() throws Exception {
        carrier.stop();
    }

    /** Sets a network type connected or not, as the platform reports it. */
    private void network(int type, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are state, type, subtype 0 and available true; connected follows up.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up));
    }

    @Test
    public void tapOpensMainScreenThatSyncsWhatBackgroundCouldNot() throws Exception {
        File amr = new File(app.getCacheDir(), "vm.amr");
        Files.write(amr.toPath(), new byte[] {1, 2, 3});
        String id = carrier.server.deposit(Carrier.USER, "12015550123", amr, 5, null);
        network(ConnectivityManager.TYPE_MOBILE, false); // offline: Wi-Fi is down too
        Carrier.sendDataSms("//VVM:SYNC:ev=NM;id=1;c=1;t=v;s=12015550123;dt=02/08/2008 12:53 +0200;l=5");
        // No network, so runAll is expected to report 0; waiting for the badge broadcast makes
        // sure the SMS was handled before the notification is read.
        assertEquals(0, EnqueuedWork.runAll());
        Carrier.awaitBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1);

        network(ConnectivityManager.TYPE_WIFI, true);
        // Sends the content intent as a tap would; the activity start is recorded on the
        // application's shadow, so it is read from there.
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This extra is what marks the main screen as opened from the notification.
        assertTrue(tapped.getBooleanExtra("com.sydera.NM_NOTIFICATION_KEY", false));
        // Building the activity with the tapped intent starts the sync, which runAll then runs.
        Robolectric.buildActivity(NavigationActivity.class, tapped).setup();
        EnqueuedWork.runAll();

        // The first inbox row carries the server's id, so the deposited message was downloaded.
        assertEquals(id, new InboxTableHandler(app).getAllInbox().get(0).getMessageId());
        assertEquals(Utils.BackgroundSync.NOT_NEEDED, Utils.getresponseSharedPref().getBackgroundSyncNeeded());
    }
}
