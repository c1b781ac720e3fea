/*
 * Checked exception for badge failures, built from a message and optionally the exception that
 * caused it.
 */
package com.sydera.vvm.util.badges;

public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception exception) {
        super(message, exception);
    }
}
