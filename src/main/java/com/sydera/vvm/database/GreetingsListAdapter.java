/*
 * Binds a list of voicemail greetings and voice signatures to recycled rows that show each entry's
 * name, formatted duration and activation icon, plus buttons to activate, delete, edit and play
 * it. Activate and delete requests first pass checks of the app's activation state, the stored
 * cellular-only flags, the live connection type and the user's per-network download choice. Only
 * then is a ServiceHandler request started. Playback goes through the static AudioPlayImpl player,
 * while the hosting GreetingsListActivity keeps the id of the greeting being played, or -1 when
 * none is. getView uses that id to decide which row shows the player. getView and the
 * playback-aware handlers cast the stored context to GreetingsListActivity, so the adapter must be
 * built with that activity.
 */
package com.sydera.vvm.database;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.datamodel.Greeting;
import com.sydera.vvm.imap.LocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.AudioPlayImpl;
import com.sydera.vvm.ui.GreetingsListActivity;
import com.sydera.vvm.ui.NewEditGreeting;
import com.sydera.vvm.ui.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * List positions double as item ids, and every click listener captures the position its row was
 * bound with, so any change to the list must be followed by notifyDataSetChanged before those
 * captured positions are relied on again.
 */
public class GreetingsListAdapter extends BaseAdapter {

    /**
     * Entries shown by the list; this is the very list object handed to the constructor, not a
     * copy, so removals made by the delete dialogs also shrink the caller's list.
     */
    private List<Greeting> mGreetingList;
    /**
     * context object of GreetingsListAdapter.
     */
    private Context mContext;
    /**
     * holder object for the row.
     */
    private ViewHolder mHolder = null;
    /**
     * Reassigned at the start of each getView call, so it holds the greeting of the row bound most
     * recently; the activate click handler reads this field, not its own row's entry, when it
     * picks the icon to show.
     */
    private Greeting greeting;
    /** Display label. */
    public static final String TAG = "GreetingsListAdapter";
    /** Key to register with serialisation. */
    public static final String SER_KEY = "GreetingsListAdapter";
    /** Logger object. */
    private static final GenericLogger logger = GenericLogger
            .getLogger(GreetingsListAdapter.class);
    //variable to hold temperory postion of the adapter
    private int tempPosition;
    LocalDbCreator localDbCreator = null;
    /**
     * Connectivity singleton, fetched again from getInstance at the start of every delete click
     * and every activation check before it is queried.
     */
    private GenericConnectivityManager lGenericConnectivityManager;
    private FragmentActivity mFragmentActivity;
    /**
     * Last confirmation dialog built for the ask-before-download-on-Wi-Fi setting; replaced each
     * time a new one is created.
     */
    private AlertDialog wifiAlertDialog;
    /**
     * Last confirmation dialog built for the ask-before-download-on-mobile-data setting; replaced
     * each time a new one is created.
     */
    private AlertDialog mobileDataAlertDialog;
    /**
     * Dialog built by tuiConfirmationAndCalling, which offers to open the dialer with the device's
     * voicemail number.
     */
    private AlertDialog tuiConfirmationAlertDialog;
    /**
     * Mailbox name handed to AudioPlayImpl.initialize each time playback of an entry starts.
     */
    private static final String MAILBOXNAME = "Greetings";
    /** Shared pref for settings. */
    private SettingsSharedPref pref;
    private AlertDialog roamingAlertDialog;
    /**
     * Action of the broadcast sent by sendUpdateGreetingsUiBroadcastWithStatus; a receiver must
     * register for exactly this string to get it.
     */
    public static final String BROADCAST_ACTION_FOR_UPDATE_GREETINGS_UI = "com.sydera.BROADCAST_ACTION_FOR_UPDATE_GREETINGS_UI";
    /**
     * Message view of the most recent delete confirmation; rebuilt from scratch each time
     * showAlertDialog or showDeleteAlertDialog runs.
     */
    private TextView demoParamenters;

    /**
     * The same activity is kept both as the generic context and as a FragmentActivity; the mobile
     * data confirmation dialog is built on the latter, and the playback-aware code casts the
     * former to GreetingsListActivity.
     */
    public GreetingsListAdapter(FragmentActivity fragmentActivity,
            List<Greeting> pGreeting) {
        mContext = fragmentActivity;
        mFragmentActivity = fragmentActivity;
        mGreetingList = pGreeting;
    }

