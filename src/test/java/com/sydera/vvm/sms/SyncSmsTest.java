/*
 * Drives SYNC SMS handling end to end against the Carrier helper's mail server. A test delivers an
 * SMS through Carrier.sendDataSms, then EnqueuedWork.runAll runs the background work it caused.
 * The results are read from the inbox table, the application's broadcast log, the notification
 * manager and the shadowed media players. setUp gives each test a fresh Carrier and tearDown stops
 * it; only the first test activates the Carrier, and that is what separates the two outcomes.
 */
package com.sydera.vvm.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.sydera.vvm.Carrier;
import com.sydera.vvm.R;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.imap.ImapInterfaceServiceForBackground;
import com.sydera.vvm.services.EnqueuedWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job: a SYNC SMS starts the background sync; new voicemails raise the notification, tone and badge. */
@RunWith(RobolectricTestRunner.class)
public class SyncSmsTest {
    private Carrier carrier;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        carrier = new Carrier();
    }

    @After
    public void tearDown() throws Exception {
        carrier.stop();
    }

    private static Intent lastBroadcast(String action) {
        // Waits for the action through Carrier.awaitBroadcast, then scans the whole broadcast
        // history and keeps the latest intent with that action. It returns null when none matched,
        // so callers use it only where a broadcast is expected.
        Carrier.awaitBroadcast(action);
        Intent last = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            last = action.equals(sent.getAction()) ? sent : last;
        }
        return last;
    }

    @Test
    public void syncSmsRunsBackgroundSyncAndNewVoicemailsNotify() throws Exception {
        carrier.activate();
        // the device's notification volume, and the default tone as the platform's player plays it
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        Uri tone = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.here_i_am);
        // MediaInfo(500, 0) gives this exact tone URI a 500 ms length and no preparation delay, so
        // the shadow player has media info for the source it is asked to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created; the last one in the list is taken as the player the
        // notification started.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        File amr = new File(context.getCacheDir(), "vm.amr");
        // Three arbitrary bytes are enough for the attachment, and both deposits share this file.
        Files.write(amr.toPath(), new byte[] {1, 2, 3});
        carrier.server.deposit(Carrier.USER, "12015550123", amr, 5, "Call me");
        carrier.server.deposit(Carrier.USER, "12015550124", amr, 5, null);

        // The SMS announces one message (c=1), yet the inbox must end up holding both deposits, so
        // the sync reads the mailbox and not just the message the SMS names. runAll returning 1
        // shows that this single SMS produced exactly one work intent.
        Carrier.sendDataSms("//VVM:SYNC:ev=NM;id=2;c=1;t=v;s=12015550124;dt=02/08/2008 12:53 +0200;l=5");
        assertEquals(1, EnqueuedWork.runAll());

        assertEquals(2, new InboxTableHandler(context).getAllInbox().size());
        Intent badge = lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
        // The badge count, the inbox size and the notification title all reflect the same two new
        // voicemails.
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("You have 2 new voicemails"));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(tone, shadowOf(player).getSourceUri());
        assertTrue(player.isPlaying());

        // MBU and GU each enqueue one work intent, hence the 2. Each outcome is read from its own
        // broadcast's status extra, which defaults to false when absent.
        Carrier.sendDataSms("//VVM:SYNC:ev=MBU");
        Carrier.sendDataSms("//VVM:SYNC:ev=GU");
        assertEquals(2, EnqueuedWork.runAll());
        assertTrue(lastBroadcast(ImapInterfaceServiceForBackground.BACKGROUND_SMS_SYNC_MAILBOX_BROADCAST_ACTION)
                .getBooleanExtra(ImapInterfaceServiceForBackground.BACKGROUND_TRANSACTION_STATUS, false));
        assertTrue(lastBroadcast(ImapInterfaceServiceForBackground.BACKGROUND_BROADCAST_ACTION_GU)
                .getBooleanExtra(ImapInterfaceServiceForBackground.BACKGROUND_TRANSACTION_STATUS, false));
    }

    /** Until activation is done, a SYNC SMS is ignored. */
    @Test
    public void syncSmsBeforeActivationIsIgnored() {
        // setUp did not call carrier.activate, so this SMS enqueues no work and runAll runs
        // nothing.
        Carrier.sendDataSms("//VVM:SYNC:ev=NM;id=1;c=1");
        assertEquals(0, EnqueuedWork.runAll());
    }
}
