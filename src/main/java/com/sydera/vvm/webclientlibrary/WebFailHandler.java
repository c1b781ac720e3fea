/*
 * Retry policy for WebRequest. A status of -1 is retried up to RETRY_MAX times in a row. HTTP 200
 * clears the count, and any other status is not retried and leaves the count unchanged.
 */
package com.sydera.vvm.webclientlibrary;

import android.util.Log;

import java.net.HttpURLConnection;

public class WebFailHandler implements IWebFailHandler {
    private static final String TAG = "WebFailHandler";

    private static final int RETRY_MAX = 2;
    /**
     * Counts consecutive -1 reports across every request that shares this handler.
     */
    private int retries = 0;
    private boolean failedOver = false;

    public boolean webStatus(int status) {
        boolean retry = false;
        Log.d(TAG, "webStatus(" + status + ")");

        switch (status) {
            case -1:
                // Post-increment: with RETRY_MAX 2, the first and second calls return true
                // (retries 1, then 2). The third returns false and resets the count to 0, so a
                // fourth call would retry again.
                if (retries++ < RETRY_MAX) {
                    Log.w(TAG, "Retry " + retries);
                    retry = true;
                } else {
                    Log.w(TAG, "Exceeds RETRY_MAX");
                    retries = 0;
                }
                break;
            // Only 200 clears the count, so a 404 between network failures does not give back used
            // retries.
            case HttpURLConnection.HTTP_OK:
                Log.d(TAG, "Status ok, resetting...");
                retries = 0;
                failedOver = false;
                break;
        }

        return retry;
    }
}
