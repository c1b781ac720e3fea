/*
 * Walks a new user through onboarding screen by screen under Robolectric, with DeviceRecorder
 * shadowing recording and a Carrier playing the SMS and IMAP side. open() builds and resumes each
 * activity and destroys those that have finished. follow() takes the intent a screen started,
 * checks its class and opens it, so a test can chain PermissionScreen, Setup, the greeting
 * screens, ThanksActivity and NavigationActivity as the app does. Progress the app makes on its
 * own threads is read from the app state in ResponseSharedPref via awaitState, and SMS are
 * injected through Carrier or deliverText. Every test begins with firstRun, which sets the state
 * the permission screen expects.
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.icegreen.greenmail.store.StoredMessage;
import com.sydera.vvm.Carrier;
import com.sydera.vvm.DeviceRecorder;
import com.sydera.vvm.R;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.imap.ImapInterfaceService;
import com.sydera.vvm.services.EnqueuedWork;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The new user's way in: permissions, activation by SMS, the greetings of the new-user tutorial,
 * the thanks screen and the main screen; and the hidden helpers on Setup. It starts at the
 * permission screen, where the splash's continue leaves the app (AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceRecorder.class)
public class OnboardingTest {

    private Context app;
    /**
     * Created without a call to activate(); stopped after each test.
     */
    private Carrier carrier;
    /**
     * Controllers of the screens still alive, in the order opened; the last one is the screen on
     * top, which firstRun recreates when turned.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        carrier = new Carrier();
        // Every recording plays for three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Duration 3000 ms with no preparation delay; record() idles for these seconds,
                // and the saved greeting is checked for a duration of 3.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        carrier.stop();
    }

    private static ResponseSharedPref prefs() {
        // A new instance on each call.
        return new ResponseSharedPref();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Creates and resumes a screen; finished screens go, as the system destroys them. */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<?> old = it.next();
            // A screen that finished is paused, stopped and destroyed only once the next one
            // opens; without this step, finished screens would stay resumed.
            if (old.get().isFinishing()) {
                old.pause().stop().destroy();
                it.remove();
            }
        }
        screens.add(screen);
        return screen.get();
    }

    /** The screen started last (the one on top). */
    private static Intent started(Activity from) {
        // getNextStartedActivity removes the intent, and clearing drops any older starts, so a
        // later call sees only newer ones; it returns null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        return next;
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = started(from);
        // Fails the test if the screen started any other class.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** Waits for the screens to act on what the app does on its own threads. */
    private static void awaitState(final String state) {
        Carrier.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.equals(prefs().getAppState());
            }
        });
    }

    private static void tapInDialog(int id) {
        // Clicks in the dialog shown last; idling with a zero duration runs the tasks already
        // posted without moving the clock.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    /**
     * Depth-first, returning the first descendant of the type; unlike the search in
     * NavigationActivityTest, it never tests the group itself.
     */
    private static <T extends View> T first(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof ViewGroup ? first((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Setup firstRun() {
        return firstRun(false);
    }

    /** Permission screen: the user grants all it asks for, turning the screen meanwhile if told. */
    private Setup firstRun(boolean turned) {
        prefs().setAppState("PermissionRequestState"); // as the splash's continue leaves it
        PermissionScreen screen = open(PermissionScreen.class, null);
        // The first button in the content is the continue button, which asks for the permissions.
        first((ViewGroup) screen.findViewById(android.R.id.content), Button.class).performClick(); // continue
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (turned) {
            // Recreating replaces the activity while the request is pending, so the answer below
            // reaches the new instance, as after a turn of the screen.
            screen = (PermissionScreen) screens.get(screens.size() - 1).recreate().get();
        }
        // Grants on the application first, so that permission checks made while the result is
        // handled agree with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return follow(screen, Setup.class);
    }

    /** Setup's next, Send in the confirmation; the radio reports the SMS sent. */
    private static ShadowSmsManager.TextSmsParams sendActivation(Setup setup) {
        // Next shows a confirmation, and its positive button sends the activation.
        setup.findViewById(R.id.setup_next).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // Runs the queued work that sends the SMS.
        EnqueuedWork.runAll();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Broadcasts the sent PendingIntent's saved intent with RESULT_OK, as the radio does on
        // success; the app then moves to STATUS_SMS_SENT.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(),
                null, null, null, Activity.RESULT_OK, null, null);
        idle(Duration.ZERO);
        return sms;
    }

    /** A text SMS as the system delivers it. */
    private static void deliverText(String from, String text) {
        byte[] tpdu = com.android.internal.telephony.gsm.SmsMessage
                .getDeliverPdu(null, from, text, System.currentTimeMillis()).encodedMessage;
        byte[] pdu = new byte[tpdu.length + 1]; // first octet 0: no service centre address
        System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu});
        // 3gpp matches the GSM PDU built above.
        sms.putExtra("format", "3gpp");
        Carrier.deliver(sms);
    }

    private GreetingActivity activatedNewUser(String greetings) {
        return activatedNewUser(greetings, GreetingActivity.class);
    }

    /**
     * Which screen follows activation depends on the greetings argument of the STATUS, so callers
     * pass the class that goes with it.
     */
    private <T extends Activity> T activatedNewUser(String greetings, Class<T> firstScreen) {
        Setup setup = firstRun();
        sendActivation(setup);
        Carrier.sendDataSms(carrier.status("N", greetings));
        awaitState("ACTIVATED");
        return follow(setup, firstScreen);
    }

    /** Record, play back to the end, keep; then the screen's next button. */
    private static void record(NewEditGreeting editor) {
        tapInDialog(R.id.mStartRecordBtn);
        // Records for three seconds, the length the media info gives.
        idle(Duration.ofSeconds(3));
        tapInDialog(R.id.recordStopAndPlayBtn);
        // Four seconds is longer than the 3000 ms playback, so playback completes before keep is
        // tapped.
        idle(Duration.ofSeconds(4));
        tapInDialog(R.id.mKeepRecordedMsgYesBtn);
        editor.findViewById(R.id.NUT_RightButton).performClick();
        idle(Duration.ZERO);
    }

    /**
     * Several clicks followed by a single idle, as the hidden seven-tap gestures need.
     */
    private static void tap(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
        idle(Duration.ZERO);
    }

    @Test
    public void grantingThePermissionsLeadsToSetup() {
        Setup setup = firstRun();

        // Granting every permission moves the state to PROVISIONED.
        assertEquals("PROVISIONED", prefs().getAppState());
        assertFalse(setup.isFinishing());
        assertNull(ShadowDialog.getLatestDialog()); // no permission dialog on Setup
    }

    /** The answer to the permission request reaches the screen made anew. */
    @Test
    public void grantingAfterTheScreenTurnedLeadsToSetup() {
        firstRun(true);

        assertEquals("PROVISIONED", prefs().getAppState());
    }

    @Test
    public void activationSmsAndStatusActivateTheApp() throws Exception {
        Setup setup = firstRun();

        ShadowSmsManager.TextSmsParams sms = sendActivation(setup);

        // The activation goes to the beacon from GcmConfig, and its text embeds the installed
        // version name.
        assertEquals(GcmConfig.getBeacon(app), sms.getDestinationAddress());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Activate:pv=12;ct=Examplecorp.VVM." + version + ";pt=5499;//VVM", sms.getText());
        assertEquals("STATUS_SMS_SENT", prefs().getAppState());

        Carrier.sendDataSms(carrier.status("N", "B"));
        awaitState("ACTIVATED"); // Setup's answer to the IMAP login the STATUS leads to

        ResponseSharedPref account = prefs();
        assertEquals(carrier.server.getHost(), account.getServerAddress());
        assertEquals(String.valueOf(carrier.server.getPort()), account.getImapPort());
        assertEquals(Carrier.USER, account.getImapUserName());
        assertEquals(Carrier.PASSWORD, account.getImapPassword());
        // These greeting length limits come from the STATUS.
        assertEquals(30000, account.getMaxAllowedGreetingsLength());
        assertEquals(10000, account.getMaxAllowedVoiceSignatureLength());
        // Activation finishes Setup and starts the first tutorial screen.
        assertTrue(setup.isFinishing());
        assertEquals(GreetingActivity.class.getName(), started(setup).getComponent().getClassName());
    }

    /** A STATUS too long for one SMS comes in two parts, which count as one message. */
    @Test
    public void statusInTwoPartsActivatesTheApp() {
        Setup setup = firstRun();
        sendActivation(setup);

        String status = carrier.status("R", "N");
        // Example: if ";pw=" starts at index i, the cut falls at i + 6, after the key and the
        // first two password characters, so the password is split across both parts.
        int cut = status.indexOf(";pw=") + 6; // inside the password
        Carrier.sendDataSms(status.substring(0, cut), status.substring(cut));
        awaitState("ACTIVATED");
        assertEquals(Carrier.PASSWORD, prefs().getImapPassword());
    }

    @Test
    public void textStatusCountsOnlyFromTheSenderNumber() {
        Setup setup = firstRun();
        sendActivation(setup);

        // A STATUS text from any other number is ignored, and the state stays STATUS_SMS_SENT.
        deliverText("5550100999", carrier.status("R", "N"));
        assertEquals("STATUS_SMS_SENT", prefs().getAppState());

        deliverText(prefs().getSenderNumber(), carrier.status("R", "N"));
        awaitState("ACTIVATED");
        assertEquals(ThanksActivity.class.getName(), started(setup).getComponent().getClassName());
    }

    @Test
    public void harmlessMistakesKeepTheUserOnSetup() {
        Setup setup = firstRun();
        sendActivation(setup);

        // A truncated STATUS shows the parsing error toast and sends the state back to
        // PROVISIONED, with no dialog left showing.
        Carrier.sendDataSms("//VVM:STATUS:st=N;rc");
        assertEquals("PROVISIONED", prefs().getAppState());
        assertEquals(app.getString(R.string.parsing_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Each STATUS answers a new activation, so the activation is sent again first.
        sendActivation(setup);
        Carrier.sendDataSms(carrier.status("U", "N"));
        assertEquals("SUBSCRIBER_UNKNOWN", prefs().getAppState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(setup.isFinishing());
        assertNull(started(setup));

        // Once activated, a SUBSCRIBER_UNKNOWN status tells the user so and holds the app back.
        sendActivation(setup);
        Carrier.sendDataSms(carrier.status("R", "N"));
        awaitState("ACTIVATED");
        Carrier.sendDataSms(carrier.status("U", "N"));
        // A second of idling lets the toast post.
        idle(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.please_activate_the_application), ShadowToast.getTextOfLatestToast());
        assertEquals("SUBSCRIBER_UNKNOWN", prefs().getAppState());
    }

    @Test
    public void newUserRecordsGreetingThenVoiceSignature() {
        GreetingActivity greetings = activatedNewUser("B");
        greetings.findViewById(R.id.BeginNUTRightButton).performClick();
        NewEditGreeting editor = follow(greetings, NewEditGreeting.class);
        record(editor);

        GreetingTableHandler table = new GreetingTableHandler(app);
        Greeting greeting = table.getGreeting();
        assertTrue(new File(greeting.getAmrFile()).exists());
        assertEquals(3, greeting.getDurationTime());
        assertFalse(greeting.getGreetingActivatStatus());

        // Read now because getNextStartedActivity removes it; the null that started(editor) then
        // returns proves that the editor started nothing else.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertNull(started(editor)); // the thanks screen waits for the voice signature
        // The voice signature screen is opened from the intent taken above.
        VoiceSignatureActivity signature = open(VoiceSignatureActivity.class, next);
        signature.findViewById(R.id.VSRightButton).performClick();
        record(follow(signature, NewEditGreeting.class));

        assertTrue(new File(table.getVoiceSignature().getAmrFile()).exists());
        assertEquals(ThanksActivity.class.getName(), started(signature).getComponent().getClassName());
    }

    /** Asked for the voice signature alone, the user records it; thanks then closes the tutorial. */
    @Test
    public void thanksClosesTheTutorialAfterTheVoiceSignatureAlone() {
        VoiceSignatureActivity signature = activatedNewUser("V", VoiceSignatureActivity.class);
        signature.findViewById(R.id.VSRightButton).performClick();
        record(follow(signature, NewEditGreeting.class));

        follow(signature, ThanksActivity.class);
        // Runs the queued work that closes the tutorial on the server.
        EnqueuedWork.runAll();

        assertTrue(carrier.server.nutClosed(Carrier.USER));
        assertTrue(prefs().getNutCompletion());
    }

    @Test
    public void thanksUploadsTheGreetingClosesTheTutorialAndOpensTheInbox() throws Exception {
        GreetingActivity greetings = activatedNewUser("G");
        greetings.findViewById(R.id.BeginNUTRightButton).performClick();
        NewEditGreeting editor = follow(greetings, NewEditGreeting.class);
        record(editor);

        ThanksActivity thanks = follow(editor, ThanksActivity.class);
        // Runs the greeting upload and the closing of the tutorial.
        EnqueuedWork.runAll();

        List<StoredMessage> onServer = carrier.server.messages(Carrier.USER, "Greetings");
        assertEquals(1, onServer.size());
        // The uploaded greeting carries the flag that marks it active on the server.
        assertTrue(onServer.get(0).getFlags().contains("$CNS-Greeting-On"));
        assertTrue(carrier.server.nutClosed(Carrier.USER));
        assertTrue(prefs().getNutCompletion());

        File audio = new File(app.getCacheDir(), "voicemail.amr");
        Files.write(audio.toPath(), new byte[] {1, 2, 3, 4});
        // Deposited after the tutorial, so only the inbox's first sync can fetch it.
        String messageId = carrier.server.deposit(Carrier.USER, "12015550123", audio, 4, "Call me");
        thanks.findViewById(R.id.ThanksRightButton).performClick();
        NavigationActivity main = follow(thanks, NavigationActivity.class);

        assertTrue(main.getFragment() instanceof InboxFragment);
        // Peeking leaves the service intent queued; the selection travels as the ordinal of the
        // ServiceSelector value.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(Utils.ServiceSelector.SERVICE_SELECTION_INBOX_FIRST_TIME_SYNC.ordinal(),
                sync.getIntExtra(ImapInterfaceService.SERVICE_SELECTION, -1));
        EnqueuedWork.runAll();
        String amr = new InboxTableHandler(app).getInboxbyMsgID(messageId).getAmrFile();
        // The downloaded file holds exactly the deposited bytes.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(Paths.get(amr)));
    }

    @Test
    public void hiddenNumberEntrySendsTheActivationToTheEnteredBeacon() {
        Setup setup = firstRun();
        // Seven taps on the header open the hidden number dialog.
        tap(setup, R.id.SetupHeader, 7);
        Dialog numbers = ((SetupDialogFragment) setup.getSupportFragmentManager()
                .findFragmentByTag("SetupDialogFragment")).getDialog();
        ((EditText) numbers.findViewById(R.id.etBeacon)).setText("12");
        ((EditText) numbers.findViewById(R.id.etSender)).setText("+15550100222");

        numbers.findViewById(R.id.btnCallRegister).performClick();
        // A two-digit beacon is rejected with a toast, and the dialog stays open.
        assertEquals(app.getString(R.string.wrong_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(numbers.isShowing());

        ((EditText) numbers.findViewById(R.id.etBeacon)).setText("4321");
        // A four-digit beacon is accepted: the dialog closes, the activation goes there, and the
        // sender number is stored.
        numbers.findViewById(R.id.btnCallRegister).performClick();
        EnqueuedWork.runAll();
        assertFalse(numbers.isShowing());
        assertEquals("4321", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("+15550100222", prefs().getSenderNumber());
    }

    @Test
    public void hiddenTimeoutDecidesWhenActivationGivesUp() {
        Setup setup = firstRun();
        tap(setup, R.id.setup_message, 7);
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sets the timeout to 5: the state still shows STATUS_SMS_SENT after four minutes and
        // falls back to PROVISIONED after the fifth.
        first((ViewGroup) timeout.getWindow().getDecorView(), EditText.class).setText("5");
        timeout.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);

        sendActivation(setup);
        idle(Duration.ofMinutes(4));
        assertEquals("STATUS_SMS_SENT", prefs().getAppState());
        idle(Duration.ofMinutes(1));
        assertEquals("PROVISIONED", prefs().getAppState());
        assertEquals(app.getString(R.string.sms_activation_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sevenTapsOnTheLogoLogAndShareTheLog() throws Exception {
        Setup setup = firstRun();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() { // the logger's task runs at once
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });

        // The first seven taps start logging, and the next seven share the log through a chooser.
        tap(setup, R.id.CompanyLogo, 7);
        assertEquals("Logging Started", ShadowToast.getTextOfLatestToast());
        tap(setup, R.id.CompanyLogo, 7);

        Intent chooser = started(setup);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared through the app's file provider authority, and the stream can be
        // opened.
        assertEquals(app.getPackageName() + ".my.package.name.provider", log.getAuthority());
        assertNotNull(app.getContentResolver().openInputStream(log));
    }
}
