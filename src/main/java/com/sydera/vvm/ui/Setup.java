/*
 * Drives the voicemail activation setup screen: the user confirms or enters beacon and sender
 * numbers, the app starts SmsActivationService to send the activation SMS, and the result arrives
 * back as local broadcasts. Those broadcast receivers, a countdown timer and several spinner
 * dialogs share the activity's fields and the app state kept in ResponseSharedPref, moving it
 * between STATUS_SMS_SENT, PROVISIONED and ACTIVATED. On login success the provisioning status and
 * greeting-reset flag pick the next screen. Hidden seven-tap gestures open the number-entry
 * fragment and a timeout editor, and onResume keeps asking for runtime permissions while any are
 * denied.
 */
package com.sydera.vvm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.ConfirmationActivity;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.configuration.MoviusConfiguration;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.sms.SmsActivationService;
import com.sydera.vvm.sms.SmsSpec;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;
import com.sydera.vvm.ui.util.ToggleLogSender;

/**
 * Receivers are registered in onCreate and unregistered in onDestroy, so broadcasts reach this
 * screen only while it exists, including while it sits behind other screens.
 */
public class Setup extends AppCompatActivity {

    /**
     * Provisioning-status values that mLoginCallback compares, ignoring case, with
     * ResponseSharedPref.getProvisioningStatus() to choose what follows a successful login.
     */
    public static final String SUBSCRIBER_NEW = "SUBSCRIBER_NEW";
    public static final String SUBSCRIBER_PROVISIONED = "SUBSCRIBER_PROVISIONED";
    public static final String SUBSCRIBER_READY = "SUBSCRIBER_READY";
    public static final String SUBSCRIBER_UNKNOWN = "SUBSCRIBER_UNKNOWN";
    /**
     * Broadcast action that signals the activation SMS reply has arrived; RECEIVING_SMS below
     * holds the same string, so either name matches the same broadcasts.
     */
    public final static String RECEVING_SMS = "RECEVING_SMS";
    /**
     * App-state values written through ResponseSharedPref.setAppState: STATUS_SMS_SENT and
     * PROVISIONED are promoted to ACTIVATED on login success, and failure or timer expiry falls
     * back to PROVISIONED.
     */
    public static final String PROVISIONED = "PROVISIONED";
    public static final String DEACTIVATED = "DEACTIVATED";
    public static final String ACTIVATED = "ACTIVATED";
    public static final String STATUS_SMS_SENT = "STATUS_SMS_SENT";
    public static final String PERMISSION_STATE = "PermissionRequestState";
    public static final String APP_STATE_NONE = "NO_VALUE";
    protected static final String SUBSCRIBER_BLOCKED = "SUBSCRIBER_BLOCKED";
    public static final String RECEIVING_SMS = "RECEVING_SMS";
    /**
     * Greeting-reset flags compared, ignoring case, with getResetGreetingOnActivation() to decide
     * which screen opens after activation.
     */
    public static final String NORMAL_GREETING = "NORMAL_GREETING";
    public static final String VOICE_SIGNATURE = "VOICE_SIGNATURE";
    public static final String NONE = "NONE";
    public static final String BOTH = "BOTH";
    private static final GenericLogger logger = GenericLogger.getLogger(Setup.class);
    /**
     * Dialog id handled in onCreateDialog, which hands back the current prgDialog.
     */
    public static final int PROGRESS_BAR = 1;
    public static final int ALERT_DIALOG = 2;
    /**
     * Activation timeout timer; created for each send attempt and cancelled when the SMS reply
     * broadcast arrives or the activity is destroyed.
     */
    public MyTimer myTimer;
    /**
     * Cancelable spinner shown as soon as activation starts; the login, failure and timer paths
     * each dismiss it if it is still showing.
     */
    ProgressDialog loginProgressDialog;
    /**
     * Name of the SharedPreferences file read for the customization ID and the promptToSubscribe
     * flag.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    GenericConnectivityManager lGenericConnectivityManager = GenericConnectivityManager.getInstance();
    private TextView demoParamenters;
    /**
     * Non-cancelable spinner kept on screen while waiting for the SMS reply; showProgressDialog
     * replaces it on each attempt.
     */
    private ProgressDialog prgDialog;
    private ImageButton prev, next;
    private TextView sender;
    private TextView beacon;
    String customerID = "";
    private ToggleLogSender toggleLogSender;
    private TextView setUpMessage;
    /**
     * Tap counters for the two hidden gestures: count for the header, countStart for the setup
     * message; each fires only when it reaches exactly 7.
     */
    private int count = 0;
    private int countStart = 0;
    /**
     * Starts as NUT; only NONE_NUT makes the activation methods skip the SMS and call
     * tempLoginWithoutSms instead.
     */
    private modeofExecute currentMode = modeofExecute.NUT;

