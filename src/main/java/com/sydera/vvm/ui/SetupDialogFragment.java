/*
 * Shows the first-run setup dialog, which registers for voicemail in one of two modes, GCM or SMS,
 * picked with a toggle whose state is stored through ResponseSharedPref as UseGcm. onCreateView
 * builds the views, applies the configured mode through toggleGcmSms and starts GCM registration
 * once. In GCM mode the register button either requests a password or registers with the entered
 * PIN, first choosing a network path from the CellularOnly and ForceToCellularDataConnect flags.
 * Results come back as Otto bus events while the fragment is registered between onCreate and
 * onDestroy. A self-reposting runnable shows a wait message and gives up after 30 seconds.
 */
package com.sydera.vvm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.configuration.MoviusConfiguration;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.gcm.RegistrationIntentService;
import com.sydera.vvm.gcm.adk.AdkCallServiceProcessor;
import com.sydera.vvm.gcm.adk.EventCallGetPwdFinished;
import com.sydera.vvm.gcm.adk.EventCallRegisterVVMFinished;
import com.sydera.vvm.gcm.adk.EventGcmSmsReceived;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.squareup.otto.Subscribe;

public class SetupDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Name of the preferences file that holds the CellularOnly and ForceToCellularDataConnect
     * flags read on each register click.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    GenericConnectivityManager lGenericConnectivityManager = GenericConnectivityManager.getInstance();

    private static final String TAG = "MainActivity";
    private static final GenericLogger logger = GenericLogger.getLogger(SetupDialogFragment.class);

    /**
     * Request code passed to the Play Services error dialog when the problem is user-recoverable.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created in initializeGcm, which onCreateView always reaches, so it is set before onResume
     * registers it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private EditText mEtBeacon, mEtSender, mEtIp, mEtPhoneNumber, mEtPin;
    private RelativeLayout mRlGcmContainer;
    private View mViewSmsFill, mViewSmsFill2;
    private TextView mTvInformation, mTvSender;
    private ProgressBar mPbarGcmRegistration;
    private Button mBtnGetPwd, mBtnCallRegister;
    private ToggleButton mTButtonSmsToGcm;

    private ResponseSharedPref mResponseSharedPref;

    /**
     * Guards initializeGcm so the receiver is built and the registration service started once per
     * fragment instance, even when the user flips the toggle several times.
     */
    private boolean mBGcmInitialized = false;

    /**
     * Start of the current registration wait, set just before each post of timerRunnable and read
     * by it to measure elapsed time.
     */
    long startTime = 0;
    private Handler timerHandler = new Handler();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribes the @Subscribe handlers below to the app bus; onDestroy unregisters, so
        // events reach the fragment only between the two.
        ApplicationContextProvider.registerToBus(this);
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        // Window features must be requested before content is attached, so this runs before the
        // layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT > 8) {
            final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            // permitAll turns off every StrictMode thread check for the calling thread, here the
            // main thread that also runs the click handlers.
            StrictMode.setThreadPolicy(policy);
        }

        final View view = inflater.inflate(R.layout.setup_dialog, container);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        mBtnGetPwd = (Button) view.findViewById(R.id.btnCallGetPwd);
        mBtnGetPwd.setOnClickListener(this);

        mBtnCallRegister = (Button) view.findViewById(R.id.btnCallRegister);
        mBtnCallRegister.setOnClickListener(this);

        initializeUi(view);

        // Starts the toggle from the configured value and stores it as UseGcm, so the first toggle
        // click inverts the configured mode rather than some older stored one.
        final boolean allowGcm = MoviusConfiguration.getAllowGcm();
        mTButtonSmsToGcm.setChecked(allowGcm);
        if (allowGcm) {
            final ResponseSharedPref responseSharedPref = new ResponseSharedPref();
            responseSharedPref.setUseGcm(true);
            toggleGcmSms(true);
        } else {
            final ResponseSharedPref responseSharedPref = new ResponseSharedPref();
            responseSharedPref.setUseGcm(false);
            toggleGcmSms(false);
        }

        // Only back or similar cancels remain, and those go through onCancel, which resets UseGcm.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    /**
     * Looks up the input and layout views and pre-fills beacon, sender, host and phone number from
     * GcmConfig and Utils; the PIN starts empty.
     */
    private void initializeUi(final View view) {
        mEtBeacon = (EditText) view.findViewById(R.id.etBeacon);
        mTvSender = (TextView) view.findViewById(R.id.tvSender);
        mEtSender = (EditText) view.findViewById(R.id.etSender);
        mEtIp = (EditText) view.findViewById(R.id.etIP);
        mEtPhoneNumber = (EditText) view.findViewById(R.id.etPhone);
        mEtPin = (EditText) view.findViewById(R.id.etPin);
        mEtBeacon.setText(GcmConfig.getBeacon(getActivity()));
        mEtSender.setText(GcmConfig.getSender(getActivity()));
        mEtIp.setText(GcmConfig.getHost(mEtBeacon.getContext()));
        mEtPhoneNumber.setText(Utils.getPhoneNumber(getActivity()));

        mTvInformation = (TextView) view.findViewById(R.id.informationTextView);
        mRlGcmContainer = (RelativeLayout) view.findViewById(R.id.rlGcmContainer);
        mViewSmsFill = view.findViewById(R.id.viewSmsFill);
        mViewSmsFill2 = view.findViewById(R.id.viewSmsFill2);
        mTButtonSmsToGcm = (ToggleButton) view.findViewById(R.id.tbSmsOrGcm);
        mTButtonSmsToGcm.setOnClickListener(this);

        mPbarGcmRegistration = (ProgressBar) view.findViewById(R.id.registrationProgressBar);
    }

    /**
     * Switches the layout between the GCM panel and the SMS sender fields, relabels the buttons,
     * and on first call starts GCM setup. The progress bar is shown only while GCM setup has not
     * run yet; the registration receiver hides it when a result arrives.
     */
    private void toggleGcmSms(final boolean gcmSelected) {
        if (gcmSelected) {
            mTvInformation.setVisibility(View.VISIBLE);
            if (!mBGcmInitialized) {
                mPbarGcmRegistration.setVisibility(View.VISIBLE);
            }

            mViewSmsFill.setVisibility(View.GONE);
            mViewSmsFill2.setVisibility(View.GONE);
            mTvSender.setVisibility(View.GONE);
            mEtSender.setVisibility(View.GONE);
            mRlGcmContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d("TAG", "GCM is false");
            mTvInformation.setVisibility(View.GONE);
            mPbarGcmRegistration.setVisibility(View.GONE);
            mViewSmsFill.setVisibility(View.VISIBLE);
            mViewSmsFill2.setVisibility(View.VISIBLE);
            mTvSender.setVisibility(View.VISIBLE);
            mEtSender.setVisibility(View.VISIBLE);
            mRlGcmContainer.setVisibility(View.GONE);
        }

        updateNavigationButtons(gcmSelected);

        if (!mBGcmInitialized) {
            initializeGcm();
        }
    }


    private void initializeGcm() {
        // Fires when a local broadcast with action registrationComplete arrives, and shows success
        // or a token error depending on the sentTokenToServer flag in the default shared
        // preferences.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                mPbarGcmRegistration.setVisibility(View.INVISIBLE);

                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                final boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    mTvInformation.setText(getString(R.string.gcm_send_message));
                } else {
                    mTvInformation.setText(getString(R.string.token_error_message));
                }

            }
        };

        // When Play Services is missing, the service is not started, yet the flag below is still
        // set, so no retry happens for this instance.
        if (checkPlayServices()) {
            final Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
            RegistrationIntentService.startAction(getActivity(), intent);
        }

        mBGcmInitialized = true;
    }

    /**
     * In GCM mode the buttons read as get PIN and register and the first is hidden; in SMS mode
     * they read as Cancel and OK, and onClick makes the first one dismiss the dialog.
     */
    private void updateNavigationButtons(final boolean isGcmSelected) {
        if (isGcmSelected) {

            mBtnGetPwd.setText(getResources().getString(R.string.get_pin));
            mBtnCallRegister.setText(getResources().getString(R.string.register_vvm));

            //In the case of GCM we need to hide the get password button
            mBtnGetPwd.setVisibility(View.GONE);
        } else {
            mBtnGetPwd.setText(getResources().getString(R.string.cancel));
            mBtnCallRegister.setText(getResources().getString(R.string.ok));

            //In the case of SMS we need to show the get password button
            mBtnGetPwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {

        // A new ResponseSharedPref is created for each click; every branch reads UseGcm through it
        // rather than through a field of this fragment.
        final ResponseSharedPref responseSharedPref = new ResponseSharedPref();

        switch (v.getId()) {
            // Reads the stored mode, writes its inverse and redraws for the value just written.
            case R.id.tbSmsOrGcm:
                final boolean prevState = responseSharedPref.getUseGcm();
                responseSharedPref.setUseGcm(!prevState);
                toggleGcmSms(responseSharedPref.getUseGcm());
                break;
            case R.id.btnCallGetPwd:
                if (!responseSharedPref.getUseGcm()) {
                    dismiss();
                }
                break;

            // In GCM mode an empty PIN means a password is requested, and a filled PIN means
            // registration; in SMS mode the beacon and sender are passed to the host activity.
            case R.id.btnCallRegister:
                boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
                boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                Log.i(TAG, "forceToCellularData" + forceToCellularData);
                if (responseSharedPref.getUseGcm()) {
                    if (TextUtils.isEmpty(mEtPin.getText().toString())) {
                        // Without the cellular-only flag any connection will do; otherwise only
                        // mobile data is accepted.
                        if (!cellularOnlyStatus) {
                            if (lGenericConnectivityManager.isConnected()) {
                                callGetPassword();
                            } else {
                                Log.i(TAG, "There is no internet connection");
                            }
                        } else { // only celular data connect

                            // On Android M and later, when forcing is enabled, a connection on
                            // another network triggers a request for cellular data and a recheck
                            // 10 seconds later.
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    && forceToCellularData == true) {
                                if (lGenericConnectivityManager.isConnected()) {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        callGetPassword();
                                    } else {
                                        lGenericConnectivityManager.forceToConnectCellularData();
                                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                        // After the 10000 ms wait the fragment may have been
                                        // detached, so the check on getActivity below skips the
                                        // call in that case; success is judged only by the static
                                        // cellularNetworkbinded flag.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                    Log.i(TAG, "Celular data connected");
                                                    callGetPassword();
                                                } else {
                                                    Log.i(TAG, "Celular data not:connected");
                                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, 10000);

                                    }
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Below Android M or without forcing, no switch is attempted: the
                                // call proceeds only if mobile data is already up.
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    Log.i(TAG, "Mobile dataconnected");
                                    callGetPassword();
                                } else {
                                    Toast.makeText(getActivity(), R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // The wait timer starts before the connectivity check, so it runs and
                        // shows the wait message even when there is no connection and no call is
                        // made.
                        if (!cellularOnlyStatus) {
                            startTime = System
                                    .currentTimeMillis();
                            timerHandler
                                    .postDelayed(timerRunnable,
                                            0);
                            if (lGenericConnectivityManager.isConnected()) {
                                callRegisterAdk();
                            } else {
                                Log.i(TAG, "There is no internet connection");
                            }
                        } else { // only celular data connect

                            // Same network selection as the password branch above, but each
                            // successful path starts the wait timer and then registers.
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    && forceToCellularData == true) {
                                if (lGenericConnectivityManager.isConnected()) {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        startTime = System
                                                .currentTimeMillis();
                                        timerHandler.postDelayed(timerRunnable,
                                                0);
                                        callRegisterAdk();
                                    } else {
                                        lGenericConnectivityManager.forceToConnectCellularData();
                                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                    Log.i(TAG, "Celular data connected");
                                                    startTime = System
                                                            .currentTimeMillis();
                                                    timerHandler
                                                            .postDelayed(
                                                                    timerRunnable,
                                                                    0);
                                                    callRegisterAdk();

                                                } else {
                                                    Log.i(TAG, "Celular data not:connected");
                                                    Toast.makeText(getActivity(), R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, 10000);

                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    startTime = System
                                            .currentTimeMillis();
                                    timerHandler.postDelayed(timerRunnable, 0);
                                    callRegisterAdk();
                                } else {
                                    Toast.makeText(getActivity(), R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                    }
                } else {
                    // The cast below requires the host activity to be Setup.
                    final String beaconNumber = mEtBeacon.getText().toString();
                    final String senderNumber = mEtSender.getText().toString();

                    logger.d("Setting beacon: " + beaconNumber + ", sender: " + senderNumber);
                    ((Setup) getActivity()).kickOffSmsAlertCompletion(this, beaconNumber, senderNumber);
                }
                break;

        }
    }

    /**
     * Registers only when both beacon and IP are non-empty, otherwise shows a toast. The phone
     * number is saved to GcmConfig only when non-empty, but the PIN is always saved, even as an
     * empty string. The call passes whatever phone text is present, which may be empty.
     */
    private void callRegisterAdk() {
        final String beaconNumber = mEtBeacon.getText().toString();
        boolean bAllIfsSupplied = !TextUtils.isEmpty(beaconNumber);
        final String ipAddress = mEtIp.getText().toString();
        if (TextUtils.isEmpty(ipAddress)) {
            bAllIfsSupplied = false;
        }
        final String phoneNumber = mEtPhoneNumber.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            GcmConfig.setPhoneNumber(phoneNumber);
        }

        GcmConfig.setPin(mEtPin.getText().toString());

        if (bAllIfsSupplied) {
            logger.d("Setup GCM ipaddress: " + ipAddress + "BeaconNumber: " + beaconNumber + "PhoneNumber: " + phoneNumber);
            final AdkCallServiceProcessor adkForRegisterVVM = new AdkCallServiceProcessor(ipAddress);
            adkForRegisterVVM.registerVVM(getActivity(), beaconNumber, phoneNumber);
        } else {
            Toast.makeText(getActivity(), "Cannot call WS, please make sure all fields are OK", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when the phone field is empty; the IP text is used as is, empty or not. The
     * result comes back as EventCallGetPwdFinished.
     */
    private void callGetPassword() {
        final String devicePhoneNumber = mEtPhoneNumber.getText().toString();
        final String ipAddress = mEtIp.getText().toString();

        logger.d("Setup GCM_GetPwd: DevicePhoneNumber" + devicePhoneNumber + "IPAddress: " + ipAddress);
        if (!TextUtils.isEmpty(devicePhoneNumber)) {
            // Created lazily here or in timerRunnable, whichever needs it first.
            if (mResponseSharedPref == null) {
                mResponseSharedPref = new ResponseSharedPref();
            }
            mResponseSharedPref.setDevicePhoneNumber(devicePhoneNumber);
            final AdkCallServiceProcessor adkForGetPwd = new AdkCallServiceProcessor(ipAddress);
            adkForGetPwd.getPwd(devicePhoneNumber);
        }
    }

    /**
     * Resets the stored mode to SMS whenever the dialog is cancelled.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        final ResponseSharedPref responseSharedPref = new ResponseSharedPref();
        responseSharedPref.setUseGcm(false);
        super.onCancel(dialog);
    }

    /**
     * Reports the outcome of the password request in the information text.
     */
    @Subscribe
    public void onEventCallGetPwdFinished(final EventCallGetPwdFinished event) {
        if (event.getSuccess()) {
            mTvInformation.setText(R.string.adk_call_succeeded);
        } else {
            mTvInformation.setText(R.string.adk_call_failed);
        }
    }

    @Subscribe
    public void onEventCallRegVVM(final EventCallRegisterVVMFinished event) {
        event.getSuccess();
    }

    /**
     * Returns true only when Play Services is available. A user-recoverable problem shows the
     * platform error dialog; any other problem shows a toast and closes this dialog. Both failure
     * cases return false.
     */
    private boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                Toast.makeText(getActivity(), R.string.device_not_supported, Toast.LENGTH_LONG).show();
                dismiss();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only updates views while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("registrationComplete"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Stops the wait timer when the fragment pauses; it is not restarted on resume.
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }

    /**
     * A PIN delivered by message fills the PIN field and starts registration at once, then the
     * wait timer; a message with no PIN is ignored.
     */
    @Subscribe
    public void onEventSmsReceived(final EventGcmSmsReceived event) {
        //if the sms is received with a pin fill the pin area
        Log.d("TAG", "Event sms received");
        if (!TextUtils.isEmpty(event.getPin())) {
            mEtPin.setText(event.getPin());
            callRegisterAdk();
            startTime = System
                    .currentTimeMillis();
            timerHandler.postDelayed(timerRunnable, 0);
            Log.d("TAG", "timer has been started");
        }
    }

    /**
     * Runs on the main thread through timerHandler, once right away and then every second. The
     * seconds value wraps at a minute, so 75000 ms logs as 15. The threshold 60 * 500 is 30000 ms,
     * so the run after 30 seconds shows the error and marks the app state PROVISIONED.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            long millis = System.currentTimeMillis() - startTime;

            int seconds = (int) (millis / 1000) % 60;

            Log.d("TAG",
                    String.format("%02d seconds elapsed since started registering", seconds));
            mTvInformation.setText(R.string.adk_call_register_wait);
            // The repost comes before the timeout check, so the removeCallbacks below also cancels
            // this just-posted run and the loop stops.
            timerHandler.postDelayed(this, 1000);
            if (millis > (60 * 500)) {
                timerHandler.removeCallbacks(timerRunnable);
                mTvInformation.setText(R.string.adk_call_register_error);
                if (mResponseSharedPref == null) {
                    mResponseSharedPref = new ResponseSharedPref();
                }
                logger.d("SetAppState1");
                mResponseSharedPref.setAppState("PROVISIONED");
                logger.d("STATE : Timer Expired in GCM changed to PROVISIONED");
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with registerToBus in onCreate; after this no bus events reach the handlers.
        super.onDestroy();
        ApplicationContextProvider.unRegisterFromBus(this);
    }
}