    @Override
    public int getCount() {
        // One row per list entry, null entries included; getView returns the recycled view
        // untouched for a null entry.
        return mGreetingList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry as stored; a position outside the list makes List.get throw
        // IndexOutOfBoundsException.
        return mGreetingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids of later entries shift down by one when an
        // earlier entry is deleted; each call also records the asked-for position in tempPosition.
        tempPosition = position;
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //getting the row from the position passed.
        greeting = mGreetingList.get(position);
        // For a null entry nothing is bound and convertView is returned as passed, which is null
        // when the list has no view to recycle.
        if (greeting != null) {
            // Child views are inflated and looked up only for a brand-new row; a recycled row
            // already carries its ViewHolder as tag, which spares the findViewById calls while
            // scrolling.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.greeting_row, null);
                // The holder is attached only when the inflated view has no tag of its own; the
                // lookups below write into mHolder, so they fill the new holder only when this
                // branch has run.
                if (convertView.getTag() == null) {
                    mHolder = new ViewHolder();
                    convertView.setTag(mHolder);
                }
                mHolder.mGreetingIcon = (ImageView) convertView
                        .findViewById(R.id.contact_avatar);
                mHolder.mGreetingName = (TextView) convertView
                        .findViewById(R.id.GreetingName);
                mHolder.mGreetingTime = (TextView) convertView
                        .findViewById(R.id.GreetingReceivedTime);
                mHolder.mActionDeleteGreeting = (ImageView) convertView
                        .findViewById(R.id.ActionDeleteGreeting);
                mHolder.mActionEditGreeting = (ImageView) convertView
                        .findViewById(R.id.ActionEditGreeting);
                mHolder.mActionActivateGreeting = (ImageView) convertView
                        .findViewById(R.id.ActionActivateGreeting);
                mHolder.mActionPlayGreeting = (ImageView) convertView
                        .findViewById(R.id.ActionPlayGreeting);
                mHolder.mPlayerStartTime = (TextView) convertView
                        .findViewById(R.id.player_start_time);
                mHolder.mPlayerFinalTime = (TextView) convertView
                        .findViewById(R.id.player_final_time);
                mHolder.mSeekBar = (SeekBar) convertView.findViewById(R.id.voice_mail_play_seekBar);
            }
            // Re-read from the tag for new and recycled rows alike, so from here on mHolder refers
            // to the children of the row being bound.
            mHolder = (ViewHolder) convertView.getTag();
            // Each action button is tagged with its own row view; the click handlers read
            // view.getTag() to get back to the row when resetting its buttons, footer and player.
            convertView.findViewById(R.id.ActionPlayGreeting).setTag(
                    convertView);
            convertView.findViewById(R.id.ActionDeleteGreeting).setTag(
                    convertView);
            convertView.findViewById(R.id.ActionActivateGreeting).setTag(
                    convertView);
            convertView.findViewById(R.id.ActionEditGreeting).setTag(
                    convertView);
            // A null name leaves the text as it was, so a recycled row keeps the name of the entry
            // it showed before.
            if (greeting.getGreetingName() != null) {
                mHolder.mGreetingName.setText(greeting.getGreetingName());
            }
            // The duration is formatted by the shared utility and always written, replacing any
            // text left over from a recycled row.
            String messageTime = Utils.timeConversion(
                    greeting.getDurationTime(), false);
            mHolder.mGreetingTime.setText(messageTime);

            // The active entry gets the green icon and bold name and time; every other row is set
            // back to the plain icon and style 0, which is Typeface.NORMAL, because a recycled row
            // may have been bold before.
            if (greeting.getGreetingActivatStatus()) {
                mHolder.mActionActivateGreeting
                        .setImageResource(R.drawable.action_activated_green);
                mHolder.mGreetingName.setTypeface(null, Typeface.BOLD);
                mHolder.mGreetingTime.setTypeface(null, Typeface.BOLD);
            } else {
                mHolder.mActionActivateGreeting
                        .setImageResource(R.drawable.action_activated);
                mHolder.mGreetingName.setTypeface(null, 0);
                mHolder.mGreetingTime.setTypeface(null, 0);
            }
            /**
             * This on click listener is for activating the greeting while
             * clicking on record icon.
             */

            mHolder.mActionActivateGreeting
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Any playback in progress is stopped, and its row and footer reset,
                            // before activation is requested, so the player does not keep running
                            // on a row whose status is changing.
                            GreetingsListActivity activity = (GreetingsListActivity) mContext;
                            if (activity.getPlayingId() != -1) {
                                AudioPlayImpl.stopPlayer();
                                AudioPlayImpl.cleanup();
                                activity.setPlayingId(-1);
                                View tempView = (View) view.getTag();
                                activity.resetListViewButtons(tempView);
                                activity.resetFooter(tempView);
                                notifyDataSetChanged();
                            }

                            // The entry is fetched by the position captured at bind time rather
                            // than from the greeting field, which may already point at another
                            // row.
                            activateTheGreeting(mGreetingList.get(position));
                            // The icon is chosen from the greeting field; notifyDataSetChanged
                            // then rebinds every visible row, and getView redraws each icon from
                            // that row's own status.
                            if (greeting.getGreetingActivatStatus()) {
                                mHolder.mActionActivateGreeting
                                        .setImageResource(R.drawable.action_activated_green);
                            } else {
                                mHolder.mActionActivateGreeting
                                        .setImageResource(R.drawable.action_activated);
                            }
                            notifyDataSetChanged();
                        }
                    });

            mHolder.mActionDeleteGreeting
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Both flags live in the preferences file whose name is looked up
                            // through SharePreferencesProperiesAccessor; each reads as false when
                            // it has never been stored.
                            lGenericConnectivityManager = GenericConnectivityManager
                                    .getInstance();
                            final String preFileName = SharePreferencesProperiesAccessor
                                    .getString("ResponseSharedPref.PREF");
                            boolean cellularOnlyStatus = mContext
                                    .getSharedPreferences(preFileName,
                                            Context.MODE_PRIVATE).getBoolean("CellularOnly", false);
                            Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
                            boolean forceToCellularData = mContext
                                    .getSharedPreferences(preFileName,
                                            Context.MODE_PRIVATE).getBoolean("ForceToCellularDataConnect", false);
                            Log.i(TAG, "forceToCellularData" + forceToCellularData);
                            final List<Greeting> voiceMailList = new ArrayList<Greeting>();
                            voiceMailList.add(mGreetingList.get(position));
                            boolean ActivatedGreeting = mGreetingList
                                    .get(position).getGreetingActivatStatus();
                            Log.i(TAG, "Actived greeting or not"
                                    + ActivatedGreeting);
                            // Only deleting the active entry needs a connection check first; any
                            // other entry goes straight to the confirmation dialog. Example: with
                            // CellularOnly false, any connection will do. With CellularOnly true
                            // on API 23 or later and ForceToCellularDataConnect true, mobile data
                            // is needed and is requested when only Wi-Fi is up. In every other
                            // case, mobile data must already be connected.
                            if (ActivatedGreeting) {
                                if (!cellularOnlyStatus) {
                                    if (lGenericConnectivityManager.isConnected()) {
                                        showAlertDialog(v, position);
                                    } else {
                                        Toast.makeText(mContext,
                                                ApplicationContextProvider
                                                        .getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.no_data_connection),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // API level 23 is Android 6.0; the forced cellular path is
                                    // taken only from there up, and only when the stored force
                                    // flag is true.
                                    if (Build.VERSION.SDK_INT >= 23 && forceToCellularData) {
                                        Log.i(TAG, "Android 6.0");
                                        if (lGenericConnectivityManager.isConnected()) {
                                            Log.i(TAG, "Internet is connected wifi/mobiledata");
                                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                                Log.i(TAG, "Mobile dataconnected");
                                                showAlertDialog(v, position);
                                            } else {
                                                // Requests the cellular network and tells the user
                                                // so; the result is not known at once, so the check
                                                // of the static cellularNetworkbinded flag is
                                                // deferred by 5000 ms below.
                                                lGenericConnectivityManager.forceToConnectCellularData();
                                                Toast.makeText(
                                                        mContext,
                                                        R.string.connect_cellular_data,
                                                        Toast.LENGTH_SHORT).show();
                                                // A Handler created without a Looper uses the
                                                // current thread's looper; click handlers run on the
                                                // main thread, so the delayed check and its toast
                                                // also run there, unless the screen was left.
                                                new Handler().postDelayed(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                // Skips the dialog and toast if the screen is
                                                                // closing by the time the 5 second wait ends, since
                                                                // the dialog would otherwise be attached to an
                                                                // activity that is going away.
                                                                if (((GreetingsListActivity) mContext).isFinishing()) {
                                                                    return;
                                                                }
                                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                                    Log.i(TAG, "Celular data connected");
                                                                    showAlertDialog(v, position);
                                                                } else {
                                                                    Log.i(TAG, "Celular data not:connected");
                                                                    Toast.makeText(
                                                                            mContext,
                                                                            ApplicationContextProvider
                                                                                    .getContext()
                                                                                    .getResources()
                                                                                    .getString(
                                                                                            R.string.no_cellular_data_connection),
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                }
                                                            }
                                                        }, 5000);

                                            }
                                        } else {
                                            Toast.makeText(
                                                    mContext,
                                                    ApplicationContextProvider
                                                            .getContext()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.no_cellular_data_connection),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Below API 23, or with forcing off, no cellular network
                                        // is requested; mobile data must already be connected, or
                                        // a toast explains why nothing happens.
                                        Log.i(TAG, "Android 5.0");
                                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                                            Log.i(TAG, "Mobile dataconnected");
                                            showAlertDialog(v, position);
                                        } else {
                                            Toast.makeText(
                                                    mContext,
                                                    ApplicationContextProvider
                                                            .getContext()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.no_cellular_data_connection),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } else {
                                // An inactive entry is deleted after confirmation, with no
                                // connectivity check at all.
                                showAlertDialog(v, position);
                            }
                        }
                    });

            mHolder.mActionEditGreeting
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // As in the activate handler, playback is stopped and the row reset
                            // first, so the editor never opens while an entry is still playing.
                            GreetingsListActivity activity = (GreetingsListActivity) mContext;
                            if (activity.getPlayingId() != -1) {
                                AudioPlayImpl.stopPlayer();
                                AudioPlayImpl.cleanup();
                                activity.setPlayingId(-1);
                                View tempView = (View) view.getTag();
                                activity.resetListViewButtons(tempView);
                                activity.resetFooter(tempView);
                                notifyDataSetChanged();
                            }
                            // Opens the editor for the entry at the captured position, whether it
                            // is a greeting or a voice signature.
                            editGreetingOrVoiceSifnature(mGreetingList.get(position));
                        }
                    });

            mHolder.mActionPlayGreeting
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            logger.d("Inside onclick of play button");
                            logger.d("The greeting index is :"
                                    + mGreetingList.get(position));
                            // The tag set during binding is the row view; the player controls,
                            // buttons and footer are switched on that row.
                            View tempView = (View) view.getTag();
                            GreetingsListActivity activity = (GreetingsListActivity) mContext;
                            final Greeting playingGreeting = mGreetingList
                                    .get(position);
                            // Whatever is playing now is stopped before the row is toggled, so
                            // only one entry plays at a time, even when another row was active.
                            AudioPlayImpl.stopPlayer();
                            activity.toggleListViewButtons(tempView);
                            activity.toggleFooter(tempView, playingGreeting);
                            // Recording the id makes later getView calls show the player on this
                            // row, and lets the other handlers detect playback through a value
                            // other than -1.
                            activity.setPlayingId(Integer
                                    .valueOf(playingGreeting.getId()));
                            // Playback is prepared before the footer listeners are set; those
                            // listeners capture this position, so they act on the entry now
                            // playing.
                            startPlayBack(playingGreeting, tempView);
                            registerListenerForFooter(tempView, position);

                            // The highlight stays until getView rebinds this row for an entry that
                            // is not playing, which sets list_background again.
                            tempView.setBackgroundResource(R.color.list_background_pressed);
                        }
                    });

            final ImageView mMessagePause = (ImageView) convertView
                    .findViewById(R.id.MessagePauseButton);

            // Tagged with the row like the other buttons, although the pause handler itself does
            // not read the tag.
            convertView.findViewById(R.id.MessagePauseButton).setTag(
                    convertView);

            mMessagePause.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "inside - pause btn clicked");
                    // Toggles the shared player between paused and playing, whichever entry it
                    // currently holds.
                    AudioPlayImpl.playPauseAudio();

                }
            });

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    logger.d("click on item");
                    // Clicking the row body only logs the entry; no other action follows.
                    Greeting viewGreeting = mGreetingList.get(position);
                    logger.d("Greeting: " + viewGreeting);

                }
            });
            GreetingsListActivity activity = (GreetingsListActivity) mContext;
            // Only the row whose entry id equals the activity's playing id shows the player. For
            // example, playing id 7 and entry id 7 hide the action bar and duration and show the
            // player layout, while any other id takes the else branch.
            if (activity.getPlayingId() == Integer.valueOf(greeting.getId()).intValue()) {

                LinearLayout functionLayout = (LinearLayout) convertView
                        .findViewById(R.id.GreetingListFunctionLayout);
                functionLayout.setVisibility(View.GONE);
                TextView greetingTime = (TextView) convertView
                        .findViewById(R.id.GreetingReceivedTime);
                greetingTime.setVisibility(View.GONE);
                LinearLayout playerViewLayout = (LinearLayout) convertView
                        .findViewById(R.id.PlayerViewLayout);
                playerViewLayout.setVisibility(View.VISIBLE);

                // Rebinds the shared player's time labels and seek bar to this row's views,
                // because after scrolling the playing entry may sit in a different recycled view
                // than before.
                AudioPlayImpl.changeViewofPlayer(convertView,
                        mHolder.mPlayerStartTime, mHolder.mPlayerFinalTime,
                        mHolder.mSeekBar, "GreetingsList.getView");
            } else {
                // A recycled view may have shown the player earlier, so buttons and background are
                // reset for every row that is not playing.
                activity.resetListViewButtons(convertView);
                convertView.setBackgroundResource(R.color.list_background);
            }

        }
        return convertView;
    }

    /**
     * Hands the entry to NewEditGreeting as a serialized extra under SER_KEY, with
     * SENDER_OF_INTENT set to this adapter's name.
     */
    private void editGreetingOrVoiceSifnature(final Greeting greeting) {
        Intent intent = new Intent(mContext, NewEditGreeting.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SER_KEY, greeting);
        intent.putExtra("SENDER_OF_INTENT", "GreetingsListAdapter");
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * initialize must run before preparePlayer: the player is first set up for the greetings
     * mailbox, then loaded with the selected entry and bound to its row.
     */
    private void startPlayBack(Greeting selectedGreeting, View TempView) {
        AudioPlayImpl.initialize(mContext, MAILBOXNAME);
        AudioPlayImpl.preparePlayer(TempView, selectedGreeting);
    }

    /**
     * Toggles an entry's activation through a background service, but only when the stored app
     * state is exactly ACTIVATED. Example: an entry whose status is true is sent with DEACTIVATE,
     * and one whose status is false with ACTIVATE. In any other app state, only a toast is shown.
     */
    public void appendMessage(Greeting activatedgreeting) {
        if (Utils.getresponseSharedPref().getAppState()
                .equals("ACTIVATED")) {
            ServiceHandler lServiceHandler = new ServiceHandler(mContext);
            if (activatedgreeting.getGreetingActivatStatus()) {
                lServiceHandler
                        .startServiceToActivateDeactivateGreeting(
                                "DEACTIVATE",
                                activatedgreeting);
            } else {
                lServiceHandler.startServiceToActivateDeactivateGreeting(
                        "ACTIVATE", activatedgreeting);
            }
        } else {
            logger.d("APP is not in ACTIVATED state so imap operations are blocked");
            Toast.makeText(
                    mContext,
                    ApplicationContextProvider.getContext().getResources()
                            .getString(R.string.please_activate_the_application),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Caches a row's child views so that binding a recycled row needs no findViewById calls; it is
     * stored as the row's tag.
     */
    static class ViewHolder {
        public ImageView mGreetingIcon;
        public TextView mGreetingName;
        public TextView mGreetingTime;
        public ImageView mActionDeleteGreeting;
        public ImageView mActionEditGreeting;
        public ImageView mActionActivateGreeting;
        public ImageView mActionPlayGreeting;
        public TextView mPlayerStartTime;
        public TextView mPlayerFinalTime;
        public SeekBar mSeekBar;
    }

    /**
     * Sends the refresh action through the application context, so it can be called from code that
     * holds no activity; the intent carries no extras.
     */
    public static void sendUpdateGreetingsUiBroadcastWithStatus() {
        Intent n = new Intent(BROADCAST_ACTION_FOR_UPDATE_GREETINGS_UI);
        ApplicationContextProvider.getContext().sendBroadcast(n);
    }

    /**
     * The footer buttons sit outside the row, so they are found from the row's root view. Each is
     * tagged with the row and gets fresh listeners on every play click, which replace those bound
     * to the previous entry.
     */
    private void registerListenerForFooter(View tempView, final int position) {
        final View qFooter = tempView.getRootView();
        final ImageView mDelButton = (ImageView) qFooter
                .findViewById(R.id.DeleteGreetingButton);
        qFooter.findViewById(R.id.DeleteGreetingButton).setTag(tempView);
        mDelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Delete from the footer goes through its own dialog, which acts only while
                // something is playing.
                showDeleteAlertDialog(clickedView, position);

            }
        });

        final ImageView mActivateButton = (ImageView) qFooter
                .findViewById(R.id.ActiveGreetingButton);
        qFooter.findViewById(R.id.ActiveGreetingButton).setTag(tempView);
        mActivateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View clickedView) {
                GreetingsListActivity activity = (GreetingsListActivity) mContext;
                // The footer activate button does nothing unless an entry is playing; when one is,
                // playback is stopped and the row and footer are reset before activation is
                // requested.
                if (activity.getPlayingId() != -1) {
                    AudioPlayImpl.stopPlayer();
                    AudioPlayImpl.cleanup();
                    activity.setPlayingId(-1);
                    View tempView = (View) clickedView.getTag();
                    activity.resetListViewButtons(tempView);
                    activity.resetFooter(tempView);
                    notifyDataSetChanged();

                    activateTheGreeting(mGreetingList.get(position));
                }
            }
        });

        final ImageView mMuteButton = (ImageView) qFooter
                .findViewById(R.id.MuteButton1);
        qFooter.findViewById(R.id.MuteButton1).setTag(tempView);
        mMuteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Toggles the speaker on the shared player; the tag set just above is not read
                // here.
                AudioPlayImpl.toggleSpeaker();

            }
        });

    }

    /**
     * Chooses which download setting governs the activation request, based on the current network,
     * and does nothing beyond a toast unless the app state is ACTIVATED. Example: with
     * CellularOnly false, Wi-Fi up selects the Wi-Fi setting, only mobile data selects the mobile
     * data setting, and neither gives a toast. CellularOnly true goes through the cellular
     * branches below.
     */
    private void activateTheGreeting(Greeting clickedGreeting) {
        if (Utils.getresponseSharedPref().getAppState()
                .equals("ACTIVATED")) {
            lGenericConnectivityManager = GenericConnectivityManager
                    .getInstance();
            final String preFileName = SharePreferencesProperiesAccessor
                    .getString("ResponseSharedPref.PREF");
            boolean cellularOnlyStatus = mContext.getSharedPreferences(
                    preFileName, Context.MODE_PRIVATE).getBoolean(
                    "CellularOnly", false);
            Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
            boolean forceToCellularData = mContext.getSharedPreferences(
                    preFileName, Context.MODE_PRIVATE).getBoolean(
                    "ForceToCellularDataConnect", false);
            Log.i(TAG, "forceToCellularData" + forceToCellularData);
            // Wi-Fi is tested first, so when Wi-Fi and mobile data both report connected, the
            // Wi-Fi download setting applies.
            if (!cellularOnlyStatus) {
                if (lGenericConnectivityManager.isWifiConnected()) {
                    logger.d("user is present in WiFi"); 
                    checkForUserWifiSettingAndStartService(clickedGreeting);
                } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                    logger.d("mobile data is connected");
                    checkForUserMobileDataSettingAndStartService(clickedGreeting);
                } else {
                    logger.d("No data connection. Please enable either wifi or mobile data to download messages");
                    Toast.makeText(
                            mContext,
                            ApplicationContextProvider
                                    .getContext()
                                    .getResources()
                                    .getString(
                                            R.string.no_data_connection_greeting),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Same forced cellular approach as the delete handler, from API 23 up: if mobile
                // data is up it is used; otherwise cellular is requested and checked again after
                // 5000 ms.
                if (Build.VERSION.SDK_INT >= 23 && forceToCellularData) {
                    if (lGenericConnectivityManager.isConnected()) {
                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                            checkForUserMobileDataSettingAndStartService(clickedGreeting);
                        } else {
                            lGenericConnectivityManager
                                    .forceToConnectCellularData();
                            Toast.makeText(mContext,
                                    R.string.connect_cellular_data,
                                    Toast.LENGTH_SHORT).show();
                            // The delayed run uses the final clickedGreeting parameter, so the
                            // entry clicked 5 seconds earlier is the one sent, even if the list
                            // changed in the meantime.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (GenericConnectivityManager.cellularNetworkbinded) {
                                        Log.i(TAG, "Celular data connected");
                                        checkForUserMobileDataSettingAndStartService(clickedGreeting);
                                    } else {
                                        Log.i(TAG, "Celular data not:connected");
                                        Toast.makeText(
                                                mContext,
                                                ApplicationContextProvider
                                                        .getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.no_cellular_data_connection),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 5000);
                        }
                    } else {
                        logger.d("No data connection. Please enable either wifi or mobile data to download messages");
                        Toast.makeText(mContext,
                                ApplicationContextProvider
                                        .getContext()
                                        .getResources()
                                        .getString(
                                                R.string.no_cellular_data_connection),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Below API 23, or without forcing, mobile data must be up; inside this branch
                    // Wi-Fi is still tested first, so a device with both active follows the Wi-Fi
                    // download setting.
                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                        if (lGenericConnectivityManager.isWifiConnected()) {
                            logger.d("user is present in WiFi"); 
                            checkForUserWifiSettingAndStartService(clickedGreeting);
                        } else if (lGenericConnectivityManager
                                .isMobileDataConnected()) {
                            logger.d("mobile data is connected");
                            checkForUserMobileDataSettingAndStartService(clickedGreeting);
                        } else {
                            logger.d("No data connection. Please enable either wifi or mobile data to download messages");
                            Toast.makeText(
                                    mContext,
                                    ApplicationContextProvider
                                            .getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.no_cellular_data_connection),
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        logger.d("No data connection. Please enable either wifi or mobile data to download messages");
                        Toast.makeText(mContext, ApplicationContextProvider
                                .getContext().getResources()
                                .getString(R.string.no_cellular_data_connection),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            logger.d("APP is not in ACTIVATED state so imap operations are blocked");
            Toast.makeText(
                    mContext,
                    ApplicationContextProvider.getContext().getResources()
                            .getString(R.string.please_activate_the_application),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Applies the user's download-on-Wi-Fi choice. "0" always proceeds to appendMessage, "1" never
     * proceeds and shows a toast, and "2" asks in a dialog whose yes button proceeds. Any other
     * value is only logged.
     */
    private void checkForUserWifiSettingAndStartService(final Greeting clickedGreeting) {

        if (mContext instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) mContext;
            // The settings object is created on first use and then shared with the mobile data
            // check.
            if (pref == null)
                pref = new SettingsSharedPref();
            if (pref.getDownloadWifi().equals("0")) {
                logger.d(" user selected always download in wifi");
                appendMessage(clickedGreeting);
            } else if (pref
                    .getDownloadWifi()
                    .equals("1")) {
                logger.d("stopping download as user selected never download in wifi");
                Toast.makeText(
                        mContext,
                        ApplicationContextProvider
                                .getContext()
                                .getResources()
                                .getString(
                                        R.string.wifi_never_download_toast),
                        Toast.LENGTH_SHORT).show();
            } else if (pref.getDownloadWifi().equals("2")) {
                logger.d(" user selected ask before download in wifi");
                if (activity != null) {
                    AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(activity);

                    wifiBuilder.setPositiveButton(R.string.wifi_confirmation_dialog_yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    logger.d("proceeding download as user selected yes in wifi confirmation download dialog");
                                    dialog.dismiss();
                                    appendMessage(clickedGreeting);
                                }
                            });

                    wifiBuilder.setNegativeButton(R.string.wifi_confirmation_dialog_no,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    logger.d("stopping download as user selected no in wifi confirmation download dialog");
                                }
                            });

                    // The title is set on the created dialog rather than on the builder, and the
                    // dialog is kept in wifiAlertDialog.
                    wifiAlertDialog = wifiBuilder.create();
                    wifiAlertDialog
                            .setTitle(activity
                                    .getBaseContext()
                                    .getResources()
                                    .getString(R.string.wifi_confirmation_dialog_title));
                    wifiAlertDialog.show();
                } else {
                    logger.e("activity is null for creating dialog");
                }
            } else {
                logger.e("wrong value for wifi user setting");
            }
        } else {
            logger.e("pass FragmentActivity object whiole creating GreetingsListAdapter");
        }

    }

    /**
     * Asks for confirmation and then dials the voicemail number.
     */
    @SuppressWarnings("deprecation")
    private void tuiConfirmationAndCalling() {

        AlertDialog.Builder tuiBuilder = new AlertDialog.Builder(mContext);

        tuiBuilder.setPositiveButton(R.string.roaming_tui_confirmation_dialog_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        logger.d("calling VoicemailNumber as user selected yes in roaming_tui_confirmation_dialog_yes");
                        dialog.dismiss();
                        TelephonyManager tMgr = (TelephonyManager) mContext
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // The voicemail number is read only when READ_PHONE_STATE is granted;
                        // without that permission, the yes button just closes the dialog.
                        if (ActivityCompat.checkSelfPermission(mContext,
                                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            String voicemailNumber = tMgr
                                    .getVoiceMailNumber();
                            logger.d("voicemailNumber: " + voicemailNumber);
                            if (voicemailNumber != null) {
                                // ACTION_DIAL opens the dialer with the number filled in, and the
                                // user still has to place the call; a null number is only logged.
                                Uri number = Uri.parse("tel:" + voicemailNumber);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                mContext.startActivity(callIntent);
                            } else {
                                logger.e("voicemailNumber is null");
                            }
                        }

                    }
                });

        tuiBuilder.setNegativeButton(R.string.roaming_tui_confirmation_dialog_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logger.d("not calling VoicemailNumber as user selected no roaming_tui_confirmation_dialog_yes");
                    }
                });

        tuiConfirmationAlertDialog = tuiBuilder.create();
        tuiConfirmationAlertDialog
                .setTitle(ApplicationContextProvider.getContext()
                        .getResources()
                        .getString(R.string.roaming_confirmation_dialog_title));
        tuiConfirmationAlertDialog.show();
    }

    /**
     * This method is to start service for activate or deactivate the greeting
     * audio.
     * @param clickedGreeting the greeting object needs to be download
     */
    private void checkForUserMobileDataSettingAndStartService(final Greeting clickedGreeting) {
        // Same three-way choice as the Wi-Fi check, but read from the mobile data setting: "0"
        // proceeds, "1" shows a toast, and "2" asks first, so "2" followed by yes calls
        // appendMessage. The dialog is built on the activity given to the constructor, with no
        // cast.
        FragmentActivity activity = mFragmentActivity;
        if (pref == null)
            pref = new SettingsSharedPref();
        if (pref.getDownloadMobileData().equals("0")) {
            logger.d(" user selected always download in Mobile Data");
            appendMessage(clickedGreeting);

        } else if (pref.getDownloadMobileData().equals("1")) {
            logger.d("stopping download as user selected never download in Mobile Data");
            Toast.makeText(mFragmentActivity,
                    R.string.mobile_data_download_never_download_toast,
                    Toast.LENGTH_SHORT).show();

        } else if (pref.getDownloadMobileData().equals("2")) {
            logger.d(" user selected ask before download in Mobile Data");
            if (activity != null) {
                AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(activity);

                wifiBuilder.setPositiveButton(R.string.mobile_data_download_confirmation_dialog_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                logger.d("proceeding download as user selected yes in Mobile Data confirmation download dialog");
                                dialog.dismiss();
                                appendMessage(clickedGreeting);
                            }
                        });

                wifiBuilder.setNegativeButton(R.string.mobile_data_download_confirmation_dialog_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                logger.d("stopping download as user selected no in Mobile Data confirmation download dialog");
                            }
                        });

                // The title is set after creation, and the dialog is kept in
                // mobileDataAlertDialog.
                mobileDataAlertDialog = wifiBuilder.create();
                mobileDataAlertDialog
                        .setTitle(activity
                                .getBaseContext()
                                .getResources()
                                .getString(R.string.mobile_data_download_confirmation_dialog_title));
                mobileDataAlertDialog.show();
            } else {
                logger.e("activity is null for creating dialog");
            }
        } else {
            logger.e("wrong value for Mobile Data user setting");
        }

    }

    /**
     * @param view handles the alert dialog for deleting the greeting
     * @param position indicates the greeting that needs to be deleted.
     */
    private void showAlertDialog(final View view, final int position) {
        // Confirmation for a row's delete button. Yes stops any playback, sends the entry to the
        // service that matches its type, removes it from the list and rebinds the rows; no does
        // nothing beyond the dialog's own dismissal.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                mContext);
        LinearLayout mEditLaout = new LinearLayout(mContext);
        mEditLaout.setOrientation(LinearLayout.VERTICAL);
        demoParamenters = new TextView(mContext);

        demoParamenters.setText(mContext.getResources().getString(
                R.string.are_you_sure));
        demoParamenters.setPadding(25, 15, 5, 15);
        demoParamenters.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        demoParamenters.setTextSize(18);
        mEditLaout.addView(demoParamenters);
        alertDialog
                .setPositiveButton(R.string.Alertdialog_positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                logger.d("mHolder.mActionDeleteGreeting.setOnClickListener");
                                GreetingsListActivity activity = (GreetingsListActivity) mContext;
                                if (activity.getPlayingId() != -1) {
                                    AudioPlayImpl.stopPlayer();
                                    AudioPlayImpl.cleanup();
                                    activity.setPlayingId(-1);
                                    View tempView = (View) view.getTag();
                                    activity.resetListViewButtons(tempView);
                                    activity.resetFooter(tempView);
                                    notifyDataSetChanged();
                                }
                                // The entry is read before remove(position), because afterwards
                                // that index holds the next entry or lies past the end of the
                                // list.
                                final List<Greeting> voiceMailList = new ArrayList<Greeting>();
                                voiceMailList.add(mGreetingList.get(position));
                                Greeting deleteGreeting = mGreetingList.get(position);
                                ServiceHandler lServiceHandler = new ServiceHandler(mContext);
                                // An entry whose type equals the greetings_message string goes to
                                // the greeting delete service; every other type is sent as a voice
                                // signature.
                                if (deleteGreeting.getGreetingType().equals(
                                        mContext.getString(R.string.greetings_message))) {

                                    lServiceHandler.startServiceToDeleteGreeting(voiceMailList);
                                } else {

                                    lServiceHandler.startServiceToDeleteVoiceSignature(voiceMailList);
                                }
                                // Removal shifts every later entry down one place;
                                // notifyDataSetChanged rebinds the rows so that their listeners
                                // capture the new positions.
                                mGreetingList.remove(position);
                                notifyDataSetChanged();

                                if (deleteGreeting.getGreetingType().equals(
                                        mContext.getString(R.string.greetings_message))) {
                                    Toast.makeText(
                                            mContext,
                                            mContext.getResources().getString(R.string.delete_greeting_noti),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(
                                            mContext,
                                            mContext.getResources().getString(R.string.delete_voiceSignature_notice),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // This holds the number of entries left, not an id. Example:
                                // deleting one of 11 entries leaves 10, and only then is the
                                // footer reset, using the view of the deleted row.
                                int deletedGreetingId = mGreetingList.size();
                                if (deletedGreetingId == 10) {
                                    GreetingsListActivity activity1 = (GreetingsListActivity) mContext;
                                    activity1.resetFooter(view);
                                }
                            }
                        })
                .setNegativeButton(
                        R.string.AlertDiaolg_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });

        AlertDialog tempAlerdialog = alertDialog.create();
        // The custom layout with the message text is set on the created dialog before it is shown.
        tempAlerdialog.setView(mEditLaout);
        tempAlerdialog.show();

    }

    /**
     * Footer version of the delete confirmation. Yes deletes only while an entry is playing, and
     * otherwise does nothing; no only dismisses the dialog.
     */
    private void showDeleteAlertDialog(final View clickedView, final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                mContext);
        LinearLayout mEditLaout = new LinearLayout(mContext);
        mEditLaout.setOrientation(LinearLayout.VERTICAL);
        demoParamenters = new TextView(mContext);

        demoParamenters.setText(mContext.getResources().getString(
                R.string.are_you_sure));
        demoParamenters.setPadding(25, 15, 5, 15);
        demoParamenters.setTextColor(mContext.getResources().getColor(
                R.color.theme_color));
        demoParamenters.setTextSize(18);
        mEditLaout.addView(demoParamenters);
        alertDialog
                .setPositiveButton(R.string.Alertdialog_positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                GreetingsListActivity activity = (GreetingsListActivity) mContext;
                                if (activity.getPlayingId() != -1) {
                                    AudioPlayImpl.stopPlayer();
                                    AudioPlayImpl.cleanup();
                                    activity.setPlayingId(-1);
                                    logger.d("mHolder.mActionDeleteGreeting.setOnClickListener");
                                    // As in showAlertDialog, the entry is captured before it is
                                    // removed, so the service and the toast both see the deleted
                                    // entry.
                                    final List<Greeting> voiceMailList = new ArrayList<Greeting>();
                                    voiceMailList.add(mGreetingList.get(position));
                                    Greeting deleteGreeting = mGreetingList
                                            .get(position);
                                    ServiceHandler lServiceHandler = new ServiceHandler(
                                            mContext);
                                    if (deleteGreeting.getGreetingType().equals(
                                            mContext
                                                    .getString(R.string.greetings_message))) {

                                        lServiceHandler
                                                .startServiceToDeleteGreeting(voiceMailList);
                                    } else {

                                        lServiceHandler
                                                .startServiceToDeleteVoiceSignature(voiceMailList);
                                    }
                                    mGreetingList.remove(position);
                                    notifyDataSetChanged();

                                    if (deleteGreeting.getGreetingType().equals(
                                            mContext
                                                    .getString(R.string.greetings_message))) {
                                        Toast.makeText(
                                                mContext,
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.delete_greeting_noti),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                mContext,
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.delete_voiceSignature_notice),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    // The footer button's tag is the playing row, set in
                                    // registerListenerForFooter; its buttons and the footer are
                                    // reset after the list has already changed.
                                    View tempView = (View) clickedView.getTag();
                                    activity.resetListViewButtons(tempView);
                                    activity.resetFooter(tempView);
                                }
                            }
                        })
                .setNegativeButton(
                        R.string.AlertDiaolg_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });

        AlertDialog tempAlerdialog = alertDialog.create();
        tempAlerdialog.setView(mEditLaout);
        tempAlerdialog.show();

    }

}
