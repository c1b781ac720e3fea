package com.sydera.vvm;

import com.sydera.vvm.database.DatabaseAdapter;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.ui.InboxFragment;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application as a new process starts it. Robolectric keeps one class loader for many
 * tests, so without this the app's process-wide caches (database, preferences) would still be the
 * earlier test's. Every test uses it (robolectric.properties).
 */
public class FreshProcessApplication extends ApplicationContextProvider {
    @Override
    public void onCreate() {
        DatabaseAdapter.setInstance(null);
        ReflectionHelpers.setStaticField(Utils.class, "mResponseSharedPref", null);
        ReflectionHelpers.setStaticField(InboxFragment.class, "pref", null);
        super.onCreate();
    }
}
