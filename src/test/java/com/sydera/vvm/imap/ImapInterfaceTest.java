/*
 * Tests the app's IMAP operations against a voicemail server run in-process on a free port. setUp
 * stores the login the STATUS SMS would leave and writes a fixed pseudo-random audio file. Each
 * test then calls an ImapInterface or NewLocalDbCreator entry point and checks the server's
 * mailboxes and flags and the local rows or files. The operations covered are login, inbox sync,
 * body download, heard flags, deletion, greeting upload and closing the new-user tutorial.
 */
package com.sydera.vvm.imap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.email.mail.Flag;
import com.android.email.mail.Message;
import com.icegreen.greenmail.store.StoredMessage;
import com.sydera.vvm.R;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.stubs.VoicemailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.mail.Flags;

/** The IMAP jobs, through the app's own entry points, against the voicemail server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImapInterfaceTest {

    private static final String USER = "15550100456/omtp/0/amr";
    /**
     * The password contains ':' and '/', so login must pass these characters through unaltered for
     * the other tests to log in.
     */
    private static final String PASSWORD = "pa:ss/word";
    private static final String CALLER = "12015550123";
    private static final String TRANSCRIPTION = "Please call me back";

    private Context context;
    private VoicemailServer server;
    private File amr;
    private byte[] audio;

    /**
     * Random(1) is seeded, so the 2000 audio bytes are the same on every run; tests compare
     * downloads byte for byte against them.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new VoicemailServer("127.0.0.1", 0);
        server.addAccount(USER, PASSWORD);
        saveLogin(PASSWORD);
        audio = new byte[2000];
        new Random(1).nextBytes(audio);
        amr = new File(context.getCacheDir(), "recorded.amr");
        Files.write(amr.toPath(), audio);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** As the STATUS SMS leaves them: server, port, user and password. */
    private void saveLogin(String password) {
        // Only host, port (as text), user and password are filled; every other position is null or
        // 0.
        new ResponseSharedPref().saveDetails(null, null, null, null, server.getHost(), null, null,
                String.valueOf(server.getPort()), USER, password, null, null, null, 0, 0);
    }

    /**
     * Each test puts at most one message in any mailbox, so index 0 is that message.
     */
    private StoredMessage onServer(String mailbox) {
        return server.messages(USER, mailbox).get(0);
    }

    /**
     * Links the server UID to the message ID and marks the row present on the server, the form the
     * flag and delete operations take.
     */
    private Inbox inboxRow(String messageId) {
        Inbox row = new Inbox();
        row.setUId(String.valueOf(onServer("INBOX").getUid()));
        row.setMessageId(messageId);
        row.setServerAvailability(true);
        return row;
    }

    @Test
    public void loginFindsTheMailboxes() {
        // Set to "none" first, so the asserted names can only come from the mailbox lookup at
        // login.
        Utils.getresponseSharedPref().setMailBoxInbox("none");
        Utils.getresponseSharedPref().setMailBoxGreetings("none");
        Utils.getresponseSharedPref().setMailBoxTrash("none");

        new ImapInterface(context).allocateInit();

        assertEquals("INBOX", Utils.getresponseSharedPref().getMailBoxInbox());
        assertEquals("Greetings", Utils.getresponseSharedPref().getMailBoxGreetings());
        assertEquals("Trash", Utils.getresponseSharedPref().getMailBoxTrash());
    }

    @Test
    public void wrongPasswordReportsLoginFailure() {
        // Overwrites the stored password, so the next login is refused.
        saveLogin("wrong");

        new ImapInterface(context).allocateInit();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The failure is reported by the most recent broadcast, with the connection-error text in
        // its extras.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Utils.intenLoginFailed, last.getAction());
        assertEquals(context.getString(R.string.imap_connection_err), last.getStringExtra("ERROR_MESSAGE"));
    }

    @Test
    public void inboxSyncStoresTheVoicemail() throws Exception {
        String messageId = server.deposit(USER, CALLER, amr, 7, TRANSCRIPTION);

        assertTrue(new NewLocalDbCreator().syncInboxMailboxUsingService());

        Inbox row = new InboxTableHandler(context).getInboxbyMsgID(messageId);
        // The stored sender gets a leading "+", and the audio file must match the deposited bytes
        // exactly.
        assertEquals("+" + CALLER, row.getSenderNumber());
        assertEquals(TRANSCRIPTION, row.getTextContent());
        assertArrayEquals(audio, Files.readAllBytes(new File(row.getAmrFile()).toPath()));
    }

    @Test
    public void bodyDownloadWritesAudioAndTranscriptionWithoutMarkingSeen() throws Exception {
        server.deposit(USER, CALLER, amr, 7, TRANSCRIPTION);
        File target = new File(context.getCacheDir(), "downloaded.amr");

        // Fetches by UID into the given path and returns the duration and transcription in a map.
        HashMap<String, String> body = new ImapInterface(context).fetchAttachments(
                String.valueOf(onServer("INBOX").getUid()), "INBOX", target.getPath());

        assertArrayEquals(audio, Files.readAllBytes(target.toPath()));
        // "7" is the duration given to deposit, read back as text.
        assertEquals("7", body.get("voiceMailDuration"));
        assertEquals(TRANSCRIPTION, body.get("textcontent"));
        // Downloading must not set SEEN on the server, so fetching a body does not count as
        // hearing it.
        assertFalse(onServer("INBOX").getFlags().contains(Flags.Flag.SEEN));
    }

    @Test
    public void markingHeardAndUnheardChangesTheServerFlags() throws Exception {
        String messageId = server.deposit(USER, CALLER, amr, 7, null);
        List<Inbox> rows = Collections.singletonList(inboxRow(messageId));

        // Passing false for UNHEARD sets SEEN and clears $UNHEARD; passing true reverses both.
        assertTrue(new NewLocalDbCreator().modifyFlag(rows, Flag.UNHEARD, "INBOX", false));
        assertTrue(onServer("INBOX").getFlags().contains(Flags.Flag.SEEN));
        assertFalse(onServer("INBOX").getFlags().contains("$UNHEARD"));

        assertTrue(new NewLocalDbCreator().modifyFlag(rows, Flag.UNHEARD, "INBOX", true));
        assertFalse(onServer("INBOX").getFlags().contains(Flags.Flag.SEEN));
        assertTrue(onServer("INBOX").getFlags().contains("$UNHEARD"));
    }

    @Test
    public void deleteCopiesToTrashAndFlagsTheOriginal() throws Exception {
        String messageId = server.deposit(USER, CALLER, amr, 7, null);

        // Deleting copies the message to Trash under the same Message-ID and flags the original
        // DELETED.
        assertTrue(new NewLocalDbCreator().deleteInboxMessagesInstantlyUsingService(
                Collections.singletonList(inboxRow(messageId))));

        assertEquals(messageId, onServer("Trash").getMimeMessage().getMessageID());
        assertTrue(onServer("INBOX").getFlags().contains(Flags.Flag.DELETED));
        // The flagged original stays on the server, but a PEEK fetch of INBOX returns none.
        assertEquals(0, new ImapInterface(context).fetchMessagesPEEK("INBOX").length);
    }

    @Test
    public void permanentDeleteExpungesFromTrash() throws Exception {
        String messageId = server.deposit(USER, CALLER, amr, 7, null);
        // Flagging the INBOX message DELETED with its message ID leaves a copy in Trash; the row
        // below takes that copy's UID.
        new ImapInterface(context).modifyFlag("INBOX", String.valueOf(onServer("INBOX").getUid()), Flag.DELETED, true,
                messageId);
        Trash row = new Trash();
        row.setUId(String.valueOf(onServer("Trash").getUid()));
        row.setMessageId(messageId);
        row.setServerAvailability(true);

        assertTrue(new NewLocalDbCreator().deleteTrashMessagesUsingService(Collections.singletonList(row)));

        // Trash must end empty, so the message was expunged and not just flagged.
        assertTrue(server.messages(USER, "Trash").isEmpty());
    }

    @Test
    public void greetingIsAppendedActiveAndFoundAgain() throws Exception {
        String type = context.getString(R.string.greetings_message);
        ImapInterface imap = new ImapInterface(context);

        // Uploads the recorded audio as a greeting of the given type.
        assertTrue(imap.appendNewMessage("Greetings", amr, type));

        // A new greeting must be active, carrying $CNS-Greeting-On.
        assertTrue(onServer("Greetings").getFlags().contains("$CNS-Greeting-On"));
        Message[] greetings = imap.fetchMessagesPEEK("Greetings");
        assertEquals(1, greetings.length);
        assertTrue(imap.isActiveFlagON(greetings[0]));
        // isGreetingType must give back the same type string that was passed when appending.
        assertEquals(type, imap.isGreetingType(greetings[0]));
        File target = new File(context.getCacheDir(), "greeting.amr");
        imap.fetchAttachments(greetings[0].getUid(), "Greetings", target.getPath());
        // Downloading the greeting must return the uploaded audio unchanged.
        assertArrayEquals(audio, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void closeNutSendsXcloseNut() {
        assertTrue(new NewLocalDbCreator().closeNUT());

        // The server must have recorded the close-tutorial command for this account.
        assertTrue(server.nutClosed(USER));
    }
}
