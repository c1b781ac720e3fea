/*
 * Tests the greetings list and the NewEditGreeting editor by clicking through them, then checks
 * three places: the local greeting table, the list rows, and the Greetings folder on the Carrier
 * helper's IMAP server. The helpers chain in a fixed order: open builds the list; add opens the
 * editor from the intent the list started; recordAndKeep works the recorder prompt; save closes
 * the editor and resumes the list; and tapAndSync clicks a row button and then runs the enqueued
 * work with EnqueuedWork.runAll. Media playback goes through ShadowMediaPlayer with one fixed
 * duration, and every test activates a fresh Carrier that tearDown stops.
 */
package com.sydera.vvm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.StoredMessage;
import com.sydera.vvm.Carrier;
import com.sydera.vvm.DeviceRecorder;
import com.sydera.vvm.R;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.services.EnqueuedWork;
import com.sydera.vvm.sms.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/** Managing greetings from the Manage greetings screen, with the carrier's server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceRecorder.class)
public class GreetingsListActivityTest {

    /**
     * ACTIVE is the IMAP user flag that marks a greeting message active. GREETING and SIGNATURE
     * are the X-CNS-Greeting-Type header values, and also the type strings stored in the local
     * table.
     */
    private static final String ACTIVE = "$CNS-Greeting-On";
    private static final String GREETING = "normal-greeting";
    private static final String SIGNATURE = "voice-signature";
    /** How long every audio file lasts when the platform decodes it. */
    private static final int AUDIO_MS = 7000;

    private Carrier carrier;
    private ActivityController<GreetingsListActivity> screen;
    /**
     * Set by the create listener installed in setUp, so it always holds the most recently created
     * player.
     */
    private MediaPlayer lastPlayer;

    /** The platform's decoder reads the same length from every greeting file. */
    @Implements(MediaMetadataRetriever.class)
    public static class DecodedAudio extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            // Reports AUDIO_MS as the duration for every file and null for any other key; only the
            // refresh test installs this shadow, through its own @Config.
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? String.valueOf(AUDIO_MS) : null;
        }
    }

    @Before
    public void setUp() throws Exception {
        carrier = new Carrier();
        carrier.activate();
        // Every data source gets the same 7000 ms duration and no preparation delay, so any
        // recorded or downloaded file path can be played.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                lastPlayer = player;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        carrier.stop();
    }

    private void open() {
        // setup() takes the list through create, start and resume, so it is on screen and its
        // views are laid out before any click.
        screen = Robolectric.buildActivity(GreetingsListActivity.class).setup();
    }

    /** Plays the audio to its end, as the player's clock runs. */
    private static void playToEnd() {
        // Advances the main looper clock by 8000 ms, a full second past the 7000 ms duration, so
        // the player's completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AUDIO_MS + 1000));
    }

    private static View button(int id) {
        // Looks only in the latest dialog, so it works only while the recorder prompt is the top
        // dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Starts a recording from the recorder prompt, speaks for ms (0: until the recorder reaches its
     * limit), stops, listens to it and keeps it.
     */
    private MediaRecorder recordAndKeep(long ms) throws Exception {
        button(R.id.mStartRecordBtn).performClick();
        Dialog recording = ShadowDialog.getLatestDialog();
        MediaRecorder recorder = DeviceRecorder.last;
        if (ms > 0) {
            // Sleeps in real time. Callers pass 2100 so the take exceeds the two-second minimum
            // that aGreetingShorterThanTwoSecondsIsRecordedAgain shows; a stop right after start
            // is rejected.
            Thread.sleep(ms);
            recording.findViewById(R.id.recordStopAndPlayBtn).performClick();
        } else {
            // Instead of pressing stop, raises the max-duration info event on the recorder's own
            // listener, just as the platform would when the recorder hits its limit.
            shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        }
        // Lets the playback of the take finish before the keep prompt is answered.
        playToEnd();
        button(R.id.mKeepRecordedMsgYesBtn).performClick();
        return recorder;
    }

    /** The add button, then the type in the chooser (0 greeting, 1 voice signature): the editor. */
    private NewEditGreeting add(int choice) {
        screen.get().findViewById(R.id.AddGreetingButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
        // Pauses the list as the platform would when the editor starts over it; save's resume
        // undoes this, so add and save must be used as a pair.
        screen.pause();
        // The editor is built from the intent the list actually started, so any extras the list
        // put on it reach the editor.
        return Robolectric.buildActivity(NewEditGreeting.class, shadowOf(screen.get()).getNextStartedActivity())
                .setup().get();
    }

    /** Saves in the editor and returns to the list. */
    private void save(NewEditGreeting editor) {
        editor.findViewById(R.id.Save_Button_Edit).performClick();
        // A save that failed would leave the editor open, so this catches it before the list is
        // resumed.
        assertTrue(editor.isFinishing());
        screen.resume();
    }

    private View row(String name) {
        ListView list = screen.get().findViewById(R.id.GreetingListView);
        // Robolectric does not lay out list children on its own; populateItems creates the row
        // views, and without it getChildCount could be zero.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.GreetingName);
            if (name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throws instead of returning null, so a bare row(name) call doubles as an assertion that
        // the row is shown.
        throw new AssertionError("no row " + name);
    }

    private static Greeting stored(String name) {
        // Reads the table fresh on each call and returns the first greeting with that name, or
        // null, which the delete test relies on.
        for (Greeting greeting : new GreetingTableHandler(RuntimeEnvironment.getApplication()).getAllGreeting()) {
            if (name.equals(greeting.getGreetingName())) {
                return greeting;
            }
        }
        return null;
    }

    /** Taps a row's button and runs the work it hands to the IMAP service. */
    private void tapAndSync(String name, int id) {
        row(name).findViewById(id).performClick();
        // Delete first asks for confirmation. The positive button is clicked, then the main looper
        // is idled so work posted by the click runs before the enqueued work does.
        if (id == R.id.ActionDeleteGreeting) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        EnqueuedWork.runAll();
    }

    /** Puts a greeting into the Greetings folder as the carrier's server holds one. */
    private void onServer(String type, byte[] audio, boolean active) throws Exception {
        Session session = Session.getInstance(new Properties());
        Store store = session.getStore("imap");
        // Connects over plain IMAP with the same credentials the app uses, so the message lands in
        // the mailbox the app syncs.
        store.connect(carrier.server.getHost(), carrier.server.getPort(), Carrier.USER, Carrier.PASSWORD);
        // Builds a raw MIME message with a single base64 audio part. Its Content-Duration of 7
        // seconds matches AUDIO_MS / 1000, and the base64 text keeps every byte within US-ASCII.
        String text = "X-CNS-Greeting-Type: " + type + "\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=g\r\n\r\n--g\r\n"
                + "Content-Type: audio/amr\r\nContent-Transfer-Encoding: base64\r\nContent-Duration: 7\r\n\r\n"
                + Base64.getMimeEncoder().encodeToString(audio) + "\r\n--g--\r\n";
        MimeMessage message = new MimeMessage(session, new ByteArrayInputStream(text.getBytes("US-ASCII")));
        // With active false the flag is cleared, so the message is stored without the ACTIVE
        // keyword.
        message.setFlags(new Flags(ACTIVE), active);
        store.getFolder("Greetings").appendMessages(new Message[] {message});
        store.close();
    }

    private List<StoredMessage> onServer() {
        return carrier.server.messages(Carrier.USER, "Greetings");
    }

    private static byte[] audio(StoredMessage message) throws Exception {
        // Takes the first body part, which is where onServer puts the audio and where the asserted
        // uploads carry it.
        return ((Multipart) message.getMimeMessage().getContent()).getBodyPart(0).getInputStream().readAllBytes();
    }

    private static byte[] audio(MediaRecorder recorder) throws Exception {
        // The bytes of the file at the recorder's output path, compared with what reached the
        // server.
        return Files.readAllBytes(new File(shadowOf(recorder).getOutputPath()).toPath());
    }

    @Test
    @Config(shadows = DecodedAudio.class)
    public void refreshFromTheMainScreenSyncsTheServersActiveGreeting() throws Exception {
        byte[] audio = {7, 7, 7};
        // Two greetings of the same type sit on the server, an inactive one holding {1} and an
        // active one. The asserts below expect only the active one, with its bytes 7,7,7, to be
        // synced.
        onServer(GREETING, new byte[] {1}, false);
        onServer(GREETING, audio, true);
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, Utils.MANAGE_GREETINGS, 0);
        screen = Robolectric.buildActivity(GreetingsListActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        screen.get().findViewById(R.id.GreetingsRefreshIcon).performClick();
        EnqueuedWork.runAll();

        ListView list = screen.get().findViewById(R.id.GreetingListView);
        assertEquals(1, list.getAdapter().getCount());
        Greeting synced = (Greeting) list.getAdapter().getItem(0);
        assertTrue(synced.getGreetingActivatStatus());
        // The duration comes from DecodedAudio: 7000 ms / 1000 = 7.
        assertEquals(AUDIO_MS / 1000, synced.getDurationTime());
        assertArrayEquals(audio, Files.readAllBytes(new File(synced.getAmrFile()).toPath()));
        // The synced greeting is shown under the name "Personal greeting".
        row("Personal greeting");
    }

    @Test
    public void recordsAndSavesAGreetingAndAVoiceSignatureWithinTheStatusLengths() throws Exception {
        open();
        NewEditGreeting editor = add(0);
        MediaRecorder greeting = recordAndKeep(2100);
        save(editor);
        editor = add(1);
        // The signature ends when the recorder reports its limit instead of being stopped by hand.
        MediaRecorder signature = recordAndKeep(0);
        save(editor);

        // These maximum durations are in milliseconds and equal the 30 and 10 second lengths that
        // SmsParserTest shows a STATUS SMS producing.
        assertEquals(30000, shadowOf(greeting).getMaxDuration());
        assertEquals(10000, shadowOf(signature).getMaxDuration());
        // The table keeps the recorder's output path itself as the greeting file.
        assertEquals(shadowOf(greeting).getOutputPath(), stored("Personal greeting 0").getAmrFile());
        assertEquals(SIGNATURE, stored("Voice signature").getGreetingType());
        // A newly saved voice signature starts inactive.
        assertFalse(stored("Voice signature").getGreetingActivatStatus());
        row("Personal greeting 0");
        row("Voice signature");
    }

    @Test
    public void aGreetingShorterThanTwoSecondsIsRecordedAgain() throws Exception {
        open();
        add(0);
        button(R.id.mStartRecordBtn).performClick();
        // Stop is pressed right after start, so the take is far shorter than the 2000 ms minimum.
        button(R.id.recordStopAndPlayBtn).performClick();

        assertEquals(screen.get().getString(R.string.record_greeting_again),
                ((TextView) button(R.id.recordingText)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2 seconds"));
    }

    @Test
    public void playsEditsAndReRecordsAnActiveGreetingHereAndOnTheServer() throws Exception {
        open();
        NewEditGreeting editor = add(0);
        recordAndKeep(2100);
        save(editor);
        // Activating first makes this the active greeting, so the edit below must also update the
        // copy on the server.
        tapAndSync("Personal greeting 0", R.id.ActionActivateGreeting);

        row("Personal greeting 0").findViewById(R.id.ActionPlayGreeting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastPlayer.isPlaying());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ActiveGreetingButton).getVisibility());

        row("Personal greeting 0").findViewById(R.id.ActionEditGreeting).performClick();
        screen.pause();
        editor = Robolectric.buildActivity(NewEditGreeting.class, shadowOf(screen.get()).getNextStartedActivity())
                .setup().get();
        // The editor opens by playing the existing recording; letting it end brings up the keep
        // prompt, and No starts a new take.
        playToEnd();
        button(R.id.mKeepRecordedMsgNoBtn).performClick();
        MediaRecorder again = recordAndKeep(2100);
        ((EditText) editor.findViewById(R.id.NewGreetingName)).setText("Office");
        save(editor);
        // Runs the upload that saving an edited active greeting enqueues.
        EnqueuedWork.runAll();

        assertEquals(shadowOf(again).getOutputPath(), stored("Office").getAmrFile());
        assertTrue(stored("Office").getGreetingActivatStatus());
        // One row both here and on the server shows that the edit replaced the greeting instead of
        // adding a second one.
        assertEquals(1, new GreetingTableHandler(editor).getAllGreeting().size());
        assertEquals(1, onServer().size());
        assertArrayEquals(audio(again), audio(onServer().get(0)));
        row("Office");
    }

    @Test
    public void activatingUploadsTheGreetingActiveInPlaceOfTheOthersAndDeactivatingRemovesIt() throws Exception {
        // The server already holds an active greeting; after activation the asserts expect only
        // the new upload to remain.
        onServer(GREETING, new byte[] {1}, true);
        open();
        NewEditGreeting editor = add(0);
        MediaRecorder recorder = recordAndKeep(2100);
        save(editor);

        tapAndSync("Personal greeting 0", R.id.ActionActivateGreeting);

        assertEquals(1, onServer().size());
        StoredMessage uploaded = onServer().get(0);
        assertTrue(uploaded.getFlags().contains(ACTIVE));
        assertEquals(GREETING, uploaded.getMimeMessage().getHeader("X-CNS-Greeting-Type")[0]);
        assertArrayEquals(audio(recorder), audio(uploaded));
        assertTrue(stored("Personal greeting 0").getGreetingActivatStatus());
        TextView name = row("Personal greeting 0").findViewById(R.id.GreetingName);
        // The active greeting's name is shown in bold.
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle());

        // A second tap on the same button deactivates the greeting, which removes its message from
        // the server.
        tapAndSync("Personal greeting 0", R.id.ActionActivateGreeting);

        assertTrue(onServer().isEmpty());
        assertFalse(stored("Personal greeting 0").getGreetingActivatStatus());
    }

    @Test
    public void deletesAGreetingAndAVoiceSignatureHereAndOnTheServer() throws Exception {
        open();
        NewEditGreeting editor = add(0);
        recordAndKeep(2100);
        save(editor);
        editor = add(1);
        // A 100 ms signature is kept and saved, so the two-second minimum from the greeting test
        // does not stop this take.
        recordAndKeep(100);
        save(editor);
        // The file path is read before deletion, because afterwards the row no longer exists.
        String file = stored("Personal greeting 0").getAmrFile();
        tapAndSync("Personal greeting 0", R.id.ActionActivateGreeting);

        tapAndSync("Personal greeting 0", R.id.ActionDeleteGreeting);

        assertTrue(onServer().isEmpty());
        assertEquals(null, stored("Personal greeting 0"));
        assertFalse(new File(file).exists());

        // Activating the signature uploads it with the SIGNATURE type header, so the delete that
        // follows has a server copy to remove.
        tapAndSync("Voice signature", R.id.ActionActivateGreeting);
        assertEquals(SIGNATURE, onServer().get(0).getMimeMessage().getHeader("X-CNS-Greeting-Type")[0]);
        tapAndSync("Voice signature", R.id.ActionDeleteGreeting);

        assertTrue(onServer().isEmpty());
        assertTrue(new GreetingTableHandler(editor).getAllGreeting().isEmpty());
    }

    @Test
    public void aFailedActivationLeavesTheGreetingInactiveAndSaysSo() throws Exception {
        open();
        NewEditGreeting editor = add(0);
        recordAndKeep(2100);
        save(editor);
        // Stopping the server before the tap makes the activation's IMAP work fail.
        carrier.stop();

        tapAndSync("Personal greeting 0", R.id.ActionActivateGreeting);

        // A failed operation shows greeting_operation_failed and leaves the stored status
        // inactive.
        assertEquals(screen.get().getString(R.string.greeting_operation_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(stored("Personal greeting 0").getGreetingActivatStatus());
    }
}
