/*
 * Static helpers for a visual voicemail app: converting timestamps between the database format and
 * on-screen text, building paths for recorded audio, looking up contacts, measuring audio length,
 * choosing and playing the notification tone, posting notifications and deciding whether a network
 * connection can be used. showSyncNotification hands a message count to NotificationAsyncTask,
 * which builds and posts notification 1 in the background and then, on the main thread, updates
 * the badge and broadcasts to the inbox screen. showNotificationToUser decides whether to post the
 * "use cellular data" notification 2 through showDisableWifiNotification. Both notification paths
 * write the shared static soundUri, create the same channel on Android O and later, and map the
 * stored sound setting through getCorrespondingResourceIdOfSelectedNotificationSound. The nested
 * enums turn stored ints back into constants by ordinal.
 */
package com.sydera.vvm.sms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.imap.NewLocalDbCreator;
import com.sydera.vvm.storage.ResponseSharedPref;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.CommonDialog;
import com.sydera.vvm.ui.NavigationActivity;
import com.sydera.vvm.util.badges.ShortcutBadger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so the class is used through its name and its mutable statics hold
 * process-wide state.
 */
public class Utils {

    private static final String APP_FOLDER_NAME = "MoviusVVM";
    /**
     * Name of the subfolder that createCachedFile places under the app folder in the public
     * Downloads directory.
     */
    private static final String TEMP_FOLDER_NAME = "tmp";
    public static final String SAVEDFOLDER = "Saved";
    /**
     * Plain int codes 0 to 5, each distinct, compared directly by callers.
     */
    public static final int ARCHIVED = 1;
    public static final int DELETED = 2;
    public static final int INBOX = 0;
    public static final int MANAGE_GREETINGS = 3;
    public static final int SORT = 4;
    public static final int SETTINGS = 5;

    // Notification sound options
    public static final int ARE_YOU_KIDDING = 1;
    /**
     * Values 1 to 10 are the stored notification-sound setting; playNotificationSound and
     * getCorrespondingResourceIdOfSelectedNotificationSound map each one to a raw resource, and
     * any other value, such as 0, means no tone.
     */
    public static final int ELASTIQUE = 2;
    public static final int FLY = 3;
    public static final int HAPPY_JUMP = 4;
    public static final int HERE_I_AM = 5;
    public static final int HERE_IT_IS = 6;
    public static final int HOLD_YOUR_HORSES = 7;
    public static final int LOVING_YOU = 8;
    public static final int ORINGZPACK_NINE = 9;
    public static final int SOLEMN = 10;

    // Dialog identifiers
    public static final int PLAYING_DIALOG = 1;
    public static final int KEEP_RECORDED_GREETING_DIALOG = 2;
    public static final int RECORDERER_DIALOG = 3;
    public static final int RECORDEDing_IN_PROGRESS_DIALOG = 4;
    public static final int SYNC_IN_PROGRESS_DIALOG = 5;
    public static final int PROMPT_TO_RE_RECORD = 6;

    public static final String DEACTIVATE = "DEACTIVATE";
    public static final String ACTIVATE = "ACTIVATE";
    public static final String SMS_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * The one pattern that every date parser in this class reads and that parsedDateToSaveInDb
     * writes, so stored timestamps must keep exactly this shape.
     */
    public static final String DATA_BASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The quoted AMR is a literal prefix, followed by the date and the time to the second.
     */
    public static final String UI_DATE_FORMAT = "'AMR'_yyyyMMdd_HHmmss";
    /**
     * In SimpleDateFormat, S is milliseconds, so six S letters zero-pad the millisecond count to
     * six digits: 123 ms prints as 000123, and values never exceed 000999.
     */
    public static final String SERVER_DATE_FORMAT = "'AMR'_yyyyMMdd_HHmmss_SSSSSS";

    public static final String CALLER_ACTIVITY = "CALLER_ACTIVITY";
    public static final String NEXT_ACTIVITY = "NEXT_ACTIVITY";
    public static final String SENDER_OF_INTENT = "SENDER_OF_INTENT";
    public static final String ITEM_OBJECT = "ITEM_OBJECT";
    public static final String MESSAGEREPLY = "MESSAGEREPLY";
    public static final String PHONENUMBERREPLY = "PHONENUMBERREPLY";
    public static final String SHAREMESSAGERREPLY = "SHAREMESSAGERREPLY";
    public static final String TEXTCONTENT = "textcontent";
    public static final String VOICEMAILURGENCY = "VOICEMAILURGENCY";
    public static final String VOICEMAIL_SENSITIVITY = "VOICEMAIL_SENSITIVITY";

    public static final String GREETING_TYPE_NORMAL = "normal-greeting";
    public static final String GREETING_TYPE_VOICE_SIGNATURE = "voice-signature";
    public static final String KEY_GREETING_ACTION_TYPE = "KEY_GREETING_ACTION_TYPE";
    public static final String KEY_GREETING_STATE = "KEY_GREETING_STATE";
    public static final String KEY_GREETING_TYPE = "KEY_GREETING_TYPE";
    /**
     * One more than MAX_GREETING_COUNT.
     */
    public static final int GREETING_LIST_SIZE = 11;
    public static final long MAX_GREETING_COUNT = 10L;

    /**
     * Ages in seconds: 86400 is 24 × 60 × 60, and the following values are 3, 7, 14 and 30 times
     * that.
     */
    public static final int OLDER_THAN_ONE_DAY = 86400;
    public static final int OLDER_THAN_THREE_DAY = 259200;
    public static final int OLDER_THAN_ONE_WEEK = 604800;
    public static final int OLDER_THAN_TWO_WEEK = 1209600;
    public static final int OLDER_THAN_ONE_MONTH = 2592000;
    public static final int SECONDS_IN_ONE_DAY = 86400;

    public static final String playMessage = "playMessageOnClickTag";
    public static final String voicemailAbsolutePath = "voiceMailPath";
    public static final String voicemailDuration = "voiceMailDuration";
    public static final int seekBackwardTime = 2000;
    public static final int seekForwardTime = 2000;
    /**
     * Public mutable counter with no reader or writer in this class.
     */
    public static int dummyCounter;

    private static final GenericLogger logger = GenericLogger.getLogger(Utils.class);
    /**
     * Mutable static that any class may assign; it starts as null.
     */
    public static String VoiceSignatureUrl;
    /**
     * Filled lazily by getresponseSharedPref and reused afterwards.
     */
    private static ResponseSharedPref mResponseSharedPref = null;

