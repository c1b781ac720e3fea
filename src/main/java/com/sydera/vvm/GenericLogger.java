package com.sydera.vvm;

import android.util.Log;

import com.google.common.base.Strings;

/**
 * A wrapper for Android Log class.
 * <p/>
 * This is intended to wrap the usage of android.util.Log and to provide additional functionality.
 * It prefixes all messages with the {@link #_logPrefix} which allows for easy filtration of already
 * of application specific messages.
 * <p/>
 * If you want to add a filter for the tag, add it here.
 */
public class GenericLogger {
    
    // Modify the value of this to set a custom log tag
    private final static String APP_TAG = "MoviusVVM";
    private final static String MARKER = "###########################################################################";
    private final static String MARKER_HALF = "#####  ";
    private static final String tab = "     ";
    private final String _logPrefix;
    
    /**
     * Retrieve a logger for the given class name. This will be used to append the
     * log message.
     *
     * @param clazz - The class from which this is called
     * @return - the logger instance
     */
    public static GenericLogger getLogger(final Class<?> clazz) {
        // The prefix becomes "SimpleName: ", so a call d("start") logs "SimpleName: start" under
        // APP_TAG.
        return new GenericLogger(clazz.getSimpleName() + ": ");
    }
    
    /**
     * Retrieve a logger. No class log prefix to be appended.
     *
     * @return - the logger instance
     */
    public static GenericLogger getLogger() {
        return new GenericLogger();
    }
    
    /**
     * With a null prefix, getMsg returns the message unchanged.
     */
    private GenericLogger() {
        _logPrefix = null;
    }
    
    private GenericLogger(final String logPrefix) {
        _logPrefix = logPrefix;
    }
    
    private String getMsg(final String msg) {
        return (_logPrefix != null) ? _logPrefix + msg : msg;
    }
    
    /**
     * Logs an info message with the logger prefix.
     *
     * @param msg - the message
     */
    public void i(final String msg) {
        Log.i(APP_TAG, getMsg(msg));
    }
    
    /**
     * Logs an info message with the logger prefix. The exception would also be logged.
     *
     * @param msg - the message
     * @param ex  - exception thrown to be logged.
     */
    public void i(final String msg, final Throwable ex) {
        Log.i(APP_TAG, getMsg(msg), ex);
    }
    
    /**
     * Logs a debug message with the logger prefix.
     *
     * @param msg - the message
     */
    public void d(final String msg) {
        Log.d(APP_TAG, getMsg(msg));
    }
    
    public void d(final String text, final int leveNum) {
        Log.d(APP_TAG, getFormattedString(text, leveNum, false));
        
    }
    
    public void d(final String text, final int leveNum, final boolean isMarked) {
        Log.d(APP_TAG, getFormattedString(text, leveNum, isMarked));
    }
    
    /**
     * The class prefix is added only at level 0. Example: level 2, marked, text "x" gives "\n#####
     * ", then ten spaces, "x", six spaces and "#####  ". A negative level makes Strings.repeat
     * throw IllegalArgumentException.
     */
    private String getFormattedString(final String text, final int leveNum, final boolean isMarked) {
        final String indent = Strings.repeat(tab, leveNum);
        String start = "";
        if (isMarked) {
            start = "\n" + MARKER_HALF;
        }
        String middle = null;
        if (leveNum == 0) {
            middle = start + indent + getMsg(text);
        } else {
            middle = start + indent + text;
        }
        if (isMarked) {
            middle += "      " + MARKER_HALF;
        }
        return middle;
    }
    
    /**
     * Logs a debug message with the logger prefix. The exception would also be logged.
     *
     * @param msg - the message to log.
     * @param ex  - the exception to be logged
     */
    public void d(final String msg, final Throwable ex) {
        Log.d(APP_TAG, getMsg(msg), ex);
    }
    
    /**
     * Logs a warning message with the logger prefix.
     *
     * @param msg - the message to print
     */
    public void w(final String msg) {
        Log.w(APP_TAG, getMsg(msg));
    }
    
    /**
     * Logs a warning message with the logger prefix. The exception would also be logged.
     *
     * @param msg - the message to print.
     * @param ex  - the exception to be printed.
     */
    public void w(final String msg, final Throwable ex) {
        Log.w(APP_TAG, getMsg(msg), ex);
    }
    
    /**
     * Logs an error message with the logger prefix.
     *
     * @param msg - the message to print
     */
    public void e(final String msg) {
        Log.e(APP_TAG, getMsg(msg));
    }
    
    /**
     * Logs an error message with the logger prefix. The exception would also be logged.
     *
     * @param msg - the message to print.
     * @param ex  - the exception to be printed.
     */
    public void e(final String msg, final Throwable ex) {
        Log.e(APP_TAG, getMsg(msg), ex);
    }
}
