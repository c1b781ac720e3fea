/*
 * Shows the permission screen and moves the stored app state to "PROVISIONED" once the runtime
 * permissions are in place. permissionContinue reads the stored state and acts only when all of
 * these hold: API 23 or above, the completion flag unset, and the state equal to
 * "PermissionRequestState". It then either goes straight to Setup, when five key permissions are
 * already held, or asks for the whole set. onRequestPermissionsResult handles the answer. Any
 * denial opens a dialog that leads to the system settings page or closes the screen. Full approval
 * saves the state, finishes this screen and starts Setup.
 */
package com.sydera.vvm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.configuration.GcmConfig;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.ui.util.ToggleLogSender;

public class PermissionScreen extends  Activity implements View.OnClickListener{
    private static final GenericLogger logger = GenericLogger.getLogger(PermissionScreen.class);
    /**
     * Never created in onCreate; permissionContinue and onRequestPermissionsResult each null-check
     * it and create it on first use.
     */
    private ResponseSharedPref mResponseSharedPref;
    private TextView mSendSmsPermission;
    ///permission
    private final int REQUEST_PERMISSION_SETTING = 5000;
    /**
     * Passed to requestPermissions, but onRequestPermissionsResult matches the literal 200, so the
     * two values must change together.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 200;
    /**
     * Holds the last dialog built by showAlertDialog so that a later permission result can dismiss
     * it; it stays null until the first denial.
     */
    private AlertDialog alertDialog = null;
    private ToggleLogSender toggleLogSender;
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it sits between the super call and the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissions_layout);

        toggleLogSender = new ToggleLogSender(this);
        ImageView imageView = (ImageView ) findViewById(R.id.image_logo);
        mSendSmsPermission = (TextView) findViewById(R.id.SendSmsPermission);
        // The string resource is a format pattern whose placeholder is filled with the beacon
        // value from GcmConfig.
        String text = String.format(getResources().getString(R.string.sendSmsPermission),GcmConfig.getBeacon(this));
        mSendSmsPermission.setText(text);
        imageView.setOnClickListener(this);

    }

    /**
     * True for API 23 and above, where dangerous permissions must be granted at runtime;
     * LOLLIPOP_MR1 is API 22.
     */
    private boolean shouldAskPermission(){
        return(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){
         super.onRequestPermissionsResult(permsRequestCode,permissions,grantResults);
        switch (permsRequestCode){
            // Same value as REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS; any other request code falls
            // through the switch and does nothing. An empty grantResults array, which the platform
            // gives when a request is interrupted, skips the loop.
            case 200:

                Boolean permissionDenied = false;

                if(grantResults.length > 0){
                    // One denial is enough: results {GRANTED, DENIED, GRANTED} set the flag at
                    // index 1 and open the dialog, while the grant path runs only when every entry
                    // is PERMISSION_GRANTED.
                    for (int i = 0; i < grantResults.length; i++) {
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                                 Log.d("grantResults["+i+"] = ",grantResults[i]+" , "+permissions[i]);
                        }
                        else{
                        permissionDenied = true;
                        Log.d("grantResults["+i+"] = ",grantResults[i]+" , "+permissions[i]);
                        }
                    }
                    if(permissionDenied){
                        permissionDenied = false;
                        showAlertDialog();
                    }else{
                        if(alertDialog!=null) {
                            alertDialog.dismiss();
                        }
                        if (mResponseSharedPref == null) {
                            mResponseSharedPref = new ResponseSharedPref();
                        }
                        // Saved before finish so that Setup, started next, sees the new state;
                        // finish only schedules the teardown, so startActivity still runs.
                        mResponseSharedPref.setAppState("PROVISIONED");
                        logger.d("STATE : changed to PROVISIONED from Permission");
                        finish();
                        startActivity(new Intent(this, Setup.class));
                    }

                }  if(grantResults.length > 0 &&  (grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED )){
                } else{
                    if(alertDialog!=null) {
                        alertDialog.dismiss();
                    }
                }
        }
    }
    public void showAlertDialog(){
        // The local builder shares the field's name, and the field is reached through this., so
        // the field only changes at create().
        AlertDialog .Builder alertDialog = new  AlertDialog .Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle(getResources().getString(R.string.permissions_title));
            // Opens the system App info page for this package, addressed by a package: URI, where
            // the user can grant the permissions by hand.
            alertDialog.setPositiveButton((R.string.permissions_Agree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logger.d("User pressed agree to go to settings");
                    dialog.dismiss();
                    Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(appSettings);
                }
            });
            // Declining closes this screen without changing the stored app state.
            alertDialog.setNegativeButton((R.string.permissions_Disagree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                    logger.d("User pressed disagree to exit app");
                }
            });
            this.alertDialog = alertDialog.create();
            // Back presses and outside taps can't close the dialog, so the user must pick one of
            // the two buttons.
            this.alertDialog.setCancelable(false);
            this.alertDialog.setMessage(getBaseContext().getResources().getString(R.string.toast_for_permissions));
            this.alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 && requestCode == REQUEST_PERMISSION_SETTING){
            Log.d("Splash", "return back");
        }
    }
    public void permissionContinue(View view) {

        // Created lazily here. Permission results may arrive in a recreated instance, so
        // onRequestPermissionsResult also creates the field when it is missing.
        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        // Read once, before the version check; the branches below compare it by exact,
        // case-sensitive equality.
        String appState = mResponseSharedPref.getAppState();

        if (shouldAskPermission()) {

            // The full set is requested at once, but only five of these are checked below when
            // deciding whether to ask.
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.WAKE_LOCK", "android.permission.CALL_PHONE",
                    "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_CONTACTS", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.READ_PHONE_STATE", "com.google.android.c2dm.permission.RECEIVE", "android.permission.INTERNET"};
            // The whole block is skipped once the stored completion flag is true.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !mResponseSharedPref.getNutCompletion()) {

                if (!appState.equals("ACTIVATED")) {

                    // Only this state leads to the check; "ACTIVATED" and every other value leave
                    // the screen as it is.
                    if (appState.equals("PermissionRequestState")) {
                        int WriteExternalFilePermission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                        int recordPermission = checkSelfPermission("android.permission.RECORD_AUDIO");
                        int sendSmsPermission = checkSelfPermission("android.permission.SEND_SMS");
                        int callPhonePermission = checkSelfPermission("android.permission.CALL_PHONE");
                        int readContacts = checkSelfPermission("android.permission.READ_CONTACTS");

                        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so
                        // != DENIED means granted. If all five are held, the request is skipped
                        // even when other entries of perms are not granted.
                        if(WriteExternalFilePermission != PackageManager.PERMISSION_DENIED && recordPermission  != PackageManager.PERMISSION_DENIED &&
                                sendSmsPermission != PackageManager.PERMISSION_DENIED && callPhonePermission != PackageManager.PERMISSION_DENIED && readContacts != PackageManager.PERMISSION_DENIED
                                ) {
                            logger.i("All permissions are granted , don't request again");
                            mResponseSharedPref.setAppState("PROVISIONED");
                            logger.d("STATE : changed to PROVISIONED from Permission");
                            finish();
                            startActivity(new Intent(this, Setup.class));

                        } else {
                            logger.i("Permissions are not granted");
                            // The answer arrives in onRequestPermissionsResult under this request
                            // code.
                            requestPermissions(perms, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }
                    }
                }
            }
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_logo:
                // Each tap on the logo goes to the ToggleLogSender built with this activity in
                // onCreate.
                toggleLogSender.confirmHiddenGesture();
                break;
            default:
                break;
        }
    }
}
