/*
 * Plays one audio file at a time from a file path through a MediaPlayer, and keeps a seek bar, two
 * time labels and an optional play/pause icon in step with playback. A caller constructs the
 * object with its views, then calls playMessageFile or playRecordedFile; these set up the
 * AudioManager and player, open the file, and prepare it asynchronously, and the prepared callback
 * takes audio focus, holds a partial wake lock, starts playback and begins a Handler loop that
 * refreshes the views. Output goes to Bluetooth SCO when the connectivity receiver reports
 * Bluetooth enabled; otherwise it goes to the speakerphone or off it, chosen by a stored
 * preference. Seek-bar callbacks and the seek methods move the position, changeToSpeaker and
 * changeToHeadset rebuild the player on a new route, and completion or any playback failure
 * releases everything and broadcasts an intent.
 */
package com.sydera.vvm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.BluetoothConnectivityChangeReceiver;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SettingsSharedPref;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

/**
 * Implements the seek-bar listener to seek on user drags, the completion listener to tear down and
 * broadcast when playback ends, and the touch listener so an up event on the seek bar also counts
 * as a click.
 */
public class AudioPlayer implements OnSeekBarChangeListener, OnCompletionListener, OnTouchListener {
    private static final String TAG = "AudioPlayer";
    /**
     * Shares a file-level logger with the rest of the app; the Log calls use TAG instead.
     */
    private static final GenericLogger logger = GenericLogger.getLogger(AudioPlayer.class);
    private Activity mActivity;
    private TextView mAudioPlayerStartTimeField;
    private TextView mAudioPlayerEndTimeField;
    private SeekBar mAudioPlayerSeekbar;
    /**
     * Null until the first initAudioPlayer call, and set back to null by
     * releaseAudioPlayerInsatnce; most public methods check for null and then do nothing.
     */
    private MediaPlayer mAudioPlayer;
    /**
     * Length in milliseconds, taken from the caller's audioFileTime in seconds rather than from
     * the player, and used for the end-time label and the progress percentage.
     */
    private long mAudioFileTotalDuration;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * update task, which writes to views, runs on that thread.
     */
    private Handler mHandler = new Handler();
    private View listView;
    /**
     * Belongs to audioFIS and is valid only while that stream stays open;
     * changeStreamAndResetPlayer reads from it again when it rebuilds the player.
     */
    private FileDescriptor audioFD;
    private FileInputStream audioFIS;
    private AudioManager audioManager;
    private boolean isHeadset = false;
    private ImageView speakerToggelIcon;
    private boolean mOtherMediaActive = false;
    /**
     * Null whenever no lock is held; acquireWakeLock takes a new lock only while this is null, and
     * releaseWakeLock always sets it back to null.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private boolean isAutoPlayOn = false;
    private ImageView playPauseBtn;
    /**
     * Records the speakerphone state as it was the first time the AudioManager was fetched.
     */
    private boolean mGlobalSpeakerSettings = false;
    private int mGlobalAudioMode = 0;
    /**
     * When true, the update task calls AudioPlayImpl.refreshView on each pass and reposts once a
     * second instead of every 100 ms.
     */
    private boolean refreshFlag=false;
    /**
     * Built lazily by initAudioMgrService and cleared on release, so each new playback after a
     * release registers a fresh listener.
     */
    private OnAudioFocusChangeListener audioMgrFocusChangeListener;
    /**
     * Set only by the prepared callbacks and cleared on release or rebuild; the update task reads
     * the player only while this is true, because position queries need a prepared player.
     */
    private boolean prepared = false;

    public AudioPlayer() {

    }

    /**
     * Builds a player with no views attached, for callers that only need routing or volume
     * control.
     */
    public AudioPlayer(Activity mActivity) {
        this.mActivity = mActivity;
        initAudioMgrService();
    }