    /**
     * Shared dialog reference that stays null until some caller stores a dialog here.
     */
    public static CommonDialog syncInProgress = null;

    /**
     * Non-final strings, so any caller can reassign them, and every reader then sees the new
     * value.
     */
    public static String intentAppendFailed = "Append_Failed";

    public static String intentAppendDone = "Append_Done";

    public static String intenLoginFailed = "Login_Failed";

    public static String intentLoginDone = "Login_Done";


    public static String intentPlayCompletion = "Player_Completion";
    public static String intentPlayBackError = "Play_Back_Error";
    /**
     * AMR narrow-band recording settings: 8000 samples per second and an encoding bit rate of
     * 7400.
     */
    public static int AmrNBSamplingRate = 8000;
    public static int AmrNBEncodingBitRate = 7400;

    public static String key_defaultVoiceSignatureUrl;

    public static String key_defaultVoiceSignatureDuration;

    public static String key_defaultGreetingUrl;

    public static String key_defaultGreetingDuration;

    /**
     * Defaults start as null and 0 until another class assigns them.
     */
    public static String defaultvoiceSignatureUrl = null;
    public static String defaultvoiceGreetingsUrl = null;

    public static int defaultvoiceSignatureDuration = 0;
    public static int defaultvoiceGreetingsDuration = 0;

    public static final String generic_error_action = "GENERIC_FAILURE";

    public static final String parsing_error_action = "PARSING_ERR";

    /**
     * Cache of contact pictures keyed by phone number; setContactImg_Map adds or replaces an
     * entry, nothing here removes one, and getContactImg_Map hands out this same map object.
     */
    private static HashMap<String, Bitmap> contactImg_Map = new HashMap<String, Bitmap>();

    public static final int ONE_MINUTE_IN_MILLISECONDS = 60000;
    public static final int MaxAllowedVoiceSignatureLength = 5000;
    public static final int MaxAllowedGreetingsLength = 20000;
    /**
     * Factor for turning seconds into milliseconds.
     */
    public static final int MILI_SECOND_MULTIPLIER = 1000;
    public static final int MILLISECONDS = 1000;
    /**
     * Evaluates to 1440, the number of minutes in 24 hours.
     */
    public static final int INTERVAL_TIME = 24 * 60;

    /**
     * Written by both NotificationAsyncTask and showDisableWifiNotification; each resets it to
     * null and then sets it from the current sound setting before building its notification.
     */
    private static Uri soundUri;

    private static final String TAG = "Utils";

    /**
     * Method to get date& Time from the system and retrieve it to the Caller in
     * the String format
     *
     * @return Current Date and Time
     */
    public static String getCurrentDatenTime() {

        // Calendar.getInstance uses the default time zone, so the result is local wall-clock time.
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = new Date();
        currentLocalTime = cal.getTime();
        // No Locale is passed, so the digits follow the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(DATA_BASE_DATE_FORMAT);
        String localTime = sdf.format(currentLocalTime);

        return localTime;
    }


