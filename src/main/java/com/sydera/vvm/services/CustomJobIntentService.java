package com.sydera.vvm.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the work services, kept short: enqueueWork starts the service with the work intent, and
 * each intent runs through onHandleWork, one at a time on one background thread shared by all
 * subclasses; then the service stops itself. Under Robolectric startService only records the
 * intent, so a test standing in for the system sees what was enqueued and runs it.
 */
public abstract class CustomJobIntentService extends Service {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /**
     * The job id is not used. startService may throw, e.g. IllegalStateException when the app is
     * in the background on Android 8 and later.
     */
    public static void enqueueWork(@NonNull Context context, @NonNull Class<?> cls, int jobId,
            @NonNull Intent work) {
        work.setComponent(new ComponentName(context, cls));
        context.startService(work);
    }

    protected abstract void onHandleWork(@NonNull Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleWork(intent);
                } finally {
                    // Stops only when no later start came in meanwhile.
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
