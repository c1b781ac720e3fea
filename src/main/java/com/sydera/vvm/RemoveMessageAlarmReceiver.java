/*
 * Schedules and handles a daily broadcast. setRecurringAlarm registers a repeating wake-up alarm
 * whose PendingIntent targets this class, and each delivery runs the removed-message sync. The
 * alarm fields are filled only by setRecurringAlarm on the same instance, which CancelAlarm relies
 * on.
 */
package com.sydera.vvm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydera.vvm.imap.NewLocalDbCreator;

/**
 * Triggers a daily sync for removed messages.
 */
public class RemoveMessageAlarmReceiver extends BroadcastReceiver {
    
    AlarmManager am;
    PendingIntent pi;
    Intent intent;

    /**
     * Each receiver instance builds its own creator, including the short-lived one the system
     * makes for every broadcast.
     */
    NewLocalDbCreator newlocalDbCreator = new NewLocalDbCreator();
    private static final String DEBUG_TAG = "AlarmReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(DEBUG_TAG, "Recurring alarm; Remove Messages Start.");

        // Runs synchronously inside onReceive, on the main thread.
        newlocalDbCreator.syncForRemoveMessages();
        
    }
    
    public void setRecurringAlarm(Context context) {
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(context, RemoveMessageAlarmReceiver.class);
        // Request code 0, flags 0 and the same intent match the earlier PendingIntent.
        // setRepeating then replaces the existing alarm, so scheduling on every launch does not
        // stack alarms.
        pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        // first trigger one minute after the epoch, then repeated once a day
        am.setRepeating(AlarmManager.RTC_WAKEUP, 60000, AlarmManager.INTERVAL_DAY, pi);
    }
    
    /**
     * Acts only if setRecurringAlarm ran on this same object; on a fresh instance am and pi are
     * null and nothing is cancelled.
     */
    public void CancelAlarm(Context context) {
        if (am != null && pi != null) {
            am.cancel(pi);
        }
    }
    
    
}
