/*
 * Runs a voice greeting recording flow as a chain of single-purpose dialogs, each a new
 * CommonDialog whose numeric type picks the layout in onCreate: record prompt (3 or 6), recording
 * in progress (4), playback (1) and keep-or-discard (2), plus a sync progress dialog (5). Button
 * handlers and recorder or playback events dismiss the current dialog and open the next one,
 * passing on the Activity, the allowed length and the measured recording length. Static fields
 * carry the recorded file path, what the keep dialog's No button does, and the greeting type from
 * one instance to the next. Recording uses MediaRecorder writing an AMR-NB file, with a 100 ms
 * handler loop driving the timer and progress bar. Playback goes through AudioPlayer, which
 * reports completion or error by broadcast; createGreetingObject separately builds a Greeting from
 * a saved file.
 */
package com.sydera.vvm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.database.GreetingTableHandler;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.imap.LocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.ResponseSharedPref;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One class serves every step of the flow, so which fields are non-null depends on the type given
 * to the constructor; click, touch and recorder-info callbacks all dispatch on view ids or event
 * codes inside this instance.
 */
public class CommonDialog extends Dialog implements android.view.View.OnClickListener,
    android.view.View.OnTouchListener, MediaRecorder.OnInfoListener {

  private static final String TAG = "CommonDialog";

  private static final GenericLogger logger = GenericLogger.getLogger(CommonDialog.class);

  /**
   * Static so the path written by the recording dialog is still visible to the later playback and
   * keep dialogs, which are separate instances; the file-location constructor also overwrites it.
   */
  private static String mAudioPlayerUrl;

  private Button mSyncCancelBtn;

  private Button mKeepRecordedMsgYesBtn;

  private Button mKeepRecordedMsgNoBtn;

  private Button mCancelRecordBtn;

  private Button mStartRecordBtn;

  private Button mRecorderStopAndPlayBtn;

  private TextView mRecorderStartTimeField;

  private TextView mRecorderEndTimeField;

  private SeekBar mRecoderSeekbar;

  private ImageView mPlayPauseBtn;

  private SeekBar mAudioPlayerSeekbar;

  private TextView mAudioPlayerStartTimeField;

  private TextView mAudioPlayerEndTimeField;

  private Button mAudioPlayerStopBtn;

  private ImageView mRecordingIcon;

  private Handler mHandler = new Handler();

  private long mStartTimeFieldRecording;

  /**
   * Controls the keep dialog's No button: SHOW_RECORDER_DLG reopens the recorder,
   * DONOT_SHOW_RECORDER_DLG discards the recording instead.
   */
  private enum RecorderDialogStates {NONE, SHOW_RECORDER_DLG, DONOT_SHOW_RECORDER_DLG}

  /**
   * Static, so a value set by one dialog (for example the cancel listener of the in-progress
   * dialog) is read by the next keep dialog.
   */
  private static RecorderDialogStates noButtonValue = RecorderDialogStates.SHOW_RECORDER_DLG;

  private MediaRecorder mRecorder = null;

  private INewEditGreetingCallback callback;

  private ResponseSharedPref mResponseSharedPref = null;

  private ImageView mRecordingInProgressIcon;

  private String mSyncTextLabel;

  LocalDbCreator localDbCreator = new LocalDbCreator(null);

  GreetingTableHandler mGreetingTableHandler = null;

  private AudioPlayer audiPlayer;

  private AudioManager audioManager;

  private AudioManager.OnAudioFocusChangeListener audioMgrFocusChangeListener;

  private IntentFilter filterPlayerCompletion;

  private IntentFilter filterPlayBackError;

  /**
   * Static list holding the completion receiver once it is registered; onDetachedFromWindow
   * unregisters only when the receiver is in this list, which keeps non-player dialogs from
   * unregistering something they never registered.
   */
  private static List<BroadcastReceiver> receivers;

  /**
   * Read fresh from the Activity's intent in every onCreate and used by the short-recording check
   * in onClick.
   */
  private static NewEditGreeting.GreetingType mGreetingType;

  /**
   * Constructor for every type except playback; msgLabel is a string resource id shown by types 2
   * and 3. context must be assigned before initAudioMgrService, which calls getSystemService on
   * it.
   */
  public CommonDialog(Activity activity, int type, int msgLabel, int lengthAllowed,
      long lengthOfPlayback, INewEditGreetingCallback callback) {
    super(activity);
    this.context = activity;
    this.dialogType = type;
    this.msgLabel = msgLabel;
    this.mLengthAllowed = lengthAllowed;
    this.mLengthOfRecording = lengthOfPlayback;
    initAudioMgrService();
    this.callback = callback;
  }

  /**
   * Constructor for the playback dialog: fileLocation goes into the shared static path instead of
   * a message label, and lengthOfPlayback is the recording length in milliseconds.
   */
  public CommonDialog(Activity activity, int type, String fileLocation, int lengthAllowed,
      long lengthOfPlayback, INewEditGreetingCallback callback) {
    super(activity);
    this.context = activity;
    this.dialogType = type;
    mAudioPlayerUrl = fileLocation;
    this.mLengthAllowed = lengthAllowed;
    this.mLengthOfRecording = lengthOfPlayback;
    initAudioMgrService();
    this.callback = callback;
  }

  private Activity context;

  private int dialogType;

  private int msgLabel;

  /**
   * Maximum recording length in milliseconds; it becomes the MediaRecorder max duration and the
   * end-time label.
   */
  int mLengthAllowed;

  /**
   * Holds two meanings in turn: while recording it is the start timestamp from
   * System.currentTimeMillis, and after stopping it is replaced by the elapsed milliseconds.
   */
  long mLengthOfRecording;

  @Override
  public void cancel() {
    super.cancel();
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The Activity's intent must carry a NewEditGreeting.GreetingType extra under this key;
    // without it the field is null and the short-recording check in onClick never matches.
    mGreetingType = (NewEditGreeting.GreetingType) context.getIntent().
        getSerializableExtra("GreetingsListActivity");
    switch (dialogType) {

      case 1:
        // Audio player
        this.setContentView(R.layout.player_dialog);
        mAudioPlayerStopBtn = (Button) findViewById(R.id.stopBtn);
        mAudioPlayerStartTimeField = (TextView) findViewById(R.id.startTime);
        mAudioPlayerEndTimeField = (TextView) findViewById(R.id.DialogAudioTime);
        mPlayPauseBtn = (ImageView) findViewById(R.id.playPauseBtn);
        mAudioPlayerSeekbar = (SeekBar) findViewById(R.id.seekBar);
        // Player type: the AudioPlayer receives the time fields and seek bar so it can update them
        // itself during playback.
        if (audiPlayer == null) {
          audiPlayer = new AudioPlayer(context, mAudioPlayerStartTimeField,
              mAudioPlayerEndTimeField, mAudioPlayerSeekbar);
        }

        // The same receiver is registered for both completion and error actions; onReceive tells
        // them apart by the action string.
        filterPlayerCompletion = new IntentFilter(Utils.intentPlayCompletion);
        context.registerReceiver(mOnCompletionCallback, filterPlayerCompletion);

        filterPlayBackError = new IntentFilter(Utils.intentPlayBackError);
        context.registerReceiver(mOnCompletionCallback, filterPlayBackError);

        receivers = new ArrayList<>();
        receivers.add(mOnCompletionCallback);

        mAudioPlayerStopBtn.setOnClickListener(this);

        // The length is passed as whole seconds in a string, e.g. 3,500 ms becomes "3"; an empty
        // path skips playback and leaves the dialog open with only the stop button.
        if (!TextUtils.isEmpty(mAudioPlayerUrl)) {
          audiPlayer.playRecordedFile(mAudioPlayerUrl,
                Long.toString(mLengthOfRecording / 1000));
        }

        // Picks the dark or light play icon by comparing the company_name string resource
        // case-insensitively; a name not in the chain keeps the layout's default icon.
        if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Acme Voice")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Bluepeak Pro")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_light);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Harbor Telecom")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Summit Cell")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Ridgeline")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("VVM")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Lakeshore Talk")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_light);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Prairie Phone")) {
          mPlayPauseBtn.setImageResource(R.drawable.play_icon_dark);
        }
        break;

      case 2:
        // Keep or discard the recorded greeting
        this.setContentView(R.layout.keep_recording_greeting);
        // Keep type: the Activity must be a NewEditGreeting, as the cast here would fail
        // otherwise; a voice signature gets its own texts, and every other type uses msgLabel and
        // the default greeting name.
        NewEditGreeting.GreetingType newType = ((NewEditGreeting) context).getType();
        TextView header = (TextView) findViewById(R.id.tvKeepRecordedGrHeader);
        TextView message = (TextView) findViewById(R.id.tvKeepRecordedGrMessage);
        switch (newType) {
          case GREETING:
            message.setText(context.getString(msgLabel));
            header.setText(context.getString(R.string.default_greetingname));
            break;
          case VOICESIGNATURE:
            message.setText(context.getString(R.string.keep_recorded_voice_signature_text));
            header.setText(context.getString(R.string.default_voicesignature_name));
            break;
          default:
            message.setText(context.getString(msgLabel));
            header.setText(context.getString(R.string.default_greetingname));
        }

        mKeepRecordedMsgYesBtn = (Button) findViewById(R.id.mKeepRecordedMsgYesBtn);
        mKeepRecordedMsgNoBtn = (Button) findViewById(R.id.mKeepRecordedMsgNoBtn);

        mKeepRecordedMsgNoBtn.setOnClickListener(this);
        mKeepRecordedMsgYesBtn.setOnClickListener(this);

        break;

      case 3:
        // For recording the Voice
        this.setContentView(R.layout.recorder_dialog);

        // Record-prompt type: this AudioPlayer is only used to format times, so it gets no views.
        if (audiPlayer == null) {
          audiPlayer = new AudioPlayer(context);
        }

        TextView recordMsg = (TextView) findViewById(R.id.recordingText);
        recordMsg.setText(context.getString(msgLabel));

        // create a object of the Seekbar
        mRecoderSeekbar = (SeekBar) findViewById(R.id.recorderseekBar);

        mCancelRecordBtn = (Button) findViewById(R.id.mCancelRecordBtn);
        mStartRecordBtn = (Button) findViewById(R.id.mStartRecordBtn);

        mRecorderEndTimeField = (TextView) findViewById(R.id.recordingFinalTime);

        mRecordingIcon = (ImageView) findViewById(R.id.recordingIcon);
        mCancelRecordBtn.setOnClickListener(this);
        mStartRecordBtn.setOnClickListener(this);
        mRecoderSeekbar.setOnTouchListener(this);
        // Shows the allowed length as the end time, e.g. 60,000 ms formatted by AudioPlayer.
        mRecorderEndTimeField.setText(audiPlayer.milliSecondsToTimeString(mLengthAllowed));

        // Same branding check as the player, choosing the dark or light microphone icon; names not
        // listed keep the layout's icon.
        if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Acme Voice")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Bluepeak Pro")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_light);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Harbor Telecom")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Summit Cell")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Ridgeline")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("VVM")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Lakeshore Talk")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_light);
        }
        break;
      case 4:
        // Recording in Progress
        this.setContentView(R.layout.recording_in_progress);

        if (audiPlayer == null) {
          audiPlayer = new AudioPlayer(context);
        }

        TextView message2 = (TextView) findViewById(R.id.recordingText);
        message2.setText(context.getString(R.string.recording_in_progress));

        mRecorderStartTimeField = (TextView) findViewById(R.id.recordingStartTime);
        mRecorderEndTimeField = (TextView) findViewById(R.id.recordingFinalTime);
        mRecoderSeekbar = (SeekBar) findViewById(R.id.recorderseekBar);

        mCancelRecordBtn = (Button) findViewById(R.id.mCancelRecordBtn);
        mRecorderStopAndPlayBtn = (Button) findViewById(R.id.recordStopAndPlayBtn);

        mRecordingInProgressIcon = (ImageView) findViewById(R.id.recordingIcon);
        mCancelRecordBtn.setOnClickListener(this);
        mRecorderStopAndPlayBtn.setOnClickListener(this);
        mRecoderSeekbar.setOnTouchListener(this);

        if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Acme Voice")) {
          mRecordingInProgressIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Bluepeak Pro")) {
          mRecordingInProgressIcon.setImageResource(R.drawable.ic_action_mic_light);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Harbor Telecom")) {
          mRecordingInProgressIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Summit Cell")) {
          mRecordingInProgressIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Ridgeline")) {
          mRecordingInProgressIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("VVM")) {
          mRecordingInProgressIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Lakeshore Talk")) {
          mRecordingInProgressIcon.setImageResource(R.drawable.ic_action_mic_light);
        }
        // Recording starts as soon as this dialog is created, so opening a type 4 dialog is what
        // begins capture.
        mRecorderEndTimeField.setText(audiPlayer.milliSecondsToTimeString(mLengthAllowed));
        startRecordingVoice(); // start recording
        break;

      case 5:
        // Sync progress
        this.setContentView(R.layout.sync_in_progress_dialog);
        // Sync type: the label comes from mSyncTextLabel and Cancel only dismisses the dialog.
        mSyncCancelBtn = (Button) findViewById(R.id.syncCancelBtn);
        ((TextView) findViewById(R.id.syncProgressText)).setText(mSyncTextLabel);
        mSyncCancelBtn.setOnClickListener(this);
        break;
      case 6:
        // For recording the Voice again
        this.setContentView(R.layout.recorder_dialog);

        if (audiPlayer == null) {
          audiPlayer = new AudioPlayer(context);
        }

        TextView message3 = (TextView) findViewById(R.id.recordingText);
        // Retake prompt: like type 3 but the message is picked by greeting type, and the Activity
        // must again be a NewEditGreeting.
        NewEditGreeting.GreetingType type = ((NewEditGreeting) context).getType();
        switch (type) {
          case GREETING:
            message3.setText(context.getString(R.string.record_greeting_again));
            break;
          case VOICESIGNATURE:
            message3.setText(context.getString(R.string.record_spoken_name_again));
            break;
          default:
            message3.setText(context.getString(R.string.record_greeting_again));
            break;
        }


        // create a object of the Seekbar
        mRecoderSeekbar = (SeekBar) findViewById(R.id.recorderseekBar);

        mCancelRecordBtn = (Button) findViewById(R.id.mCancelRecordBtn);
        mStartRecordBtn = (Button) findViewById(R.id.mStartRecordBtn);

        mRecorderEndTimeField = (TextView) findViewById(R.id.recordingFinalTime);

        mRecordingIcon = (ImageView) findViewById(R.id.recordingIcon);
        mCancelRecordBtn.setOnClickListener(this);
        mStartRecordBtn.setOnClickListener(this);
        mRecoderSeekbar.setOnTouchListener(this);
        mRecorderEndTimeField.setText(audiPlayer.milliSecondsToTimeString(mLengthAllowed));

        if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Acme Voice")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Bluepeak Pro")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_light);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Harbor Telecom")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Summit Cell")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Ridgeline")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("VVM")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_dark);
        } else if (context.getResources().getString(R.string.company_name)
                .equalsIgnoreCase("Lakeshore Talk")) {
          mRecordingIcon.setImageResource(R.drawable.ic_action_mic_light);
        }
        break;
      default:
        logger.d("onCreate:unknown case");
    }

    // Handle on key events
    this.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(final DialogInterface di, int keyCode, KeyEvent event) {
        // Every key is consumed by returning true, so Back never reaches the default handling that
        // cancels a dialog; it only opens ThanksActivity when the greeting state is NUT. Volume up
        // acts on key release and volume down on key press, both on the music stream.
        int action = event.getAction();

        switch (keyCode) {
          case KeyEvent.KEYCODE_VOLUME_UP:
            if (action == KeyEvent.ACTION_UP) {
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
            }
            return true;
          case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (action == KeyEvent.ACTION_DOWN) {
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
            }
            return true;
          case KeyEvent.KEYCODE_BACK:
            if (NewEditGreeting.mGreetingState == NewEditGreeting.GreetingState.NUT) {
              Intent mIntent = new Intent(context, ThanksActivity.class);
              context.startActivity(mIntent);
            }
            return true;
          default:
            return true;
        }
      }
    });

  }

  /**
   * Creates the AudioManager and focus listener once per instance; the null checks make a repeated
   * call harmless.
   */
  void initAudioMgrService() {
    if (audioManager == null) {
      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    if (audioMgrFocusChangeListener == null) {
      audioMgrFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
          logger.d("Audio focus changed: " + focusChange);
          // Any focus change other than a gain, such as a transient or permanent loss, stops
          // recording.
          if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
            stopMediaRecord();
          }
        }
      };
    }
  }

  /**
   * Stops capture early and turns mLengthOfRecording from the start timestamp into the elapsed
   * time, then frees the recorder and halts the timer loop. It expects the field to still hold the
   * start timestamp.
   */
  void stopMediaRecord() {
    if (mRecorder != null) {
      mRecorder.stop();
    }
    // E.g. started at 10,000 and stopped at 13,500 gives 3,500 ms.
    mLengthOfRecording = System.currentTimeMillis() - mLengthOfRecording;
    logger.d("Stopping media record. Length of recording: " + mLengthOfRecording);
    releaseMediaRecorderInsatnce();
    mHandler.removeCallbacks(mUpdateRecorder);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      // Stopping playback frees the player and sets noButtonValue so that answering No in the keep
      // dialog reopens the recorder.
      case R.id.stopBtn:
        dismiss();
        if (audiPlayer != null) {
          audiPlayer.releaseAudioPlayerInsatnce();
        }
        noButtonValue = RecorderDialogStates.SHOW_RECORDER_DLG;
        showKeepOrDiscardGreetingMessageDialog(mLengthAllowed);
        break;

      case R.id.syncCancelBtn:
        dismiss();
        break;

      case R.id.mKeepRecordedMsgNoBtn:

        // Retake the greeting/signature.
        dismiss();
        // In the NUT state No always reopens the recorder; otherwise noButtonValue decides between
        // retaking and discarding with saveRecorded(null).
        if (NewEditGreeting.mGreetingState == NewEditGreeting.GreetingState.NUT) {
          showRecorderDialog(mLengthAllowed);
        } else {
          if (noButtonValue == RecorderDialogStates.SHOW_RECORDER_DLG) {
            showRecorderDialog(mLengthAllowed);
          } else if (noButtonValue == RecorderDialogStates.DONOT_SHOW_RECORDER_DLG) {
            NewEditGreeting.saveRecorded(null);
            releaseMediaRecorderInsatnce();
          }
        }

        break;

      // Yes reveals the Activity's button area and saves the file at the shared static path
      // recorded earlier.
      case R.id.mKeepRecordedMsgYesBtn:
        NewEditGreeting.mButtonVisibility.setVisibility(View.VISIBLE);
        dismiss();

        if (mResponseSharedPref == null) {
          mResponseSharedPref = new ResponseSharedPref();
        }
        NewEditGreeting.saveRecorded(CommonDialog.mAudioPlayerUrl);
        break;

      case R.id.recordStopAndPlayBtn:
        dismiss();
        logger.d("Stopping and playing the recording");
        // Converts the start timestamp into the recording length, e.g. started at 50,000 and
        // stopped at 51,200 gives 1,200 ms.
        mLengthOfRecording = System.currentTimeMillis() - mLengthOfRecording;
        logger.i("Recording length: " + mLengthOfRecording + ", type: " + mGreetingType);

        // Only greetings have a minimum: under 2,000 ms the user is sent to the retake prompt with
        // a toast, while a 1,200 ms voice signature still goes on to playback.
        if ((mLengthOfRecording < 2000L) &&
            (mGreetingType == NewEditGreeting.GreetingType.GREETING)) {
          showRecorderDialog(mLengthAllowed);
          String s = String.format(Locale.US, context.getString(R.string.greeting_shorter_than_xx_rerecord), 2L);
          Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        } else {
          // Freeing the recorder before playback makes the output file complete for the player
          // that opens next.
          releaseMediaRecorderInsatnce();
          mHandler.removeCallbacks(mUpdateRecorder);
          noButtonValue = RecorderDialogStates.SHOW_RECORDER_DLG;
          showAudioPlayerDialog(mAudioPlayerUrl);
        }
        break;

      case R.id.mCancelRecordBtn:
        // In the NUT state cancelling leaves for ThanksActivity; otherwise the Activity must
        // implement INewEditGreetingCallback, because it is cast to it to close.
        if (NewEditGreeting.mGreetingState == NewEditGreeting.GreetingState.NUT) {
          Intent mIntent = new Intent(context, ThanksActivity.class);
          context.startActivity(mIntent);
        } else {
          logger.d("Cancelling the recording");
          ((INewEditGreetingCallback) context).close();
        }
        dismiss();
        break;

      // The prompt closes and the in-progress dialog opens, whose onCreate starts recording.
      case R.id.mStartRecordBtn:
        dismiss();
        showRecordingInProgressDialog(mLengthAllowed);
        break;
    }

  }

  /**
   * Opens the keep-or-discard dialog, passing the measured length on so a No retake keeps the same
   * limits.
   */
  private void showKeepOrDiscardGreetingMessageDialog(int lengthAllowed) {
    CommonDialog commonDialog = new CommonDialog(context,
        2, R.string.keep_recorded_greeting_text,
            lengthAllowed, mLengthOfRecording, callback);
    // requestWindowFeature must come before the content is set, which happens in onCreate during
    // show, so it is called here before show.
    commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    commonDialog.getWindow()
            .setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
    commonDialog.setCanceledOnTouchOutside(false);
    commonDialog.show();
    // This listener runs only when cancel() is called on the new dialog;
    // releaseMediaRecorderInsatnce here acts on the dialog that opened it, not the new one.
    commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        // delete the recorded amr content
        NewEditGreeting.saveRecorded(null);
        // release the recorded instance
        releaseMediaRecorderInsatnce();
      }
    });
  }

  /**
   * Opens the retake prompt (type 6) with this dialog's message label and limits.
   */
  private void showRecorderDialog(int lengthAllowed) {
    int type = 6;
    int msgLabel = this.msgLabel;
    CommonDialog commonDialog = new CommonDialog(context, type, msgLabel,
        lengthAllowed, mLengthOfRecording, callback);
    commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    commonDialog.getWindow()
            .setBackgroundDrawable(new ColorDrawable(
                      android.graphics.Color.TRANSPARENT));
    commonDialog.setCanceledOnTouchOutside(false);
    commonDialog.show();
  }

  /**
   * Opens the recording dialog; the parameter shadows the field with the same value, and the label
   * is always R.string.recording_greeting.
   */
  private void showRecordingInProgressDialog(int mLengthAllowed) {
    int type = 4;
    int msgLabel = this.msgLabel;
    CommonDialog commonDialog = new CommonDialog(context, type, R.string.recording_greeting, mLengthAllowed,
        mLengthOfRecording, callback);
    commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    commonDialog.getWindow()
            .setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
    commonDialog.setCanceledOnTouchOutside(false);
    commonDialog.show();
    commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        // Cancelling a recording in progress marks No as discard, so the keep dialog that follows
        // deletes the file instead of offering another retake.
        noButtonValue = RecorderDialogStates.DONOT_SHOW_RECORDER_DLG;
        showKeepOrDiscardGreetingMessageDialog(mLengthAllowed);
      }
    });
  }

  /**
   * Opens the playback dialog through the file-location constructor, which also stores the path in
   * the shared static field.
   */
  private void showAudioPlayerDialog(String mAudioPlayerUrl) {
    int type = 1;
    CommonDialog commonDialog = new CommonDialog(context, type, mAudioPlayerUrl,
        mLengthAllowed, mLengthOfRecording, callback);
    commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    commonDialog.getWindow()
            .setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
    commonDialog.setCanceledOnTouchOutside(false);
    commonDialog.show();
  }

  /**
   * Consumes every touch on the recorder seek bar so the user cannot drag it; only mUpdateRecorder
   * moves it.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (v.getId()) {
      case R.id.recorderseekBar:
        return true;
    }
    return false;
  }

  private FileOutputStream recorderFOS = null;

  /**
   * Closes and clears the recorder output stream if there is one; a failing close is printed and
   * the field is still cleared.
   */
  private void releaseRecorderFile() {
    try {
      if (recorderFOS != null) {
        recorderFOS.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    recorderFOS = null;
  }

  /**
   * Configures and starts MediaRecorder for this dialog; its setters must follow the order below
   * or MediaRecorder throws IllegalStateException.
   */
  @SuppressLint("InlinedApi")
  private void startRecordingVoice() {
    try {
      if (mRecorder == null) {
        mRecorder = new MediaRecorder();
        mRecorder.setOnInfoListener(this);
      }
      // MediaRecorder needs the source and then the output format before the encoder, rate,
      // duration and file calls. On SDK 9 or lower neither is set here, so the later setters throw
      // and the outer catch reports the error and closes the dialog.
      if (Build.VERSION.SDK_INT > 9) {
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
      }
      // The max duration is in milliseconds; reaching it is reported through onInfo.
      mRecorder.setMaxDuration(mLengthAllowed);
      mRecorder.setAudioSamplingRate(Utils.AmrNBSamplingRate);
      mRecorder.setAudioEncodingBitRate(Utils.AmrNBEncodingBitRate);
      // A new output path is generated for each recording and stored in the static field so the
      // playback and keep dialogs find the same file.
      CommonDialog.mAudioPlayerUrl = Utils.generateAudioAbsolutePath(Utils.getresponseSharedPref().getMailBoxGreetings());
      mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      mRecorder.setOutputFile(CommonDialog.mAudioPlayerUrl);
      try {
        // The UI timer base is taken before prepare while mLengthOfRecording is taken after it, so
        // the shown elapsed time includes prepare time and the measured length does not.
        mStartTimeFieldRecording = System.currentTimeMillis();
        mRecorder.prepare();
        logger.d("Starting recording");
        mLengthOfRecording = System.currentTimeMillis(); // Noting the start time.
        mRecorder.start();
        // First timer tick after 100 ms; the runnable reposts itself until removeCallbacks is
        // called.
        mHandler.postDelayed(mUpdateRecorder, 100);
      } catch (IOException e) {
        Toast.makeText(context, context.getResources().getString(R.string.common_dialog_recording_error), Toast.LENGTH_LONG)
                .show();
        audioManager.abandonAudioFocus(audioMgrFocusChangeListener);
        Log.e(TAG, "CommonDialog exception" + e);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(context, context.getResources().getString(R.string.common_dialog_recording_error), Toast.LENGTH_LONG)
              .show();
      audioManager.abandonAudioFocus(audioMgrFocusChangeListener);
      releaseMediaRecorderInsatnce();
      // Any other failure frees the recorder and closes the dialog; the dismiss is posted so it
      // runs after the current call, which may still be inside onCreate, returns.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          dismiss();
        }
      });
    }
  }

  /**
   * Only the max-duration event is handled; it ends recording and goes straight to playback like
   * the stop button.
   */
  @Override
  public void onInfo(MediaRecorder mr, int what, int extra) {
    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
      dismiss();
      // The length is set to the limit rather than measured, since capture stopped exactly at it.
      mLengthOfRecording = mLengthAllowed;
      logger.d("Recorded till max length allowed  : " + mLengthOfRecording);
      releaseMediaRecorderInsatnce();
      mHandler.removeCallbacks(mUpdateRecorder);
      noButtonValue = RecorderDialogStates.SHOW_RECORDER_DLG;
      showAudioPlayerDialog(mAudioPlayerUrl);
    }
  }

  /**
   * reset precedes release, and the null check with the final null assignment make repeated calls,
   * as from onInfo and then onDetachedFromWindow, harmless.
   */
  private void releaseMediaRecorderInsatnce() {
    if (mRecorder != null) {
      mRecorder.reset();
      mRecorder.release();
      releaseRecorderFile();
      mRecorder = null;
    }
  }

  /**
   * Runs when the dialog's window goes away, whichever step closes it: frees player and recorder,
   * stops the timer loop, drops click listeners and unregisters the playback receiver if this
   * instance registered it.
   */
  @Override
  public void onDetachedFromWindow() {
    if (audiPlayer != null) {
      audiPlayer.releaseAudioPlayerInsatnce();
    }
    releaseMediaRecorderInsatnce();
    mHandler.removeCallbacks(mUpdateRecorder);
    if (mKeepRecordedMsgNoBtn != null) {
      mKeepRecordedMsgNoBtn.setOnClickListener(null);
    }
    if (mKeepRecordedMsgYesBtn != null) {
      mKeepRecordedMsgYesBtn.setOnClickListener(null);
    }
    if (mCancelRecordBtn != null) {
      mCancelRecordBtn.setOnClickListener(null);
    }
    if (mStartRecordBtn != null) {
      mStartRecordBtn.setOnClickListener(null);
    }
    if (mRecorderStopAndPlayBtn != null) {
      mRecorderStopAndPlayBtn.setOnClickListener(null);
    }
    if (mAudioPlayerStopBtn != null) {
      mAudioPlayerStopBtn.setOnClickListener(null);
    }
    if (mOnCompletionCallback != null && receivers != null && receivers.contains(mOnCompletionCallback)) {
      context.unregisterReceiver(mOnCompletionCallback);
      receivers.remove(mOnCompletionCallback);
    }
    super.onDetachedFromWindow();

  }

  /**
   * Every 100 ms shows the elapsed time since mStartTimeFieldRecording and sets the seek bar from
   * AudioPlayer's progress for that time against mLengthAllowed. It uses fields that only the type
   * 4 layout fills in.
   */
  private Runnable mUpdateRecorder = new Runnable() {
    @Override
    public void run() {
      // E.g. a start of 1,000 and a current time of 16,000 gives 15,000 ms elapsed.
      long currentDuration = System.currentTimeMillis() - mStartTimeFieldRecording;
      // Displaying elapsed recording time
      String startTime = audiPlayer.milliSecondsToTimeString(currentDuration);
      mRecorderStartTimeField.setText(startTime);
      // Updating recorder progress bar
      int progress = (int) (audiPlayer.getProgressPercentage(currentDuration, mLengthAllowed));
      mRecoderSeekbar.setProgress(progress);
      // Reposts itself without end; stopMediaRecord, onInfo, the stop button and
      // onDetachedFromWindow remove it.
      mHandler.postDelayed(this, 100);
    }
  };

  /**
   * Receives the player's completion and error broadcasts: completion moves on to the keep dialog,
   * and any other action shows a playback error.
   */
  BroadcastReceiver mOnCompletionCallback = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = null;
      if (intent != null) {
        action = intent.getAction();
      }

      // A null intent or action closes nothing, but audio focus is still abandoned below.
      if (action != null) {
        if (action.equals(Utils.intentPlayCompletion)) {
          dismiss();
          showKeepOrDiscardGreetingMessageDialog(mLengthAllowed);
        } else {
          dismiss();
          showAudioPlayerErrorMsg();
        }
      }
      audioManager.abandonAudioFocus(audioMgrFocusChangeListener);
    }
  };

  /**
   * Cancels this dialog and tells the user that playback failed; no keep dialog follows.
   */
  private void showAudioPlayerErrorMsg() {
    cancel();
    Toast.makeText(context, context.getResources().getString(R.string.audio_file_playback_error),
            Toast.LENGTH_LONG).show();
  }

  /**
   * Builds a Greeting from an audio file path and a type string; returns null when the file's
   * duration is zero or negative. Any exception is printed and the object filled so far is
   * returned rather than null.
   */
  public static Greeting createGreetingObject(String content, String type) {
    Greeting mGreeting = new Greeting();
    try {
      mGreeting.setAmrFile(content);
      mGreeting.setDurationTime(Utils.getAudioDurationFromFile(content));
      mGreeting.setGreetingType(type);
      mGreeting.setDeletedStatus(false);
      // The type is compared with the greeting and voice signature string resources to choose a
      // default name; other types keep no name.
      if (mGreeting.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.greetings_message))) {
        mGreeting.setGreetingName(ApplicationContextProvider.getContext().getString(R.string.default_greetingname));
      }
      if (mGreeting.getGreetingType().equals(ApplicationContextProvider.getContext().getString(R.string.voice_sign_message))) {
        mGreeting.setGreetingName(ApplicationContextProvider.getContext().getString(R.string.default_voicesignature_name));
      }
      Date date = new Date();
      // The timestamp uses the device's default locale and time zone in a year-month-day
      // hour:minute:second form.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      logger.d("The current Date is :" + simpleDateFormat.format(date));
      mGreeting.setDateAndTime(simpleDateFormat.format(date));
      mGreeting.setGreetingIcon(null);
      if (mGreeting.getDurationTime() <= 0) {
        mGreeting = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mGreeting;
  }

}
