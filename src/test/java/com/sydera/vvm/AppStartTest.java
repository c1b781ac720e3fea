/*
 * Checks, under Robolectric, what starting the app leaves behind. The Application's start must
 * create the four tables, schedule a daily repeating alarm, register connectivity and Bluetooth
 * receivers and initialise ACRA. The manifest's launcher must be SplashScreen, and its continue
 * button must lead to PermissionScreen.
 */
package com.sydera.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;

import com.sydera.vvm.database.DatabaseAdapter;
import com.sydera.vvm.ui.PermissionScreen;
import com.sydera.vvm.ui.SplashScreen;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The start: the Application from the manifest, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWhole() {
        Context app = RuntimeEnvironment.getApplication();
        // The Application the tests get is FreshProcessApplication, a subclass, so the instanceof
        // check still holds.
        assertTrue(app instanceof ApplicationContextProvider);
        // Counts how many of the four names exist as tables; 4 means every one was created, and a
        // single missing table gives 3.
        Cursor tables = DatabaseAdapter.getInstance(app).getDatabase().rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN (?,?,?,?)",
                new String[] {"inbox", "trash", "DeletedInbox", "greeting"});
        tables.moveToFirst();
        assertEquals(4, tables.getInt(0));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must repeat once a day (INTERVAL_DAY).
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // A receiver must match each action, so the Application registered both.
        assertTrue(shadowApp.hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(shadowApp.hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)));
        assertTrue(ACRA.isInitialised());
    }

    @Test
    public void launcherShowsSplashAndContinueAsksForPermissions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so its layout exists
        // before findViewById.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Confirms that the manifest's launcher is the SplashScreen class built above.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        View next = splash.findViewById(R.id.splash_continue);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();

        // Robolectric records the started intent without launching the activity, so the test reads
        // its target class.
        assertEquals(PermissionScreen.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
