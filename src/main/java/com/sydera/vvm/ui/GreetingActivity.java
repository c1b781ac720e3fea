/*
 * Runs the first-use greeting screen: onCreate reads a customization name from private
 * SharedPreferences to pick button drawables and welcome texts, and registers one broadcast
 * receiver for both the append-done and append-failed actions. The right button opens
 * NewEditGreeting with a next screen chosen from the reset-greeting setting, while the left button
 * and Back send the user to the home screen. Volume keys are taken over to adjust either the music
 * or the voice-call stream, depending on the speakerphone. On each resume, from API 23, five
 * runtime permissions are checked and a non-cancelable dialog offers app settings or leaving the
 * app. The receiver dismisses the shared progress dialog, then either shows the failure text or
 * moves on to VoiceSignatureActivity; onDestroy unregisters it and restores normal audio mode.
 */
package com.sydera.vvm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;

public class GreetingActivity extends AppCompatActivity implements View.OnClickListener{

    private static final GenericLogger logger = GenericLogger.getLogger(GreetingActivity.class);

    /**
     * Sent as the SENDER_OF_INTENT extra when NewEditGreeting is started, so that screen receives
     * this activity's tag.
     */
    public static final String TAG = "GreetingActivity";
    /**
     * Set in onCreate, used by dispatchKeyEvent, and reset to normal mode and nulled in onDestroy.
     */
    private AudioManager audioManager;

    private ImageButton mNUtGreetingRighttButton;
    private ImageButton mNUtGreetingLeftButton;
    private TextView goToWecomeMessage;
    private TextView goToNextMessage;

    /**
     * Created lazily on the first right-button click, then reused.
     */
    private ResponseSharedPref mResponseSharedPref = null;

    IntentFilter filterAppendFailed;

    /**
     * Resolved when the instance is constructed, so the properties lookup runs before onCreate; it
     * names the preferences file read there.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");

    /**
     * Keeps the last permission dialog built, so onResume does not stack a second one and
     * onDestroy can dismiss a dialog that is still showing.
     */
    private AlertDialog permissionAlertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires window features to be requested before content is set, so this
        // call comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.greetings_xml);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        mNUtGreetingLeftButton = (ImageButton) findViewById(R.id.BeginNUTLeftButton);
        mNUtGreetingRighttButton = (ImageButton) findViewById(R.id.BeginNUTRightButton);
        goToWecomeMessage = (TextView) findViewById(R.id.welcome_message);
        goToNextMessage = (TextView)findViewById(R.id.greeting_message);
        mNUtGreetingRighttButton.setOnClickListener(this);
        mNUtGreetingLeftButton.setOnClickListener(this);

        // The same receiver object is registered for both actions; onReceive tells them apart by
        // the intent action.
        filter = new IntentFilter(Utils.intentAppendDone);
        registerReceiver(mAppendCallback, filter);

        filterAppendFailed = new IntentFilter(Utils.intentAppendFailed);
        registerReceiver(mAppendCallback, filterAppendFailed);

