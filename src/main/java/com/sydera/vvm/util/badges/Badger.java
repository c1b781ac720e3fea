/*
 * Contract for a badge updater that lists the launchers it supports and sets a component's badge
 * count, failing with ShortcutBadgeException.
 */
package com.sydera.vvm.util.badges;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {

    List<String> getSupportLaunchers();

    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;
}
