/*
 * Holds shared constants: the ADK interface pairs a plain and a secure protocol name with a port
 * each. The rest are a header name and its two values, status strings, a greeting length
 * threshold, badge preference keys and a badge intent action.
 */
package com.sydera.vvm.util;

import java.util.HashMap;

public class Constants {

    /**
     * WebRequest treats sPORT specially: using it installs a new default SSL socket factory, while
     * PORT does not.
     */
    public static interface ADK {
        public static final String PROTOCOL = "http";
        public static final String sPROTOCOL = "https";
        public static final int PORT = 8020;
        public static final int sPORT = 8021;
    }

    public static final String IMAP_HEADER_SENSITIVITY = "Sensitivity";
    public static final String SENSITIVITY_PRIVATE = "private";
    public static final String SENSITIVITY_NORMAL = "normal";
    public static final String NO_NETWORK = "No Network";
    public static final String NO_ATTACHMENT = "No Attachment";
    public static final String OK = "Ok";
    public static final long GREETING_MIN_LENGTH = 2000;

    public static final String BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    public static final String BADGE_COUNT_CLASS_NAME = "badge_count_class_name";
    public static final String BADGE_COUNT = "badge_count";
    public static final String BADGE_COUNT_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Public and mutable; the static block below fills it with two keys that each map to
     * themselves.
     */
    public static HashMap<String, String> notifMap = new HashMap<String, String>();

    static {
        notifMap.put("7", "7");
        notifMap.put("8", "8");
    }
}