        SharedPreferences sharePref = getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // A missing key falls back to the value tested by the first branch; a name that matches no
        // branch leaves the layout's own drawables and texts in place.
        String custName = sharePref.getString("CUSTOMIZATION_NAME", "MOVIUS");
        // The branches differ only in the boolean passed to SetNUTScreenDrawables and in which
        // strings fill the two text views; an empty string blanks the second view.
        if(custName.equalsIgnoreCase("MOVIUS")) {
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg));
            goToNextMessage.setText(getResources().getString(R.string.welcome_msg_greeting));
        }
        else if(custName.equalsIgnoreCase("CHOICEPHONE"))
        {
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, true);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg));
            goToNextMessage.setText(getResources().getString(R.string.welcome_msg_greeting));
        }
        else if(custName.equalsIgnoreCase("OPENMOBILE")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg_1));
            goToNextMessage.setText(getResources().getString(R.string.welcome_msg_greeting));
        }
        else if(custName.equalsIgnoreCase("UNITEDWIRELESS")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg_1));
            goToNextMessage.setText("");
        }
        else if(custName.equalsIgnoreCase("PANHANDLE")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg_1));
            goToNextMessage.setText("");
        }
        else if(custName.equalsIgnoreCase("NORTHWESTCELL")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg_cell));
            goToNextMessage.setText(getResources().getString(R.string.welcome_msg_greeting_cell));
        }
        else if(custName.equalsIgnoreCase("CHATMOBILITY")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, true);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg_chat_mobility));
            goToNextMessage.setText("");
        }
        else if(custName.equalsIgnoreCase("BLUEGRASSCELLULAR")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg_bluegrass_cellular));
            goToNextMessage.setText("");
        }
        else if(custName.equalsIgnoreCase("MONACOTELECOM")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_msg_greeting_monaco));
            goToNextMessage.setText("");
        }
        else if(custName.equalsIgnoreCase("NEXTECHWIRELESS")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.welcome_message_nextech));
            goToNextMessage.setText(getResources().getString(R.string.welcome_message_nextech_conclusion));
        }
        else if(custName.equalsIgnoreCase("TBAYTEL")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.tbaytel_new_greeting_message));
            goToNextMessage.setText("");
        }
        else if(custName.equalsIgnoreCase("TRIANGLEMOBILE")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.triangle_mobile_new_greeting_message));
            goToNextMessage.setText("");
        }
        else if(custName.equalsIgnoreCase("CELLULARONE")){
            CustomizeScreensUsingDrawable customizeButtonFromDrawable = new CustomizeScreensUsingDrawable();
            customizeButtonFromDrawable.SetNUTScreenDrawables(mNUtGreetingLeftButton, mNUtGreetingRighttButton, false);
            goToWecomeMessage.setText(getResources().getString(R.string.cellularone_record_greeting_message));
            goToNextMessage.setText(getResources().getString(R.string.cellularone_record_greeting_sub_message));
        }
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Music stream while the speakerphone is on, voice-call stream otherwise, so the keys act
        // on the stream that matches the current audio route.
        int streamType = (audioManager.isSpeakerphoneOn() ? AudioManager.STREAM_MUSIC :
                AudioManager.STREAM_VOICE_CALL);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume up acts on the release event, so one press raises the volume one step;
                // returning true consumes both down and up so the system's own volume handling
                // does not also run.
                if (action == KeyEvent.ACTION_UP) {
                    audioManager.adjustStreamVolume(streamType,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume down acts on the press event; its release is still consumed by the return
                // below.
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(streamType,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.BeginNUTRightButton:

                if(mResponseSharedPref == null)
                {
                    mResponseSharedPref = new ResponseSharedPref();
                }

                if(mResponseSharedPref != null)
                {
                    // TextUtils.isEmpty is true for null as well as "", so without a
                    // reset-greeting value the click does nothing.
                    if(!TextUtils.isEmpty(mResponseSharedPref.getResetGreetingOnActivation()))
                    {
                        Class nextClass;
                        String greetingSelected = mResponseSharedPref.getResetGreetingOnActivation();

                        // Only "BOTH" (any case) leads on to VoiceSignatureActivity;
                        // "NORMAL_GREETING" and every other value lead to ThanksActivity. The
                        // chosen class travels as NEXT_ACTIVITY.
                        if (greetingSelected.equalsIgnoreCase("BOTH"))
                        {
                            nextClass = VoiceSignatureActivity.class;
                        }
                        else if (greetingSelected.equalsIgnoreCase("NORMAL_GREETING"))
                        {
                            nextClass = ThanksActivity.class;
                        }
                        else
                        {
                            nextClass = ThanksActivity.class;
                        }

                        GreetingTableHandler greetingTableHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
                        // A stored greeting opens NewEditGreeting in edit mode with that item;
                        // without one it opens in new mode with the greeting type set.
                        Greeting greeting = greetingTableHandler.getGreeting();

                        Intent intent = new Intent(GreetingActivity.this, NewEditGreeting.class);
                        Bundle bundle = new Bundle();

                        bundle.putSerializable("KEY_GREETING_STATE", NewEditGreeting.GreetingState.NUT);

                        bundle.putSerializable("NEXT_ACTIVITY", nextClass);
                        bundle.putSerializable("CALLER_ACTIVITY", GreetingActivity.class);

                        intent.putExtra("SENDER_OF_INTENT",TAG);

                        if (null != greeting)
                        {
                            bundle.putSerializable("ITEM_OBJECT", greeting);
                            logger.d("Greeting duration: "+greeting.getDurationTime());
                            bundle.putSerializable("KEY_GREETING_ACTION_TYPE", NewEditGreeting.ActionType.EDITACTIVITY);
                        }
                        else
                        {
                            bundle.putSerializable("KEY_GREETING_TYPE", NewEditGreeting.GreetingType.GREETING);
                            bundle.putSerializable("KEY_GREETING_ACTION_TYPE", NewEditGreeting.ActionType.NEWACTIVITY);
                        }

                        // Finishing before the start removes this screen from the back stack, so
                        // leaving the editor does not return here.
                        finish();
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.BeginNUTLeftButton:

                // The home screen is launched with FLAG_ACTIVITY_NEW_TASK, and this activity is
                // not finished, so it stays in its task.
                Intent intent6 = new Intent(Intent.ACTION_MAIN);
                intent6.addCategory(Intent.CATEGORY_HOME);
                intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent6);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the same home-screen launch; super is not called, so Back never
        // closes this activity.
        Intent intent6 = new Intent(Intent.ACTION_MAIN);
        intent6.addCategory(Intent.CATEGORY_HOME);
        intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent6);
    }

    @Override
    protected void onDestroy() {
        if (audioManager != null) {
            // Restores normal audio mode when the screen is destroyed.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager = null;
        }
        // One call is enough: unregisterReceiver removes every filter registered for this
        // receiver, which covers both actions.
        unregisterReceiver(mAppendCallback);
        // A dialog still showing would otherwise outlive its activity window.
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
            permissionAlertDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runtime permissions exist only from API 23, so older devices skip the check entirely.
        if (Build.VERSION.SDK_INT >= 23)
        {
            int permissionStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionRecordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int permissionSendSMS = checkSelfPermission(Manifest.permission.SEND_SMS);
            int permissionCallPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
            int permissionReadContact = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            // -1 is PackageManager.PERMISSION_DENIED, and any single denied permission triggers
            // the dialog. The log joins the five results with no separators: storage denied and
            // the rest granted prints "-10000".
            if(permissionStorage == -1 || permissionRecordAudio ==-1|| permissionSendSMS == -1
                    ||permissionCallPhone == -1 ||permissionReadContact == -1)
            {
                logger.d("One of the permissions is denied "
                        +permissionStorage+permissionRecordAudio+permissionSendSMS+permissionCallPhone+permissionReadContact);
                // Coming back from the settings page runs onResume again, which re-checks the
                // permissions; the guard stops a second dialog being shown over a visible one.
                if(permissionAlertDialog == null || !permissionAlertDialog.isShowing()) {
                    showAlertDialog();
                }
            }
            else
            {
                // Once everything is granted, a dialog left over from an earlier check is
                // dismissed.
                if(permissionAlertDialog != null && permissionAlertDialog.isShowing()) {
                    permissionAlertDialog.dismiss();
                }
                logger.d("All permissions are granted");
            }
        }
    }

    public void showAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.permissions_title));

        builder.setPositiveButton(R.string.permissions_Agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                logger.d("User pressed agree to go to settings");
                dialog.dismiss();

                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                // A "package" URI with this app's package name makes the settings action open this
                // app's details page.
                i.setData(Uri.fromParts("package", getPackageName(), null));

                startActivity(i);
            }
        });

        builder.setNegativeButton(R.string.permissions_Disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so Disagree exits the app's screens.
                finishAffinity();
                logger.d("User pressed disagree to exit app");
            }
        });

        permissionAlertDialog = builder.create();
        // Not cancelable, so Back or a touch outside cannot dismiss it; the user must pick one of
        // the two buttons.
        permissionAlertDialog.setCancelable(false);
        permissionAlertDialog.setMessage(getBaseContext().getResources().getString(R.string.toast_for_permissions));
        permissionAlertDialog.show();

    }

    private IntentFilter filter;
    BroadcastReceiver mAppendCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("Called mAppendCallback  .............."+intent.getAction());
            Bundle bundle = intent.getExtras();
            // A broadcast with no extras is ignored completely, and the progress dialog is left
            // showing.
            if (bundle != null) {
                // The progress dialog is a static shared through Utils; it is nulled after
                // dismissal so no later code finds a dismissed dialog there.
                if (Utils.syncInProgress!=null && Utils.syncInProgress.isShowing()) {
                    Utils.syncInProgress.dismiss();
                    Utils.syncInProgress = null;
                }
                // On failure the ERROR_MESSAGE extra is shown as a long toast and this screen
                // stays open.
                if (Utils.intentAppendFailed.equals(intent.getAction())) {
                    String errorMessage = bundle.getString("ERROR_MESSAGE");
                    logger.d("Called mAppendCallback in>>>>>>>>>>>>>>.  Append_Failed.");
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                else {
                    // Any other action, which with the two registered filters means append done,
                    // closes this screen and starts VoiceSignatureActivity from the receiver's
                    // context.
                    finish();
                    Intent intent6 = new Intent(context, VoiceSignatureActivity.class);
                    context.startActivity(intent6);
                }
            }
        }
    };
}
