/*
 * Puts a count on the app's launcher icon. applyCount resolves the app's launcher component from
 * the package manager and hands it, with the count, to a single built-in badger. That badger
 * broadcasts the count, package and class name for listening launchers to pick up. When no
 * launcher activity exists, the failure is logged and reported as false instead of thrown.
 */
package com.sydera.vvm.util.badges;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.util.Constants;
import com.sydera.vvm.util.badges.impl.IntentConstants;

import java.util.Collections;
import java.util.List;

/**
 * Sets the count on the app's launcher icon through the one default badger, which broadcasts it
 * to launchers that listen for IntentConstants.DEFAULT_INTENT_ACTION.
 */
public final class ShortcutBadger {

    private static final GenericLogger logger = GenericLogger.getLogger(ShortcutBadger.class);

    /**
     * Its launcher list is empty and nothing checks it, so this badger is used whatever launcher
     * is installed.
     */
    private static final Badger DEFAULT_BADGER = new Badger() {
        @Override
        public List<String> getSupportLaunchers() {
            return Collections.emptyList();
        }

        @Override
        public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
            Intent intent = new Intent(IntentConstants.DEFAULT_INTENT_ACTION);
            // The count travels with the package and class name so a receiver can match it to the
            // right icon.
            intent.putExtra(Constants.BADGE_COUNT, badgeCount);
            intent.putExtra(Constants.BADGE_COUNT_PACKAGE_NAME, componentName.getPackageName());
            intent.putExtra(Constants.BADGE_COUNT_CLASS_NAME, componentName.getClassName());
            context.sendBroadcast(intent);
        }
    };

    private ShortcutBadger() {
    }

    /**
     * Returns false, without a broadcast, when the app has no launcher activity.
     */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            // Null when no activity in the package is declared for the launcher.
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null) {
                // Thrown and caught within this method, so a missing launcher activity ends as a
                // logged warning and a false result.
                throw new ShortcutBadgeException("No launcher activity in " + context.getPackageName());
            }
            DEFAULT_BADGER.executeBadge(context, launchIntent.getComponent(), badgeCount);
            // True means only that the broadcast was sent; whether any launcher received it is not
            // known here.
            return true;
        } catch (ShortcutBadgeException e) {
            logger.w("Badge not applied: " + e.getMessage());
            return false;
        }
    }
}
