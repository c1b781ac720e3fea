/*
 * Writes a recorded greeting to the greeting table, either as a new entry or as an update to an
 * existing one. It reports the outcome both as a return value and through an optional
 * OnDbCreationFinish callback, which runs synchronously on the calling thread.
 */
package com.sydera.vvm.imap;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.storage.SettingsSharedPref;

/**
 * Saves and updates recorded greetings in the local database
 * and notifies the caller when it has finished its work.
 */

public class LocalDbCreator {
    /**
     * Optional: when null, results are only returned.
     */
    private OnDbCreationFinish caller;
    private FragmentActivity mActivity;
    private static final String TAG = "LocalDbCreator";
    private static final GenericLogger logger = GenericLogger.getLogger(LocalDbCreator.class);
    private SettingsSharedPref pref;


    /**
     * The callback also serves as the activity when it is a FragmentActivity; otherwise mActivity
     * stays null.
     */
    public  LocalDbCreator(OnDbCreationFinish caller) {
        this.caller = caller;
        if (caller != null) {
            if (caller instanceof FragmentActivity) {
                mActivity = (FragmentActivity) caller;
            } else {
                Log.d(TAG, "LocalDbCreatorunable to set activity.");
            }
        } else {
            Log.d(TAG, "LocalDbCreatorcaller is null");
        }
    }

    public LocalDbCreator(FragmentActivity mActivity, OnDbCreationFinish caller) {
        this.caller = caller;
        this.mActivity = mActivity;
    }

    public boolean saveRecordedGreeting(Greeting recordedGreeting) {
        boolean saved = false;
        // recordedGreeting must be non-null: getAmrFile is called before the try, so a null
        // argument throws and no callback is sent.
        logger.d("The amr path is : " + recordedGreeting.getAmrFile());
        GreetingTableHandler greetingTableHandler = null;

        // Any exception from opening the table or inserting is caught and printed, so the method
        // returns false instead of throwing. The finally block reports that same value to the
        // callback, once, on success and failure alike.
        try {
            greetingTableHandler = new GreetingTableHandler(
                    ApplicationContextProvider.getContext());
            greetingTableHandler.addGreeting(recordedGreeting);
            saved = true;
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            sendCallback(saved);

        }

        return saved;
    }


    /**
     * Same contract as saveRecordedGreeting, but changes the stored greeting through
     * updateGreeting.
     */
    public boolean updateRecordedGreeting(Greeting recordedGreeting) {
        boolean saved = false;
        logger.d("The amr path to be updated is : " + recordedGreeting.getAmrFile());
        GreetingTableHandler greetingTableHandler = null;

        try {
            greetingTableHandler = new GreetingTableHandler(
                    ApplicationContextProvider.getContext());
            greetingTableHandler.updateGreeting(recordedGreeting);
            saved = true;
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            sendCallback(saved);

        }

        return saved;
    }

    /**
     * Does nothing when no callback was supplied.
     */
    private void sendCallback(boolean finished) {
        if (caller != null) {
            caller.OnDbCreationFinish(finished);
        }
    }

    public interface OnDbCreationFinish {
        void OnDbCreationFinish(Boolean finished);
    }

}
