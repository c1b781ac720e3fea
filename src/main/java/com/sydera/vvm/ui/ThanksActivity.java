/*
 * Shows the closing screen once greeting recordings are finished, with images and texts picked by
 * customization name, and records the app state as ACTIVATED. Unless provisioning already reports
 * SUBSCRIBER_READY, it registers a broadcast receiver and then does one of two things. It asks
 * ServiceHandler to activate a stored, not-yet-activated greeting over a network chosen from the
 * CellularOnly and ForceToCellularDataConnect preferences, or it starts the close-NUT service at
 * once. Each later broadcast raises receiverCount, whose value picks the next
 * GreetingBroadcastStates step in handleGreetingAndVs, until XCLOSENUT_COMPLETE records NUT
 * completion and unregisters the receiver. Every onResume re-checks runtime permissions and shows
 * a non-cancelable dialog leading to app settings while any is denied.
 */
package com.sydera.vvm.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;

import java.util.ArrayList;

public class ThanksActivity extends Activity {
    private static final GenericLogger logger = GenericLogger
            .getLogger(ThanksActivity.class);

    Button exit, prev;
    /**
     * Filled from the CUSTOMIZATION_NAME preference in onCreate; onResume reads it again to decide
     * whether the write-settings page must be opened.
     */
    String customerID = "";

    /**
     * Order matters: the receiver indexes values() with its running broadcast count, so reordering
     * or inserting constants changes which step each broadcast triggers. The count is raised
     * before the lookup, so NUT_SYNC_START at index 0 is never selected.
     */
    private enum GreetingBroadcastStates {
        NUT_SYNC_START, // receiver updates when nut sync is started(not hooked)
        VS_APPEND_COMPLETE, // receiver updates when voiceSignature is appended
        NG_APPEND_COMPLETE, // receiver updates when newGreeting is appended
        XCLOSENUT_COMPLETE, // receiver updates when xclosenut completed
        NUT_END // receiver updates when nut is completed
    }

    protected static final String TAG = "ThanksActivity";
    private ImageButton mThanksLeftButton;
    private ImageButton mThanksRightButton;
    private TextView thanksMsgOne;
    private TextView thanksMsgTwo;
    private TextView thanksMsgThree;

    private ResponseSharedPref mResponseSharedPref = null;
    private AlertDialog permissionAlertDialog = null;
    /**
     * Set on registration and nulled after every unregister, so onDestroy can tell whether
     * unregistering is still needed; unregistering a receiver twice throws
     * IllegalArgumentException.
     */
    private GreetingsUpdateReceiver broadcastReceiverGreetingUpdate = null;

    private ServiceHandler serviceHandler = new ServiceHandler(ThanksActivity.this);
    GenericConnectivityManager lGenericConnectivityManager = GenericConnectivityManager.getInstance();

