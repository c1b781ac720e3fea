/*
 * Starts the app's shared services once per process. At startup it keeps the application context
 * in a static field, creates the local database tables and records the launch time. It then
 * schedules the daily removed-message alarm, creates the main-thread bus, registers the
 * connectivity and Bluetooth receivers and starts crash reporting. Other classes reach the context
 * and the bus through the static helpers, which stay null or log warnings until onCreate has run.
 * Bluetooth callbacks land here through the receiver's listener.
 */
package com.sydera.vvm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.sydera.vvm.connectivity.BluetoothConnectivityChangeReceiver;
import com.sydera.vvm.connectivity.BluetoothListenerInterface;
import com.sydera.vvm.connectivity.ConnectivityChangeReceiver;
import com.sydera.vvm.database.DatabaseAdapter;
import com.sydera.vvm.database.DatabaseConstants;
import com.sydera.vvm.imap.NewLocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.webclientlibrary.MainThreadBus;
import com.squareup.otto.Bus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this configuration when ACRA.init runs at the end of onCreate. A crash report carries
 * version code and name, OS version, model, custom data, the stack trace and logcat, and the user
 * is told through a toast with the given string resource.
 */
@ReportsCrashes(customReportContent = {
        ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL,
        ReportField.CUSTOM_DATA,
        ReportField.STACK_TRACE,
        ReportField.LOGCAT
}, mailTo = "support@mailhost.example , developers@mailhost.example ",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text ) // optional. when defined, adds a user text

