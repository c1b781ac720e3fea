/*
 * Reacts to each broadcast it is registered for by posting work to the given Handler. That work
 * does something only while the app state is "ACTIVATED". It reads two flags from the response
 * shared preferences. Without CellularOnly, any Wi-Fi or mobile connection triggers
 * InboxFragment.foregroundSync. With CellularOnly, it starts ImapInterfaceServiceForBackground
 * only over mobile data. On API 23 and up with ForceToCellularDataConnect set, it first asks
 * GenericConnectivityManager for a cellular network and checks five seconds later whether one was
 * bound.
 */
package com.sydera.vvm.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.imap.ImapInterfaceServiceForBackground;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.InboxFragment;

/**
 * BroadcastReceiver class that reacts to connectivity changes.
 */

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private final static String TAG = "ConnectivityChangeReceiver";

    /**
     * All work is posted here, so onReceive returns at once and the decision runs on this
     * handler's looper thread.
     */
    private final Handler handler;

    public ConnectivityChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The intent is never read, so every received action takes the same path.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Any other app state skips all syncing.
                if (Utils.getresponseSharedPref().getAppState().equals("ACTIVATED")) {


                    GenericConnectivityManager genericConnectivityManager = GenericConnectivityManager.getInstance();


                    // Both flags default to false when the key is missing, and both come from the
                    // same preferences file.
                    boolean cellularOnlyStatus = context.getSharedPreferences(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF"), Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
                    Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);

                    boolean forceToCellularData = context.getSharedPreferences(SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF"), Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
                    Log.i(TAG, "forceToCellularData" + forceToCellularData);

                    // Read once for the Wi-Fi-allowed branch, while the cellular branch queries
                    // again.
                    boolean connected = genericConnectivityManager.isConnected();

                    if (!cellularOnlyStatus) {
                        if (connected) {
                            InboxFragment.foregroundSync(context);
                        } else {
                            Log.i(TAG, "There is no cellular and wifi connection");
                        }
                    } else {
                        // Android OS Version 6.0 or higher checking for forceToCellularData
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData ) {

                            // Any connection passes this check, including Wi-Fi alone. Mobile data
                            // is checked separately just below.
                            if(genericConnectivityManager.isConnected()){
                                Log.i(TAG, "Mobile data isconnecting"+ genericConnectivityManager.isMobileDataConnected());
                                if (genericConnectivityManager.isMobileDataConnected()) {
                                    Log.i(TAG, "Mobile data is connected connected again");

                                    // Mobile data is already up, so the background service starts
                                    // at once with the NC selection ordinal as an int extra.
                                    Intent backgroundService = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                                    backgroundService.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_NC.ordinal());
                                    ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), backgroundService);

                                }else{
                                    // Resets cellularNetworkbinded to false and registers a
                                    // cellular request. onAvailable sets the flag later on another
                                    // callback.
                                    genericConnectivityManager.forceToConnectCellularData();
                                    // new Handler() uses the current thread's looper, which is the
                                    // posting handler's thread. Only the flag's value at 5000 ms
                                    // counts, so a network bound after that starts nothing from
                                    // here.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                                Log.i(TAG, "Celular data connected");
                                                Intent backgroundService = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                                                backgroundService.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_NC.ordinal());
                                                ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), backgroundService);
                                            } else {
                                                Log.i(TAG, "Celular data not:connected");
                                            }

                                        }
                                    }, 5000);
                                }
                            }else {
                                Log.i(TAG, "There is no cellular data connection");
                            }
                        }else {
                            // Below API 23, or without forcing, the service starts with the NM
                            // selection only if mobile data is already connected. No cellular
                            // network is requested.
                            if (genericConnectivityManager.isMobileDataConnected()) {

                                Intent backgroundService = new Intent(ApplicationContextProvider.getContext(), ImapInterfaceServiceForBackground.class);
                                backgroundService.putExtra("com.sydera.BACKGROUND_SERVICE_SELECTION", Utils.ServiceSelector.BACKGROUND_SERVICE_SELECTION_NM.ordinal());
                                ImapInterfaceServiceForBackground.startAction(ApplicationContextProvider.getContext(), backgroundService);

                            } else {
                                Log.i(TAG, "There is no cellular data connection");
                            }
                        }

                    }

                }
            }
        });


    }
}