    /**
     * Method to convert the given Date and Time in String format
     *
     * @param currentLocalTimeInStringformat
     */
    public static String convertDateFormat(String currentLocalTimeInStringformat) {

        // Preset to now, so when parsing fails the current moment is formatted and returned
        // instead of the input.
        Date currentLocalTime = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat(DATA_BASE_DATE_FORMAT);

        try {
            currentLocalTime = sdf.parse(currentLocalTimeInStringformat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String localTime = sdf.format(currentLocalTime);

        return localTime;
    }

    /**
     * Method to convert the given Date and Time in String format
     *
     * @param currentLocalTimeInStringformat
     */
    public static Date convertDateFormatInDate(String currentLocalTimeInStringformat) {

        Date currentLocalTime = null;

        // The formatter is lenient by default, so out-of-range fields roll over; for example,
        // minute 60 becomes minute 0 of the next hour.
        SimpleDateFormat sdf = new SimpleDateFormat(DATA_BASE_DATE_FORMAT, Locale.getDefault());

        try {
            currentLocalTime = sdf.parse(currentLocalTimeInStringformat);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Null when the text doesn't match the database pattern.
        return currentLocalTime;
    }

    /**
     * Turns a database timestamp into list text: a message from today shows only its time, and an
     * older one also shows its day and abbreviated month.
     */
    public static String convertDateLocaleFormat(String dbDate) {

        Date currentLocalTime = new Date();

        Calendar cal = Calendar.getInstance();
        currentLocalTime = cal.getTime();

        // Today's date as yyyy-MM-dd, compared with the date part of dbDate taken from
        // convertDatetoDateFormat.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

        String _24HourDate = convertDatetoDateFormat(dbDate);

        // Today's messages show only the time, older ones also the day and month
        String dateFormatType = "";

        if (timeStr.equals(_24HourDate)) {
            // Follows the system 12/24-hour setting; 14:05:30 today shows as 02:05 PM in 12-hour
            // mode and 14:05:30 in 24-hour mode.
            if (!DateFormat.is24HourFormat(ApplicationContextProvider.getContext())) {
                dateFormatType = "hh:mm aa";
            } else {
                dateFormatType = "HH:mm:ss";
            }
        } else {
            if (!DateFormat.is24HourFormat(ApplicationContextProvider.getContext())) {
                dateFormatType = "dd MMM hh:mm aa";
            } else {
                dateFormatType = "dd MMM HH:mm:ss";
            }
        }

        // Parsing uses Locale.US so it doesn't depend on the device language, while output uses
        // the configuration locale so month names and AM/PM markers are localized.
        SimpleDateFormat dbDateFormat = new SimpleDateFormat(DATA_BASE_DATE_FORMAT, Locale.US);
        SimpleDateFormat localDateFormat = new SimpleDateFormat(dateFormatType, ApplicationContextProvider.getContext().getResources().getConfiguration().locale);

        try {
            // If parsing fails, dbDate is returned unchanged.
            dbDate = localDateFormat.format(dbDateFormat.parse(dbDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dbDate;

    }


    /**
     * Converts a database date-time string to a yyyy-MM-dd date string
     *
     * @param dbDate date-time in the database format
     * @return the date part, or the input unchanged if it can't be parsed
     */
    public static String convertDatetoDateFormat(String dbDate) {

        Date currentLocalTime = new Date();

        String dateFormatType = "yyyy-MM-dd";
        // Parsed with Locale.US like the other database readers; convertDateLocaleFormat relies on
        // this result to decide whether a message is from today.
        SimpleDateFormat dbDateFormat = new SimpleDateFormat(DATA_BASE_DATE_FORMAT, Locale.US);
        SimpleDateFormat localDateFormat = new SimpleDateFormat(dateFormatType, ApplicationContextProvider.getContext().getResources().getConfiguration().locale);
        try {
            dbDate = localDateFormat.format(dbDateFormat.parse(dbDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dbDate;

    }

    /**
     * Unlike convertDateFormatInDate, which returns null, this returns the current time when the
     * text can't be parsed.
     */
    public static Date convertStringToDate(String dbDate) {

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(DATA_BASE_DATE_FORMAT, Locale.US);
        try {
            date = formatter.parse(dbDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;

    }

    public static ResponseSharedPref getresponseSharedPref() {
        // The first call creates the instance, and every later call returns that same object.
        if (mResponseSharedPref == null) {
            mResponseSharedPref = new ResponseSharedPref();
        }
        return mResponseSharedPref;
    }

    /**
     * @param mAbsoultePath full path of the file to delete
     */
    public static void deleteAmrFile(String mAbsoultePath) {
        try {
            // File.delete reports failure by returning false rather than throwing, so a missing
            // file only produces the log line.
            boolean success = (new File(mAbsoultePath)).delete();
            if (!success) {
                Log.d(InboxTableHandler.class.getName(), "Deletion of directory failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new, timestamp-named audio file path inside the app folder named by folderName,
     * creating that folder if needed; on any failure it returns an empty string.
     */
    public static String generateAudioAbsolutePath(String folderName) {
        String mAbsoultePath = "";
        try {
            // If getApplicationFolderPath returns null, new File(null) throws, the catch logs it,
            // and the method returns an empty string.
            File file = new File(getApplicationFolderPath(ApplicationContextProvider.getContext(), folderName));

            // mkdir creates only the last directory level, and its result is ignored.
            if (!file.exists())
                file.mkdir();

            final Date dateTime = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT);
            // The name is Voicemail_ plus the SERVER_DATE_FORMAT text plus .AMR, so two calls
            // within the same millisecond produce the same path.
            mAbsoultePath = file.getAbsolutePath() + File.separator + "Voicemail_" + sdf.format(dateTime) + ".AMR";
            logger.d("Greeting file name: " + mAbsoultePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAbsoultePath;
    }


    /**
     * Returns the app's private data directory followed by the app folder name, with no separator
     * between the folder name and folderName, or null if the package info lookup fails.
     */
    public static String getApplicationFolderPath(Context context, String folderName) {
        String pgDir = null;
        try {
            final String dataPath = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
            // The app folder name and folderName are joined directly, so passing SAVEDFOLDER
            // yields one directory whose name ends in Saved, not a Saved subfolder.
            pgDir = dataPath + File.separator + APP_FOLDER_NAME + folderName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pgDir;
    }

    public static String getContactName(Context mContext, String phoneNumber) {
        try {
            if (phoneNumber != null && phoneNumber != "") {
                ContentResolver contentResolver = mContext.getContentResolver();
                // PhoneLookup matches the number the way the contacts provider compares phone
                // numbers; Uri.encode keeps characters such as + and spaces intact in the path.
                Cursor cursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

                // A null cursor ends the lookup with null; a query refused for lack of contacts
                // permission throws instead, which the outer catch turns into null.
                if (cursor == null) {
                    return null;
                }
                String contactName = null;

                // Only the first matching contact is used when several share the number.
                if (cursor.moveToFirst())
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));


                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return contactName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the thumbnail photo of the first contact whose number matches, or null when there is
     * no match, no photo, or the caller asks for a group participant.
     */
    public static Bitmap getContactPicture(Context mContext, String phoneNumber, boolean isGroupConversationParticipents) {

        Bitmap contactImage = null;
        if (phoneNumber != null && phoneNumber != "") {
            ContentResolver contentResolver = mContext.getContentResolver();
            // Unlike getContactName, this query isn't wrapped in a try, so an exception from the
            // provider reaches the caller.
            Cursor cursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.Contacts._ID}, null, null, null);

            long contactId;
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                final int contactIdColumnId = cursor.getColumnIndex(ContactsContract.Contacts._ID);

                // getColumnIndex returns -1 when the column is absent.
                if (contactIdColumnId != -1) {
                    contactId = cursor.getLong(contactIdColumnId);
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    InputStream input = null;
                    // For group participants the stream stays null, so the method returns null
                    // without opening the photo.
                    if (!isGroupConversationParticipents) {
                        try {
                            input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
                        } catch (Exception e) {
                            logger.e("unable get image from contacts");
                        }
                    }

                    // The cursor is closed here because this return skips the close at the end.
                    if (input == null) {
                        cursor.close();
                        return null;
                    }
                    // decodeStream returns null when the bytes aren't a decodable image.
                    contactImage = BitmapFactory.decodeStream(input);
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactImage;
    }

    public static HashMap<String, Bitmap> getContactImg_Map() {
        return contactImg_Map;
    }


    public static void setContactImg_Map(String mobNum, Bitmap img) {
        contactImg_Map.put(mobNum, img);
    }

    /**
     * Opens the file in a throwaway MediaPlayer just to read its length, and returns whole seconds
     * rounded up, or 0 if the file can't be opened or prepared.
     */
    public static int getAudioDurationFromFile(String audioAbsoutePath) {
        logger.d("The amr file for timeCalulation is : " + audioAbsoutePath);
        int voiceMailInSeconds = 0;

        MediaPlayer tempMediaPlayer = null;
        FileInputStream inputStream = null;
        try {
            tempMediaPlayer = new MediaPlayer();

            inputStream = new FileInputStream(audioAbsoutePath);
            FileDescriptor fd = inputStream.getFD();
            // Uses the file descriptor from the open stream, so the stream must stay open until
            // prepare has finished.
            tempMediaPlayer.setDataSource(fd);
            tempMediaPlayer.prepare();
            int x = tempMediaPlayer.getDuration();
            // Round the duration up to whole seconds
            voiceMailInSeconds = (x + 999) / 1000;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Exceptions other than the two caught types propagate, but this finally block still
            // closes the stream and releases the player first.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (tempMediaPlayer != null) {
                tempMediaPlayer.release();
            }
        }
        return voiceMailInSeconds;
    }


    /**
     * Formats a seconds count as mm:ss, or hh:mm:ss when there is at least one hour, optionally
     * wrapped in parentheses.
     */
    public static String timeConversion(int totalSeconds, boolean isBracket) {

        final int MINUTES_IN_AN_HOUR = 60;
        final int SECONDS_IN_A_MINUTE = 60;
        String timeConverted = "";

        try {
            // Example: 3725 gives 62 total minutes, 5 seconds, 1 hour and 2 minutes, so the result
            // is 01:02:05; 65 gives 01:05 with no hour part.
            int totalMinutes = totalSeconds / SECONDS_IN_A_MINUTE;
            int seconds = totalSeconds - (totalMinutes * SECONDS_IN_A_MINUTE);
            int totalHours = totalMinutes / MINUTES_IN_AN_HOUR;
            int minutes = totalMinutes - (totalHours * MINUTES_IN_AN_HOUR);

            String secString = "";
            String minString = "";
            String hourString = "";

            if (seconds > 9) {
                secString = Integer.toString(seconds);
            } else {
                secString = "0" + Integer.toString(seconds);
            }

            if (minutes > 9) {
                minString = Integer.toString(minutes) + ":";
            } else {
                minString = "0" + Integer.toString(minutes) + ":";
            }

            // Hours aren't wrapped at 24, and ten or more hours are printed without padding, so
            // 36000 gives 10:00:00.
            if (totalHours > 9) {
                hourString = Integer.toString(totalHours) + ":";
            } else if (totalHours > 0) {
                hourString = "0" + Integer.toString(totalHours) + ":";
            }

            if (isBracket) {
                timeConverted = "(" + hourString + minString + secString + ")";
            } else {
                timeConverted = hourString + minString + secString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeConverted;
    }

    /**
     * The inverse of convertStringToDate, writing the database pattern with Locale.US so stored
     * digits stay ASCII.
     */
    public static String parsedDateToSaveInDb(Date dateToParse) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATA_BASE_DATE_FORMAT, Locale.US);
        String dateToSaveInDb = formatter.format(dateToParse);
        Log.d(TAG, "parsedDateToSaveInDb: " + dateToSaveInDb);
        return dateToSaveInDb;
    }

    public static void playNotificationSound() {
        // Reads the stored tone choice and plays its raw resource once through a new MediaPlayer;
        // settings outside 1 to 10 leave resourceId at 0 and nothing plays.
        int notifyValue = new SettingsSharedPref().getNotificationSound();
        int resourceId = 0;
        switch (notifyValue) {
            case ARE_YOU_KIDDING:
                resourceId = R.raw.are_you_kidding;
                break;
            case ELASTIQUE:
                resourceId = R.raw.elastique;
                break;
            case FLY:
                resourceId = R.raw.fly;
                break;
            case HAPPY_JUMP:
                resourceId = R.raw.happy_jump;
                break;
            case HERE_I_AM:
                resourceId = R.raw.here_i_am;
                break;
            case HERE_IT_IS:
                resourceId = R.raw.here_it_is;
                break;
            case HOLD_YOUR_HORSES:
                resourceId = R.raw.hold_your_horses;
                break;
            case LOVING_YOU:
                resourceId = R.raw.loving_you;
                break;
            case ORINGZPACK_NINE:
                resourceId = R.raw.oringzpack_nine;
                break;
            case SOLEMN:
                resourceId = R.raw.solemn;
                break;
            default:
                break;
        }

        if (resourceId != 0) {
            Context mContext = ApplicationContextProvider.getContext();
            // MediaPlayer.create returns an already prepared player, or null if the resource can't
            // be loaded.
            MediaPlayer mp = MediaPlayer.create(mContext, resourceId);
            if (mp != null) {
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mPlayer) {
                        // Start audio once prepared
                        mPlayer.start();
                        logger.d("playing sound ");
                    }

                });
                // Release the player when playback completes
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mPlayer) {
                        mPlayer.release();
                    }
                });
                try {
                    mp.start();
                    logger.d("playing sound ");
                } catch (java.lang.IllegalStateException e) {
                    logger.d(e.getMessage());
                    mp.release();
                }
            } else {
                logger.d("Media Player is not created....");
            }
        }
    }

    /* Copies the given file into the app's temporary folder under Downloads
     * and returns the path of the copy, or null on failure.
     */
    public static String createCachedFile(Context mContext, String fileString) {

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            // The destination lies in the public Downloads directory under the app folder and its
            // tmp subfolder.
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + APP_FOLDER_NAME + File.separator + TEMP_FOLDER_NAME + File.separator;

            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                if (!dirFile.mkdirs()) {
                    // A directory that can't be created turns into an IOException, and the catch
                    // returns null.
                    throw new IOException();
                }
            }
            File mFile = new File(fileString);
            String mAudioAbsoultePath = dir + mFile.getName();
            File dest = new File(mAudioAbsoultePath);

            // If the destination already exists, nothing is copied, and the existing file's path
            // is still returned.
            boolean fileCreated = dest.createNewFile();
            if (fileCreated) {
                out = new FileOutputStream(dest);
                in = new FileInputStream(mFile);

                // Copies in 1024-byte chunks until read returns -1 at end of file.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } else {
                logger.d("File Exists - " + dest.getAbsolutePath());
            }
            return mAudioAbsoultePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* Deletes all files in the cache directory */
    public static void clearCacheFile(Context mContext) {
        logger.d("clearing the cache");
        // Only direct children of the cache directory are removed; File.delete fails on a
        // non-empty subdirectory, and that is logged as false.
        File[] files = mContext.getCacheDir().listFiles();
        boolean status = false;
        for (File file : files) {
            status = file.delete();
            logger.d("Cache file '" + file + "' deleted: " + status);
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        // Accepts word characters, dots and hyphens before the @, then one or more labels each
        // ending in a dot, then a final part of 2 to 4 letters in any case; a final part of five
        // or more letters, or one containing a digit, fails.
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static void showSyncNotification(int numberOfVoicemails) {
        // AsyncTask.execute is meant to be called from the main thread; the work itself runs in
        // doInBackground.
        new NotificationAsyncTask().execute(numberOfVoicemails);
    }

    /**
     * Builds and posts the new-voicemail notification off the main thread, then on the main thread
     * updates the badge and notifies the inbox.
     */
    private static class NotificationAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            // Only the first argument is read.
            int numberOfVoicemails = integers[0];

            // A count of 0 or less removes every notification of the app, including the
            // cellular-data notification 2.
            if (numberOfVoicemails < 1) {
                clearNotifications();
            } else {
                String notificationText;
                Context context = ApplicationContextProvider.getContext();
                soundUri = null;
                int notificationSoundResId = getCorrespondingResourceIdOfSelectedNotificationSound();
                logger.d("select sound in settings is " + notificationSoundResId);
                if (notificationSoundResId != 0) {
                    // An android.resource URI in the form package/resource-id, so the notification
                    // can refer to the raw tone.
                    soundUri = Uri.parse("android.resource://" + ApplicationContextProvider.getContext().getPackageName() + "/" + notificationSoundResId);
                } else {
                    logger.d("notification sound is off in settings,so no sound " + notificationSoundResId);
                }
                Intent resultIntent = new Intent(context, NavigationActivity.class);
                resultIntent.putExtra("com.sydera.NM_NOTIFICATION_KEY", true);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The parent stack makes Back from NavigationActivity follow its declared parents
                // rather than leave the app.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(NavigationActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                GenericConnectivityManager mGenericConnectivityManager = GenericConnectivityManager.getInstance();
                SettingsSharedPref mSettingsSharedPref = new SettingsSharedPref();

                // getQuantityString picks the plural form that fits the count and inserts the
                // count into it.
                notificationText = String.format(context.getResources().getQuantityString(R.plurals.my_sync_msg_plurals, numberOfVoicemails, numberOfVoicemails));

                // Append the text content of the new message, if any
                String textContent = new NewLocalDbCreator().getTextContentOfNmToDisplayInNotification();
                // The text content of the message, when present, goes on a second line below the
                // count.
                if (textContent != null && textContent.length() != 0) {
                    notificationText = notificationText + "\n" + textContent;
                    logger.d("Text content is - " + notificationText);
                } else {
                    logger.d("Text content is null - " + notificationText);
                }


                // The same test as the non-cellular branch of isNetworkAvaliable: Wi-Fi, or mobile
                // data that is both allowed in settings and connected.
                if (mGenericConnectivityManager.isWifiConnected() || (mSettingsSharedPref.isMobileDataSetting() && mGenericConnectivityManager.isMobileDataConnected())) {
                    logger.d("internet connection available");
                } else {
                    logger.d("no internet connection available");
                    // Offline, the whole text, including any appended content, is replaced by the
                    // no-connection message.
                    notificationText = context.getString(R.string.my_sync_msg_no_conn);
                    TelephonyManager tm = (TelephonyManager) ApplicationContextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String phoneNumber = null;
                    // The voicemail number is read only with READ_PHONE_STATE; without it, or
                    // without a number, tapping still opens the app.
                    int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                        phoneNumber = tm.getVoiceMailNumber();

                    if (phoneNumber != null) {
                        String uri = "tel:" + phoneNumber.trim();
                        Intent callingIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

                        callingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Without a connection, tapping the notification calls the voicemail number
                        pendingIntent = PendingIntent.getActivity(ApplicationContextProvider.getContext(), 0, callingIntent, 0);
                    }
                }

                String tickerNotificationMessage = context.getString(R.string.my_ticker);
                Log.i("Utils", "tickerNotificationMessage" + tickerNotificationMessage);
                // One particular resource value is replaced by a longer fixed label.
                if (tickerNotificationMessage.equalsIgnoreCase("Example Carrier Notification")) {
                    tickerNotificationMessage = "Example Carrier VVM Notification";
                }

                // The count text is the title and the ticker, while the ticker resource string
                // becomes the body text.
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context)
                        .setContentTitle(notificationText)
                        .setContentText(tickerNotificationMessage)
                        .setTicker(notificationText)
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_voicemail)
                        .setChannelId("vvm_channel_02");

                if (soundUri != null) {

                    // Before Android O, the sound is attached to the notification, and its stream
                    // depends on the audio setting and ringer mode: "0" with normal uses the music
                    // stream, "1" uses the voice-call stream, "0" with silent uses the voice-call
                    // stream, "0" with vibrate uses the system stream, and any other setting adds
                    // no sound.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        String audioPlayingMode = new SettingsSharedPref().getDefaultAudio();
                        int amMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

                        if (audioPlayingMode.equals("0") && amMode == AudioManager.RINGER_MODE_NORMAL) {
                            logger.d("Audio is playing through the speaker");
                            builder.setSound(soundUri, AudioManager.STREAM_MUSIC);
                        }
                        if (audioPlayingMode.equals("1")) {
                            logger.d("Audio is playing through the headset");
                            builder.setSound(soundUri, AudioManager.STREAM_VOICE_CALL);

                        }
                        if (audioPlayingMode.equals("0") && amMode == AudioManager.RINGER_MODE_SILENT) {
                            logger.d("Audio is playing through the silent");
                            builder.setSound(soundUri, AudioManager.STREAM_VOICE_CALL);

                        }
                        if (audioPlayingMode.equals("0") && amMode == AudioManager.RINGER_MODE_VIBRATE) {
                            logger.d("Audio is playing through the vibrate");
                            builder.setSound(soundUri, AudioManager.STREAM_SYSTEM);

                        }
                    } else {
                        // From Android O on, the channel has no sound, so the tone is played directly
                        playNotificationTone(ApplicationContextProvider.getContext(), soundUri);
                    }
                }

                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if ("vvm_channel_02".equalsIgnoreCase("vvm_channel_01")) {
                        // Delete the old channel
                        notificationManager.deleteNotificationChannel("vvm_channel_02");
                    }
                    // Recreating a channel that already exists doesn't change its importance or
                    // sound, so the channel keeps the silent setting made on its first creation.
                    createNotificationChannel(context, notificationManager);
                }

                Notification notification = builder.build();

                // Adds the default light pattern and auto-cancel on top of what the builder set.
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

                // Always id 1, so a new sync replaces the previous sync notification instead of
                // stacking; the cellular-data notification uses id 2 and can be shown alongside
                // it.
                notificationManager.notify(1, notification);
            }
            // The count is passed on to onPostExecute, which runs even when the notification was
            // cleared.
            return numberOfVoicemails;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Runs on the main thread after the notification work, so the badge and the inbox
            // broadcast reflect the same count.
            notifyInboxFragmentAboutBackgroundSync(integer);
            super.onPostExecute(integer);
        }
    }


    /**
     * Has the same mapping as playNotificationSound, so adding a tone means extending both
     * switches; 0 means the setting is off or unknown.
     */
    static int getCorrespondingResourceIdOfSelectedNotificationSound() {
        int notifyValue = new SettingsSharedPref().getNotificationSound();
        int resourceId = 0;
        switch (notifyValue) {
            case ARE_YOU_KIDDING:
                resourceId = R.raw.are_you_kidding;
                break;
            case ELASTIQUE:
                resourceId = R.raw.elastique;
                break;
            case FLY:
                resourceId = R.raw.fly;
                break;
            case HAPPY_JUMP:
                resourceId = R.raw.happy_jump;
                break;
            case HERE_I_AM:
                resourceId = R.raw.here_i_am;
                break;
            case HERE_IT_IS:
                resourceId = R.raw.here_it_is;
                break;
            case HOLD_YOUR_HORSES:
                resourceId = R.raw.hold_your_horses;
                break;
            case LOVING_YOU:
                resourceId = R.raw.loving_you;
                break;
            case ORINGZPACK_NINE:
                resourceId = R.raw.oringzpack_nine;
                break;
            case SOLEMN:
                resourceId = R.raw.solemn;
                break;
            default:
                resourceId = 0;
                break;
        }
        return resourceId;
    }

    public static boolean isDeviceVersionIs11OrAbove() {
        return android.os.Build.VERSION.SDK_INT >= 11;
    }

    public static void clearNotifications() {
        logger.d("clearing Notifications");
        Context context = ApplicationContextProvider.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes both the sync notification and the cellular-data notification.
        notificationManager.cancelAll();
    }

    public static void clearNotifications(int id) {
        logger.d("clearing Notifications");
        Context context = ApplicationContextProvider.getContext();
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public static boolean isAirplaneModeOn(Context context) {

        int version = Build.VERSION.SDK_INT;
        // Before API 17 the airplane flag is read from Settings.System; from 17 on it lives in
        // Settings.Global. A missing value counts as off.
        if (version < 17) {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * method to check whether network is available
     */
    public static boolean isNetworkAvaliable() {
        try {
            SettingsSharedPref mSettingsSharedPref = new SettingsSharedPref();
            GenericConnectivityManager mGenericConnectivityManager = GenericConnectivityManager.getInstance();

            // Both flags come from the preferences file whose name
            // SharePreferencesProperiesAccessor resolves for the key ResponseSharedPref.PREF; both
            // default to false.
            boolean cellularOnlyStatus = ApplicationContextProvider.getContext().getSharedPreferences((SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF")), Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
            Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
            // This variable holds the ForceToCellularDataConnect flag.
            boolean createLocalFolderOnSDcard = ApplicationContextProvider.getContext().getSharedPreferences((SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF")), Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
            Log.i(TAG, "forceToCellularData" + createLocalFolderOnSDcard);

            if (!cellularOnlyStatus) {
                // Without the cellular-only flag, Wi-Fi is enough, and mobile data counts only if
                // it is allowed in settings.
                if (mGenericConnectivityManager.isWifiConnected() || (mSettingsSharedPref.isMobileDataSetting() && mGenericConnectivityManager.isMobileDataConnected())) {
                    return true;
                } else {
                    logger.d("WIFI Or Data Connection not avaliable");
                    return false;
                }
            } else {
                // Cellular only: force the active data connection onto the cellular network
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (createLocalFolderOnSDcard) {

                        // With both flags set on API 23 or later, no active connection at all
                        // means false at once.
                        if (mGenericConnectivityManager.isConnected()) {

                            if (mGenericConnectivityManager.isMobileDataConnected() && mSettingsSharedPref.isMobileDataSetting()) {
                                return true;
                            } else {
                                // When something other than mobile data is active, the app asks
                                // for the cellular network, waits up to 5 s for the binding and
                                // then decides by cellularNetworkbinded.
                                mGenericConnectivityManager.forceToConnectCellularData();

                                // Polls every 100 ms, up to 50 times, and stops early once the
                                // binding flag turns true; this blocks the calling thread for up
                                // to 5 seconds.
                                for (int waited = 0; waited < 5000 && !GenericConnectivityManager.cellularNetworkbinded; waited += 100) {
                                    Thread.sleep(100);
                                }

                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                    Log.i(TAG, "connected");
                                    return true;
                                } else {
                                    Log.i(TAG, "Not connected");
                                    return false;
                                }

                            }

                        } else {
                            return false;
                        }
                    } else {
                        // With the cellular-only flag but no force flag, only a mobile data
                        // connection counts, and the mobile-data setting isn't consulted.
                        if (mGenericConnectivityManager.isMobileDataConnected()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else if (mGenericConnectivityManager.isMobileDataConnected()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception, including an InterruptedException during the wait, ends in false.
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createOneShotVibrationUsingVibrationEffect() {
        // A single 500 ms pulse at default strength, tagged with notification usage; devices
        // without a vibrator are skipped.
        Vibrator v = (Vibrator) ApplicationContextProvider.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Check whether device/hardware has a vibrator
        if (v != null && v.hasVibrator()) {
            // Vibrate for 500 milliseconds
            VibrationEffect vibe =
                    VibrationEffect.createOneShot(500,
                            VibrationEffect.DEFAULT_AMPLITUDE);

            AudioAttributes TOUCH_AUDIO_ATTRIBUTES =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(vibe, TOUCH_AUDIO_ATTRIBUTES);
            } else {
                v.vibrate(vibe);

            }

        }

    }

    /**
     * method will notify inbox fragment
     */

    private static void notifyInboxFragmentAboutBackgroundSync(Integer mNumMessage) {


        logger.d("notifyInboxFragmentAboutBackgroundSync started " + mNumMessage);
        // The badge shows the count from this sync, then an action-only broadcast with no extras
        // tells the inbox to reload.
        ShortcutBadger.applyCount(ApplicationContextProvider.getContext(), mNumMessage);

        Intent intent = new Intent();

        intent.setAction("com.sydera.BACKGROUND_SYNC_NOTIFICATION_TO_INBOX");
        ApplicationContextProvider.getContext().sendBroadcast(intent);
    }

    /**
     * Returns the line-1 number only when READ_SMS, READ_PHONE_NUMBERS and READ_PHONE_STATE are
     * all granted; otherwise it returns an empty string, and getLine1Number itself may return
     * null.
     */
    public static String getPhoneNumber(Context context) {

        String phoneNumber = "";
        TelephonyManager tMgr = null;
        try {
            tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            int permissionCheckReadSMS = -1, permissionCheckReadPhoneNumbers = -1, permissionCheckReadPhoneState = -1;

            permissionCheckReadSMS = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
            permissionCheckReadPhoneNumbers = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS);
            permissionCheckReadPhoneState = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

            if (permissionCheckReadSMS == PackageManager.PERMISSION_GRANTED && permissionCheckReadPhoneNumbers == PackageManager.PERMISSION_GRANTED && permissionCheckReadPhoneState == PackageManager.PERMISSION_GRANTED) {
                try {

                    phoneNumber = tMgr.getLine1Number();
                    Log.d("TAG", "Util getdev#: " + phoneNumber);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.d("TAG", "permissions READ_SMS ,READ_PHONE_NUMBERS , READ_PHONE_STATE not granted ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneNumber;
    }

    /**
     * Decides whether to post the cellular-data notification. Nothing happens without the
     * cellular-only flag. With that flag on API 23 or later and the force flag set, it posts at
     * once when nothing is connected, does nothing when mobile data is active, and otherwise asks
     * for cellular data and checks again after 5 seconds. In the remaining cases, it posts when
     * Wi-Fi is active or nothing is connected.
     */
    public static void showNotificationToUser() {

        SettingsSharedPref mSettingsSharedPref = new SettingsSharedPref();
        GenericConnectivityManager mGenericConnectivityManager = GenericConnectivityManager.getInstance();

        boolean cellularOnlyStatus = ApplicationContextProvider.getContext().getSharedPreferences((SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF")), Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
        boolean forceToCellularData = ApplicationContextProvider.getContext().getSharedPreferences((SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF")), Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
        Log.i(TAG, "forceToCellularData" + forceToCellularData);

        if (cellularOnlyStatus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                if (mGenericConnectivityManager.isConnected()) {
                    if (mGenericConnectivityManager.isMobileDataConnected()) {
                        Log.i(TAG, "Mobile data connected , so no need to show notification");
                    } else {
                        mGenericConnectivityManager.forceToConnectCellularData();
                        // The delayed check runs on the main looper, so this method can be called
                        // from any thread and never blocks, unlike the polling in
                        // isNetworkAvaliable.
                        Handler localHandler = new Handler(Looper.getMainLooper());
                        localHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                    Log.i(TAG, "Celular data connected");
                                } else {
                                    Log.i(TAG, "Celular data not:connected");
                                    Log.i(TAG, "Need to show notification message");
                                    // Every notification is cleared first, including the sync
                                    // notification, so the cellular-data notification is the only
                                    // one left.
                                    clearNotifications();
                                    Utils.showDisableWifiNotification();
                                }
                            }
                        }, 5000);

                    }
                } else {
                    Log.i(TAG, "Need to show notification message");
                    clearNotifications();
                    Utils.showDisableWifiNotification();
                }
            } else {
                if (mGenericConnectivityManager.isMobileDataConnected()) {
                    Log.i(TAG, "Mobile data connected , so no need to show notification");
                } else if (mGenericConnectivityManager.isWifiConnected() || !mGenericConnectivityManager.isConnected()) {
                    Log.i(TAG, "Need to show notification message");
                    clearNotifications();
                    Utils.showDisableWifiNotification();
                }
            }
        } else {
            Log.i(TAG, "No need to show toast message");
        }
    }

    /* showing notification to the user whenever cellular only setting is switched on,
     *  Data connection is not available and wifi is available */
    public static void showDisableWifiNotification() {
        Context context = ApplicationContextProvider.getContext();
        // Resets the shared soundUri, and then sets it only when a tone is selected.
        soundUri = null;
        int notificationSoundResId = getCorrespondingResourceIdOfSelectedNotificationSound();
        logger.d("select sound in settings is " + notificationSoundResId);
        if (notificationSoundResId != 0) {
            soundUri = Uri.parse("android.resource://" + ApplicationContextProvider.getContext().getPackageName() + "/" + notificationSoundResId);
        } else {
            logger.d("notification sound is off in settings,so no sound " + notificationSoundResId);
        }
        Intent resultIntent = new Intent(context, NavigationActivity.class);
        resultIntent.putExtra("notificationExtra", "NotificationExtra");
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(NavigationActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        TelephonyManager tm = (TelephonyManager) ApplicationContextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = null;
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            phoneNumber = tm.getVoiceMailNumber();
        else
            Log.i(TAG, "phoneNumber not assiged as permissions READ_PHONE_STATE not granted");

        Log.i(TAG, " phoneNumber phoneNumber::" + phoneNumber);

        // An empty voicemail number is treated like a missing one and falls back to the number
        // stored in ResponseSharedPref.
        if (phoneNumber != null && phoneNumber.length() > 0) {

            String uri = "tel:" + phoneNumber.trim();
            Intent callingIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

            callingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tapping the notification calls the voicemail number
            pendingIntent = PendingIntent.getActivity(ApplicationContextProvider.getContext(), 0, callingIntent, 0);
        } else if (Utils.getresponseSharedPref().getDevicePhoneNumber() != null) {
            String uri = "tel:" + Utils.getresponseSharedPref().getDevicePhoneNumber().trim();
            Intent callingIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

            callingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            pendingIntent = PendingIntent.getActivity(ApplicationContextProvider.getContext(), 0, callingIntent, 0);
        }


        String tickerNotificationMessage = context.getString(R.string.nextech_notification_alert);

        // The tone is set on the builder; on Android O and later, the channel's settings decide
        // the sound instead, and this method doesn't call playNotificationTone.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setChannelId("vvm_channel_02")
                .setSmallIcon(R.drawable.ic_voicemail)
                .setTicker("Example Carrier Notification")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle("Example Carrier Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(tickerNotificationMessage))
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setContentText(tickerNotificationMessage);

        Notification notification = builder.build();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before notify so that the notification has a channel to post
            // to on Android O and later.
            createNotificationChannel(context, mNotificationManager);
        }
        mNotificationManager.notify(2, notification);
    }

    /** The channel both notifications post to, from Android O on. */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context, NotificationManager notificationManager) {
        // making channel
        String CHANNEL_ID = "vvm_channel_02";

        // IMPORTANCE_HIGH lets the notifications appear as heads-up; the channel name comes from
        // the my_ticker string.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.my_ticker), NotificationManager.IMPORTANCE_HIGH);
        // The channel carries no sound so the tone isn't heard twice; the sync notification
        // plays it with playNotificationTone instead.
        channel.setSound(null, null);

        // To enable app icon badges
        Log.d(TAG, "ShowBadge set to false");
        // Lets the launcher show a badge for this channel's notifications.
        channel.setShowBadge(true);
        channel.canShowBadge();

        // Creating a channel whose id is already registered doesn't fail, so both notification
        // paths call this before each post.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Plays the given notification tone, vibrating where the ringer mode asks for it.
     *
     * @param context
     * @param soundUri
     */

    public static void playNotificationTone(Context context, Uri soundUri) {

        // The audio setting ("0" or "1") and the current ringer mode together choose the audio
        // attributes below.
        String audioPlayingMode = new SettingsSharedPref().getDefaultAudio();
        int amMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();


        try {
            logger.d("playNotificationTone()");
            if (soundUri != null) {
                // getRingtone returns null when the URI can't be resolved, and then nothing plays.
                Ringtone r = RingtoneManager.getRingtone(context, soundUri);
                if (r != null) {
                    logger.d("got a ringtone");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AudioAttributes audioAttributes = null;
                        // "0" with normal ringer mode plays as a notification with music content.
                        if (audioPlayingMode.equals("0") && amMode == AudioManager.RINGER_MODE_NORMAL) {
                            logger.d("AudioAttributes is playing through the speaker");
                            audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build();
                        }
                        // "1" plays as a notification whatever the ringer mode, vibrating first
                        // when the ringer is on vibrate and the device runs Android O or later.
                        if (audioPlayingMode.equals("1")) {
                            logger.d("AudioAttributes is playing through the headset");
                            if (amMode == AudioManager.RINGER_MODE_VIBRATE) {
                                logger.d("AudioAttributes is playing through the vibrate");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    createOneShotVibrationUsingVibrationEffect();
                                }
                            }
                            audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                                    .build();
                        }
                        // "0" with silent or vibrate ringer mode uses notification-ringtone usage;
                        // in the vibrate case it also vibrates once on Android O or later.
                        if (audioPlayingMode.equals("0") && amMode == AudioManager.RINGER_MODE_SILENT) {
                            logger.d("AudioAttributes is playing through the silent");
                            audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                                    .build();
                        }
                        if (audioPlayingMode.equals("0") && amMode == AudioManager.RINGER_MODE_VIBRATE) {
                            logger.d("AudioAttributes is playing through the vibrate");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                createOneShotVibrationUsingVibrationEffect();
                            }
                            audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                                    .build();
                        }
                        // Any other combination leaves audioAttributes null;
                        // Ringtone.setAudioAttributes rejects null with an
                        // IllegalArgumentException, which the catch logs, so nothing plays.
                        r.setAudioAttributes(audioAttributes);
                    } else {
                        // Before Lollipop there are no audio attributes, so the music stream is
                        // used in every mode.
                        r.setStreamType(AudioManager.STREAM_MUSIC);
                    }
                    logger.d("playing notification tone");
                    // play returns at once, and the ringtone keeps playing asynchronously.
                    r.play();
                }
            } else {
                logger.d("No notification Uri to play!");
            }
        } catch (Exception e) {
            logger.e("Exception:" + e.getMessage());
        }
    }


    /**
     * Int codes map to these constants by ordinal, so inserting or reordering constants changes
     * what every stored or passed number means. The *_START and *_END entries mark groups, and the
     * list has 27 constants with ordinals 0 to 26.
     */
    public enum ServiceSelector {
        NONE,

        //THese are enum selector for various actions for Background service.
        BACKGROUND_SERVICE_START,
        BACKGROUND_SERVICE_SELECTION_NM,
        BACKGROUND_SERVICE_SELECTION_NC,
        BACKGROUND_SERVICE_SELECTION_MAILBOX_UPDATE,
        SERVICE_SELECTION_UPDATE_FLAG,
        SERVICE_SELECTION_DELETE_FLAG,
        BACKGROUND_SERVICE_SELECTION_GU,
        BACKGROUND_SERVICE_END,

        //This are enum selector for various actions for FOreground service.
        FOREGROUND_SERVICE_START,
        SERVICE_SELECTION_INBOX_SYNC,
        SERVICE_SELECTION_TRASH_SYNC,
        SERVICE_SELECTION_DELETE_INBOX_MESSAGE,
        SERVICE_SELECTION_DELETE_TRASH_MESSAGE,
        SERVICE_SELECTION_INBOX_FIRST_TIME_SYNC,
        SERVICE_SELECTION_TRASH_FIRST_TIME_SYNC,
        SERVICE_SELECTION_DOWNLOAD_ATTACHMENTS,
        SERVICE_SELECTION_ACTIVATE_DEACTIVATE_GREETING,
        SERVICE_SELECTION_APPEN_GREETING_IN_NUT,
        SERVICE_SELECTION_DELETE_GREETING,
        FOREGROUND_SERVICE_END,

        SERVICE_SELECTION_CLOSE_NUT,
        SERVICE_SELECTION_GREETINGS_FIRST_TIME_SYNC,
        SERVICE_SELECTION_GREETINGS_LATER_SYNC,
        SERVICE_SELECTION_FIND_NM_IN_INBOX,
        ENUM_END,
        SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS;


        public static ServiceSelector getEnumValueFromInt(int num) {
            // Example: 0 gives NONE, 1 gives BACKGROUND_SERVICE_START, 26 gives
            // SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS, and -1 or 27 falls back to NONE.
            return (num >= 0 && num < ServiceSelector.values().length) ? ServiceSelector.values()[num] : NONE;
        }
    }


    /**
     * Four constants looked up by ordinal: 1 gives NEEDED, 2 gives NOT_NEEDED, and values outside
     * 0 to 3 give NONE.
     */
    public enum BackgroundSync {
        NONE,
        NEEDED,
        NOT_NEEDED,
        ENUM_END;

        public static BackgroundSync getEnumValueFromInt(int num) {
            return (num >= 0 && num < BackgroundSync.values().length) ? BackgroundSync.values()[num] : NONE;
        }
    }


    /**
     * Six constants looked up by ordinal: 2 gives INBOX_SAVED, 4 gives TRASH_SAVED, and values
     * outside 0 to 5 give NONE.
     */
    public enum FolderState {
        NONE,
        INBOX,
        INBOX_SAVED,
        TRASH,
        TRASH_SAVED,
        ENUM_END;

        public static FolderState getEnumValueFromInt(int num) {
            return (num >= 0 && num < FolderState.values().length) ? FolderState.values()[num] : NONE;
        }
    }


}
