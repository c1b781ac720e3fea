/*
 * Shows one progress dialog at a time, with a countdown that updates the message and cancels the
 * dialog when the timeout runs out. getInstance picks or replaces the shared dialog and stores the
 * timeout in a static slot. show(String) moves that value into the active timeout, restarts the
 * timer and shows the dialog. On expiry it toasts the timeout in seconds and cancels, and
 * cancelling clears both timeout fields.
 */
package com.sydera.vvm.ui.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.R;

/**
 * One shared dialog for the app. The Context from the first getInstance call is kept, and contexts
 * passed later are ignored while that dialog is showing; otherwise a new dialog is made for them.
 */
public class SingletonProgressDialog extends ProgressDialog {
    private static final String TAG = "SingletonProgressDialog";
    /**
     * Active timeout in milliseconds, read by the ticks and by the expiry toast.
     */
    private static long sTimeout;

    private static long sTimeoutTemp;
    private static long sUpdateTime = 5000l;
    public static SingletonProgressDialog INSTANCE;
    private TimeoutTimer timer;
    private final Context mOwner;

    private SingletonProgressDialog(Context context) {
        super(context);
        mOwner = context;
    }

    public static SingletonProgressDialog getInstance(Context context, long timeout) {
        // The shared dialog is replaced only when none exists, or when it belongs to another
        // Context and is not showing. A dialog that is showing is reused even by a different
        // caller.
        if (INSTANCE == null || (INSTANCE.mOwner != context && !INSTANCE.isShowing())) {
            INSTANCE = new SingletonProgressDialog(context);
        }
        sTimeoutTemp = timeout;
        return INSTANCE;
    }

    public class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds elapsed. For example, sTimeout 30000 and millisUntilFinished 24990
            // give 30 - 24 = 6.
            int timeElapsed = (int) sTimeout / 1000 - (int) millisUntilFinished / 1000;
            SingletonProgressDialog.this.setMessage("Elapsed: " + timeElapsed);
            Log.d(TAG, "Elapsed: " + timeElapsed);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Timer finished");
            forcedFinishTimerExpired();
        }
    }


    public void show(String msg) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setMessage(msg);
        // The pending timeout is consumed here, so getInstance must be called before each
        // show(String); otherwise the timer is built with 0.
        sTimeout = sTimeoutTemp;
        sTimeoutTemp = 0l;
        if (timer != null) {
            timer.cancel();
        }
        timer = new TimeoutTimer(sTimeout, sUpdateTime);
        timer.start();

        show();
    }

    public void forcedFinishTimerExpired() {
        Context context = ApplicationContextProvider.getContext();
        String timeoutString = String.format("%d", (int) (sTimeout / 1000));
        Toast.makeText(context, context.getString(R.string.fetch_greetings_timeout_message) + ": " + timeoutString + " seconds", Toast.LENGTH_LONG).show();
        cancel();
    }

    private void resetTimerValues() {
        sTimeout = 0l;
        sTimeoutTemp = 0l;
        timer.cancel();
    }

    @Override
    public void cancel() {
        resetTimerValues();
        super.cancel();
    }
}
