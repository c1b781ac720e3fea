/*
 * Runs the settings screen and the components that reach it inside Robolectric, against a Carrier
 * that setUp activates and tearDown stops. Each screen test opens the activity through open(),
 * then works the preference list with tap, choose and chooseTone. These helpers find a
 * preference's list position, click it and idle the main looper so dialogs and saved values settle
 * before the asserts run. A create listener collects every MediaPlayer in players, so chooseTone
 * can check that the newest player is previewing the chosen tone. The other tests feed input
 * through a local HTTPS web API, a data SMS, Bluetooth broadcasts or a local HTTP server, then
 * read the results from shared preferences or shadows.
 */
package com.sydera.vvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydera.vvm.Carrier;
import com.sydera.vvm.R;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.gcm.adk.AdkCallServiceProcessor;
import com.sydera.vvm.services.EnqueuedWork;
import com.sydera.vvm.sms.SmsActivationService;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.stubs.WebApiStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/** Jobs of the settings screen, and what reaches it while it is open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Activated before each test and stopped after it, so every test starts with an activated
     * carrier.
     */
    private Carrier carrier;
    private Context app;
    /**
     * Assigned by the tests that call open(); tap reads its view and preference screen, so tap,
     * choose and chooseTone need it set first.
     */
    private SettingsFragment settings;
    /**
     * Filled in creation order by the listener set in setUp, so its last element is the most
     * recently created player; JUnit builds a new instance per test, so the list starts empty each
     * time.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        carrier = new Carrier();
        carrier.activate();
        // Registered before any screen opens, so players created while the activity is being set
        // up are recorded too.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        carrier.stop();
    }

    private SettingsFragment open() {
        // setup() drives the activity through create, start and resume; idling the main looper
        // afterwards runs posted fragment transactions, so the fragment can be found in
        // android.R.id.content.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a row of the settings list. */
    private void tap(int key) {
        // The list view does the clicking, while the adapter is only searched for the row's
        // position.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        // Adapter positions count every row, including group headers, so a preference's position
        // is found by comparing each item by identity with the preference for the key; if none
        // matches, nothing is clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == settings.findPreference(app.getString(key))) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the click's effects, such as an opened dialog or a saved toggle, happen before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list setting's row, then the entry at index in the dialog it opens. */
    private void choose(int key, int index) {
        tap(key);
        // The newest dialog is the one the tap just opened; clicking entry index 2 of the Wi-Fi
        // download list, for example, is what leads to the stored "2" checked later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the tone at index (res/raw/raw); the newest player, the preview, plays it. */
    private void chooseTone(int index, int raw) {
        // The preview's data source is expected to be this android.resource URI built from the
        // package name and raw resource id; DataSource values compare equal when their text
        // matches.
        DataSource tone = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
        // A shadow player can only prepare and play a source that has media info registered: here
        // 500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(tone, new ShadowMediaPlayer.MediaInfo(500, 0));
        choose(R.string.vm_notification_sounds_key, index);
        // The preview is taken to be the player created last, so no other player may be created
        // between the choice and this line.
        MediaPlayer preview = players.get(players.size() - 1);
        assertEquals(tone, shadowOf(preview).getDataSource());
        assertTrue(preview.isPlaying());
    }

    @Test
    public void settingsChangeToneIsPreviewedVersionShows() {
        settings = open();
        // The version row's summary is checked as shown text, not as stored data.
        assertEquals("2.95", settings.findPreference(app.getString(R.string.vm_version)).getSummary());

        choose(R.string.vvm_message_playback_key, 0);
        choose(R.string.vm_download_wifi_key, 2);
        // The mobile data row is a plain toggle with no dialog, so a tap is enough; its stored
        // value reads "1" afterwards.
        tap(R.string.vm_download_mobile_data_key);
        choose(R.string.vm_download_when_roaming_key, 1);
        choose(R.string.arrange_by_key, 2);
        chooseTone(3, R.raw.fly);

        // A new SettingsSharedPref reads back what the screen saved; every value is a string
        // except the notification sound, which is stored as the int index 3.
        SettingsSharedPref stored = new SettingsSharedPref();
        assertEquals("0", stored.getMessage_playback());
        assertEquals("2", stored.getDownloadWifi());
        assertEquals("1", stored.getDownloadMobileData());
        assertEquals("1", stored.getRoamingRadioButtonSelection());
        assertEquals("2", stored.getSortRadiobuttonSelection());
        assertEquals(3, stored.getNotificationSound());
        // The playback row's summary follows the chosen entry, index 0.
        assertEquals("Automatic", settings.findPreference(app.getString(R.string.vvm_message_playback_key)).getSummary());
    }

    @Test
    public void openingSettingsStoresTheAutoForwardSetupFromTheWebApi() throws Exception {
        // Mode 0 is MODE_PRIVATE; this is the preference file the screen writes the auto-forward
        // setup into.
        final SharedPreferences autoForward = app.getSharedPreferences("Autoforward", 0);
        // The third argument, "7", is what comes back as AutoforwardId at the end.
        WebApiStub webApi = new WebApiStub("127.0.0.1", 8021, "7");
        webApi.start();
        // The stub's socket factory becomes the default for every HttpsURLConnection opened
        // afterwards, so the test's own request and the screen's fetch both reach the local stub
        // over TLS.
        HttpsURLConnection.setDefaultSSLSocketFactory(webApi.sslContext().getSocketFactory());
        try {
            // Registers a notification before the screen opens, so the fetch started on opening
            // finds one; the encoded %40 in the destination comes back as "@".
            HttpURLConnection add = (HttpURLConnection) new URL("https://127.0.0.1:8021/adk/services/mcpwebapi/"
                    + "notifications/add?application_name=Message+Me&destination=me%40mail.example&enabled=true&ntfid=16")
                    .openConnection();
            add.setRequestMethod("POST");
            // Reading the response code sends the POST and confirms that the stub took it.
            assertEquals(200, add.getResponseCode());

            settings = open();
            // The fetch finishes off the test thread, so the test polls until notiID is written
            // instead of asserting at once.
            Carrier.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return autoForward.contains("notiID");
                }
            });
        } finally {
            // Stops the stub even if the wait fails, freeing port 8021 for later tests.
            webApi.stop();
        }
        // Read after the stub stops, since the values are already stored by then.
        assertEquals("7", autoForward.getString("AutoforwardId", null));
        assertEquals("16", autoForward.getString("notiID", null));
        assertEquals("me@mail.example", autoForward.getString("notiemail", null));
        assertTrue(autoForward.getBoolean("notienabled", false));
        assertTrue(new SettingsSharedPref().getAutoForwardCheckBoxValue());
    }

    /** The carrier's STATUS "provisioned, not active" is the deactivation SMS the screen heeds. */
    @Test
    public void deactivationSmsWhileSettingsAreOpenDeactivates() {
        settings = open();
        // The asserts follow directly, with no idle or wait, so the SMS must be handled by the
        // time sendDataSms returns.
        Carrier.sendDataSms(carrier.status("P", "N"));
        assertEquals("DEACTIVATED", new ResponseSharedPref().getAppState());
        // Deactivation also leaves the stored beacon number as an empty string.
        assertEquals("", new ResponseSharedPref().getBeaconNumber());
    }

    /** The deactivation SMS that the screen asks the SMS service for follows its template. */
    @Test
    public void deactivationSmsEndsWithItsFieldsSeparatorAndTheClientSuffix() throws Exception {
        new ResponseSharedPref().setBeaconNumber(GcmConfig.getBeacon(app)); // as the activation stored it
        // The service gets the deactivate selection as an extra; runAll then runs the queued work
        // on the test thread, so the SMS is sent before the assertion.
        SmsActivationService.startAction(app, new Intent(app, SmsActivationService.class).putExtra(
                SmsActivationService.SMS_ACTIVATION_SERVICE_SELECTION, SmsActivationService.SMS_ACTIVATION_SERVICE_SELECTION_DEACTIVATE));
        EnqueuedWork.runAll();

        // Reads versionName from the package manager, so the expected text tracks the build's
        // version without a literal.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Only the last message sent through the default SmsManager is checked, and its whole text
        // must match.
        assertEquals("Deactivate:pv=12;ct=Examplecorp.VVM." + version + ";//VVM",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    /**
     * Where the preview plays follows the headset: linked with Bluetooth on, over SCO; gone with
     * Bluetooth off, on the speaker (the default audio setting).
     */
    @Test
    public void headsetConnectingOrLeavingMovesThePreview() {
        settings = open();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Any well-formed address works with getRemoteDevice; the same device object is put in
        // both broadcasts.
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");

        // The adapter is enabled before the connect broadcast, matching the "linked with Bluetooth
        // on" case.
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // The preview starts after the connect broadcast, so the routing is picked while the
        // headset counts as present.
        chooseTone(3, R.raw.fly);
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // A different tone index makes a new preview player, so chooseTone checks fresh playback
        // after the disconnect.
        chooseTone(4, R.raw.happy_jump);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    /**
     * The policy screen shows a fetched page as it came, "#" and "%" included, the error text for
     * a reply that holds no page, and nothing more once it is closed.
     */
    @Test
    public void privacyPolicyShowsFetchedPagesUntilClosed() throws Exception {
        // Port 0 lets the system pick a free port, which is read back at 235.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Paths ending in .xml get "<policy/>"; any other path gets its own path in an
                // HTML paragraph, so /policy.html gives "<p>/policy.html: 100% #1</p>", with the
                // "%" and "#" that must survive loading.
                byte[] body = (path.endsWith(".xml") ? "<policy/>" : "<p>" + path + ": 100% #1</p>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "text/xml" : "text/html");
                // Sending the exact body length fixes the Content-Length before the body is
                // written.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        pages.start();
        String base = "http://127.0.0.1:" + pages.getAddress().getPort();
        Carrier.network(false); // offline, the screen starts no fetch of its own: the test makes them as its task does
        ActivityController<PrivacyPolicy> screen = Robolectric.buildActivity(PrivacyPolicy.class).setup();
        // The WebView shadow records loadData and loadDataWithBaseURL calls separately, which
        // tells the error path apart from the page path.
        ShadowWebView shown = shadowOf((WebView) screen.get().findViewById(R.id.webview));
        try {
            // The XML reply is expected to be shown through loadData with the error text, while
            // the HTML reply goes through loadDataWithBaseURL.
            new AdkCallServiceProcessor(null).getPrivacyPolicy(base + "/policy.xml");
            assertEquals("Errororrr", shown.getLastLoadData().data);
            new AdkCallServiceProcessor(null).getPrivacyPolicy(base + "/policy.html");
            assertEquals("<p>/policy.html: 100% #1</p>", shown.getLastLoadDataWithBaseURL().data);

            // Closes the screen fully before the next fetch, so that fetch runs with no open
            // policy screen.
            screen.pause().stop().destroy();
            new AdkCallServiceProcessor(null).getPrivacyPolicy(base + "/later.html");
        } finally {
            // Stopped with no delay, even when an assertion fails.
            pages.stop(0);
        }
        // The last page shown is still the earlier one, so the fetch made after closing reached
        // nothing.
        assertEquals("<p>/policy.html: 100% #1</p>", shown.getLastLoadDataWithBaseURL().data);
    }
}
