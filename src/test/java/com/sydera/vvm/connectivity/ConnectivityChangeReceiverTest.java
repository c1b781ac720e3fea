/*
 * Exercises the app's reaction to network changes. A Wi-Fi broadcast must queue a sync only after
 * activation. A cellular network the app bound itself to must be released when the platform
 * reports it lost. When cellular data is forced and only Wi-Fi is up, the availability check must
 * wait for the cellular network it requested. Each test starts its own carrier server; only the
 * sync test activates the app.
 */
package com.sydera.vvm.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sydera.vvm.Carrier;
import com.sydera.vvm.configuration.MoviusConfiguration;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.services.EnqueuedWork;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** Connectivity: a change starts a sync once the app is activated; the cellular network it asks for. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeReceiverTest {
    private Carrier carrier;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No activation here: the first test checks behaviour both before and after activating.
        carrier = new Carrier();
    }

    @After
    public void tearDown() throws Exception {
        carrier.stop();
    }

    /** Wi-Fi comes up, and the platform says so. */
    private void wifiConnects() {
        // Sets Wi-Fi as connected in the shadow connectivity manager, then broadcasts the change.
        // Idling the main looper delivers it to the registered receivers.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeSyncsOnlyWhenActivated() throws Exception {
        wifiConnects();
        // Before activation the change queues no work, so runAll runs 0 jobs.
        assertEquals(0, EnqueuedWork.runAll());

        carrier.activate();
        File amr = new File(app.getCacheDir(), "vm.amr");
        Files.write(amr.toPath(), new byte[] {1, 2, 3});
        String id = carrier.server.deposit(Carrier.USER, "12015550123", amr, 5, null);
        wifiConnects();
        // Once activated, the same change queues exactly one job, which syncs the deposited
        // voicemail into the inbox.
        assertEquals(1, EnqueuedWork.runAll());
        assertEquals(id, new InboxTableHandler(app).getAllInbox().get(0).getMessageId());
    }

    /** The cellular network that the app bound itself to is let go of when it is lost. */
    @Test
    public void aLostCellularNetworkNoLongerCarriesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for cellular data, which registers a network callback; the test then calls that
        // callback as the platform would.
        GenericConnectivityManager.getInstance().forceToConnectCellularData();
        ConnectivityManager.NetworkCallback platform = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network cellular = ShadowNetwork.newInstance(7);

        // onAvailable binds the process to the network and onLost unbinds it. The static
        // cellularNetworkbinded flag must be false afterwards.
        platform.onAvailable(cellular);
        assertEquals(cellular, cm.getBoundNetworkForProcess());
        platform.onLost(cellular);
        assertNull(cm.getBoundNetworkForProcess());
        assertFalse(GenericConnectivityManager.cellularNetworkbinded);
    }

    /** A customization that keeps the app on cellular data, on Wi-Fi: the app awaits the network it asks for. */
    @Test
    public void withCellularForcedTheAppAwaitsTheCellularNetwork() throws Exception {
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is disconnected, so availability can only come from the cellular network the
        // app requests.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        wifiConnects();
        // These are static switches; the finally block resets them so later tests in the same
        // class loader see the defaults.
        MoviusConfiguration.CellularOnly = true;
        MoviusConfiguration.ForceToCellularDataConnect = true;
        try {
            // Reads the switches above into stored settings; the second construction in finally
            // stores the defaults again.
            new ResponseSharedPref(); // stores the customization's settings
            // Plays the platform on another thread: it polls every 10 ms until the app has
            // registered its callback, waits 200 ms more, then reports a network available. It
            // must be another thread because the check below waits on the test's own thread.
            Thread platform = new Thread() {
                @Override
                public void run() {
                    try {
                        while (shadowOf(cm).getNetworkCallbacks().isEmpty()) {
                            Thread.sleep(10);
                        }
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // If interrupted, the thread reports nothing and the check below does not
                        // get its network.
                        return;
                    }
                    shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(7));
                }
            };
            platform.start();
            // Only returns true once the callback from the other thread has reported the network.
            assertTrue(Utils.isNetworkAvaliable());
        } finally {
            MoviusConfiguration.CellularOnly = false;
            MoviusConfiguration.ForceToCellularDataConnect = false;
            new ResponseSharedPref();
        }
    }
}
