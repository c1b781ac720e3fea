/*
 * Counts taps on a hidden gesture and toggles logcat capture on the seventh tap within 160 seconds
 * of the first. Turning it on starts the logger. Turning it off takes the log file path, wraps it
 * in a FileProvider content URI and opens a share chooser. The tap count and the on/off flag are
 * static and shared by all instances, while each instance keeps its own start time and Context.
 */
package com.sydera.vvm.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.LogcatLogger;
import com.sydera.vvm.R;

import java.io.File;

public class ToggleLogSender {
    private static final GenericLogger logger = GenericLogger
            .getLogger(ToggleLogSender.class);
    private static final int MAX_TAP_COUNT = 7;
    /**
     * 160 seconds in milliseconds, the allowed span from the first tap to the last.
     */
    private static final int TIME_DIFFERENCE = 160 * 1000;
    private static int tapCount = 0;
    private long startTimestamp;
    private static boolean loggingEnabled = false;

    private Context context;


    public ToggleLogSender(Context context) {
        this.context = context;
        startTimestamp = System.currentTimeMillis();
    }

    public void confirmHiddenGesture() {
        // If TIME_DIFFERENCE is exceeded, set tap count to 0
        if (System.currentTimeMillis() - startTimestamp > TIME_DIFFERENCE) {
            // This runs before the increment, so a tap after the window restarts the sequence as
            // tap 1 and refreshes the start time.
            logger.d("Tap count is reset");
            tapCount = 0;
        }

        tapCount++;

        if (tapCount == 1) {
            // Storing the starting time
            startTimestamp = System.currentTimeMillis();
            logger.d("Start timestamp = " + startTimestamp);
        }

        // Warns only on taps 5 and 6. For example, tapCount 5 gives stepsRemaining 2, which
        // produces "Tap two more times to start logging" while logging is off.
        if (tapCount == (MAX_TAP_COUNT - 1) || tapCount == (MAX_TAP_COUNT - 2)) {
            int stepsRemaining = MAX_TAP_COUNT - tapCount;
            String notificationMsg = "Tap " + (stepsRemaining == 1 ? "one more time to " : "two more times to ") + (loggingEnabled ? "end" : "start") + " logging";
            Toast.makeText(context, notificationMsg, Toast.LENGTH_SHORT).show();
        }

        // The count is cleared whether or not the window check passes, so seven slow taps just
        // begin a new sequence.
        if (tapCount >= MAX_TAP_COUNT) {
            tapCount = 0;
            long endTimestamp = System.currentTimeMillis();
            logger.d("End timestamp = " + endTimestamp);
            if (endTimestamp - startTimestamp <= TIME_DIFFERENCE) {
                // The flag flips before the logger call, so it stays flipped even if that call
                // throws; the exception is only printed.
                loggingEnabled = !loggingEnabled;
                if (true == loggingEnabled) {
                    //Logging enabled
                    try {
                        LogcatLogger.startLogcatLoggerAsyncTask();
                        Toast.makeText(context, "Logging Started", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //Logging disabled
                    try {
                        String file = LogcatLogger.stopLogcatLogger();
                        Toast.makeText(context, "Logging Stopped", Toast.LENGTH_SHORT).show();
                        if (file == null) {
                            logger.d("file is null so cant attach ");
                            return;
                        }
                        File fileWithinMyDir = new File(file);
                        // The authority must match a FileProvider declared for this package, or
                        // getUriForFile throws and no share happens.
                        Uri myUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", fileWithinMyDir);
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setType("text/plain");
                        intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                                "LOGS");
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, myUri);
                        context.startActivity(Intent.createChooser(intentShareFile, ApplicationContextProvider.getContext().getResources().getString(R.string.share_chooser_title)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