    /**
     * Counts broadcasts over the activity's lifetime and is never reset; only this count, not the
     * intent's contents, decides the next step.
     */
    private int receiverCount = 0;
    /**
     * Resolved when the activity object is constructed, before onCreate, so every preference read
     * below uses this file name.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thanks);
        ResponseSharedPref responseSharedPref = new ResponseSharedPref();
        // Sets the finished-recordings flag through a separate short-lived instance;
        // mResponseSharedPref is created independently below.
        responseSharedPref.setFinishedRecordings(true);

        // Resets static state shared through Utils: the voice signature URL becomes empty and
        // syncInProgress becomes null.
        Utils.VoiceSignatureUrl = "";
        Utils.syncInProgress = null;

        mThanksLeftButton = (ImageButton) findViewById(R.id.ThanksLeftButton);
        mThanksRightButton = (ImageButton) findViewById(R.id.ThanksRightButton);

        thanksMsgOne = (TextView) findViewById(R.id.thanks_congras);
        thanksMsgTwo = (TextView) findViewById(R.id.thanks);
        thanksMsgThree = (TextView) findViewById(R.id.thanks_start);

        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        mResponseSharedPref.setThanksActivityFlag(true);

        // Defaults to MOVIUS when the preference is unset. The comparisons below ignore case, and
        // a name matching no branch leaves the layout's own images and texts unchanged.
        customerID = getSharedPreferences(prefName, Context.MODE_PRIVATE).getString("CUSTOMIZATION_NAME", "MOVIUS");
        if (customerID.equalsIgnoreCase("MOVIUS")) {
            // The third argument is true only for CHOICEPHONE and CHATMOBILITY; every other branch
            // passes false.
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_start));
        } else if (customerID.equalsIgnoreCase("CHOICEPHONE")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, true);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_start));
        } else if (customerID.equalsIgnoreCase("OPENMOBILE")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg));
            // OPENMOBILE shows only two lines; the third is cleared.
            thanksMsgThree.setText("");
        } else if (customerID.equalsIgnoreCase("UNITEDWIRELESS")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_start));
        } else if (customerID.equalsIgnoreCase("PANHANDLE")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_start));
        } else if (customerID.equalsIgnoreCase("NORTHWESTCELL")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_title));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg_cell));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_start_cell));
        } else if (customerID.equalsIgnoreCase("CHATMOBILITY")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, true);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_start_chat));
        }else if(customerID.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton,mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_start));
            } else if (customerID.equalsIgnoreCase("MONACOTELECOM")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.thanks_msg_congras_monaco));
            thanksMsgTwo.setText(getResources().getString(R.string.thanks_msg_monaco));
            thanksMsgThree.setText(getResources().getString(R.string.thanks_msg_cell_monaco));
        } else if (customerID.equalsIgnoreCase("NEXTECHWIRELESS")) {
         new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
          thanksMsgOne.setText(getResources().getString(R.string.thanks_message_nextech_intial));
          // NEXTECHWIRELESS uses only the first and third lines; the middle one is cleared.
          thanksMsgTwo.setText("");
          thanksMsgThree.setText(getResources().getString(R.string.thanks_message_nextech_contact));
     } else if (customerID.equalsIgnoreCase("TBAYTEL")) {

            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.tbaytel_thanks_message_one));
            thanksMsgTwo.setText(getResources().getString(R.string.tbaytel_thanks_message_two));
            thanksMsgThree.setText(getResources().getString(R.string.tbaytel_thanks_message_three));

        } else if (customerID.equalsIgnoreCase("TRIANGLEMOBILE")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.triangle_mobile_thanks_message_one));
            // TRIANGLEMOBILE shows a single line; both others are cleared.
            thanksMsgTwo.setText("");
            thanksMsgThree.setText("");
        } else if (customerID.equalsIgnoreCase("CELLULARONE")) {
            new CustomizeScreensUsingDrawable().SetNUTScreenDrawables(mThanksLeftButton, mThanksRightButton, false);
            thanksMsgOne.setText(getResources().getString(R.string.cellularone_thanks_message));
            thanksMsgTwo.setText(getResources().getString(R.string.cellularone_thanks_sub_message));
            thanksMsgThree.setText(getResources().getString(R.string.cellularone_thanks_main_message));
            }

        logger.d("SetAppState1");
        // Written before the greeting work, so the state is ACTIVATED even when the append path
        // below fails or throws.
        mResponseSharedPref.setAppState("ACTIVATED");
        // A null provisioning status makes equals throw; the catch below absorbs it, so nothing is
        // appended and no toast is shown.
        try {
            if (mResponseSharedPref.getProvisioningStatus().equals("SUBSCRIBER_READY")) {
                logger.d("skipping appending greeting as the provisioning status is ready");
            } else {
                if(lGenericConnectivityManager == null){
                    lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                }
                // Only general connectivity is checked here; the cellular-only rules are applied
                // inside appendRecordedGreetingAndCloseNUT.
                if (lGenericConnectivityManager.isConnected()) {
                    appendRecordedGreetingAndCloseNUT();
                } else {
                    logger.d("Unable to append or Deactivete beacuse network is not avaliable");
                    // onCreate already runs on the UI thread, so runOnUiThread shows the toast
                    // immediately.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ThanksActivity.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception pException) {
            pException.printStackTrace();
        }

        mThanksRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first so this screen does not stay beneath NavigationActivity, and tags
                // the intent with SENDER_OF_INTENT set to ThanksActivity.
                ThanksActivity.this.finish();
                Intent regIntent = new Intent(ThanksActivity.this, NavigationActivity.class);
                regIntent.putExtra("SENDER_OF_INTENT", "ThanksActivity");
                startActivity(regIntent);
            }
        });

        mThanksLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the launcher without finishing, so the activity and any
                // registered receiver stay alive.
                Intent homeIntent = new Intent(
                        Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
            }
        });
    }


    @Override
    public void onBackPressed() {
            // Back does the same as the left button: super is not called, so back never finishes
            // this activity.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
    }

    /**
     * Each call creates and registers a new receiver and overwrites the field. It must not be
     * called again before the previous receiver is unregistered, or the field would point only at
     * the newest one.
     */
    private void registerForGreetingUpdate() {
        logger.d("registerForGreetingUpdate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_UPDATE_GREETINGS_UI");
        broadcastReceiverGreetingUpdate = new GreetingsUpdateReceiver();
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
        // sent from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiverGreetingUpdate, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiverGreetingUpdate, intentFilter);
        }
    }

    /**
     * Performs one step of the greeting sequence. With xCloseNutForEl true the state is ignored:
     * it starts the close-NUT service, records completion and unregisters at once. Otherwise the
     * state from the receiver decides the step, and any state outside the three handled cases is
     * only logged.
     */
    private void handleGreetingAndVs(GreetingBroadcastStates state, boolean xCloseNutForEl){

        if(xCloseNutForEl){
            serviceHandler.startImapServiceToCloseNUT();
            // This local instance shadows the field of the same name.
            ResponseSharedPref mResponseSharedPref = new ResponseSharedPref();
            mResponseSharedPref.setNutCompletion(true);
            // Matches the registration done at the start of appendRecordedGreetingAndCloseNUT;
            // nulling the field keeps onDestroy from unregistering a second time.
            unregisterReceiver(broadcastReceiverGreetingUpdate);
            broadcastReceiverGreetingUpdate = null;
            return;
        }

        // Assigned once, in the VS_APPEND_COMPLETE case, which keeps it effectively final so the
        // delayed Runnable below can capture it.
        Greeting mGreeting;
        boolean cellularOnlyStatus;
        boolean forceToCellularData;

        switch (state){
            case VS_APPEND_COMPLETE:
                // First broadcast: the greeting is looked up again. getGreetingToAppend returns
                // null for one already activated, and in that case only the close-NUT service
                // starts.
                mGreeting = getGreetingToAppend(getString(R.string.greetings_message));
                cellularOnlyStatus = getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
                Log.i(TAG,"cellularOnlyStatus" + cellularOnlyStatus);
                forceToCellularData = getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
                Log.i(TAG,"forceToCellularData" + forceToCellularData);
                if (mGreeting != null) {
                    logger.d("Appending NG after NUT");
                    // Without CellularOnly, any connection is enough. With CellularOnly and
                    // ForceToCellularDataConnect on API 23 or later, a device connected without
                    // mobile data is asked to bind cellular data, and activation is retried once
                    // after 5000 ms. Without the force flag, activation needs mobile data to be
                    // connected already.
                    if (!cellularOnlyStatus) {
                        if (lGenericConnectivityManager.isConnected()) {
                            serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                        } else {
                            Log.i(TAG, "There is no internet connection");
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                            if (lGenericConnectivityManager.isConnected()) {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                                } else {
                                    lGenericConnectivityManager.forceToConnectCellularData();
                                    Toast.makeText(ThanksActivity.this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                    // Handler() binds to the current looper, the main one where
                                    // broadcasts are delivered. The check runs once after five
                                    // seconds and is not repeated if binding has not happened.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // cellularNetworkbinded is a static flag read at the
                                            // moment the timer fires, not when it was scheduled.
                                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                                Log.i(TAG, "Celular data connected");
                                                serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                                            } else {
                                                Log.i(TAG, "Celular data not:connected");
                                            }
                                        }
                                    }, 5000);
                                }
                            } else {
                                Toast.makeText(ThanksActivity.this, R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                            } else {
                                Toast.makeText(ThanksActivity.this, R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // Runs whether or not an activation was started above, so every VS_APPEND_COMPLETE
                // also starts the close-NUT service.
                serviceHandler.startImapServiceToCloseNUT();
                break;
            // Second broadcast.
            case NG_APPEND_COMPLETE:
                logger.d("XCLOSE_NUT after appending VS, NG");
                serviceHandler.startImapServiceToCloseNUT();
                break;
            // Third broadcast ends the sequence.
            case XCLOSENUT_COMPLETE:
                ResponseSharedPref mResponseSharedPref = new ResponseSharedPref();
                mResponseSharedPref.setNutCompletion(true);
                logger.d("NUT complete");
                // After this no further broadcasts reach the activity, so receiverCount stops at
                // 3.
                unregisterReceiver(broadcastReceiverGreetingUpdate);
                broadcastReceiverGreetingUpdate = null;
                break;
            // NUT_END, the state for the fourth and later counts, lands here and is only logged.
            default:
                logger.d("    default case");
                break;
        }
    }

    /**
     * Registers the receiver before any service starts so their completion broadcasts are not
     * missed. It then either starts activating the stored greeting or, when none is returned or
     * its type differs, closes the NUT through handleGreetingAndVs. When activation is skipped for
     * lack of a network, nothing more happens until onDestroy unregisters the receiver.
     */
    private void appendRecordedGreetingAndCloseNUT(){
        registerForGreetingUpdate();
        boolean cellularOnlyStatus = getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
        boolean forceToCellularData = getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG,"forceToCellularData" + forceToCellularData);
        // greetings_message is both the type looked up here and the type the greeting must have
        // below to be activated.
        Greeting mGreeting = getGreetingToAppend(getString(R.string.greetings_message));
        if(mGreeting != null){
            logger.d("Appending NUT greeting after NUT");
            // getGreetingToAppend returns a sole stored greeting whatever its type. If that
            // greeting has another type, nothing is activated and the NUT is closed directly.
            if (mGreeting.getGreetingType().equals(getString(R.string.greetings_message))) {
                if (!cellularOnlyStatus) {
                    if (lGenericConnectivityManager.isConnected()) {
                        serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                    } else {
                        Log.i(TAG, "There is no internet connection");
                    }
                } else {
                    // Applies the same network rules as the VS_APPEND_COMPLETE case in
                    // handleGreetingAndVs: cellular binding is forced only on API 23 or later with
                    // the force preference set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                        if (lGenericConnectivityManager.isConnected()) {
                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                            } else {
                                lGenericConnectivityManager.forceToConnectCellularData();
                                Toast.makeText(ThanksActivity.this, R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                final Handler handler = new Handler();
                                // The retry fires once, 5000 ms later, on the main looper, and
                                // activates only if cellular binding succeeded by then.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (GenericConnectivityManager.cellularNetworkbinded) {
                                            Log.i(TAG, "Celular data connected");
                                            serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                                        } else {
                                            Log.i(TAG, "Celular data not:connected");
                                        }
                                    }
                                }, 5000);
                            }
                        } else {
                            Toast.makeText(ThanksActivity.this, R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                            serviceHandler.startServiceToActivateDeactivateGreeting("ACTIVATE", mGreeting);
                        } else {
                            Toast.makeText(ThanksActivity.this, R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // Passing true makes handleGreetingAndVs ignore the state argument and close the
                // NUT directly.
                handleGreetingAndVs(GreetingBroadcastStates.XCLOSENUT_COMPLETE, true);
            }
        }else{
            // No unactivated greeting was found, so the NUT is closed without any activation.
            handleGreetingAndVs(GreetingBroadcastStates.XCLOSENUT_COMPLETE, true);
        }
    }

    // Returns the only stored greeting, or the one of the given type, if it is not activated yet.
    private Greeting getGreetingToAppend(String greetingType){
        Greeting greeting = null;
        try {

            // The table handler is built on the application context, not on this activity.
            GreetingTableHandler mGreetingTableHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
            // An empty table skips loading, and the method returns null.
            if(0 < mGreetingTableHandler.getMessageCount()){
                ArrayList<Greeting> greetings = mGreetingTableHandler.getAllGreeting();
                // With exactly one row the type is never compared, so a sole greeting of any type
                // is picked.
                if (1 == greetings.size()) {
                    greeting = greetings.get(0);
                } else {
                    // The first match wins. Example: with rows of types A, B, B and B requested,
                    // index 0 is cleared, index 1 breaks the loop, and the second B is never seen.
                    for (int iIndex = 0; iIndex < greetings.size(); iIndex++) {

                        greeting = greetings.get(iIndex);
                        if (greeting.getGreetingType().equals(greetingType)) {
                            break;
                        }

                        // Cleared on each miss so that a loop finding no match ends with null
                        // rather than the last row.
                        greeting = null;
                    }
                }
            }
        }catch (Exception pException){
            pException.printStackTrace();
            // Any failure while reading the table returns null, so callers treat it like an empty
            // table.
            return null;
        }
        try {
            // An activated match yields null even if a later row of the same type is unactivated,
            // because only the first match is checked.
            if (greeting != null && !greeting.getGreetingActivatStatus()) {
                // not activated yet, so it is returned
            }else{
                greeting = null;
            }
        }catch (Exception pException){
            // If reading the activation status throws, the greeting found above is returned
            // unchanged.
            pException.printStackTrace();
        }
        return greeting;
    }


    /**
     * {@link GreetingsUpdateReceiver} will receive intent after every operation
     * is complete. This keeps track of all the operations and makes decisions
     * based on the completion status of previous operation.
     */
    private class GreetingsUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            // Worked count: the 1st broadcast gives VS_APPEND_COMPLETE, the 2nd
            // NG_APPEND_COMPLETE, the 3rd XCLOSENUT_COMPLETE and the 4th NUT_END at index 4. From
            // the 5th on, the count 5 is outside values(), which has length 5, so the NUT_END
            // default is kept.
            receiverCount++;
            logger.d("broadcastReceiverGreetingUpdate - " + receiverCount);
            GreetingBroadcastStates state = GreetingBroadcastStates.NUT_END;
            if (receiverCount >= 0 && receiverCount < GreetingBroadcastStates.values().length){
                state = GreetingBroadcastStates.values()[receiverCount];
            }
            // Passing false lets the counted state, not the direct close path, drive
            // handleGreetingAndVs.
            handleGreetingAndVs(state, false);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super so its window is not leaked when the activity is
        // destroyed.
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
            permissionAlertDialog.dismiss();
        super.onDestroy();
        logger.i("ThanksActivity - onDestroy called");
        // Catches exits before either unregister path has run. A null field means the receiver was
        // already unregistered or never registered, as when the status is SUBSCRIBER_READY or the
        // device is offline at create.
        if (broadcastReceiverGreetingUpdate != null) {
            unregisterReceiver(broadcastReceiverGreetingUpdate);
            broadcastReceiverGreetingUpdate = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the settings page re-checks all five permissions
        // and dismisses the dialog once every one is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionStatusStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionStatusAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int permissionStatusSms = checkSelfPermission(Manifest.permission.SEND_SMS);
            int permissionStatusCall = checkSelfPermission(Manifest.permission.CALL_PHONE);
            int permissionStatusContact = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if (permissionStatusStorage == PackageManager.PERMISSION_DENIED || permissionStatusAudio == PackageManager.PERMISSION_DENIED || permissionStatusSms == PackageManager.PERMISSION_DENIED || permissionStatusCall == PackageManager.PERMISSION_DENIED || permissionStatusContact == PackageManager.PERMISSION_DENIED) {
                // Status codes are joined without separators: granted is 0 and denied is -1, so
                // storage denied with the rest granted logs -10000.
                logger.d("One of the permissions is denied " + permissionStatusStorage + permissionStatusAudio + permissionStatusSms + permissionStatusCall + permissionStatusContact);
                // Prevents stacking a second dialog while one is already visible.
                if (permissionAlertDialog == null || !permissionAlertDialog.isShowing()) {
                    showAlertDialog();
                }
            } else {
                if (permissionAlertDialog != null && permissionAlertDialog.isShowing()) {
                    permissionAlertDialog.dismiss();
                }
                logger.d("All permissions are granted");
            }
        }
        // Only NEXTECHWIRELESS needs permission to modify system settings. While it is missing,
        // every resume opens that settings page for this package again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && customerID.equalsIgnoreCase("NEXTECHWIRELESS")) {
            if (!Settings.System.canWrite(ThanksActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + ThanksActivity.this.getPackageName()));
                startActivityForResult(intent, 5531);
               Log.i("Setup","ACTION_MANAGE_WRITE_SETTINGS permission is not granted");
            }else{
               Log.i("Setup","ACTION_MANAGE_WRITE_SETTINGS permission is granted");
            }
        }
    }

    /**
     * Builds a dialog and keeps it in permissionAlertDialog so that onResume and onDestroy can
     * check and dismiss it. Agree opens this app's details page in system settings; Disagree
     * closes every activity in this task through finishAffinity.
     */
    public void showAlertDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(ThanksActivity.this);
        builder.setTitle(getResources().getString(R.string.permissions_title));
        builder.setPositiveButton(R.string.permissions_Agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.d("User pressed agree to go to settings");
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.permissions_Disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishAffinity();
                logger.d("User pressed disagree to exit app");
            }
        });

        permissionAlertDialog = builder.create();
        // Non-cancelable, so back presses and outside taps cannot dismiss it; only the two buttons
        // can.
        permissionAlertDialog.setCancelable(false);
        permissionAlertDialog.setMessage(getBaseContext().getResources().getString(R.string.toast_for_permissions));
        permissionAlertDialog.show();
    }

}
