package com.sydera.vvm.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.database.GreetingsListAdapter;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.imap.LocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** @brief This class records the greeting entered by the user.
 * User can move to NewEditGreeting screen either on tapping GUI+ in GreetingListActivity or when clicked on any of
 * the greeting lists of GreetingListAdapter. This screen will be taken care of recording the greeting entered by user
 * and also updating the list so that recorded greeting will be listed in the GreetingListAdapter.
 * User can move to NextActivity once greeting is recorded if the Caller of this activity is GreetingActivity
 */
public class NewEditGreeting extends FragmentActivity implements LocalDbCreator.OnDbCreationFinish , INewEditGreetingCallback {
        /**< Logger object */
    private static final GenericLogger logger = GenericLogger.getLogger(NewEditGreeting.class);

    /**< Storing the Edit text of GreetingName and greeting duration fields */
    private EditText mNewGreetingName;
    /**< Storing the TextView of NewGreetingDuration */
    private TextView mNewGreetingDuration;
    /**< Storing the Greetings item object */
    private static Greeting mGreetingItem = null;
    /**< To show progress dialouge. */
    private ProgressDialog mProgressDialog;
    /**< Object for ResponseSharedPref class */
    private ResponseSharedPref mResponseSharedPref = null;
    /**< Object to handle the db creation operations  */
    LocalDbCreator localDbCreator = null;
    /**< Object of AudioManager */
    private AudioManager audioManager;
    // Name of the shared preferences object
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    private AlertDialog permissionAlertDialog = null;
    /**
     * Latest created instance, kept static so the static saveRecorded can finish it or move on
     * from it.
     */
    private static NewEditGreeting newEditGreeting;

    /**
     * Static so saveRecorded can dismiss it; it holds whichever dialog editOrRecordGreetings last
     * built.
     */
    private static CommonDialog mediaDialog;

    private TextView demoParamenters;
    /**
     * Enumeration for constants-GreetingState
     * GREETING_MANAGEMENT - Constant for Greeting management
     */
    public static  enum GreetingState {
        /**
         * GREETING_MANAGEMENT finishes back to the list; NUT moves on to the next or caller
         * activity and ends on ThanksActivity.
         */
        GREETING_MANAGEMENT,
        NUT
    };

    /**
     * Enumeration for constants-GreetingType
     * GREETING - Constant for Greeting
     */
    public static enum GreetingType {
        GREETING,
        VOICESIGNATURE
    };

    /**
     * Enumeration for constants-ActionType
     * EDITACTIVITY = Constant for editing activity
     */
    public static enum ActionType {
        EDITACTIVITY,
        NEWACTIVITY
    };

    /**< Variable storing the Intent Type of activies */
    public GreetingType mGreetingType = null;
    /**< Static Variable storing the state of Greeting */
    public  static GreetingState mGreetingState = null;
    /**< Varible which holds the next activity class to be navigated  */
    private static Class mNextActivity = null;
    /**< Varible which holds the caller activity class to be navigated from new/edit activity  */
    private static Class mCallerActivity = null;
    /**< Variable which holds the action that has to be perfomed by new/edit activity */
    private static ActionType mActionType = null;

    /**< Greetings DeleteButton object */
    private ImageButton mNewGreetingDeleteButton;
    /**< Greetings ActivatedButton object */
    private ImageButton mNewGreetingActivatedButton;
    /**< Greetings DeleteButton object in NUT */
    private ImageButton mDeleteButton;
    /**< Greetings ActivatedButton object in NUT */
    private ImageButton mActivatedButton;

    /**< Move Previous Screen Button object */
    private ImageView mMovePreviousScreenButton;
    /**< TextView object for Registerd Greeting Name in NUT */
    private  TextView mRegisterdInstruction;

    /**< Layout holding the save/delete buttons */
    static LinearLayout mButtonVisibility;
    /**< Greetings MovePrevious  object in NUT */
    private  ImageView mPersonalGreetingMovePrevious;
    /**< Greetings Record Header  object in NUT */
    private  LinearLayout mRecordPersonalGreeting;
    /**< Greetings Instruction  object in NUT */
    private LinearLayout mGreetingNUTInstruction;
    /**< Greetings bottom bar object in NUT */
    private LinearLayout mNUTBottomBar;
    private LinearLayout mNewEditGreetingHeader;
    private LinearLayout mNewEditGreetingBottomBar;
    /**< Greetings header object in NUT */
    private LinearLayout mNUTGreetingHeader;
    /**< Greetings Left Button object in NUT */
    private ImageView mNUTLeftButton;
    /**< Greetings Right Button in NUT */
    private ImageView mNUTRightButton;
    /**< Set once the right or save button has moved on to the next activity in NUT */
    private boolean mNextActivityStarted = false;