    /**
     * Registers this object on the seek bar for both drag and touch events, and fetches the
     * AudioManager at once.
     */
    public AudioPlayer(Activity mActivity, TextView mAudioPlayerStartTimeField, TextView mAudioPlayerEndTimeField, SeekBar mAudioPlayerSeekbar) {
        this.mActivity = mActivity;
        this.mAudioPlayerStartTimeField = mAudioPlayerStartTimeField;
        this.mAudioPlayerEndTimeField = mAudioPlayerEndTimeField;
        this.mAudioPlayerSeekbar = mAudioPlayerSeekbar;
        this.mAudioPlayerSeekbar.setOnSeekBarChangeListener(this);
        this.mAudioPlayerSeekbar.setOnTouchListener(this);
        initAudioMgrService();
    }

    public AudioPlayer(Activity mActivity, TextView mAudioPlayerStartTimeField, TextView mAudioPlayerEndTimeField, SeekBar mAudioPlayerSeekbar, ImageView playPauseBtn) {
        this.mActivity = mActivity;
        this.mAudioPlayerStartTimeField = mAudioPlayerStartTimeField;
        this.mAudioPlayerEndTimeField = mAudioPlayerEndTimeField;
        this.mAudioPlayerSeekbar = mAudioPlayerSeekbar;
        this.playPauseBtn = playPauseBtn;
        this.mAudioPlayerSeekbar.setOnSeekBarChangeListener(this);
        this.mAudioPlayerSeekbar.setOnTouchListener(this);
        initAudioMgrService();
    }

    public AudioPlayer(Activity mActivity, TextView mAudioPlayerStartTimeField, TextView mAudioPlayerEndTimeField, SeekBar mAudioPlayerSeekbar, ImageView playPauseBtn, boolean isHeadset, boolean isAutoPlayOn) {
        this.mActivity = mActivity;
        this.mAudioPlayerStartTimeField = mAudioPlayerStartTimeField;
        this.mAudioPlayerEndTimeField = mAudioPlayerEndTimeField;
        this.mAudioPlayerSeekbar = mAudioPlayerSeekbar;
        this.playPauseBtn = playPauseBtn;
        this.isHeadset = isHeadset;
        this.isAutoPlayOn = isAutoPlayOn;
        this.mAudioPlayerSeekbar.setOnSeekBarChangeListener(this);
        this.mAudioPlayerSeekbar.setOnTouchListener(this);
        initAudioMgrService();
    }

    /**
     * Delegates to the seven-argument constructor and then stores refreshFlag, which slows the
     * update loop to once a second.
     */
    public AudioPlayer(Activity mActivity, TextView mAudioPlayerStartTimeField, TextView mAudioPlayerEndTimeField, SeekBar mAudioPlayerSeekbar, ImageView playPauseBtn, boolean isHeadset, boolean isAutoPlayOn, boolean refreshFlag) {
        this(mActivity, mAudioPlayerStartTimeField, mAudioPlayerEndTimeField, mAudioPlayerSeekbar, playPauseBtn, isHeadset, isAutoPlayOn);
        this.refreshFlag=refreshFlag;
    }

    /**
     * Points the update task and the completion handler at a different set of views; it attaches
     * no listeners, so seek events still come from whichever seek bar a constructor registered.
     */
    public void changeView(TextView mAudioPlayerStartTimeField, TextView mAudioPlayerEndTimeField, SeekBar mAudioPlayerSeekbar, ImageView playPauseBtn) {
        this.mAudioPlayerStartTimeField = mAudioPlayerStartTimeField;
        this.mAudioPlayerEndTimeField = mAudioPlayerEndTimeField;
        this.mAudioPlayerSeekbar = mAudioPlayerSeekbar;
        this.playPauseBtn = playPauseBtn;
    }