    boolean isTimerSetWithTapping;
    private EditText timer_EditText_in_dialog;
    private TextView timer_confirmation_text;
    /**
     * Registered for both the login-done and login-failed actions, so it tells the two apart by
     * the intent action.
     */
    BroadcastReceiver mLoginCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("Called mLoginCallback  .............." + intent.getAction());
            // The login spinner is dismissed before the extras are checked, so it also goes away
            // for a broadcast without extras, which otherwise changes nothing.
            if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
                logger.d("Dismissing the  login Progress Dialog");
                try {
                    loginProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Failure path: the error text comes from the ERROR_MESSAGE extra and the app
                // state is reset to PROVISIONED, which the success branch accepts on a later
                // attempt.
                if (intent.getAction().equals(Utils.intenLoginFailed)) {
                    dismissDialog();
                    String mErrorMessage = extras.getString("ERROR_MESSAGE");
                    logger.d("Called mLoginCallback in>>>>>>>>>>>>>>.  Login_Failed.");
                    Toast.makeText(context, mErrorMessage, Toast.LENGTH_LONG).show();
                    // ResponseSharedPref is created lazily here and in most methods, because a
                    // broadcast can arrive before the next button has created it.
                    if (mResponseSharedPref == null) {
                        mResponseSharedPref = new ResponseSharedPref();
                    }
                    logger.d("SetAppState3");
                    mResponseSharedPref.setAppState(PROVISIONED);
                    logger.d("STATE : changed to " + PROVISIONED);

                } else {

                    logger.d("Called mLoginCallback  .............. success");
                    if (mResponseSharedPref == null) {
                        mResponseSharedPref = new ResponseSharedPref();
                    }
                    // Only a pending state is promoted; an app already in ACTIVATED or any other
                    // state keeps it.
                    if (mResponseSharedPref.getAppState().equals(STATUS_SMS_SENT) || mResponseSharedPref.getAppState().equals(PROVISIONED)) {
                        logger.d("SetAppState2");
                        mResponseSharedPref.setAppState(ACTIVATED);
                        logger.d("STATE : changed to " + ACTIVATED);
                    }
                    dismissDialog();

                    if (mResponseSharedPref != null) {
                        // An empty or null provisioning status skips all routing, leaving the user
                        // on this screen.
                        if (!TextUtils.isEmpty(mResponseSharedPref.getProvisioningStatus())) {
                            String flag = mResponseSharedPref.getProvisioningStatus();
                            Log.i("SetUP", "flag getProvisioningStatus :" + flag);
                            if (flag.equalsIgnoreCase(SUBSCRIBER_NEW) || flag.equalsIgnoreCase(SUBSCRIBER_PROVISIONED)) {
                                Log.d("TAG", "flag: " + flag);
                                // finish() only schedules this activity's removal, so the
                                // startActivity calls after it still open the next screen from
                                // this context.
                                finish();

                                String gmFlag = mResponseSharedPref.getResetGreetingOnActivation();
                                Log.d("TAG", "gmFlag in setup: " + gmFlag);

                                // BOTH and NORMAL_GREETING both lead to GreetingActivity; a flag
                                // matching none of the four values finishes this screen without
                                // opening another.
                                if (gmFlag.equalsIgnoreCase(BOTH)) {
                                    Intent intent1 = new Intent(Setup.this, GreetingActivity.class);
                                    startActivity(intent1);

                                } else if (gmFlag.equalsIgnoreCase(NORMAL_GREETING)) {
                                    Intent intent1 = new Intent(Setup.this, GreetingActivity.class);
                                    startActivity(intent1);

                                } else if (gmFlag.equalsIgnoreCase(VOICE_SIGNATURE)) {
                                    Intent intent1 = new Intent(Setup.this, VoiceSignatureActivity.class);
                                    startActivity(intent1);

                                } else if (gmFlag.equalsIgnoreCase(NONE)) {
                                    Intent intent1 = new Intent(Setup.this, ThanksActivity.class);
                                    startActivity(intent1);
                                }
                            } else if (flag.equalsIgnoreCase(SUBSCRIBER_READY)) {
                                finish();
                                Intent thank_activity = new Intent(Setup.this, ThanksActivity.class);
                                startActivity(thank_activity);
                            }

                            // A separate check from the chain above: an unknown or blocked
                            // subscriber only gets a toast and the setup screen stays open for
                            // another try.
                            if (flag.equalsIgnoreCase(SUBSCRIBER_UNKNOWN) || flag.equalsIgnoreCase(SUBSCRIBER_BLOCKED)) {
                                Toast.makeText(getApplicationContext(), R.string.subscriber_unknown, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Dismisses the progress dialog and cancels the timer once the SMS is received.
     */
    BroadcastReceiver mReceiveCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the waiting spinner and the timeout timer; the login result itself is handled
            // separately by mLoginCallback.
            if (intent.getAction().equals(RECEVING_SMS)) {

                if (prgDialog != null && prgDialog.isShowing()) {
                    logger.d("Dismissing the progress dialog");
                    try {
                        prgDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                logger.d("Timer is Cancelling ................");
                // Cancelling prevents MyTimer.onFinish from later reporting activation failure
                // after a reply has already arrived.
                if (myTimer != null) {
                    myTimer.cancel();
                }
                logger.d("Timer is Cancelled ................");
            }
        }
    };
    /**
     * To receive the parsing error broadcast.
     */
    BroadcastReceiver mReceiveParsingError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A parsing error closes the waiting spinner and shows a toast through the application
            // context, leaving the app state unchanged.
            if (intent.getAction().equals("PARSING_ERR")) {
                dismissDialog();
                Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.parsing_error), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * To receive the generic failure broadcast.
     */
    BroadcastReceiver mgenericFailureError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both spinners are closed here, and the toast blames the beacon or sender number.
            if (intent.getAction().equals("GENERIC_FAILURE")) {
                dismissDialog();
                if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
                    logger.d("Dismissing the  login Progress Dialog");
                    try {
                        loginProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.wrong_beacon_or_sender_number), Toast.LENGTH_LONG).show();
            }
        }
    };
    private EditText etBeaconNumber;
    private EditText etSenderNumber;
    private String mBeaconNumber;
    private IntentFilter smsReceiveFilter;
    private IntentFilter parsingFailed;
    private IntentFilter genericFailure;
    private IntentFilter filterFailed;
    private IntentFilter filter1;
    private String mSenderNumber;
    boolean seven_times_tap;
    /**
     * Shared accessor for stored provisioning data; the next button replaces it with a new
     * instance on every press, and other paths create one only when it is null.
     */
    private ResponseSharedPref mResponseSharedPref;
    /**
     * Kept as a field so onResume can skip building a second copy and onDestroy can dismiss a
     * showing one.
     */
    private AlertDialog permissionAlertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        getSupportActionBar().hide();
        prev = (ImageButton) findViewById(R.id.setup_previous);
        next = (ImageButton) findViewById(R.id.setup_next);
        setUpMessage = (TextView) findViewById(R.id.setup_message);
        setUpMessage.setText(getResources().getString(R.string.setup_msg));
        setUpMessage.setTextColor(Setup.this.getResources().getColor(R.color.ExpandChildBackground));

        // For customization
        SharedPreferences sharedPreferences = getSharedPreferences(prefName, MODE_PRIVATE);
        customerID = sharedPreferences.getString("CUSTOMIZATION_NAME", "MOVIUS");
        if (customerID.equalsIgnoreCase("MOVIUS")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("CHOICEPHONE")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, true);
        } else if (customerID.equalsIgnoreCase("OPENMOBILE")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("UNITEDWIRELESS")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("PANHANDLE")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("NORTHWESTCELL")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("CHATMOBILITY")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, true);
        } else if (customerID.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("MONACOTELECOM")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("NEXTECHWIRELESS")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("TBAYTEL")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("TRIANGLEMOBILE")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        } else if (customerID.equalsIgnoreCase("CELLULARONE")) {
            CustomizeScreensUsingDrawable lCustomizeScreensUsingDrawable = new CustomizeScreensUsingDrawable();
            lCustomizeScreensUsingDrawable.SetNUTScreenDrawables(prev, next, false);
        }
        // Customization FIN

        filter1 = new IntentFilter(Utils.intentLoginDone);
        // mLoginCallback is registered twice, once per action; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching these receivers.
        ContextCompat.registerReceiver(this, mLoginCallback, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

        filterFailed = new IntentFilter(Utils.intenLoginFailed);
        ContextCompat.registerReceiver(this, mLoginCallback, filterFailed, ContextCompat.RECEIVER_NOT_EXPORTED);

        smsReceiveFilter = new IntentFilter(RECEVING_SMS);
        ContextCompat.registerReceiver(this, mReceiveCallback, smsReceiveFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        parsingFailed = new IntentFilter("PARSING_ERR");
        ContextCompat.registerReceiver(this, mReceiveParsingError, parsingFailed, ContextCompat.RECEIVER_NOT_EXPORTED);

        genericFailure = new IntentFilter("GENERIC_FAILURE");
        ContextCompat.registerReceiver(this, mgenericFailureError, genericFailure, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Tapping the company logo feeds ToggleLogSender's hidden gesture check.
        toggleLogSender = new ToggleLogSender(this);

        ImageView Iv = (ImageView) findViewById(R.id.CompanyLogo);
        Iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.CompanyLogo:
                        toggleLogSender.confirmHiddenGesture();
                        break;

                    default:
                        break;
                }
            }
        });

