/*
 * Runs the main NavigationActivity and NewVoiceMailPlayer end to end: tests deposit voicemails on
 * the Carrier's mail server, open the main screen with a sort setting, refresh to sync, then act
 * through taps, long presses, action items, drawer choices and dialogs. Work started by the
 * screens is drained with EnqueuedWork.runAll and the main looper is idled. Lists that load off
 * the main thread are polled with Carrier.await through rows and assertRows. Results are checked
 * in the visible rows and title, the local inbox table, the server's folders and flags (read
 * through StoredMessage or a JavaMail IMAP client), and the intents the screens start. Every
 * MediaPlayer created is recorded, so playing() can check the newest one.
 */
package com.sydera.vvm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;

import com.icegreen.greenmail.store.StoredMessage;
import com.sydera.vvm.Carrier;
import com.sydera.vvm.R;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.services.EnqueuedWork;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * The main screen's inbox, saved and trash lists and the player, with voicemails deposited on the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailListsTest {

    /**
     * Rows show these numbers with a leading "+", for example "+" + BOB, and call and SMS intents
     * use the same form.
     */
    private static final String ANN = "12015550123";
    private static final String BOB = "12015550124";
    private static final String CAROL = "12015550125";

    private Carrier carrier;
    private File audio;
    /**
     * Set by openMain and closed in tearDown, so every test must call openMain; otherwise tearDown
     * dereferences null.
     */
    private ActivityController<NavigationActivity> main;
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        carrier = new Carrier();
        carrier.activate();
        // Every data source reports 7000 ms of audio with no preparation delay, so any downloaded
        // file can be prepared and played without registering it first.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(7000, 0);
            }
        });
        // Players are recorded in creation order, so the last element is the one most recently
        // started.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // A small file in the cache directory that starts with the AMR file header; each deposit
        // uploads it, and assertSharesTheAudio compares shared streams against its bytes.
        audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voicemail.amr");
        Files.write(audio.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
    }

    @After
    public void tearDown() throws Exception {
        // Closes the activity before the carrier stops, so no screen work is left running against
        // a stopped server.
        main.pause().stop().destroy();
        carrier.stop();
    }

    private String deposit(String caller, int seconds, String transcription) throws Exception {
        // Returns the server's Message-ID, which tests use to find the voicemail on the server, in
        // the local table and in player intents.
        return carrier.server.deposit(Carrier.USER, caller, audio, seconds, transcription);
    }

    /** Opens the main screen with the inbox sorted as the setting says: 0 grouped, 1 date, 2 sender. */
    private NavigationActivity openMain(int sort) {
        // Stored before the activity is built, so the first load already uses this order.
        new SettingsSharedPref().setSortRadiobuttonSelection(sort);
        main = Robolectric.buildActivity(NavigationActivity.class).setup();
        // Drains the work queued while the activity was created, such as the first sync.
        EnqueuedWork.runAll();
        return main.get();
    }

    private <T extends View> T view(int id) {
        return main.get().findViewById(id);
    }

    /** Taps the inbox's refresh icon and lets the sync run. */
    private void refresh() {
        view(R.id.InboxRefreshIcon).performClick();
        EnqueuedWork.runAll();
        // Idling after the work lets the results posted to the main thread reach the views.
        ShadowLooper.idleMainLooper();
    }

    private void awaitTitle(final String title) {
        Carrier.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title has the form "Inbox(unheard/total)": two voicemails with one played
                // read "Inbox(1/2)".
                return title.equals(String.valueOf(main.get().getTitle()));
            }
        });
    }

    /** Taps play in a row of a list and lets the work it starts run. */
    private static void play(ListView list, int position) {
        // getChildAt counts laid-out child views, which match adapter positions only while the
        // list shows its first row first.
        list.getChildAt(position).findViewById(R.id.InboxButtonPlay).performClick();
        EnqueuedWork.runAll();
    }

    /** Waits for the list, which loads off the main thread, to show this many rows. */
    private static ListView rows(final ListView list, final int count) {
        // Waits because rows arrive from a background load; on timeout, the AssertionError from
        // await is replaced by an assertEquals that reports the expected and actual counts.
        try {
            Carrier.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getChildCount() == count;
                }
            });
        } catch (AssertionError timedOut) {
            assertEquals(count, list.getChildCount());
        }
        return list;
    }

    private boolean playing() {
        // Checks only the newest player, the one the latest play action created.
        return players.get(players.size() - 1).isPlaying();
    }

    /** Taps a row, which opens the player, and follows it. */
    private ActivityController<NewVoiceMailPlayer> open(ListView list, int position) {
        // Passes the row's view, position and id, as a real tap would; the click is expected to
        // start the player activity.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return follow(main.get(), NewVoiceMailPlayer.class);
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Built with the started intent itself, so its extras, including the Inbox object, reach
        // the player.
        return Robolectric.buildActivity(cls, started).setup();
    }

    /** The system's part of a long press on a row: the list's long-click listener starts selection. */
    private static void longPress(ListView list, int position) {
        // Calls the listener directly, which skips the touch handling and its long-press timeout.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
    }

    /** Taps an item of the contextual action bar's menu. */
    private void actionItem(int id) {
        // The contextual action bar sits outside the fragments' views, so the search starts at the
        // decor view; performing the item by id runs its handler, after which the looper is idled
        // and the queued work is drained.
        find(main.get().getWindow().getDecorView(), ActionMenuView.class, id).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
        EnqueuedWork.runAll();
    }

    /** The first view of this type; for menus the one holding this item (0: any). */
    private static <T extends View> T find(View view, Class<T> type, int itemId) {
        // An itemId of 0 accepts the first view of the type; a nonzero id casts to ActionMenuView,
        // so callers pass one only together with that type.
        if (type.isInstance(view)
                && (itemId == 0 || ((ActionMenuView) view).getMenu().findItem(itemId) != null)) {
            return type.cast(view);
        }
        // Depth-first in child order; the first match wins, and null comes back when nothing in
        // the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses the inbox order in the drawer's sort row; the screen reloads with it. */
    private void sortBy(int radioButton) {
        ((ListView) view(R.id.left_drawer)).getChildAt(Utils.SORT).findViewById(radioButton).performClick();
        // The sort change reloads the screen, so the looper is idled and the queued work is
        // drained before the next lookup.
        ShadowLooper.idleMainLooper();
        EnqueuedWork.runAll();
    }

    /**
     * Only the shown list is visible, and a finger's tap on its first row's sender, down and up
     * through the screen's window, opens the player for this voicemail.
     */
    private void assertTapOpens(int shownId, int hiddenId, String messageId) {
        // a list with no rows yet stands hidden behind its empty view, so the rows come first
        View sender = rows((ListView) view(shownId), 2).getChildAt(0).findViewById(R.id.contact_name);
        // Checked after the rows appear, since only then does the list stand in place of its empty
        // view.
        assertEquals(View.VISIBLE, view(shownId).getVisibility());
        assertEquals(View.GONE, view(hiddenId).getVisibility());
        // getLocationInWindow gives the view's top-left corner in window coordinates; the tap aims
        // at the centre, so a view at (0, 100) that is 200 by 40 is hit at (100, 120).
        int[] at = new int[2];
        sender.getLocationInWindow(at);
        float x = at[0] + sender.getWidth() / 2f;
        float y = at[1] + sender.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and the up come 50 ms apart, well under a long press, so the pair reads as a
        // tap through the window's normal dispatch.
        main.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main-looper tasks due within the next second, such as the delayed click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewVoiceMailPlayer.class.getName(), started.getComponent().getClassName());
        // The player is opened for the voicemail with the expected Message-ID, carried in the
        // Inbox extra under SER_KEY.
        assertEquals(messageId, ((Inbox) started.getSerializableExtra(InboxFragment.SER_KEY)).getMessageId());
    }

    /** Taps delete in the footer, answers yes to "are you sure" and lets the work run. */
    private void delete(int footerIcon) {
        // Split from confirmDelete so that a test can change the network between the confirmation
        // and the work it queues.
        confirmDelete(footerIcon);
        EnqueuedWork.runAll();
        ShadowLooper.idleMainLooper();
    }

    private void confirmDelete(int footerIcon) {
        view(footerIcon).performClick();
        // The positive button is the "yes" answer to the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a list from the drawer: Utils.INBOX, ARCHIVED (saved) or DELETED (trash). */
    private ListView show(int position, int listId) {
        ListView drawer = view(R.id.left_drawer);
        // The drawer is clicked by position with no row view; callers pass Utils.INBOX, ARCHIVED
        // or DELETED.
        drawer.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        EnqueuedWork.runAll();
        // Looked up after the work runs, since the list's view belongs to the screen now shown.
        return view(listId);
    }

    /** Searches the list on screen as a user does: taps search, types; then backs out. */
    private void assertFound(int listId, String text, int count) {
        // Passing 0 takes the first SearchView in the window, wherever the toolbar puts it.
        SearchView field = find(main.get().getWindow().getDecorView(), SearchView.class, 0);
        field.setIconified(false);
        // The query is typed but not submitted, so the list filters as the text changes; rows then
        // waits for the filtered count.
        field.setQuery(text, false);
        rows((ListView) view(listId), count);
        // Backing out closes the search, so the next search starts with the full list.
        main.get().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the list (it loads off the main thread) to say these texts in its rows' views. */
    private static void assertRows(final ListView list, final int id, String... texts) {
        final List<String> expected = Arrays.asList(texts);
        try {
            Carrier.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Compares the row texts in order, so both the contents and the sorting must
                    // match.
                    return expected.equals(column(list, id));
                }
            });
        } catch (AssertionError timedOut) {
            // The same wait-then-report pattern as rows: a timeout shows the expected and actual
            // text lists.
            assertEquals(expected, column(list, id));
        }
    }

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // Reads only the laid-out child rows; each row must have a TextView with this id.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private StoredMessage onServer(String mailbox, String messageId) throws Exception {
        // Finds a message by its Message-ID header in one server folder; returns null when none
        // matches.
        for (StoredMessage message : carrier.server.messages(Carrier.USER, mailbox)) {
            if (messageId.equals(message.getMimeMessage().getMessageID())) {
                return message;
            }
        }
        return null;
    }

    private boolean heardOnServer(String messageId) throws Exception {
        Flags flags = onServer("INBOX", messageId).getFlags();
        // Heard on the server means the \Seen flag is set and the $UNHEARD keyword is absent; both
        // are required.
        return flags.contains(Flags.Flag.SEEN) && !flags.contains("$UNHEARD");
    }

    private boolean heardLocally(String messageId) {
        // The local row stores the opposite flag, so heard is the negation of its unheard status.
        return !new InboxTableHandler(main.get()).getInboxbyMsgID(messageId).getUnheardStatus();
    }

    /** As a user does with another mail client: deletes the voicemail from the server. */
    private void removeOnServer(String messageId) throws Exception {
        Store store = mailClient();
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        for (javax.mail.Message message : inbox.getMessages()) {
            // Sets DELETED on the matching message and clears it on all others; every message here
            // must carry a Message-ID header, or indexing [0] fails.
            message.setFlag(Flags.Flag.DELETED, messageId.equals(message.getHeader("Message-ID")[0]));
        }
        // Closing with true expunges the deleted messages, so the voicemail is gone from the
        // server, not just flagged.
        inbox.close(true);
        store.close();
    }

    private Store mailClient() throws Exception {
        Store store = Session.getInstance(new Properties()).getStore("imap");
        // Logs in to the Carrier's IMAP server with the same account the app uses, so the changes
        // show up in the app's mailbox.
        store.connect(carrier.server.getHost(), carrier.server.getPort(), Carrier.USER, Carrier.PASSWORD);
        return store;
    }

    /** As another mail client may leave it: a note without a Message-ID in the trash folder. */
    private void putNoteInTrash() throws Exception {
        Store store = mailClient();
        // An empty updateMessageID stops JavaMail from adding a Message-ID header when the message
        // is saved for appending.
        MimeMessage note = new MimeMessage(Session.getInstance(new Properties())) {
            @Override
            protected void updateMessageID() {
            }
        };
        note.setText("note");
        // Appending does not need the folder open; the note lands in Trash beside the app's
        // deleted voicemails.
        store.getFolder("Trash").appendMessages(new javax.mail.Message[] {note});
        store.close();
    }

    private void assertSharesTheAudio(Uri stream) throws Exception {
        // The shared URI must come from the app's provider authority, and reading it through the
        // content resolver must return the deposited file's exact bytes.
        assertEquals("com.sydera.vvm.my.package.name.provider", stream.getAuthority());
        assertArrayEquals(Files.readAllBytes(audio.toPath()),
                IOUtils.toByteArray(main.get().getContentResolver().openInputStream(stream)));
    }

    @Test
    public void inboxIsGroupedOrSortedAsTheSettingSaysWithTheUnheardCount() throws Exception {
        deposit(ANN, 7, null);
        deposit(ANN, 8, null);
        // The one-second gap gives BOB's voicemail a strictly later date than both of ANN's, which
        // the date order at 614 relies on.
        Thread.sleep(1000);
        deposit(BOB, 9, null);
        openMain(0);
        refresh();

        awaitTitle("Inbox(3/3)");
        // Two groups: one for ANN's two voicemails and one for BOB's.
        assertEquals(2, ((ExpandableListView) view(R.id.expandable_list_view)).getExpandableListAdapter().getGroupCount());
        new SettingsSharedPref().setSortRadiobuttonSelection(1);
        // Pausing and resuming reloads the inbox with the stored order: by date the newest, BOB,
        // comes first; by sender ANN's two rows lead.
        main.pause().resume();
        assertRows((ListView) view(R.id.listView1), R.id.contact_name, "+" + BOB, "+" + ANN, "+" + ANN);
        new SettingsSharedPref().setSortRadiobuttonSelection(2);
        main.pause().resume();
        assertRows((ListView) view(R.id.listView1), R.id.contact_name, "+" + ANN, "+" + ANN, "+" + BOB);
    }

    @Test
    public void onlyTheChosenListShowsAndItsRowsTakeTheTap() throws Exception {
        String ann = deposit(ANN, 7, null);
        Thread.sleep(1000);
        String bob = deposit(BOB, 8, null);
        openMain(0);
        refresh();

        // Grouped, the first row is ANN's; by date it is BOB's later one; by sender ANN's again,
        // so each order proves its own first row.
        assertTapOpens(R.id.expandable_list_view, R.id.listView1, ann);
        sortBy(R.id.sort_by_date_radiobutton);
        assertTapOpens(R.id.listView1, R.id.expandable_list_view, bob);
        sortBy(R.id.sort_by_sender_radiobutton);
        assertTapOpens(R.id.listView1, R.id.expandable_list_view, ann);
    }

    @Test
    public void refreshBringsNewVoicemailsAndDropsOnesGoneFromTheServer() throws Exception {
        String gone = deposit(ANN, 7, "Call me");
        openMain(1);
        refresh();
        awaitTitle("Inbox(1/1)");

        deposit(BOB, 9, "Hello there");
        refresh();
        awaitTitle("Inbox(2/2)");
        removeOnServer(gone);
        // Refreshing after the server-side delete drops the local row, bringing the total back to
        // one.
        refresh();

        awaitTitle("Inbox(1/1)");
        ListView list = view(R.id.listView1);
        assertRows(list, R.id.contact_name, "+" + BOB);
        // The duration column shows the deposited 9 seconds as "(00:09)".
        assertRows(list, R.id.message_time, "(00:09)");
        assertRows(list, R.id.text_content, "Hello there");
        // Only checks that a received time is shown, since its value depends on the clock.
        assertFalse(column(list, R.id.message_received_time).get(0).isEmpty());
    }

    @Test
    public void playingInTheRowAndInThePlayerDownloadsPlaysAndMarksHeard() throws Exception {
        String ann = deposit(ANN, 7, "Call me");
        String bob = deposit(BOB, 9, "Hello there");
        new SettingsSharedPref().setRoamingRadioButtonSelection("1");
        openMain(2);
        refresh();
        awaitTitle("Inbox(2/2)");
        // Ordered by sender, ANN is row 0 and BOB row 1, which the two play steps below rely on.
        ListView inbox = rows((ListView) view(R.id.listView1), 2);

        play(inbox, 0);

        assertTrue(playing());
        assertTrue(heardOnServer(ann));
        assertTrue(heardLocally(ann));
        // Playing one of the two voicemails leaves one unheard, so the title turns to
        // "Inbox(1/2)".
        awaitTitle("Inbox(1/2)");

        NewVoiceMailPlayer player = open(inbox, 1).get();
        player.findViewById(R.id.voicemail_play_icon).performClick();
        EnqueuedWork.runAll();

        assertTrue(playing());
        assertEquals("Hello there", ((TextView) player.findViewById(R.id.voicemail_trans_msg)).getText().toString());
        assertTrue(heardOnServer(bob));
        assertTrue(heardLocally(bob));
        SeekBar seekBar = player.findViewById(R.id.voice_mail_play_seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true); // dragged halfway
        ShadowLooper.idleMainLooper();
        // Checked within 100 ms, as the position is rounded from the seek bar's progress.
        assertEquals(3000, players.get(players.size() - 1).getCurrentPosition(), 100);
        AudioManager audioManager = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The player starts on the speaker, and each tap on the speaker icon flips it.
        assertTrue(audioManager.isSpeakerphoneOn());
        player.findViewById(R.id.speaker_icon).performClick();
        assertFalse(audioManager.isSpeakerphoneOn());
        player.findViewById(R.id.speaker_icon).performClick();
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void markSaveAndDeleteFromEachList() throws Exception {
        String ann = deposit(ANN, 7, null);
        String bob = deposit(BOB, 8, null);
        String carol = deposit(CAROL, 9, null);
        openMain(2);
        refresh();
        // Sender order gives ANN, BOB, CAROL at rows 0 to 2.
        ListView inbox = rows((ListView) view(R.id.listView1), 3);
        play(inbox, 0);
        assertTrue(heardOnServer(ann));

        longPress(inbox, 0);
        // Mark turns the played voicemail unheard again, both on the server and locally.
        actionItem(R.id.mark);
        assertFalse(heardOnServer(ann));
        assertFalse(heardLocally(ann));
        longPress(inbox, 1);
        actionItem(R.id.save);
        // After BOB is saved, two rows remain, so row 1 is now CAROL's.
        longPress(rows(inbox, 2), 1);
        delete(R.id.InboxDeleteIcon);
        awaitTitle("Inbox(1/1)");
        // A delete flags the inbox copy as deleted and leaves an unflagged copy in Trash.
        assertTrue(onServer("INBOX", carol).getFlags().contains(Flags.Flag.DELETED));
        assertFalse(onServer("Trash", carol).getFlags().contains(Flags.Flag.DELETED));

        ListView saved = rows(show(Utils.ARCHIVED, R.id.saved_listView), 1);
        play(saved, 0);
        delete(R.id.SavedDeleteIcon);
        rows(saved, 0);
        assertTrue(onServer("INBOX", bob).getFlags().contains(Flags.Flag.DELETED));
        assertFalse(onServer("Trash", bob).getFlags().contains(Flags.Flag.DELETED));

        ListView trash = rows(show(Utils.DELETED, R.id.trash_listView), 2);
        longPress(trash, 0);
        // With selection started by the long press, a plain tap on a second row adds it, so both
        // trash rows are deleted.
        trash.performItemClick(trash.getChildAt(1), 1, trash.getItemIdAtPosition(1));
        delete(R.id.TrashDeleteIcon);
        rows(trash, 0);
        // Deleting from the trash list removes the messages from the server's Trash folder too.
        assertTrue(carrier.server.messages(Carrier.USER, "Trash").isEmpty());
    }

    @Test
    public void shareCallBackReplyAddToContactsAndSearch() throws Exception {
        deposit(ANN, 7, "Call me");
        deposit(BOB, 8, "Hello there");
        deposit(CAROL, 9, "Hello again");
        NavigationActivity screen = openMain(2);
        refresh();
        ListView inbox = rows((ListView) view(R.id.listView1), 3);
        play(inbox, 0);
        view(R.id.InboxShareIcon).performClick();
        // The share intent is a chooser that wraps the real intent in EXTRA_INTENT, with the audio
        // as the first element of an EXTRA_STREAM list.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertSharesTheAudio((Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        view(R.id.InboxCallIcon).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The footer acts on the row just played, ANN's.
        assertEquals("tel:+" + ANN, call.getDataString());
        longPress(inbox, 1);
        view(R.id.InboxAddIcon).performClick();
        ShadowLooper.idleMainLooper();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("+" + BOB, add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Row 1 is BOB's, so the reply and call-back intents carry his number.
        ActivityController<NewVoiceMailPlayer> player = open(inbox, 1);
        player.get().findViewById(R.id.FunctionReply).performClick();
        assertEquals("sms:+" + BOB, shadowOf(player.get()).getNextStartedActivity().getDataString());
        player.get().findViewById(R.id.FunctionCallBack).performClick();
        assertEquals("tel:+" + BOB, shadowOf(player.get()).getNextStartedActivity().getDataString());
        player.get().findViewById(R.id.FunctionShare).performClick();
        // Sharing from the player puts a single URI in EXTRA_STREAM instead of a list.
        assertSharesTheAudio((Uri) shadowOf(player.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        player.pause().stop().destroy();

        longPress(inbox, 0);
        actionItem(R.id.save);
        // After ANN is saved, row 1 is CAROL's, so the inbox is left with BOB alone.
        longPress(rows(inbox, 2), 1);
        delete(R.id.InboxDeleteIcon);
        rows(inbox, 1);
        // Search sees only the list on screen: "Call" is ANN's text and is now in saved, so the
        // inbox finds nothing.
        assertFound(R.id.listView1, "Call", 0);
        assertFound(R.id.listView1, "there", 1);
        rows(show(Utils.ARCHIVED, R.id.saved_listView), 1);
        assertFound(R.id.saved_listView, "Call", 1);
        assertFound(R.id.saved_listView, "Hello", 0);
        rows(show(Utils.DELETED, R.id.trash_listView), 1);
        assertFound(R.id.trash_listView, "Call", 0);
        assertFound(R.id.trash_listView, "again", 1);
    }

    /** ServiceHandler's follow-up to each flag update. */
    @Test
    public void aFlagUpdateAlsoBringsVoicemailsThatArrivedMeanwhile() throws Exception {
        deposit(ANN, 7, null);
        openMain(1);
        refresh();
        awaitTitle("Inbox(1/1)");
        // No refresh follows this deposit; only the flag update that playing ANN's voicemail
        // starts can bring BOB's in.
        deposit(BOB, 8, null);

        play(rows((ListView) view(R.id.listView1), 1), 0);

        // One of two unheard shows that BOB's voicemail arrived and ANN's was marked heard.
        awaitTitle("Inbox(1/2)");
    }

    /** Deletes reach the right trash message beside one without a Message-ID. */
    @Test
    public void deletingBesideATrashNoteWithoutMessageIdDeletesTheVoicemail() throws Exception {
        putNoteInTrash();
        deposit(ANN, 7, null);
        openMain(2);
        refresh();
        longPress(rows((ListView) view(R.id.listView1), 1), 0);
        delete(R.id.InboxDeleteIcon);
        // The deleted voicemail's copy sits in Trash beside the note, giving two messages.
        assertEquals(2, carrier.server.messages(Carrier.USER, "Trash").size());

        // The trash list shows one row, so the note without a Message-ID is not listed.
        ListView trash = rows(show(Utils.DELETED, R.id.trash_listView), 1);
        longPress(trash, 0);
        delete(R.id.TrashDeleteIcon);
        List<StoredMessage> left = carrier.server.messages(Carrier.USER, "Trash");
        assertEquals(1, left.size());
        // Only the note is left, identified by its missing Message-ID.
        assertNull(left.get(0).getMimeMessage().getMessageID());
    }

    /** A trash delete that found no connection is done on the server when the inbox is next shown. */
    @Test
    public void aTrashDeleteLeftUndoneIsDoneOnTheServerLater() throws Exception {
        deposit(ANN, 7, null);
        String bob = deposit(BOB, 8, null);
        openMain(2);
        refresh();
        longPress(rows((ListView) view(R.id.listView1), 2), 1);
        delete(R.id.InboxDeleteIcon);
        ListView trash = rows(show(Utils.DELETED, R.id.trash_listView), 1);
        longPress(trash, 0);
        // Only confirmed here; the network is turned off before the queued work runs, so the
        // server delete cannot be done.
        confirmDelete(R.id.TrashDeleteIcon);
        Carrier.network(false);
        EnqueuedWork.runAll();
        // The local trash row is gone even though the server copy stays.
        rows(trash, 0);
        assertNotNull(onServer("Trash", bob));

        Carrier.network(true);
        // Showing the inbox with the network back is what carries out the pending server delete.
        show(Utils.INBOX, R.id.listView1);
        assertTrue(carrier.server.messages(Carrier.USER, "Trash").isEmpty());
    }

    /** Deleting a voicemail whose body was never fetched leaves its trash row without audio. */
    @Test
    public void playerDownloadsTheMissingBodyOfTrashAndSavedItems() throws Exception {
        deposit(ANN, 7, null);
        deposit(BOB, 8, null);
        new SettingsSharedPref().setRoamingRadioButtonSelection("1");
        openMain(2);
        refresh();
        ListView inbox = rows((ListView) view(R.id.listView1), 2);
        longPress(inbox, 0);
        inbox.performItemClick(inbox.getChildAt(1), 1, inbox.getItemIdAtPosition(1));
        // Both voicemails are deleted without playing, so neither body was ever downloaded.
        delete(R.id.InboxDeleteIcon);
        ListView trash = rows(show(Utils.DELETED, R.id.trash_listView), 2);

        ActivityController<NewVoiceMailPlayer> player = open(trash, 0);
        // Playing from the trash player has to fetch the body first, since none was stored.
        player.get().findViewById(R.id.voicemail_play_icon).performClick();
        EnqueuedWork.runAll();
        assertTrue(playing());
        player.pause().stop().destroy();

        longPress(trash, 1);
        // Saving from the trash moves the other body-less voicemail to the saved list, where the
        // player fetches its body on play.
        actionItem(R.id.save);
        player = open(rows(show(Utils.ARCHIVED, R.id.saved_listView), 1), 0);
        player.get().findViewById(R.id.voicemail_play_icon).performClick();
        EnqueuedWork.runAll();
        assertTrue(playing());
    }

    /** The first-time download chain asks once more for bodies still missing, then ends. */
    @Test
    public void theFirstDownloadChainEndsBesideAVoicemailWithoutAudio() throws Exception {
        String ann = deposit(ANN, 7, null);
        MimeMessage note = new MimeMessage(Session.getInstance(new Properties()));
        // The note has a sender header but no audio part, so no body can ever be found for it.
        note.setHeader("X-MCPFrom", BOB);
        note.setText("no audio");
        Store store = mailClient();
        store.getFolder("INBOX").appendMessages(new javax.mail.Message[] {note});
        store.close();
        // Set before openMain, so opening runs the first-time download chain instead of waiting
        // for a refresh.
        new ResponseSharedPref().setThanksActivityFlag(true);

        openMain(1);

        // ANN's audio was fetched even though the chain ran beside a voicemail with no audio.
        assertNotNull(new InboxTableHandler(main.get()).getInboxbyMsgID(ann).getAmrFile());
    }
}