    /**
     * Safe to call repeatedly: the AudioManager and the speakerphone state and mode are captured
     * only on the first call, while the focus listener is rebuilt whenever a release has cleared
     * it.
     */
    void initAudioMgrService() {
        if (audioManager == null) {
            //save global audio settings
            audioManager = (AudioManager) mActivity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isSpeakerphoneOn()) {
                mGlobalSpeakerSettings = true;
            }

            mGlobalAudioMode = audioManager.getMode();
            Log.d(TAG, "Global Audio Mode = " + mGlobalAudioMode);
        }
        // A lost-focus callback pauses playback, drops the wake lock and shows the play icon; both
        // the gain values and every other value, transient losses included, reach the pause branch
        // only if they are not one of the three listed gains.
        if (audioMgrFocusChangeListener == null) {
            audioMgrFocusChangeListener = new OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    // Any focus change not listed above, such as a transient or ducking loss,
                    // pauses just as a permanent loss does.
                    default:
                        try{
                            if(mAudioPlayer!=null){
                                Log.d(TAG, " Audio focus lost, pause playback ");
                                mAudioPlayer.pause();
                                resetAudioToGlobalSettings();
                                releaseWakeLock();
                                if (playPauseBtn != null) {
                                    playPauseBtn.setImageResource(R.drawable.ic_action_play_light);
                                }
                            }
                        }catch (IllegalStateException e){
                                Log.e(TAG, "Audio Player state incorrect");
                        }
                        break;
                    }
                }
            };
        }
    }

    //This method assumes the audio player instance either does not exist , or was already reset
    void initAudioPlayer(boolean recorded) {

        // The player is created once and reused; setDataSource later requires it to be new or
        // reset, and releaseAudioPlayerInsatnce nulls it, so the next play always starts from a
        // fresh instance.
        if (mAudioPlayer == null) {
            // Create a player object
            mAudioPlayer = new MediaPlayer();
            mAudioPlayer.setOnCompletionListener(this);

            // Set the initial volume of players
            mAudioPlayer.setVolume(1f, 1f);
        }

        SettingsSharedPref pref = new SettingsSharedPref();
        String defaultAudio = pref.getDefaultAudio();
        // Communication mode is set first, and the Bluetooth branches below raise it to in-call
        // mode when routing over SCO.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        Log.i(TAG, "Bluetooth device connected status is:: "+BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled());
        // The preference "0" means speaker and "1" means headphone; any other value leaves the
        // speakerphone setting as it was. With Bluetooth enabled, both values route over SCO
        // instead.
        if("0".equals(defaultAudio)){
            Log.d(TAG, "Preference is to use speaker");
            if(BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()) {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                audioManager.setMode(AudioManager.MODE_IN_CALL);

            }else {
                audioManager.setSpeakerphoneOn(true); // Set it as the speaker
            }
        }else if("1".equals(defaultAudio)){
            Log.d(TAG, "Preference is to use headphone");
            if(BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()) {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }else {
                audioManager.setSpeakerphoneOn(false); // Set it as the headphone
            }
        }

    }

    //This method does the initialization, then hands playing over to playAudioFile
    void playRecordedFile(String filePath , String audioFileTime) {
        // Passes true, and playMessageFile passes false, but the setup steps each one takes are
        // the same.
        initAudio(true);
        playAudioFile(filePath, audioFileTime);
    }

    //This method does the initialization, then hands playing over to playAudioFile
    void playMessageFile(final String filePath, final String audioFileTime) {

        initAudio(false);
        playAudioFile(filePath, audioFileTime);
    }

    /**
     * The player must be idle or freshly created before setDataSource, so call this only through
     * playMessageFile or playRecordedFile, or right after a release. audioFileTime must be a whole
     * number of seconds as text, for example "45", which becomes a total of 45000 ms.
     */
    void playAudioFile(final String filePath, final String audioFileTime) {
        // Request audio focus for playback
        Log.d(TAG, "Request to play audio file");
        try{
            // An empty or null path goes straight to the error broadcast without touching the
            // player.
            if(!TextUtils.isEmpty(filePath)){
                // create new FD and FIS instance
                initAudioFile(filePath);

                // initAudioFile leaves the descriptor null when the file cannot be opened;
                // throwing here routes that case through the catch below to sendPlayBackError.
                if(audioFD == null) {

                    logger.d("Unable to open audio file - " + filePath);
                    throw new Exception("Unable to open audio file - " + filePath);
                }

                // prepare audio player
                mAudioPlayer.setDataSource(audioFD);

                // The listener fires later on the handler thread, so anything it throws is outside
                // this method's try block.
                mAudioPlayer.setOnPreparedListener(new OnPreparedListener() {
                    int requestAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared =true;
                        // The caller's seconds value becomes the total in milliseconds, and the
                        // seek bar becomes a 0 to 100 percentage scale.
                        long audioDuration = Long.parseLong(audioFileTime) * 1000;

                        mAudioFileTotalDuration = audioDuration;
                        mAudioPlayerSeekbar.setProgress(0);
                        mAudioPlayerSeekbar.setMax(100);
                        if(audioManager.isMusicActive()){
                            mOtherMediaActive = true;
                        }

                        // Audio focus is treated as granted on API levels 14 and 15
                        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH /*API LEVEL 14*/&& android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1/*API LEVEL 15*/) {
                            Log.d(TAG, "App is NOT running on ice cream sandwich Device");
                            requestAudioFocus = audioManager.requestAudioFocus(audioMgrFocusChangeListener,
                            AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }else{
                            Log.d(TAG, "App is running on ice cream sandwich Device");
                            requestAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                        }

                        // Only after focus is granted does playback start, the wake lock get taken
                        // and the update loop begin; a refused request releases the player and
                        // broadcasts the error intent.
                        if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            Log.d(TAG, "Movius Play back to begin");
                            acquireWakeLock();
                            Log.d(TAG, "AudioManager mode before playback: " +  audioManager.getMode());
                            mAudioPlayer.start();
                            if (playPauseBtn != null) {
                                playPauseBtn.setImageResource(R.drawable.ic_action_pause_light);
                            }
                            updateAudioPlayerProgressBar();
                        } else {
                            Log.e(TAG, "playAudioFile - Audio Request failed = "+requestAudioFocus);
                            sendPlayBackError();
                        }
                    }
                });

                // Returns at once; playback begins only when onPrepared above runs.
                mAudioPlayer.prepareAsync();
            }else{
                sendPlayBackError();
            }
        }catch (Exception e) {
            e.printStackTrace();
            sendPlayBackError();
        }
    }

    /**
     * Fetches the AudioManager and focus listener if a release cleared them, then creates and
     * routes the player.
     */
    private void initAudio(boolean recorded) {
        initAudioMgrService();
        initAudioPlayer(recorded);
    }

    /**
     * Drops whole hours, since minutes are taken modulo 60: 125000 ms gives "02:05", and 3725000
     * ms, which is one hour and 125 seconds, also gives "02:05".
     */
    public String milliSecondsToTimeString(long milliSeconds) {
        String finalTimerString = "";

        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1));
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % TimeUnit.MINUTES.toSeconds(1));

        finalTimerString = String.format("%02d:%02d", minutes, seconds);
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration current position in milliseconds
     * @param totalDuration total duration in milliseconds
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both values are cut to whole seconds before dividing, so 45600 ms out of 90000 ms gives
        // 45 / 90 * 100 = 50, and the double is then truncated to an int.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Posts the first pass 100 ms from now; the task then keeps reposting itself until
     * removeCallbacks is called in a seek or a release.
     */
    private void updateAudioPlayerProgressBar() {
        mHandler.postDelayed(mUpdateAudioPlayerTimeTask, 100);
    }

    /**
     * Each pass rounds the position to a whole second, writes both time labels and sets the seek
     * bar to a 0 to 100 percentage. If there is no player or it is not yet prepared, the task
     * still reposts every second, so it goes on polling until it is removed.
     */
    Runnable mUpdateAudioPlayerTimeTask = new Runnable() {
        @Override
        public void run() {
            logger.d("mUpdateAudioPlayerTimeTask.run", 0, true);
            if (mAudioPlayer != null && prepared) {
                // 12600 ms rounds up to 13000, while 12500 ms stays at 12000, because only a
                // remainder above 500 rounds up.
                long currentDuration =roundOFFDuration(mAudioPlayer.getCurrentPosition());
                //update the audio player total duration
                mAudioPlayerEndTimeField.setText(milliSecondsToTimeString(mAudioFileTotalDuration));
                //Updating progress bar
                mAudioPlayerStartTimeField.setText(milliSecondsToTimeString(currentDuration));

                int progress = (int) (getProgressPercentage(currentDuration, mAudioFileTotalDuration));
                mAudioPlayerSeekbar.setProgress(progress);
                //Repeat every 100 milli seconds, or every second when the view is refreshed
                if(refreshFlag){
                    AudioPlayImpl.refreshView();
                    mHandler.postDelayed(this, 1000);
                }else
                    mHandler.postDelayed(this, 100);
            }else{
                Log.e(TAG, "AudioPlayer unable to get audio player object");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the update loop for the whole drag, so the loop does not reset the thumb while the
        // user moves it.
        mHandler.removeCallbacks(mUpdateAudioPlayerTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateAudioPlayerTimeTask);
        if(mAudioPlayer !=null) {
            // Uses the player's own duration rather than mAudioFileTotalDuration, so the seek
            // target follows the real file length.
            int totalDuration = mAudioPlayer.getDuration();
            int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mAudioPlayer.seekTo(currentPosition);
        }
        // update timer progress again
        updateAudioPlayerProgressBar();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Seeks on every user-driven change during the drag as well; changes made by the update
        // task have fromUser false and are skipped, so they do not loop back into seeks.
        if (fromUser && mAudioPlayer != null) {
            mAudioPlayer.seekTo(progressToTimer(progress, mAudioPlayer.getDuration()));
            seekBar.setProgress(progress);
        }
    }

    /**
     * Function to convert progress to timer
     *
     * @param progress      -
     * @param totalDuration returns current duration in milliseconds
     */
    private int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Always stops the update loop, but does the rest only while a player exists: reset and
     * release it, clear prepared, give up audio focus, drop the listener so it is rebuilt next
     * time, close the file and release the wake lock.
     */
    public void releaseAudioPlayerInsatnce() {
        mHandler.removeCallbacks(mUpdateAudioPlayerTimeTask);
        if (mAudioPlayer != null) {
            Log.d(TAG, "release audio player instance called");
            mAudioPlayer.reset();
            mAudioPlayer.release();
            mAudioPlayer = null;
            prepared =false;
            resetAudioToGlobalSettings();
            if(audioMgrFocusChangeListener != null) {
                // abandonAudioFocus also runs when focus was never granted, so any exception is
                // caught and logged rather than allowed to break the teardown.
                try {
                    audioManager.abandonAudioFocus(audioMgrFocusChangeListener);
                } catch (Exception e) {
                    Log.e(TAG, "no listener registered");
                }
                audioMgrFocusChangeListener = null;
            }

            logger.d("Closing Audio FD & FIS in AudioPlayer.releaseAudioPlayerInsatnce");
            releaseAudioFile();

           releaseWakeLock();
        }
    }

    /**
     * Releases the player before anything else, so the views are reset and the completion intent
     * goes out with no player left; playback must start again through playMessageFile or
     * playRecordedFile.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "Audio Player onCompletion");
        releaseAudioPlayerInsatnce();
        // Receivers match on Utils.intentPlayCompletion and find the extra PLAY_COMPLETION set to
        // "completed".
        Intent it = new Intent();
        it.setAction(Utils.intentPlayCompletion);
        it.putExtra("PLAY_COMPLETION", "completed");
        mActivity.sendBroadcast(it);
        mAudioPlayerSeekbar.setProgress(0);
        mAudioPlayerStartTimeField.setText(milliSecondsToTimeString(0));
        SettingsSharedPref pref = new SettingsSharedPref();
        pref.getDefaultAudio();
        if (playPauseBtn != null) {
            playPauseBtn.setImageResource(R.drawable.ic_action_play_light);
        }
    }

    /**
     * Closing the stream also invalidates audioFD, so both are cleared together; a failed close is
     * only printed.
     */
    private void releaseAudioFile(){
        // Close file input stream and file description instances
        try {
            if(audioFIS != null)
                audioFIS.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        audioFD = null;
        audioFIS = null;
    }

    /**
     * Closes any earlier file first, so only one stream is open at a time. On success the
     * descriptor belongs to the new stream; on failure both fields end up null, which is the sign
     * playAudioFile checks.
     */
    private void initAudioFile(String filePath) {
        releaseAudioFile();

        // Prepare FD & FIS to streaming
        try {
            // It creates input stream of selected audio file
            audioFIS = new FileInputStream(filePath);
            // Make audio input stream as audio file descriptor
            audioFD = audioFIS.getFD();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If exception then close the stream and create FD instance null value
                if(audioFIS != null)
                    audioFIS.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                audioFD = null;
                audioFIS = null;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves 2000 ms ahead and stops at the end: at 58500 ms of a 60000 ms file, 60500 is past the
     * end, so it seeks to 60000.
     */
    public void seekForward() {
        if (mAudioPlayer != null) {
            // get current song position
            int currentPosition = mAudioPlayer.getCurrentPosition();
            // check if seekForward time is lesser than song duration
            if (currentPosition + 2000 <= mAudioPlayer.getDuration()) {
                // forward song
                mAudioPlayer.seekTo(currentPosition + 2000);
            } else {
                // forward to end position
                mAudioPlayer.seekTo(mAudioPlayer.getDuration());
            }
        }
    }

    /**
     * Moves 2000 ms back and stops at zero: from 1500 ms it seeks to 0 rather than to -500.
     */
    public void seekBackward() {
        if (mAudioPlayer != null) {
            // get current song position
            int currentPosition = mAudioPlayer.getCurrentPosition();
            // check if seekBackward time is greater than 0 sec
            if (currentPosition - 2000 >= 0) {
                // backward song
                mAudioPlayer.seekTo(currentPosition - 2000);
            } else {
                // backward to starting position
                mAudioPlayer.seekTo(0);
            }
        }
    }

    /**
     * Like seekBackward but with a one-second step: from 800 ms it seeks to 0.
     */
    public void doMinSeekBackward() {
        if (mAudioPlayer != null) {
            // get current song position
            int currentPosition = mAudioPlayer.getCurrentPosition();
            // check if seekBackward time is greater than 0 sec
            if (currentPosition - 1000 >= 0) {
                // backward song
                mAudioPlayer.seekTo(currentPosition - 1000);
            } else {
                // backward to starting position
                mAudioPlayer.seekTo(0);
            }
        }
    }

     /*
    * Plays or pauses the media-player playback.
    */
    public void playPauseAudioPlayer() {
        SettingsSharedPref pref = new SettingsSharedPref();
        String defaultAudio = pref.getDefaultAudio();
        if (mAudioPlayer != null) {
            if (mAudioPlayer.isPlaying()) {
                if (playPauseBtn != null) {
                    playPauseBtn.setImageResource(R.drawable.ic_action_play_light);
                }
                mAudioPlayer.pause();
                Log.d(TAG, "media play pause");
                resetAudioToGlobalSettings();
                releaseWakeLock();
            } else {
                if(audioManager.isMusicActive()){
                    mOtherMediaActive = true;
                }
                Log.d(TAG, "Request to resume play audio file");
                int requestAudioFocus;
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH /*API LEVEL 14*/&& android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1/*API LEVEL 15*/) {
                    Log.d(TAG, "App is NOT running on ice cream sandwich Device");
                    requestAudioFocus = audioManager.requestAudioFocus(audioMgrFocusChangeListener,
                        AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }else{
                    Log.d(TAG, "App is running on ice cream sandwich Device");
                    requestAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                }
                if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Log.d(TAG, "resume playback !! ");
                    Log.i(TAG, "Bluetooth connection status is: "+BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled());

                    if("0".equals(defaultAudio)){
                    if(BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()) {
                        audioManager.setBluetoothScoOn(true);
                        audioManager.startBluetoothSco();
                        audioManager.setMode(AudioManager.MODE_IN_CALL);

                        }else{
                        audioManager.setSpeakerphoneOn(true); // Set it as the speaker
                        }

                    }else{
                    if(BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()){
                        audioManager.setBluetoothScoOn(true);
                        audioManager.startBluetoothSco();
                        audioManager.setMode(AudioManager.MODE_IN_CALL);

                        }else {
                        audioManager.setSpeakerphoneOn(false); // Set it as the headphone
                        }
                    }
                    mAudioPlayer.start();
                    acquireWakeLock();
                    if (playPauseBtn != null) {
                        playPauseBtn.setImageResource(R.drawable.ic_action_pause_light);
                    }
                } else {
                    Log.e(TAG, "playPauseAudioPlayer - Audio Request failed = "+requestAudioFocus);
                    sendPlayBackError();
                }
            }
        }
    }

    /**
     * Pauses and rewinds to zero rather than releasing, so playPauseAudioPlayer can start again
     * from the top; the play icon is set even when there is no player.
     */
    public void stopPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
            releaseWakeLock();
            mAudioPlayer.seekTo(0);
            Log.d(TAG, "stop the playback !! ");
            resetAudioToGlobalSettings();
        }
        if (playPauseBtn != null) {
            playPauseBtn.setImageResource(R.drawable.ic_action_play_light);
        }
    }

    /**
     * Exposes the live instance, which can be null and is replaced by changeStreamAndResetPlayer
     * and by the next play after a release.
     */
    public MediaPlayer getMediaPlayerObject() {
        return mAudioPlayer;
    }

    void resetAudioToGlobalSettings() {
    }

    void changeToSpeaker() {
        Log.d(TAG, "changeToSpeaker: Changing to speaker");
        changeStreamAndResetPlayer(0);
    }

    /*
    Should not call this method without initialing the audio manager setMode & speakerphone on correctly
     */
    private void changeStreamAndResetPlayer(final int streamType) {

        // 0 routes playback to the speaker, anything else to the headset
        if (mAudioPlayer != null) {
            // save current playback position
            final int currentPosition = mAudioPlayer.getCurrentPosition();
            // Read before release, because the old instance can no longer be queried once it is
            // released.
            final boolean isPlaying = mAudioPlayer.isPlaying();

            Log.d(TAG, "changeStreamAndResetPlayer: Current position: " + currentPosition);
            Log.e(TAG, "changeStreamAndResetPlayer: streamType = " + streamType);
            // Resume media player with the new stream
            try {
                // Cleared first so the update loop stops reading the old instance, which is
                // released on the next line, and the new one until it is prepared.
                prepared =false;
                mAudioPlayer.release();
                mAudioPlayer = null;

                mAudioPlayer = new MediaPlayer();
                mAudioPlayer.setDataSource(audioFD);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                Log.i(TAG, "Blooth device connected status is::  "+BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled());

                if(streamType == 0){
                    if(BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()) {
                        audioManager.setBluetoothScoOn(true);
                        audioManager.startBluetoothSco();
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }else {
                        audioManager.setSpeakerphoneOn(true); // Set it as the speaker
                    }
                }else{
                    if(BluetoothConnectivityChangeReceiver.getInstance().isBluetoothEnabled()) {
                        audioManager.setBluetoothScoOn(true);
                        audioManager.startBluetoothSco();
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }else {
                        audioManager.setSpeakerphoneOn(false); // Set it as the headphone
                    }
                }

                // The completion listener must be set again because a new MediaPlayer starts with
                // none.
                mAudioPlayer.setOnCompletionListener(this);
                mAudioPlayer.setOnPreparedListener(new OnPreparedListener() {

                    int requestAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if(audioManager.isMusicActive()){
                            mOtherMediaActive = true;
                        }
                        // Audio focus is treated as granted on API levels 14 and 15
                        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH /*API LEVEL 14*/&& android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1/*API LEVEL 15*/) {
                            Log.d(TAG, "changeStreamAndResetPlayer: App is NOT running on ice cream sandwich Device");
                            requestAudioFocus = audioManager.requestAudioFocus(audioMgrFocusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }else{
                            Log.d(TAG, "changeStreamAndResetPlayer: App is running on ice cream sandwich Device");
                            requestAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                        }
                        if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            Log.d(TAG, "changeStreamAndResetPlayer: AudioManager mode before playback: " +  audioManager.getMode());
                            // Focus is requested again because the rebuilt player starts playback
                            // fresh; it resumes only if the old one was playing, otherwise it just
                            // sits at the saved position.
                            mAudioPlayer.seekTo(currentPosition);
                            if(isPlaying) {
                                mAudioPlayer.start();
                            }
                        } else {
                            Log.e(TAG, "changeStreamAndResetPlayer: playAudioFile - Audio Request failed = "+requestAudioFocus);
                            sendPlayBackError();
                        }
                    }
                });
                mAudioPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    void changeToHeadset() {
        Log.d(TAG, "changeToHeadset: Changing to headset");
        changeStreamAndResetPlayer(1);
    }

    /**
     * Tears down first, so receivers of Utils.intentPlayBackError, whose extra PLAY_Back_Error is
     * "error", find no player left running.
     */
    private void sendPlayBackError(){
        releaseAudioPlayerInsatnce();
        Intent it = new Intent();
        it.setAction(Utils.intentPlayBackError);
        it.putExtra("PLAY_Back_Error", "error");
        mActivity.sendBroadcast(it);
    }

    /**
     * Reports false when no player exists rather than failing.
     */
    public boolean isPlaying() {
       if(mAudioPlayer != null)
        return mAudioPlayer.isPlaying();
       return false;
    }

    /**
     * Rounds to the nearest whole second, with an exact half rounding down: 1501 gives 2000, 1500
     * gives 1000 and 999 gives 1000.
     */
    private long roundOFFDuration(long duration){

       return (duration%1000)>500 ? (((duration/1000)+1)*1000) : (((duration/1000))*1000);

    }


    /**
     * Reads the live player, so it must be called only while a player exists.
     */
    public long getCurrentPosition(){
        return mAudioPlayer.getCurrentPosition();
    }
    /**
     * Returns the caller-supplied length in milliseconds, not the player's measured duration, and
     * is 0 before the first prepare.
     */
    public long getTotalDuration(){
        return mAudioFileTotalDuration;
    }

    public void setPercentStreamVolume(int percent) {
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume > 0) {
                // Integer percentage of the music stream maximum, truncated. 50% of 7 gives
                // 3. A zero maximum leaves the volume unchanged.
                int volumeToBeSet = percent * maxVolume / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToBeSet, 0);
            }
        }
    }

    /**
     * Raises the music stream by one system step and shows the system volume panel; it does
     * nothing before the AudioManager is fetched.
     */
    public void increaseStreamVolume() {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,  AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Lowers the music stream by one system step with the volume panel shown, the mirror of
     * increaseStreamVolume.
     */
    public void decreaseStreamVolume() {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,  AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off so playback continues. A
     * second call while a lock is held only logs and does not stack another lock.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);

        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
            mWakeLock.acquire();
        } else {
            Log.e(TAG, "Some error, wakelock not released earlier");
        }
    }

    /**
     * Safe to call with no lock held, as pause, stop, focus loss and release all do, because it
     * releases only a held lock and then clears the field.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }
}
