/*
 * Copies the device log into a timestamped text file on external storage. Starting runs a
 * background task that creates the folder and file, then spawns a logcat process that writes to
 * that file. Stopping destroys the process, cancels the task and returns the file path. All state
 * lives in static fields, so only one capture is tracked at a time.
 */
package com.sydera.vvm;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatLogger {

    /**
     * Relative to the external storage root, with a trailing separator so a file name can be
     * appended directly.
     */
    private static String MOVIUS_TMP_DIR = "MOVIUS" + File.separator + "tmp" + File.separator;
    private static Process logcatProcess = null;
    private static LogcatLoggerAsyncTask asyncTask = null;
    private static File logFile = null;

    public static void startLogcatLoggerAsyncTask() {
        asyncTask = new LogcatLoggerAsyncTask();
        // The empty argument is ignored by doInBackground.
        asyncTask.execute("");
    }

    /**
     * Called without a prior start, or called a second time, it hits a null field. The exception
     * is caught and null is returned.
     */
    public static String stopLogcatLogger() {
        String filePath = null;
        try {
            // The process is stopped first so logcat no longer writes to the file whose path is
            // returned.
            logcatProcess.destroy();
            asyncTask.cancel(true);
            filePath = logFile.getAbsolutePath();
            // Cleared so that a second stop returns null instead of the same path.
            logFile = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filePath;
    }

    private static class LogcatLoggerAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            try {
                Date now = new Date();
                // SSSSSS gives milliseconds padded to six digits, so 42 ms becomes 000042 in a
                // name such as LOG_<date>_<time>_000042.txt.
                SimpleDateFormat formatter = new SimpleDateFormat("'LOG'_yyyyMMdd_HHmmss_SSSSSS", Locale.ENGLISH);

                String filePath = Environment.getExternalStorageDirectory() + File.separator + MOVIUS_TMP_DIR;
                File directory = new File(filePath);
                // The result of mkdirs is only logged. A failed mkdirs shows up next as an
                // IOException from createNewFile, which is caught.
                if (!directory.exists()) {
                    boolean isMade = directory.mkdirs();
                    Log.d("LogcatLogger", "Path not exists - " + filePath + " mkdirs = " + isMade);
                }
                logFile = new File(filePath + formatter.format(now).toString() + ".txt");
                // Returns false when the file already exists, and logcat still writes to it.
                boolean createFile = logFile.createNewFile();
                Log.d("LogcatLogger", "Log file - " + logFile.getAbsolutePath() + " createFile = " + createFile);

                String command = "logcat -v time -f " + logFile.getAbsolutePath();
                Log.d("LogcatLogger", "Executing Command - " + command);
                // exec returns at once. The logcat process keeps writing after doInBackground
                // returns, until stopLogcatLogger destroys it.
                logcatProcess = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
