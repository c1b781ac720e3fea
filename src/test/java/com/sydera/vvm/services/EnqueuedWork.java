package com.sydera.vvm.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for work enqueued through CustomJobIntentService: runs each recorded
 * start of a subclass through onHandleWork on the calling thread, work enqueued meanwhile
 * included, up to 100 runs. Other started services are recorded again afterwards.
 */
public class EnqueuedWork {

    /** Returns how many work intents ran. */
    public static int runAll() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> others = new ArrayList<Intent>();
        int ran = 0;
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            Class<? extends CustomJobIntentService> cls = workClass(intent);
            if (cls == null) {
                others.add(intent);
                continue;
            }
            Robolectric.buildService(cls, intent).create().get().onHandleWork(intent);
            shadowOf(Looper.getMainLooper()).idle();
            if (++ran > 100) {
                throw new AssertionError("work is still being enqueued after " + ran + " runs");
            }
        }
        for (Intent other : others) {
            RuntimeEnvironment.getApplication().startService(other);
        }
        return ran;
    }

    private static Class<? extends CustomJobIntentService> workClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return CustomJobIntentService.class.isAssignableFrom(cls)
                    ? cls.asSubclass(CustomJobIntentService.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
