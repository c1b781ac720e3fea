/*
 * Intent action names for badge updates; the default and the Oreo constant hold the same string.
 */
package com.sydera.vvm.util.badges.impl;

public interface IntentConstants {
    String DEFAULT_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    String DEFAULT_OREO_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
}
