/*
 * Checks the daily clean-up alarm end to end. Two voicemails are deposited on the carrier's
 * server, one backdated two days, and a SYNC SMS is sent. Running the queued work brings both into
 * the local inbox. The alarm is fired once with no stored setting, which must keep everything. It
 * is fired again with a one-day setting, which must remove only the old message, locally and on
 * the server.
 */
package com.sydera.vvm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.store.StoredMessage;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.services.EnqueuedWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;
import javax.mail.internet.MailDateFormat;

/** Job: the daily alarm removes the messages the stored remove-messages setting names. */
@RunWith(RobolectricTestRunner.class)
public class RemoveMessageAlarmReceiverTest {
    private Carrier carrier;
    private Context app;

    /**
     * Each test gets its own server on a free port and an app activated through a STATUS SMS,
     * because the alarm's work needs a logged-in account.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        carrier = new Carrier();
        carrier.activate();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server so its port and threads do not carry over to the next test.
        carrier.stop();
    }

    /**
     * Reads the local inbox anew on each call, so it reflects what the last alarm removed.
     */
    private List<String> inboxIds() {
        List<String> ids = new ArrayList<String>();
        for (Inbox row : new InboxTableHandler(app).getAllInbox()) {
            ids.add(row.getMessageId());
        }
        return ids;
    }

    /** The daily alarm, fired as the AlarmManager fires it. */
    private void alarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled, so each call fires the same daily
        // alarm again. Idling the main looper then runs the receiver it reaches.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmRemovesMessagesOlderThanTheSetting() throws Exception {
        File amr = new File(app.getCacheDir(), "vm.amr");
        Files.write(amr.toPath(), new byte[] {1, 2, 3});
        // Both deposits use the same audio file; they differ only in caller number and in the date
        // set below.
        String old = carrier.server.deposit(Carrier.USER, "12015550123", amr, 5, null);
        String recent = carrier.server.deposit(Carrier.USER, "12015550124", amr, 5, null);
        // the carrier's server holds one of them from two days ago
        StoredMessage oldOnServer = carrier.server.messages(Carrier.USER, "INBOX").get(0);
        // Backdates the first deposit by 2 × 86,400,000 ms, which is two days. That puts it past a
        // one-day limit, while the just-deposited one stays under it.
        oldOnServer.getMimeMessage().setHeader("Date",
                new MailDateFormat().format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        // The SYNC SMS queues the sync, and runAll runs it, so both messages are local rows before
        // the alarm fires.
        Carrier.sendDataSms("//VVM:SYNC:ev=NM;id=2;c=2");
        EnqueuedWork.runAll();

        // With no stored setting, firing the alarm must leave the old message in place.
        alarm(); // by default none is removed
        assertTrue(inboxIds().contains(old));

        // the stored choice "older than 1 day" (the screen no longer offers the setting)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.vm_remove_msg_frequency), "1").commit();
        // With "1" stored, the two-day-old message is now over the limit and the fresh one is not.
        alarm();
        assertFalse(inboxIds().contains(old));
        assertTrue(inboxIds().contains(recent));
        // The removal also reaches the server: the old message there is flagged DELETED.
        assertTrue(oldOnServer.getFlags().contains(Flags.Flag.DELETED));
    }
}