public class ApplicationContextProvider extends MultiDexApplication
        implements BluetoothConnectivityChangeReceiver.Listener,
        BluetoothListenerInterface {
    
    // Tag for the Log calls in the bus helpers and the Bluetooth callbacks.
    public static final String TAG = "ApplicationContext";
    
    private static final GenericLogger logger = GenericLogger.getLogger(ApplicationContextProvider.class);
    /**
     * Keeps a reference of the application context
     */
    private static Context context;
    // Set only in onCreate. The static bus helpers check for null because they can be called
    // before the application has been created.
    private static Bus mBus;
    // A separate bus from mBus: postToBus, registerToBus and unRegisterFromBus all work on mBus,
    // not on this one.
    private static Bus mEventBus;
    
    // Public and static so other code can reach the instance built in onCreate, which
    // applicationLaunchTimeChange also uses.
    public static NewLocalDbCreator newlocalDbCreator = null;
    
    private ConnectivityChangeReceiver connReceiver = null;
    
    public static Bus getEventBus(){
        return mEventBus;
    }
    
    @Override
    public void onCreate() {
        logger.d("onCreate");
        // The superclass must run first so that getApplicationContext below returns a usable
        // context.
        super.onCreate();
        // Must be stored before createDatabase(getContext()) and before anything else calls
        // getContext(); until then getContext returns null.
        ApplicationContextProvider.context = getApplicationContext();

        // Create the local database
        createDatabase(getContext());

         // Built only after the tables exist, so the creator works against an initialised
         // database.
         newlocalDbCreator = new NewLocalDbCreator();
        ResponseSharedPref prefs = new ResponseSharedPref();
        // Stored as a formatted string that applicationLaunchTimeChange later parses with the
        // pattern yyyy-MM-dd HH:mm:ss.
        prefs.setApplicationLaunchTime(Utils.getCurrentDatenTime());
        
        // A plain instance, used here only to schedule the alarm that will later deliver
        // broadcasts to this receiver class.
        RemoveMessageAlarmReceiver newAlarm = new RemoveMessageAlarmReceiver();

        //  To start alarm to remove RemoveMessage from inbox  Alarm => RemoveMessageAlarmReceiver
        newAlarm.setRecurringAlarm(context);

        //New Bus in created
        mBus = new MainThreadBus();
        mBus.register(this); //registered itself

        // The Handler binds to the looper of the current thread, and Application.onCreate runs on
        // the main thread.
        connReceiver = new ConnectivityChangeReceiver(new Handler());
        registerReceiver(connReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        //Important for BLuetooth
        BluetoothConnectivityChangeReceiver.getInstance().setListener(ApplicationContextProvider.this);

        //BlueTooth On and Off Register
        registerReceiver(BluetoothConnectivityChangeReceiver.getInstance(), new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        // One singleton receiver gets ACL connect, ACL disconnect and adapter state broadcasts.
        // Its listener is set beforehand, so even the first broadcast reaches this class.
        registerReceiver(BluetoothConnectivityChangeReceiver.getInstance(), new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        registerReceiver(BluetoothConnectivityChangeReceiver.getInstance(),new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        //ACRA used for collecting Crash Logs.
        ACRA.init(this);
    }
    
    
    /**
     * @return The application context
     */
    public static Context getContext() {
        // Null if called before onCreate has stored the context.
        return ApplicationContextProvider.context;
    }
    
    /**
     * To create local Database table.
     * @param con
     */
    private void createDatabase(Context con) {
        // Runs on every start, so each statement executes on every launch. The greeting statement
        // uses IF NOT EXISTS, so running it again keeps existing rows.
        DatabaseAdapter databaseAdapter = DatabaseAdapter.getInstance(con);
        databaseAdapter.getDatabase().execSQL(
                DatabaseConstants.CREATE_TABLE_INBOX);
        databaseAdapter.getDatabase().execSQL(
                DatabaseConstants.CREATE_TABLE_TRASH);
        databaseAdapter.getDatabase().execSQL(
                "CREATE TABLE IF NOT EXISTS greeting(_id INTEGER PRIMARY KEY autoincrement,Uid  TEXT,MessageId TEXT,DurationTime INTEGER,DateAndTime TEXT,GreetingName TEXT,GreetingAmrFile  TEXT,GreetingIcon TEXT,DeletedStatus INTEGER,GreetingType TEXT,GreetingActiveStatus INTEGER);");
        databaseAdapter.getDatabase().execSQL(DatabaseConstants.CREATE_TABLE_DELETED_INBOX);
        Log.d("tag", "creating Database");
    }
    
    /**
     * Syncs removed messages when the current time is after the stored launch time.
     */
    private void applicationLaunchTimeChange() {
        SimpleDateFormat dateFormat = null;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        
        ResponseSharedPref newCurrentDateTime = new ResponseSharedPref();
        System.out.println("ApplicationContextProvider.applicationLaunchTimeChange() ::>>> " + newCurrentDateTime.getApplicationLaunchTime());
        
        
        System.out.println("Current Time ::>>> " + Utils.getCurrentDatenTime());
        
        //for getting old date time from preference
        
        
        String oldDateTime = newCurrentDateTime.getApplicationLaunchTime();
        Date tempOldLaunchTime = null;
        try {
            // If parsing fails the exception is only printed and the variable stays null.
            tempOldLaunchTime = dateFormat.parse(oldDateTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        System.out.println(" tempOldLaunchTime :: " + tempOldLaunchTime);
        
        
        String tempCurrentTime = Utils.getCurrentDatenTime();
        
        Date currentLaunchTime = null;
        try {
            currentLaunchTime = dateFormat.parse(tempCurrentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        System.out.println(" currentLaunchTime :: " + currentLaunchTime);
        // Syncs only when the current time is strictly later, at one-second resolution. For
        // example, stored 10:15:30 and now 10:15:31 gives a sync, while the same second gives
        // none.
        if (currentLaunchTime.after(tempOldLaunchTime)) {
            newlocalDbCreator.syncForRemoveMessages();
        }
        
    }
    
    /**
     * This method wraps data to be sent as an event on the mBus.
     *
     * @param data
     * @param <T>  generic objects
     */
    public static <T> void postToBus(final T data) {
        // post on the bus.
        if (mBus != null) {
            // Otto wraps exceptions thrown by subscribers in a RuntimeException. Catching it here
            // keeps one failing subscriber from crashing the caller.
            try {
                mBus.post(data);
            } catch (RuntimeException tr) {
                tr.printStackTrace();
            }
            
        } else {
            // Before onCreate the event is dropped with only this warning.
            Log.w(ApplicationContextProvider.TAG, "postToBus - bus is null");
        }
    }
    
    /**
     * This method wraps Object to be registered with EventBus.
     *
     * @param data
     * @param <T>  generic objects
     */
    public static <T> boolean registerToBus(final T data) {
        // register to bus.
        if (mBus != null) {
            try {
                // Returns true only when Otto accepted the registration. If Otto throws, the
                // exception is printed and false is returned.
                mBus.register(data);
                return true;
            } catch (RuntimeException tr) {
                tr.printStackTrace();
            }
            
        } else {
            Log.w(ApplicationContextProvider.TAG, "registerToBus - bus is null");
        }
        return false;
    }
    
    public static <T> boolean unRegisterFromBus(final T data) {
        // unregister from bus.
        if (mBus != null) {
            try {
                // Otto throws IllegalArgumentException when the object is not registered. That
                // lands here and yields false, so calling this twice for one object returns false
                // the second time.
                mBus.unregister(data);
                return true;
            } catch (RuntimeException tr) {
                tr.printStackTrace();
            }
            
        } else {
            Log.w(ApplicationContextProvider.TAG, "unRegisterFromBus - bus is null");
        }
        return false;
    }
    @Override
    public void onBluetoothHeadsetStateChange(boolean isConnected) {
        // Only logs the state; the callback causes no other action.
        Log.i(TAG, "Bluetooth Device connected state is: " + isConnected);
    }

    /***
     * Interface method for setting or resetting the bluetooth listener.
     */
    @Override
    public void setBluetoothListener() {
        Log.i(TAG, "setBluetoothListener() called");
        //resetting the receiver instance and setting this as its listener again.
        BluetoothConnectivityChangeReceiver.mInstance = null;
        BluetoothConnectivityChangeReceiver.getInstance().setListener(this);
    }

    @Override
    public void unsetBlutoothListener() {
        Log.i(TAG, "unsetBlutoothListener() called");
        //setting null to stop receiving bluetooth state callbacks.
        BluetoothConnectivityChangeReceiver.getInstance().setListener(null);
    }
}
