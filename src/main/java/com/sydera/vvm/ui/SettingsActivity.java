/*
 * Shows the app's settings by putting SettingsFragment into the content area and makes the action
 * bar's home button close the screen. It also offers a static helper that reads the installed
 * version name and falls back to the build-time one.
 */
package com.sydera.vvm.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.sydera.vvm.BuildConfig;
import com.sydera.vvm.GenericLogger;

/**
 * Hosts SettingsFragment, a platform PreferenceFragment, in the content view.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final GenericLogger logger = GenericLogger.getLogger(SettingsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a first creation: after a recreation the fragment manager restores
        // SettingsFragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Uses the platform fragment manager, not the support one, because SettingsFragment is
            // a platform PreferenceFragment.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    /**
     * Runs before SettingsFragment's handler, which takes home and does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever activity started this one rather than rebuilding an
            // up-navigation stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The manifest's versionName, or BuildConfig.VERSION_NAME when it cannot be read, so never
     * null.
     */
    public static String getVersionFromManifest(Context context) {
        String version = null;
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.d("NameNotFoundException : " + e.getMessage());
        }
        // A null versionName, as well as a failed lookup, ends in the BuildConfig value.
        return version != null ? version : BuildConfig.VERSION_NAME;
    }
}