    /** @brief Overrided method of onCreate()
     * This method is to initiate each and every component of activity.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView below, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Set before initActivity, which may open the media dialog at once; the static
        // saveRecorded acts on this reference, so it must already point at the live screen.
        newEditGreeting =  this;
        /** Settting layout for NewEditGreeting screen */
        setContentView(R.layout.new_edit_greeting);

        initActivity();
        setOnClickListenerForWidgets();

    }

    /**
     * Volume keys are always consumed here, on both press and release, so the default volume
     * handling never sees them.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean device_headphones = audioManager.isSpeakerphoneOn();
        // With the speakerphone on, the music stream is adjusted; otherwise the voice-call stream
        // is.
        int sound_stream = device_headphones ? AudioManager.STREAM_MUSIC
                : AudioManager.STREAM_VOICE_CALL;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raising acts on key release only.
                if (action == KeyEvent.ACTION_UP) {
                    audioManager.adjustStreamVolume(sound_stream,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Lowering acts on key press only.
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(sound_stream,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;

                default:
                // Every other key, back included, takes the normal dispatch path.
                return super.dispatchKeyEvent(event);
        }
    }

    /** @brief This initActivity() method is used for mapping the resource components to the respective objects.
     * Fetching the data which is passed from previous activity.
     **/
    private void initActivity()
    {

        /** Link of variables to corresponding resource id of layout*/
        mNewGreetingDeleteButton = (ImageButton)findViewById(R.id.Delete_Button_Edit);
        mNewGreetingActivatedButton = (ImageButton)findViewById(R.id.Save_Button_Edit);
        mRegisterdInstruction = (TextView)findViewById(R.id.CgangeGreetingname);
        mPersonalGreetingMovePrevious =(ImageView)findViewById(R.id.PersonalGreetingMovePrevious);
        mNewGreetingName = (EditText)findViewById(R.id.NewGreetingName);
        mNewGreetingDuration = (TextView)findViewById(R.id.NewGreetingDuration);
        mMovePreviousScreenButton = (ImageView)findViewById(R.id.MovePrevious);
        mNewEditGreetingHeader = (LinearLayout) findViewById(R.id.NewEditGreetingHeader);
        mRecordPersonalGreeting = (LinearLayout)findViewById(R.id.NUTGreetingHeader_title);
        mGreetingNUTInstruction = (LinearLayout) findViewById(R.id.NUTGreeting_Instruction);
        mNewEditGreetingBottomBar = (LinearLayout) findViewById(R.id.NewEditGreetingBottomBar);
        mNUTGreetingHeader = (LinearLayout)findViewById(R.id.NUTGreetingHeader);
        mNUTBottomBar = (LinearLayout)findViewById(R.id.NUTBottomBar);
        mNUTLeftButton = (ImageView)findViewById(R.id.NUT_LeftButton);
        mNUTRightButton = (ImageView)findViewById(R.id.NUT_RightButton);
        mButtonVisibility = (LinearLayout) findViewById(R.id.Save_Delete_New_Buttons);

        SharedPreferences pref = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        // The name is compared case-insensitively; a name matching none of the branches leaves the
        // buttons with their layout drawables.
        String customizescreen =  pref.getString("CUSTOMIZATION_NAME", "MOVIUS");
        if(customizescreen.equalsIgnoreCase("MOVIUS")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("CHOICEPHONE")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    true);
        }else if(customizescreen.equalsIgnoreCase("OPENMOBILE")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("UNITEDWIRELESS")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("PANHANDLE")) {
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        } else if(customizescreen.equalsIgnoreCase("NORTHWESTCELL")){
        CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
        drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                mPersonalGreetingMovePrevious,
                mNewGreetingDeleteButton,
                mNewGreetingActivatedButton,
                false);
    }else if(customizescreen.equalsIgnoreCase("CHATMOBILITY")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    true);
        }else if(customizescreen.equalsIgnoreCase("BLUEGRASSCELLULAR")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("MONACOTELECOM")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("NEXTECHWIRELESS")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("TBAYTEL")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("TRIANGLEMOBILE")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }else if(customizescreen.equalsIgnoreCase("CELLULARONE")){
            CustomizeScreensUsingDrawable drawable = new CustomizeScreensUsingDrawable();
            drawable.SetNewEditGreetingScreen(mMovePreviousScreenButton,
                    mPersonalGreetingMovePrevious,
                    mNewGreetingDeleteButton,
                    mNewGreetingActivatedButton,
                    false);
        }


        //Get the previous activity data from Intent(This will be either from GreetingsListAdapter/GreetingListActivity/
        //GreetingActivity/VoiceSignatureActivity
        Intent mIntent = getIntent();
        // This extra is required: with no SENDER_OF_INTENT the equals call below throws
        // NullPointerException.
        String mSenderOfIntent = mIntent.getStringExtra("SENDER_OF_INTENT");
        Bundle bundle = getIntent().getExtras();


        //Check which activity has send the data and take action accordingly
        if(mSenderOfIntent.equals("GreetingsListAdapter"))
        {
            // From the list adapter the screen always edits; the state and action type are set
            // without waiting on the extras being checked.
            mGreetingItem = new Greeting();
            mGreetingState = GreetingState.GREETING_MANAGEMENT;
            if (bundle != null) {
                /**< Try get from the adapter the Greetings item */
                mActionType = ActionType.EDITACTIVITY;

                // The adapter passes the Greeting under a key equal to its own sender name.
                mGreetingItem = (Greeting) ((Serializable) getIntent().getSerializableExtra("GreetingsListAdapter"));
                /**< Set the edittext fields with the greetings list item value*/
                if(mGreetingItem.getGreetingName() != null)
                {
                    mNewGreetingName.setText(mGreetingItem.getGreetingName());
                }
                // A duration of 0 leaves the duration view as laid out.
                if(mGreetingItem.getDurationTime() != 0)
                {
                    String mlengthofArecording  = Utils.timeConversion(mGreetingItem.getDurationTime(), true);
                    mNewGreetingDuration.setText(mlengthofArecording);
                }

        }
    }else if(mSenderOfIntent.equals("GreetingsListActivity")){

            if (bundle != null) {
                // From the list screen the action is always NEWACTIVITY; the greeting kind arrives
                // as a serialized GreetingType under the sender name.
                mGreetingState = GreetingState.GREETING_MANAGEMENT;
                mGreetingItem  = new Greeting();
                mActionType = ActionType.NEWACTIVITY;

                //Get the greetings Type, so that commond dialouge layout will be inflated based on the type of greeting
                //selected by the user
                mGreetingType = (GreetingType)getIntent().getSerializableExtra("GreetingsListActivity");
            }
        }else if (mSenderOfIntent.equals("GreetingActivity")){
            mGreetingItem = new Greeting();
            // The GreetingActivity and VoiceSignatureActivity branches match: NUT state, with the
            // action type and the next and caller classes taken from the extras.
            mGreetingState = GreetingState.NUT;
            if (bundle != null)
            {

                mActionType = (ActionType)getIntent().getSerializableExtra("KEY_GREETING_ACTION_TYPE");
                // mNextActivity and mCallerActivity are filled only in the NUT branches; the NUT
                // navigation buttons depend on them.
                mNextActivity = (Class)getIntent().getSerializableExtra("NEXT_ACTIVITY");
                mCallerActivity = (Class)getIntent().getSerializableExtra("CALLER_ACTIVITY");
                if (ActionType.EDITACTIVITY == mActionType)
                {

                    mGreetingItem = (Greeting) ((Serializable)getIntent().getSerializableExtra("ITEM_OBJECT"));
                    if (mGreetingItem.getGreetingName() != null)
                    {
                        mNewGreetingName.setText(mGreetingItem.getGreetingName());
                    }
                    if (mGreetingItem.getDurationTime() != 0)
                    {
                        String mlengthofArecording = Utils.timeConversion(mGreetingItem.getDurationTime(), true);
                        mNewGreetingDuration.setText(mlengthofArecording);
                    }

                }else if(ActionType.NEWACTIVITY == mActionType){
                    mGreetingItem = new Greeting();
                    // Reassigning keeps the action type NEWACTIVITY; the type extra decides
                    // greeting or voice signature.
                    mActionType = ActionType.NEWACTIVITY;
                    mGreetingType = (GreetingType) getIntent().getSerializableExtra("KEY_GREETING_TYPE");
                }

            }

        }else if(mSenderOfIntent.equals("VoiceSignatureActivity")){
            mGreetingItem = new Greeting();
            mGreetingState = GreetingState.NUT;
            if (bundle != null)
            {
                mActionType = (ActionType)getIntent().getSerializableExtra("KEY_GREETING_ACTION_TYPE");
                mNextActivity = (Class)getIntent().getSerializableExtra("NEXT_ACTIVITY");
                mCallerActivity = (Class)getIntent().getSerializableExtra("CALLER_ACTIVITY");
                if (ActionType.EDITACTIVITY == mActionType)
                {
                    mGreetingItem = (Greeting) ((Serializable)getIntent().getSerializableExtra("ITEM_OBJECT"));
                    if (mGreetingItem.getGreetingName() != null)
                    {
                        mNewGreetingName.setText(mGreetingItem.getGreetingName());
                    }
                    if (mGreetingItem.getDurationTime() != 0)
                    {
                        String mlengthofArecording = Utils.timeConversion(mGreetingItem.getDurationTime(), true);
                        mNewGreetingDuration.setText(mlengthofArecording);
                    }

                }else if(ActionType.NEWACTIVITY == mActionType){
                    mGreetingItem = new Greeting();
                    mActionType = ActionType.NEWACTIVITY;
                    mGreetingType = (GreetingType) getIntent().getSerializableExtra("KEY_GREETING_TYPE");
                }

            }

        }

        // LocalDbCreator gets this activity, which implements OnDbCreationFinish, so the outcome
        // of a save or update returns through OnDbCreationFinish.
        localDbCreator = new LocalDbCreator(this);

        //Show layouts based on the actions performed by the user
        if(mGreetingState == GreetingState.GREETING_MANAGEMENT) {
            mNewEditGreetingHeader.setVisibility(LinearLayout.VISIBLE);
            mNewEditGreetingBottomBar.setVisibility(LinearLayout.VISIBLE);
        }else{
            mNUTGreetingHeader.setVisibility(LinearLayout.VISIBLE);
            mNUTBottomBar.setVisibility(LinearLayout.VISIBLE);
            mRecordPersonalGreeting.setVisibility(LinearLayout.VISIBLE);
            mGreetingNUTInstruction.setVisibility(LinearLayout.VISIBLE);
            mRegisterdInstruction.setVisibility(LinearLayout.INVISIBLE);
            mButtonVisibility.setVisibility(LinearLayout.GONE);
        }
        // Must run after the intent is read, since it branches on mActionType and mGreetingType
        // and opens the playback or recording dialog.
        editOrRecordGreetings();

    }

    /** @brief This setOnClickListenerForWidgets() is used for setting Onclicklisteners for the respective widgets.
     * While user clicking on any of the buttons on NewEditGreeting screen, specific functionality will be handled
     * in related onclick() method.
     */
    private void setOnClickListenerForWidgets()
    {
        mPersonalGreetingMovePrevious.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Both NUT back buttons restart mCallerActivity, while the top-left MovePrevious
                // button only finishes.
                startPreviousActivity();
            }
        });

        mNUTLeftButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                startPreviousActivity();
            }
        });
        mNUTRightButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Saving runs first and may finish the screen itself; startNextActivity opens a
                // new screen only in NUT.
                mNextActivityStarted = true;
                greetingActivateListener();
                startNextActivity();
            }
        });
        /** onClick method when user taps on MovePrevious button available at TOP left corner of screen */
        mMovePreviousScreenButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        /** onClick method when user taps on DELETE button */
        mNewGreetingDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Only an existing greeting asks for confirmation; a new one is dropped through
                // newEditGreetingdismiss(true), which shows no error toast.
                if (mActionType == ActionType.EDITACTIVITY)
                {
                    AlertDialog.Builder alertDialog;
                    LinearLayout alertlayout;
                    alertDialog = new AlertDialog.Builder(
                            NewEditGreeting.this);
                    alertlayout = new LinearLayout(NewEditGreeting.this);
                    alertlayout.setOrientation(LinearLayout.VERTICAL);
                    // Add TextView
                    demoParamenters = new TextView(NewEditGreeting.this);
                    demoParamenters.setText(NewEditGreeting.this.getResources().getString(R.string.are_you_sure));
                    demoParamenters.setPadding(25, 15, 5, 15);
                    demoParamenters.setTextColor(NewEditGreeting.this.getResources().getColor(R.color.theme_color));
                    // Add TextView Params
                    demoParamenters.setTextSize(18);
                    alertlayout.addView(demoParamenters);
                    alertDialog.setPositiveButton(R.string.Alertdialog_positive, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            logger.d("Deleting the Saved Greeting");
                            List<Greeting> list = new ArrayList<Greeting>();
                            list.add(mGreetingItem);
                             // The deletion is handed off as a one-item list and the screen
                             // finishes without waiting for the result.
                             new ServiceHandler(NewEditGreeting.this).startServiceToDeleteGreeting(list);
                            finish();
                        }
                    })
                            .setNegativeButton(R.string.AlertDiaolg_negative, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("TAG", "inside setnegative, 331");
                                }
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.setView(alertlayout);
                    alert.show();
                } else{
                    logger.d("Discarding the greeting");
                    // Passing true skips the error toast; in NUT it also opens ThanksActivity.
                    newEditGreetingdismiss(true);
                }
            }
        });

        /** onClick method when user taps on SAVE button */
        mNewGreetingActivatedButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mNextActivityStarted = true;
                greetingActivateListener();
                startNextActivity();
            }
        });

        mNewGreetingName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the name brings back the save/delete row that the NUT layout hides.
                mButtonVisibility.setVisibility(LinearLayout.VISIBLE);
                mNewGreetingName.setFocusable(true);
                mNewGreetingName.requestFocus();
            }
        });
        mNewGreetingName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    mNewGreetingName.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                // Returning false leaves the event unconsumed, so the default Done handling still
                // runs.
                return false;
            }
        });
    }

    /** @brief greetingActivateListener() - Includes updating the local database based on greeting state and action
     * Calculate the duration of greeting recorded and updates greeting item
     * Show progress dailoge which will be finished once the local db creation is completed if state is GREETING_MANAGEMENT.
     * If the state is NUT, activity will be finished.
     * If user has not recorded any greeting then activity will be finished.
     * Activating status of greetings need to be taken care if state is GreetingManagement
     */
    private void greetingActivateListener() {

        /** Fetch the GreetingName entered by user */
        String mGreetingName = mNewGreetingName.getText().toString();
        logger.d("The name of greeting is : " + mNewGreetingName.getText());
        /** Assign the mGreetingname to greeting item if greeting name is not empty */
        if (mGreetingName == null ||  mGreetingName.isEmpty()){

            // The item's greeting type must be non-null here: editOrRecordGreetings sets it for
            // new items, and edited items bring it with them.
            if(mGreetingItem.getGreetingType().equals(getString(R.string.greetings_message)))
            {
                if(mNewGreetingName.getHint()!= null && mNewGreetingName.getHint().length() > 0) {
                    mGreetingName = mNewGreetingName.getHint().toString();
                }

            }else{
                mGreetingName = getString(R.string.default_voicesignature_name);
            }
        }
        if(!mGreetingName.equals(""))
        {
            mGreetingItem.setGreetingName(mGreetingName);
            //Get the current time and update the greeting date and time in database
            Date dateNow = new Date();
            // The timestamp uses a four-digit year, then month, day and 24-hour time, in the
            // default locale and time zone.
            SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            logger.d("The current Date is :" + dateformatter.format(dateNow));
            mGreetingItem.setDateAndTime(dateformatter.format(dateNow));
        }else{
            return;
        }

        // Without a recorded file there is nothing to store: the screen finishes and the database
        // is not touched.
        if(mGreetingItem.getAmrFile() == null){
            finish();
        }else{
            int duration = Utils.getAudioDurationFromFile(mGreetingItem.getAmrFile());
            // A file whose duration reads as 0 counts as no recording, so the screen finishes
            // before any progress dialog is shown.
            if( duration == 0){
                finish();
                return;
            }

            /**show the progress dailoge */
            showProgressDialog(ApplicationContextProvider.getContext().getString(R.string.saving_greetings));

            /**set duration of voicemail to data model */
            mGreetingItem.setDurationTime(duration);

            /**update the duration of greetings recorded */
            mGreetingItem.setDurationTime(Utils.getAudioDurationFromFile(mGreetingItem.getAmrFile()));
            mGreetingItem.setDeletedStatus(false);
            mGreetingItem.setGreetingIcon(null);

            /**add the entry of greetingitem object to local database */
            if(mActionType == ActionType.NEWACTIVITY)
            {
                // New recordings are always stored inactive, whichever flow created them.
                mGreetingItem.setGreetingActiveStatus(false);
                localDbCreator.saveRecordedGreeting(mGreetingItem);
            }else{
                if(mGreetingState == GreetingState.NUT)
                {
                    /** In NUT flow the greeting is stored as inactive so that it gets appended */
                    logger.d("Forcing greeting activation status to false in NUT flow, so that it gets appended");
                    mGreetingItem.setGreetingActiveStatus(false);
                }
                // Edits in either state update the existing row instead of inserting a new one.
                localDbCreator.updateRecordedGreeting(mGreetingItem);
            }

            if(mGreetingState == GreetingState.GREETING_MANAGEMENT )
            {
                logger.d("Greeting type = " + mGreetingItem.getGreetingType());
                logger.d("voice_signature = " + ApplicationContextProvider.getContext().getString(R.string.voice_sign_message));

                /*
                 * Call appendMessage() only if greeting is already active
                 */
                if(true == mGreetingItem.getGreetingActivatStatus().booleanValue())
                {
                    logger.d("In Greeting Mgmt flow. Append the edited active greeting");
                    mGreetingItem.setGreetingActiveStatus(false);
                    GreetingsListAdapter listAdapter = new GreetingsListAdapter(NewEditGreeting.this, null);
                    listAdapter.appendMessage(mGreetingItem);
                }else{
                    if( mGreetingItem.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.voice_sign_message))) {
                        logger.d("Changed a VS, But not uploading it - " + mGreetingItem.getGreetingActivatStatus());
                    } else {
                        logger.d("In Greeting Management state, no need to append inactive greeting to server");
                    }
                }

            }else{
                logger.d("Not in Greeting Management state. Check am i in NUT?");
            }

            if(mGreetingState == GreetingState.NUT) {
                logger.d("I am in NUT, append the recorded greeting");
            }else{
                logger.d("I am not in NUT, If i am in GM and the greeting was active, it would have got appended in above section");
            }
        }
    }

    /** @brief editOrRecordGreetings() - Function invoked when User taps on specific greeting to play the recording greetings
     * If user taps on any of the greeting list, the audio content of that greeting will be played
     * If user taps on + symbol, record function will be triggered and user will be able to record the voice.
     */
    public void editOrRecordGreetings()
    {
        /** Check to get the object of ResponseSharePref class if it is not instantiated */
        if (mResponseSharedPref == null)
        {   /** Initialize mResponseSharedPref object of ResponseSharedPref class */
            mResponseSharedPref = new ResponseSharedPref();
        }

        // Editing passes the existing file and its duration to the dialog; recording a new
        // greeting passes a title string and the maximum length.
        if (mActionType == ActionType.EDITACTIVITY)
        {
            String audioFileLocation = mGreetingItem.getAmrFile();

            int greetingTime = 0;
            logger.d("The greeting type is : " + mGreetingItem.getGreetingType());
            // Durations below 1000 are taken as seconds and converted to milliseconds
            int durationInsec = mGreetingItem.getDurationTime();
            // For example, a stored 45 becomes 45000, while 2500 is left as it is.
            if(durationInsec < 1000)
            {
                durationInsec = durationInsec*1000;
            }
            if(mGreetingItem.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.voice_sign_message)))
            {
                greetingTime = mResponseSharedPref.getMaxAllowedVoiceSignatureLength();
                mediaDialog = new CommonDialog(NewEditGreeting.this, 1, audioFileLocation, greetingTime, durationInsec, this);
            }else if(mGreetingItem.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.greetings_message)))
            {
                greetingTime = mResponseSharedPref.getMaxAllowedGreetingsLength();
                mediaDialog = new CommonDialog(NewEditGreeting.this, 1, audioFileLocation, greetingTime, durationInsec, this);
            }
        }else if(mActionType == ActionType.NEWACTIVITY)
        {
            if(mGreetingType.equals(GreetingType.GREETING))
            {
                GreetingTableHandler greetingTableHandler = new GreetingTableHandler(ApplicationContextProvider.getContext());
                    // The default name plus the current count; if that name is taken, "_" and the
                    // count are appended once more. For example, with count 3 and "<default> 3"
                    // taken, the hint becomes "<default> 3_3". The suffixed name is not checked
                    // again.
                    String GreetingsName = ApplicationContextProvider.getContext().getString(R.string.default_greetingname) + " " + greetingTableHandler.getGreetingMessageCount();
                    if(greetingTableHandler.checkIfGreetingNameisAlreadyExisted(GreetingsName))
                    {
                        GreetingsName = GreetingsName+"_"+greetingTableHandler.getGreetingMessageCount();
                    }
                    mNewGreetingName.setHint(GreetingsName);
                    Log.i("Helloo", "Greeting name existed or not status: "+greetingTableHandler.checkIfGreetingNameisAlreadyExisted(GreetingsName));

                mGreetingItem.setGreetingType(ApplicationContextProvider.getContext().getString(R.string.greetings_message));

                int greetingTime = mResponseSharedPref.getMaxAllowedGreetingsLength();
                // The maximum length is divided by 1000 before display, so 120000 is shown as the
                // conversion of 120; integer division drops any remainder, so 90500 shows as 90.
                String recordingTime = Utils.timeConversion(greetingTime/1000, true);
                mNewGreetingDuration.setText(recordingTime);

                // The existing duration is 0 because nothing has been recorded yet.
                mediaDialog = new CommonDialog(NewEditGreeting.this, 3, R.string.recording_greeting, greetingTime, 0, this);
            }else if(mGreetingType.equals(GreetingType.VOICESIGNATURE))
            {
                mNewGreetingName.setHint(ApplicationContextProvider.getContext().getString(R.string.default_voicesignature_name));
                mNewGreetingName.setEnabled(true);

                mGreetingItem.setGreetingType(ApplicationContextProvider.getContext().getString(R.string.voice_sign_message));

                int greetingTime = mResponseSharedPref.getMaxAllowedVoiceSignatureLength();
                String recordingTime = Utils.timeConversion(greetingTime/1000, true);
                mNewGreetingDuration.setText(recordingTime);

                mediaDialog = new CommonDialog(NewEditGreeting.this, 3, R.string.recording_voice_signature, greetingTime, 0, this);
            }
            else
            {
                logger.d("None of the Greeting Nor Signature nor Greeting");
                return;
            }
        }
        else
        {
            logger.d("None of the state nor edit nor new");
            return;
        }
        /**< Disabling the default layout of Dialog box */
        mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the dialog's own layout is drawn.
        mediaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Outside taps cannot close the dialog; it ends through saveRecorded or onDestroy.
        mediaDialog.setCanceledOnTouchOutside(false);
        mediaDialog.show();
    }

    /**
     * A null or empty path means nothing was recorded. In management with a new greeting the
     * screen finishes; in NUT a new greeting moves on; in NUT edit a null path moves on and an
     * empty one finishes; in management edit nothing but the view refresh happens. A non-empty
     * path is stored on the item. Exceptions are printed and swallowed.
     */
    public static void saveRecorded(String file)
    {
        try {
            logger.d("The file path recorded is : " + file);
            if (file == null || file.isEmpty())
            {
                /**If the file is null then finish the activity*/
                if (mGreetingState == GreetingState.GREETING_MANAGEMENT
                        && mActionType == ActionType.NEWACTIVITY) {
                    newEditGreeting.finish();
                }

                if (mGreetingState == GreetingState.NUT) {
                    if (mActionType == ActionType.NEWACTIVITY) {
                        newEditGreeting.startNextActivity();
                    } else if (mActionType == ActionType.EDITACTIVITY) {
                        // In NUT edit flow recording is optional; if nothing was re-recorded,
                        // move on to the next screen.

                        if(file == null){
                            logger.d("In NUT i did not re-record anything. Skip" );
                            newEditGreeting.startNextActivity();
                        }else{

                            logger.d("Finish NewEditGreeting after saving - " + file);
                            newEditGreeting.finish();
                        }
                    }
                }

            }else{
                /**set path of Greetings to the greeting item*/
                mGreetingItem.setAmrFile(file);
            }
            // Runs even when finish was just requested, so the duration view is refreshed in every
            // case.
            newEditGreeting.updateUI();
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            // In finally, so the dialog is dismissed even when the steps above throw.
            if(mediaDialog != null)
            {
                // Dismiss the dialog so that its window does not leak
                if(mediaDialog != null && mediaDialog.isShowing()){
                    logger.d("Dissmissing media dialouge");
                    mediaDialog.dismiss();
                }
            }
        }
    }

    /** @brief startNextActivity() - Function which will navigate the control to next activity
     */
    private void startNextActivity()
    {
        // finish only schedules the close, so the next activity below still starts; outside NUT
        // this method just finishes.
        newEditGreeting.finish();
        if (mGreetingState == GreetingState.NUT)
        {
            logger.d("NewEditGreeting:startNextActivity");
            //Navigate to next activity(used by NUT flaow), which is passed as extra in intent
            Intent newIntentObj = new Intent(NewEditGreeting.this, mNextActivity);
            startActivity(newIntentObj);
        }
    }

    private void startPreviousActivity(){
        logger.d("NewEditGreeting:startPrevActivity");
        newEditGreeting.finish();
        //Navigate to caller activity(used by NUT flaow), which is passed as extra in intent
        Intent newIntentObj = new Intent(NewEditGreeting.this, mCallerActivity);
        startActivity(newIntentObj);
    }

    /** @brief showProgressDialog() - Function to show progress with customized message
     * Show the progress dailoge.
     */
    private void showProgressDialog(String message)
    {
        mProgressDialog = new ProgressDialog(NewEditGreeting.this);
        /**< Disabling the default layout of Dialog box */
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(message);
        // The back key can cancel the dialog, but touches outside it cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /** @brief OnDbCreationFinish() - Overriding the callback method, initiated from LocalDBCreator
     * Local DB creation has been completed.
     * Dismiss the dailouge and finish the activity.
     */
    @Override
    public void OnDbCreationFinish(Boolean isDbCreationCompleted)
    {
        // The flag reports whether LocalDbCreator's save or update worked.
        newEditGreetingdismiss(isDbCreationCompleted);
    }

    @Override
    public void onBackPressed() {
        logger.d("On Back pressed");

        finish();
    }
    /**@brief newEditGreetingdismiss() - Dismissing progress dailoge.
     * Show toast based on the localdbcreations status.
     * Once DB creation is done, finish the activity
     * @param isDbCreationCompleted Flag if db creation success or not
     */
    private void newEditGreetingdismiss(Boolean isDbCreationCompleted)
    {
        logger.d("In side dunction dismiss ");
        // The Boolean is unboxed here, so a null result would throw. runOnUiThread lets the toast
        // appear whichever thread delivered the result.
        if(!isDbCreationCompleted)
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(NewEditGreeting.this, R.string.saving_greetings_error, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } );
        }

        if(mProgressDialog != null)
        {
            if(mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
        /*
         * Check the state if it is greetings management state then finish the activity
         * else navigate to next activity
         */
        if(GreetingState.GREETING_MANAGEMENT == mGreetingState)
        {
            finish();
        }else
        {
            finish();
            if (!mNextActivityStarted) {
                Intent intent = new Intent(this, ThanksActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        if(audioManager != null){
            // Puts the audio mode back to MODE_NORMAL whenever the screen is destroyed.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager = null;
        }

        if(mediaDialog != null)
        {
            // Dismiss the dialog so that its window does not leak
            if(mediaDialog != null && mediaDialog.isShowing()){
                logger.d("Dissmissing medai dialouge");
                mediaDialog.dismiss();
            }
        }
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing())
            permissionAlertDialog.dismiss();
        super.onDestroy();
    }

    private void updateUI()
    {
        // Only a positive duration replaces the text; 0 keeps what was shown before.
        if(mGreetingItem.getAmrFile() != null) {
            /**set the updated duration time to the view */
            int duration = Utils.getAudioDurationFromFile(mGreetingItem.getAmrFile());
            if (duration > 0) {
                String durationStr = Utils.timeConversion(duration, true);
                mNewGreetingDuration.setText(durationStr);
            }
        }
    }

    @Override
    public void close()
    {
        finish();
    }

    /**
     * Any type other than the voice signature string maps to GREETING, and so does a null item; a
     * null type on a non-null item throws.
     */
    public GreetingType getType()
    {
        if(mGreetingItem != null) {
            if(mGreetingItem.getGreetingType().equals(getString(R.string.voice_sign_message))) {
                return GreetingType.VOICESIGNATURE;
            } else {
                return GreetingType.GREETING;
            }
        }
        return GreetingType.GREETING;
    }
    @Override

    protected void onResume() {
        super.onResume();
        // Runtime permissions are checked only on API 23 and up; all five must be granted,
        // otherwise the alert comes back on every resume.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

            int writestorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordaudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int sendSMS = checkSelfPermission(Manifest.permission.SEND_SMS);
            int callPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
            int contactsPhone = checkSelfPermission(Manifest.permission.READ_CONTACTS);



            if (writestorage == PackageManager.PERMISSION_GRANTED && recordaudio == PackageManager.PERMISSION_GRANTED &&
                    sendSMS == PackageManager.PERMISSION_GRANTED && callPhone == PackageManager.PERMISSION_GRANTED &&
                    contactsPhone == PackageManager.PERMISSION_GRANTED) {

                // Closes an alert still open from an earlier resume once the user returns with
                // everything granted.
                if (permissionAlertDialog != null && permissionAlertDialog.isShowing()) {
                    permissionAlertDialog.dismiss();
                }
                logger.d("All permissions are granted");

            }else{
                // The results are joined as raw ints, with 0 for granted and -1 for denied, so a
                // denied audio and SMS permission logs as "0-1-100".
                logger.d("One of the permissions is denied "+writestorage+recordaudio+sendSMS+callPhone+contactsPhone);
                if (permissionAlertDialog == null || !permissionAlertDialog.isShowing())
                    showAlertDialog();
            }
        }
    }
    public void showAlertDialog(){
        AlertDialog.Builder updateServerAppDialog = new AlertDialog.Builder(NewEditGreeting.this);
        updateServerAppDialog.setTitle(getResources().getString(R.string.permissions_title));
        updateServerAppDialog.setPositiveButton(R.string.permissions_Agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.d("User pressed agree to go to settings");
                dialog.dismiss();
                // Opens this app's own details page in the system settings, found through its
                // package URI.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });


        updateServerAppDialog.setNegativeButton(R.string.permissions_Disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes this activity and the ones below it in the task that share its affinity.
                finishAffinity();
                logger.d("User pressed disagree to exit app");

            }
        });

        permissionAlertDialog = updateServerAppDialog.create();
        // Not cancelable, so the user has to pick one of the two buttons.
        permissionAlertDialog.setCancelable(false);
        permissionAlertDialog.setMessage(getBaseContext().getResources().getString(R.string.toast_for_permissions));
        permissionAlertDialog.show();
    }



}