        // The back arrow simply closes the setup screen.
        prev.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();

            }
        });

        // Next restores the default message and either opens the number-entry fragment (when
        // promptToSubscribe is true) or shows the SMS confirmation prompt.
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                setUpMessage.setText(getResources().getString(R.string.setup_msg));
                setUpMessage.setTextColor(Setup.this.getResources().getColor(R.color.ExpandChildBackground));

                mResponseSharedPref = new ResponseSharedPref();
                boolean subcriberAppConfig = getSharedPreferences(prefName, MODE_PRIVATE).getBoolean("promptToSubscribe", false);
                if (subcriberAppConfig) {
                    // In airplane mode no SMS can be sent, so the dialog is not opened and only a
                    // toast is shown.
                    if (Utils.isAirplaneModeOn(Setup.this)) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.airplane_mode_error), Toast.LENGTH_LONG).show();
                    } else {
                        // The tap flags are cleared so the number dialog is known to come from the
                        // button, not the hidden gesture.
                        seven_times_tap = false;
                        isTimerSetWithTapping = false;
                        openAlertToEnterNumbers();
                    }
                } else {
                    smsConfirmationMessage();
                }
            }
        });

        // This is to check the 7 times multiple taps made on the Header.
        LinearLayout setUp = (LinearLayout) findViewById(R.id.SetupHeader);
        // Seven taps on the header open the number-entry fragment directly, bypassing the
        // promptToSubscribe check; openAlertToEnterNumbers resets count to 0 for the next round.
        setUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seven_times_tap = true;
                count++;
                // The check is equality, so taps after the seventh do nothing until count is reset
                // by one of the activation paths.
                if (count == 7) {
                    openAlertToEnterNumbers();
                }
            }
        });


        // Seven taps on the setup message open the timer dialog.
        setUpMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // countStart is reset inside openEnterTimerOutDialog, so seven more taps reopen
                // the editor.
                isTimerSetWithTapping = true;
                countStart++;
                if (countStart == 7) {
                    openEnterTimerOutDialog();
                }
            }
        });
    }

    /**
     * Swallows the hardware menu key by reporting it handled; all other keys follow default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismissing the permission dialog first keeps it from outliving the activity window.
     */
    protected void onDestroy() {
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
            permissionAlertDialog.dismiss();
        super.onDestroy();
        // unregisterReceiver removes every filter registered for a receiver, so one call clears
        // both registrations of mLoginCallback.
        unregisterReceiver(mLoginCallback);
        unregisterReceiver(mReceiveCallback);
        unregisterReceiver(mReceiveParsingError);
        unregisterReceiver(mgenericFailureError);
        // Cancelling prevents onFinish from firing after the activity is gone.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        // Runs on each return to the screen, including after the user comes back from the settings
        // screens opened below.
        super.onResume();

        int storageWritePermission = 0;
        int audioRecordingPermission = 0;
        int sendSMSPermission = 0;
        int callPhonePermission = 0;
        int readContacts = 0;

        // Runtime permissions exist only from API 23; older devices skip the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            storageWritePermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            audioRecordingPermission = this.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            sendSMSPermission = this.checkSelfPermission(Manifest.permission.SEND_SMS);
            callPhonePermission = this.checkSelfPermission(Manifest.permission.CALL_PHONE);
            readContacts = this.checkSelfPermission(Manifest.permission.READ_CONTACTS);

            // All five permissions must be not denied; for example, with SEND_SMS denied and the
            // rest granted, the else branch logs the raw results and shows the dialog.
            if ((storageWritePermission != PackageManager.PERMISSION_DENIED) && (audioRecordingPermission != PackageManager.PERMISSION_DENIED) && (sendSMSPermission != PackageManager.PERMISSION_DENIED) && (callPhonePermission != PackageManager.PERMISSION_DENIED) && (readContacts != PackageManager.PERMISSION_DENIED)) {
                if (permissionAlertDialog != null && permissionAlertDialog.isShowing()) {
                    permissionAlertDialog.dismiss();
                }
                logger.d("All permissions are granted");
            } else {
                logger.d("One of the permissions is denied " + storageWritePermission + audioRecordingPermission + sendSMSPermission + callPhonePermission + readContacts);
                // A new, non-cancelable dialog is built on each resume while any permission is
                // still denied, unless an earlier one is still showing.
                if (permissionAlertDialog == null || !permissionAlertDialog.isShowing())
                    showAlertDialog();
            }
        }

        // For one customization ID only, the system write-settings screen is opened until the app
        // can write system settings; returning reruns onResume and repeats this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && customerID.equalsIgnoreCase("NEXTECHWIRELESS")) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 5531);
                Log.i("Setup", "ACTION_MANAGE_WRITE_SETTINGS permission is granted");
            } else {
                Log.i("Setup", "ACTION_MANAGE_WRITE_SETTINGS permission is not granted");
            }

        }




    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Asks the user to confirm sending to the beacon number; decline closes the screen and accept
     * starts activation with no further prompt.
     */
    private void promptToUserChoiceSelect() {
        String beaconNumber = GcmConfig.getBeacon(this);
        String responseMessage = String.format(getString(R.string.sms_prompt_confirmation), beaconNumber);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.sms_prompt_confirmation_title)
                .setMessage(responseMessage)
                .setNegativeButton(R.string.sms_prompt_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("SetUpSceen", "User declined we should not need to proceed");
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton(R.string.sms_prompt_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("SetUpSceen", "User accepted we need to proceed");
                        dialog.dismiss();
                        activateVVMWithoutAlert();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Shows the beacon number and the exact SMS text for confirmation; Send starts activation and
     * decline closes the screen, and the dialog cannot be cancelled by tapping outside.
     */
    private void smsConfirmationMessage() {
        // The body embeds the app version read from the manifest; it is only formatted into the
        // message here and is not passed to the service.
        String smsBody = "Activate:pv=12;ct=" + "Sydera.VVM." + SettingsActivity.getVersionFromManifest(getApplicationContext()) + ";pt=5499;//VVM";
        String beaconNumber = GcmConfig.getBeacon(this);
        String responseMessage = String.format(getString(R.string.sms_prompt_confirmation_final), beaconNumber, smsBody);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.sms_prompt_confirmation_final_title)
                .setMessage(responseMessage)
                .setNegativeButton(R.string.sms_prompt_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("SetUpSceen", "User declined we should not need to proceed");
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton(R.string.text_button_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("SetUpSceen", "User accepted we need to proceed");
                        dialog.dismiss();
                        activateVVMWithoutAlert();
                    }
                }).setCancelable(false).show();
    }


    /**
     * Activation with numbers taken from GcmConfig: stores them, arms the timeout, shows the
     * waiting spinner and starts the SMS service, or shows a toast when either number is
     * malformed.
     */
    private void activateVVMWithoutAlert() {
        // Resets the header tap counter so the hidden gesture needs seven fresh taps.
        count = 0;
        loginProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.progress_bar_msg), true);
        loginProgressDialog.setCancelable(true);

        // In NONE_NUT mode no SMS is sent; fixed details are stored and the app goes straight to
        // navigation.
        if (currentMode == modeofExecute.NONE_NUT) {
            tempLoginWithoutSms(true);
            return;
        }

        mBeaconNumber = GcmConfig.getBeacon(this);
        mSenderNumber = GcmConfig.getSender(this);
        logger.d("Setting Beacon to " + mBeaconNumber + ", sender: " + mSenderNumber);

        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        // The numbers are saved before validation, so even rejected values end up stored.
        mResponseSharedPref.setBeaconNumber(mBeaconNumber);
        mResponseSharedPref.setSenderNumber(mSenderNumber);

        // Formula to find timer value----> Retrieving value from the shared preference and multiplying with 60 and 1000
        int timerValue = (mResponseSharedPref.getTimeOut()) * 60 * 1000;
        logger.d("SetTimer values is" + timerValue);

        boolean flag_senderNumber = TextUtils.isEmpty(mSenderNumber);
        // Accepts any number of leading plus signs then 3 to 20 digits: "+123" and "0123456789"
        // match, while "12" or "12-34" do not.
        boolean flag_Sender = mSenderNumber.matches("^(\\+)*[0-9]{3,20}$");

        boolean flag_beaconNumber = TextUtils.isEmpty(mBeaconNumber);
        boolean flag_Beacon = mBeaconNumber.matches("^(\\+)*[0-9]{3,20}$");
        if (!flag_senderNumber && flag_Sender && !flag_beaconNumber && flag_Beacon) {
            logger.d("Alert.............." + mBeaconNumber);
            // The stored timeout is in minutes; for example a value of 5 gives 5 * 60 * 1000 =
            // 300000 ms, and the 5000 ms tick interval has no effect because onTick is empty.
            myTimer = new MyTimer(timerValue, 5000, this);
            myTimer.start();

            // Timer and spinner are set up before the service starts, so an early reply broadcast
            // finds them to cancel and dismiss.
            showProgressDialog(this);

            startSmsActivateServiceInSetup(mBeaconNumber, mSenderNumber, this);
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.wrong_phone_number), Toast.LENGTH_LONG).show();
        }

        // The login spinner is closed on both outcomes here; on success the non-cancelable
        // prgDialog remains as the waiting indicator.
        if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
            logger.d("Dismissing the  login Progress Dialog");
            loginProgressDialog.dismiss();
        }
    }

    /**
     * Hidden editor for the activation timeout in minutes, prefilled with the stored value; OK
     * saves a non-empty entry and Cancel keeps the old one.
     */
    private void openEnterTimerOutDialog() {
        countStart = 0;

        AlertDialog.Builder builler = new AlertDialog.Builder(this);
        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        int lTimerValue = mResponseSharedPref.getTimeOut();
        LinearLayout lLinearLayout = new LinearLayout(this);
        lLinearLayout.setOrientation(LinearLayout.VERTICAL);
        timer_confirmation_text = new TextView(this);
        timer_confirmation_text.setPadding(30, 15, 0, 15);
        timer_confirmation_text.setTextSize(18);
        timer_confirmation_text.setText(getResources().getString(R.string.timer_wait));
        lLinearLayout.addView(timer_confirmation_text);

        timer_EditText_in_dialog = new EditText(this);
        timer_EditText_in_dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits-only keyboard plus an InputFilterMinMax built with the bounds "1" and "9".
        timer_EditText_in_dialog.setFilters(new InputFilter[]{new InputFilterMinMax("1", "9")});
        timer_EditText_in_dialog.setText("" + lTimerValue);
        lLinearLayout.addView(timer_EditText_in_dialog);


        builler.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mResponseSharedPref == null) {
                    mResponseSharedPref = new ResponseSharedPref();
                }
                String value = timer_EditText_in_dialog.getText().toString();
                // An empty field leaves the stored timeout unchanged; a non-empty one is parsed as
                // an integer and saved.
                if (value != null && value.length() > 0) {
                    int finalTime = Integer.parseInt(value);
                    mResponseSharedPref.setTimeOut(finalTime);
                    logger.d("Timer value set with duration of " + finalTime + "minutes");
                }
                dialog.dismiss();

            }
        });

        builler.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog dilaogBox = builler.create();
        // The custom view is attached after create() and before show(), and the keyboard is forced
        // open so the value can be typed at once.
        dilaogBox.setView(lLinearLayout);
        dilaogBox.setCancelable(false);
        dilaogBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dilaogBox.show();
    }

    /**
     * Resets the header counter, then shows the number-entry fragment, which reports back through
     * kickOffSmsAlertCompletion.
     */
    private void openAlertToEnterNumbers() {
        count = 0;
        FragmentManager fm = getSupportFragmentManager();
        SetupDialogFragment setupDialogFragment = new SetupDialogFragment();
        setupDialogFragment.show(fm, "SetupDialogFragment");
    }

    /**
     * This is method is to be called as soon after the succesful completion of entering the numbers
     */
    public void kickOffSmsAlertCompletion(final SetupDialogFragment theDialog, String beacon, String sender) {
        // Callback from SetupDialogFragment with the entered numbers; it mirrors
        // activateVVMWithoutAlert but uses the fragment's activity as context and closes the
        // fragment only when both numbers pass validation.
        count = 0;
        // Unlike activateVVMWithoutAlert, this method does not dismiss the login spinner on
        // success; mLoginCallback, the failure receiver or the timer closes it later.
        loginProgressDialog = ProgressDialog.show(theDialog.getActivity(), "", theDialog.getActivity().getResources().getString(R.string.progress_bar_msg), true);
        loginProgressDialog.setCancelable(true);
        if (currentMode == modeofExecute.NONE_NUT) {
            tempLoginWithoutSms(true);
            return;
        }
        mBeaconNumber = beacon;
        mSenderNumber = sender;

        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        mResponseSharedPref.setBeaconNumber(mBeaconNumber);
        mResponseSharedPref.setSenderNumber(mSenderNumber);

        boolean flag_senderNumber = TextUtils.isEmpty(mSenderNumber);
        boolean flag_Sender = mSenderNumber.matches("^(\\+)*[0-9]{3,20}$");

        boolean flag_beaconNumber = TextUtils.isEmpty(mBeaconNumber);
        boolean flag_Beacon = mBeaconNumber.matches("^(\\+)*[0-9]{3,20}$");


        // Formula to find timer value----> Retrieving value from the shared preference and multiplying with 60 and 1000
        int timerValue = (mResponseSharedPref.getTimeOut()) * 60 * 1000;
        logger.d("SetTimer values is" + timerValue);

        // Same rule as in activateVVMWithoutAlert: both numbers non-empty and matching the
        // pattern; otherwise the fragment stays open so the user can correct the entry.
        if (!flag_senderNumber && flag_Sender && !flag_beaconNumber && flag_Beacon) {
            theDialog.dismiss();
            logger.d("Alert.............." + mBeaconNumber);
            myTimer = new MyTimer(timerValue, 5000, theDialog.getActivity());
            myTimer.start();

            showProgressDialog(theDialog.getActivity());

            startSmsActivateServiceInSetup(mBeaconNumber, mSenderNumber, theDialog.getActivity());
        } else {
            Toast.makeText(this, getResources().getString(R.string.wrong_phone_number), Toast.LENGTH_LONG).show();

            if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
                logger.d("Dismissing the  login Progress Dialog");
                loginProgressDialog.dismiss();
            }
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // For PROGRESS_BAR this returns whatever prgDialog currently holds, which is null until
        // showProgressDialog has run once.
        Dialog dialog;
        switch (id) {
            case PROGRESS_BAR:
                dialog = prgDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * show the progressdialog
     */
    public void showProgressDialog(Context context) {
        // Each call builds and shows a new spinner and overwrites the field, so only the latest
        // one can be dismissed later through prgDialog.
        prgDialog = new ProgressDialog(context);
        prgDialog.setMessage(context.getResources().getString(R.string.progress_bar_msg));
        prgDialog.setIndeterminate(false);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setCancelable(false);
        prgDialog.show();
    }

    /**
     * Closes the waiting spinner only when it is showing and the activity is not finishing; errors
     * thrown by dismiss are caught and printed.
     */
    private void dismissDialog() {
        if (prgDialog != null) {
            if (prgDialog.isShowing()) {
                if (!isFinishing()) {
                    try {
                        prgDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The number arguments are not put into the intent; callers store both numbers in
     * ResponseSharedPref before this runs.
     */
    private void startSmsActivateServiceInSetup(String beaconNumberInsert, String senderNumber, Context activityContext) {
        logger.d("startSmsActivateServiceInSetup");
        Intent intent = new Intent(activityContext, SmsActivationService.class);
        // Selection value 0 is the only service option this screen sends.
        intent.putExtra("com.sydera.SERVICE_SELECTION", 0);
        SmsActivationService.startAction(activityContext, intent);
    }

    /**
     * Stores a fixed set of provisioning details, mailbox folder names, greeting length limits and
     * numbers, marks the app ACTIVATED, and opens NavigationActivity when called from this screen.
     */
    private void tempLoginWithoutSms(boolean isFromSetupScreen) {
        Log.d("TAG", "tempLoginWithOutSms");
        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        mResponseSharedPref.saveDetails(SmsSpec.ProvisioningStatus.SUBSCRIBER_READY,
                SmsSpec.ReturnCode.SUCCESS,
                SmsSpec.ResetGreetingOnActivation.NONE,
                "203.0.113.10", // imap
                "203.0.113.10", // smtp
                "1234567890", "1234567890", "143", "15550100002/omtp/0/amr",
                "PASSWORD_PLACEHOLDER", null, null, null, 20, 5);
        mResponseSharedPref.setMailBoxGreetings("Greetings");
        mResponseSharedPref.setMailBoxInbox("INBOX");
        mResponseSharedPref.setMailBoxTrash("Trash");
        mResponseSharedPref.setMaxAllowedGreetingsLength(20000);
        mResponseSharedPref.setMaxAllowedVoiceSignatureLength(5000);
        logger.d("SetAppState1");
        // Setting ACTIVATED directly bypasses the STATUS_SMS_SENT and PROVISIONED steps used on
        // the SMS path.
        mResponseSharedPref.setAppState(ACTIVATED);
        mResponseSharedPref.setBeaconNumber("+15550100001");
        mResponseSharedPref.setSenderNumber("+15550100001");
        if (isFromSetupScreen) {
            startActivity(new Intent(Setup.this, NavigationActivity.class));
        }
    }

    /**
     * Timer running from the sending of the activation SMS until its reply
     * arrives; on expiry the activation is treated as failed.
     */
    class MyTimer extends CountDownTimer {
        /**
         * Context used for the expiry toast and the confirmation screen; it is the activity passed
         * in by the caller.
         */
        public Context mContext;

        /**
         * The duration is in milliseconds; callers derive it from the stored timeout in minutes.
         */
        public MyTimer(long aMillisInFuture, long countDownInterval, Context aContext) {
            super(aMillisInFuture, countDownInterval);
            mContext = aContext;
        }

        @Override
        public void onFinish() {

            // Runs only when no reply cancelled the timer: closes both spinners, rolls a pending
            // send back to PROVISIONED and reports failure.
            dismissDialog();
            if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
                logger.d("Dismissing the  login Progress Dialog");
                try {
                    loginProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mResponseSharedPref == null) {
                mResponseSharedPref = new ResponseSharedPref();
            }
            // Only STATUS_SMS_SENT is rolled back, so a state that reached ACTIVATED before expiry
            // is left as it is.
            if (mResponseSharedPref.getAppState().equals(STATUS_SMS_SENT)) {
                logger.d("SetAppState4");
                mResponseSharedPref.setAppState(PROVISIONED);
                logger.d("STATE : Timer Expired changed to " + PROVISIONED);
            }
            Toast.makeText(mContext, mContext.getResources().getString(R.string.sms_activation_failed), Toast.LENGTH_LONG).show();
            logger.d("STATE : Timer Expired ");
            // When configured, the user is sent to ConfirmationActivity after the failure toast.
            boolean displayedMsg = MoviusConfiguration.getafterTimerExpireAskForConfirmation();
            if (displayedMsg) {
                Intent confirmationActvity = new Intent(mContext, ConfirmationActivity.class);
                startActivity(confirmationActvity);
            }

        }

        /**
         * Nothing happens per tick; only expiry matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Execution modes for activation: NUT sends the SMS, NONE_NUT skips it.
     */
    private enum modeofExecute {
        NUT, NONE_NUT
    }

    /**
     * Builds the non-cancelable permission prompt: Agree opens this app's system settings page and
     * Disagree closes the whole task.
     */
    public void showAlertDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Setup.this);
            dialogBuilder.setTitle(getResources().getString(R.string.permissions_title));

        dialogBuilder.setPositiveButton(R.string.permissions_Agree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        logger.d("User pressed agree to go to settings");

                        dialog.dismiss();
                        // Targets this package's details page, where the user can grant the
                        // missing permissions before returning to onResume.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);


                    }
                }
        );

        dialogBuilder.setNegativeButton(R.string.permissions_Disagree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finishAffinity closes this activity and all activities below it in the
                        // same task, exiting the app's visible screens.
                        finishAffinity();
                        logger.d("User pressed disagree to exit app");
                    }
                }
        );
        permissionAlertDialog = dialogBuilder.create();
        permissionAlertDialog.setCancelable(false);
        // The message is set on the created dialog rather than on the builder, which still works
        // because show() comes afterwards.
        permissionAlertDialog.setMessage(getBaseContext().getResources().getString(R.string.toast_for_permissions));
        permissionAlertDialog.show();
    }

}
