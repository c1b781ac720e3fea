/*
 * Shows the voicemail messages in the trash folder in a ListView and runs the user's actions on
 * them: save, delete, share, call back, add to contacts, mark unheard and sync. Rows come from
 * cursor loaders on the trash content provider, sorted by sender or by date, and a search query
 * swaps in a LIKE-filtered loader. Actions work on the checked rows while the contextual action
 * mode is open, and on the playing item (playing_id) otherwise. Every network action first checks
 * the cellular-only and forced-cellular preferences, and the sync also checks the user's Wi-Fi or
 * mobile-data download setting. onResume registers content observers and four broadcast receivers
 * and onPause unregisters the receivers; nearly every event then calls refresh(), which re-reads
 * the sort preference, recounts the unheard and total messages for the title, restarts the right
 * loader and reloads contact pictures.
 */
package com.sydera.vvm.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.mail.Flag;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.InboxTableContentProvider;
import com.sydera.vvm.database.TrashListAdapter;
import com.sydera.vvm.database.TrashTableContentProvider;
import com.sydera.vvm.database.TrashTableHandler;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.imap.ImapInterfaceService;
import com.sydera.vvm.imap.NewLocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;
import com.sydera.vvm.ui.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own row-click listener and the callback target for four loaders: -301 and
 * -401 list the trash sorted by sender or by date, and -302 and -402 are the same two lists
 * filtered by the search text.
 */
public class TrashFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final GenericLogger logger = GenericLogger
            .getLogger(TrashFragment.class);
    public static final String TAG ="TrashFragment";
    /**
     * Same value as TAG; onItemClick uses it as the bundle key for the Serializable Trash handed
     * to the player activity.
     */
    public static final String SER_KEY = "TrashFragment";
    private ListView trash_listview;
    private ImageView mTrashSpeakerIcon, mTrashSelectedSpeakerIcon, mTrashMicrophoneIcon,
            mTrashRefreshIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon,mTrashActionRefresh;
    private LinearLayout mTrashSelectedFooterButtons, mTrashNonSelectedFooterButtons;
    /**
     * True from onCreateActionMode until onDestroyActionMode. Save, delete and share check it to
     * decide between the checked rows and the playing item.
     */
    private boolean mCABMode;
    /**
     * Kept so releaseCABmode can end the contextual mode from outside the listener; null when no
     * mode is active.
     */
    private ActionMode mActionMode;
    /**
     * Static, so it is one value shared by every instance and set and read only through
     * setCurTrashItem and getCurTrashItem.
     */
    private static Trash trashItem;
    private Activity activity;
    TrashListAdapter trashListAdapter;
    /**
     * Row _id of the message whose audio is playing, or -1 when nothing plays; setPlayingId also
     * copies it into the adapter so rows can draw their playing state.
     */
    private int playing_id = -1;
    private View topView;
    /**
     * Scroll position saved in onPause and restored in onResume: the first visible row's adapter
     * index, and its top edge in pixels relative to the list's top padding.
     */
    private int topViewIndex, visibleIndexOfListview;
    private String mTextContent;
    private String selectedMailBoxName;
    /**
     * Both sort modes use negative sentinels so they cannot be confused with a row position;
     * refresh() picks one from the sort preference each time.
     */
    public static final int LIST_VIEW_SORT_BY_SENDER = -300;
    public static final int LIST_VIEW_SORT_BY_DATE = -400;
    /**
     * Static, so every instance shares it. setInboxViewState and filterdata switch on it to choose
     * between the sender-sorted and date-sorted loaders.
     */
    public static int VIEW_STATE = LIST_VIEW_SORT_BY_SENDER;
    /**
     * The what code TrashObserver posts to mHandler once it has rewritten sender names.
     */
    private static final int MSG_CONTACT_CHANGE = 1;
    /**
     * performSync skips starting a second sync while this dialog is showing, and the trash sync
     * receiver dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Name of the shared-preferences file that holds the theme name and the CellularOnly and
     * ForceToCellularDataConnect flags; the name itself comes from a properties lookup.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    /**
     * Created on first use by the Wi-Fi, roaming and mobile-data checks, which read the user's
     * download choices from it.
     */
    private SettingsSharedPref pref;

    private AlertDialog wifiAlertDialog;
    private AlertDialog mobileDataAlertDialog;
    private AlertDialog roamingAlertDialog;
    /**
     * Latest unheard/total count task. refresh() replaces it on every call because an AsyncTask
     * runs only once, and onDestroyView cancels whichever one is current.
     */
    checkForUnheardCount cfuc;
    /**
     * Connectivity singleton, fetched again before each network decision; the delete dialogs fetch
     * it if it is still null.
     */
    protected GenericConnectivityManager lGenericConnectivityManager;
    private ImageView settingsImageView;
    private ImageView syncImageView;
    private ImageView editImageView;
    /**
     * Action-bar title. It starts as the plain deleted-folder string and the count task rewrites
     * it as that string followed by (unheard/total).
     */
    private String mTitle = null;
    /**
     * Null until onPrepareOptionsMenu inflates the menu. refresh() and onBackPressedCustomMethod
     * read it.
     */
    private SearchView mSearchView = null;
    private ImageView searchImageView;
    private TextView demoParamenters;
    /**
     * Last query typed in the search view. onCreateLoader reads this field, not the loader args,
     * when it builds the -302 and -402 filters.
     */
    private String searchText;

    /**
     * One observer instance is registered in onResume and called directly from onResume and from
     * matchPhoneNumberFromNativeContact.
     */
    TrashObserver trashObserver = new TrashObserver();

    /* Refreshes the list once the contacts observer has updated the sender names */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; the string in obj is only logged.
            if (msg.what == MSG_CONTACT_CHANGE) {
                String message = (String) msg.obj;
                refresh();
                logger.d("message=" + message);
            }
        }
    };


    /** Inflates the trash list and wires up the footer actions. */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_trash, container, false);
        // Cached because the share, image-loading, receiver and observer code reach the activity
        // through this field rather than through getActivity().
        activity = getActivity();
        mTitle = getResources().getString(R.string.deleted);
        trash_listview = (ListView) view.findViewById(R.id.trash_listView);
        mTrashSpeakerIcon = (ImageView) view.findViewById(R.id.TrashSpeakerIcon);
        mTrashSelectedSpeakerIcon = (ImageView) view.findViewById(R.id.TrashSpeakerIcon1);
        mTrashMicrophoneIcon = (ImageView) view.findViewById(R.id.TrashMicrophoneIcon);
        mTrashRefreshIcon = (ImageView) view.findViewById(R.id.TrashRefreshIcon);
        mTrashSelectedSpeakerIcon = (ImageView) view.findViewById(R.id.TrashSpeakerIcon1);
        mTrashDeleteIcon = (ImageView) view.findViewById(R.id.TrashDeleteIcon);
        mTrashShareIcon = (ImageView) view.findViewById(R.id.TrashShareIcon);
        mTrashCallIcon = (ImageView) view.findViewById(R.id.TrashCallIcon);
        mTrashAddIcon = (ImageView) view.findViewById(R.id.TrashAddIcon);
        // Looks up the same view id as mTrashRefreshIcon, so the refresh click listener below
        // lands on that footer icon.
        mTrashActionRefresh=(ImageView)view.findViewById(R.id.TrashRefreshIcon);
        mTrashSelectedFooterButtons = (LinearLayout) view.findViewById(R.id.TrashSelectedFooterButtons);
        mTrashNonSelectedFooterButtons = (LinearLayout) view.findViewById(R.id.TrashNonSelectedFooterButtons);

        /* To set the emptyView of the Listview */
        trash_listview.setEmptyView(view.findViewById(R.id.TrashEmpty));
        // Row taps go to onItemClick, which opens the player for that message.
        trash_listview.setOnItemClickListener(this);

        /* customising the screens based on the customer */
        String userSelectedTheme = getActivity().getSharedPreferences(prefName, 0).getString("CUSTOMIZATION_NAME", "MOVIUS");

        // Each recognised theme name hands all eight footer icons to the customizer. Two names
        // pass true as the last argument and the rest pass false. A name not listed here leaves
        // the layout's own drawables in place.
        if (userSelectedTheme.equalsIgnoreCase("MOVIUS")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("CHOICEPHONE")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, true);
        } else if (userSelectedTheme.equalsIgnoreCase("OPENMOBILE")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("UNITEDWIRELESS")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("PANHANDLE")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("NORTHWESTCELL")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("CHATMOBILITY")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, true);
        } else if (userSelectedTheme.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("MONACOTELECOM")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("NEXTECHWIRELESS")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("TBAYTEL")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("TRIANGLEMOBILE")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        } else if (userSelectedTheme.equalsIgnoreCase("CELLULARONE")) {
            CustomizeScreensUsingDrawable customizer = new CustomizeScreensUsingDrawable();
            customizer.SetInboxTrashSavedDrawables(mTrashSpeakerIcon, mTrashMicrophoneIcon, mTrashRefreshIcon,
                    mTrashSelectedSpeakerIcon, mTrashDeleteIcon, mTrashShareIcon, mTrashCallIcon, mTrashAddIcon, false);
        }

        /* Set the speaker mode icons */
        setSpeakerIcons();

        // Flips the audio route first and then re-reads it, so the icon always shows the state
        // AudioPlayImpl ended up in.
        mTrashSpeakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "---> mTrashSpeakerIcon Click");

                AudioPlayImpl.toggleSpeaker();

                setSpeakerIcons();
            }
        });

        // The microphone icon opens the greetings screen; it takes no trash data with it.
        mTrashMicrophoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GreetingsListActivity.class);
                startActivity(intent);
            }
        });

        // The speaker icon in the selected-mode footer works exactly like the one in the normal
        // footer, so the route can be switched while a message plays.
        mTrashSelectedSpeakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "---> mtrashSpeakerIcon1 Click");

                AudioPlayImpl.toggleSpeaker();

                setSpeakerIcons();
            }
        });

        /* Refresh icon in the footer */
        mTrashActionRefresh.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {

                if (Utils.getresponseSharedPref().getAppState().equals("ACTIVATED")) {

                    lGenericConnectivityManager = GenericConnectivityManager.getInstance();

                    // Both flags are read from preferences on every click, so a change in settings
                    // takes effect without reopening the screen.
                    boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                    Log.i(TAG, "cellularOnlyStatus" +cellularOnlyStatus);
                    boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                    Log.i(TAG, "forceToCellularData" +forceToCellularData);

                    // Without the cellular-only flag, Wi-Fi wins when both networks are up, mobile
                    // data is the fallback, and a toast reports that neither is connected.
                    if(!cellularOnlyStatus){

                        logger.d("user is present in WiFi");

                        if (lGenericConnectivityManager.isWifiConnected()) {
                            logger.d("user is present in WiFi");
                            checkForUserWifiSettingAndStartService();
                        }else if (lGenericConnectivityManager.isMobileDataConnected()){
                            logger.d("mobile data is connected");
                            checkForUserMobileDataSettingAndStartService();
                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_data_connection), Toast.LENGTH_LONG).show();
                        }

                    }else if(cellularOnlyStatus) {
                        // Forced-cellular path, only on API 23 or later with the force flag set.
                        // If mobile data is already up the sync goes ahead; otherwise the app asks
                        // GenericConnectivityManager to bind cellular and checks
                        // cellularNetworkbinded again after 5000 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                            if (lGenericConnectivityManager.isConnected()) {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    checkForUserMobileDataSettingAndStartService();
                                } else {
                                    lGenericConnectivityManager.forceToConnectCellularData();

                                    Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            // The check runs five seconds later, when the fragment
                                            // may be detached and getActivity() and getResources()
                                            // would fail, so it gives up in that case.
                                            if (!isAdded()) {
                                                return;
                                            }
                                            if (GenericConnectivityManager.cellularNetworkbinded) {
                                                Log.i(TAG, "Celular data connected");
                                                checkForUserMobileDataSettingAndStartService();
                                            } else {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, 5000);
                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Cellular-only without forcing. Mobile data must be up, but if Wi-Fi
                            // is up as well the Wi-Fi download setting decides. For example, with
                            // both connected, checkForUserWifiSettingAndStartService runs even
                            // though the cellular-only flag is set.
                            if (lGenericConnectivityManager.isMobileDataConnected()) {
                                logger.d("mobile data is connected");
                                if (lGenericConnectivityManager.isWifiConnected()) {
                                    logger.d("user is present in WiFi");
                                    checkForUserWifiSettingAndStartService();
                                } else if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    logger.d("mobile data is connected");
                                    checkForUserMobileDataSettingAndStartService();
                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }else
                {
                    logger.d("APP is not in ACTIVATED state so imap operations are blocked");
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_activate_the_application), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The multi-selection controller enters a contextual action mode when rows are checked,
        // and its listener turns that mode into the footer swaps and menu actions below.
        MultiSelectionUtil.attachMultiSelectionController(trash_listview, (AppCompatActivity) getActivity(), new MultiSelectionUtil.MultiChoiceModeListener() {

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                Log.d(TAG, "onDestroyActionMode called");
                // Leaving the mode clears mCABMode so save, delete and share go back to working on
                // the playing item, and it restores the normal footer.
                setmCABMode(false);
                mTrashCallIcon.setVisibility(View.VISIBLE);
                mTrashSelectedFooterButtons.setVisibility(View.GONE);
                mTrashNonSelectedFooterButtons.setVisibility(View.VISIBLE);
                mActionMode = null;
            }


            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "onCreateActionMode called");
                getActivity().getMenuInflater().inflate(R.menu.message_play_menu, menu);
                setmCABMode(true);
                dontContinueAudioPlay();
                mTrashSelectedFooterButtons.setVisibility(View.VISIBLE);
                mTrashNonSelectedFooterButtons.setVisibility(View.GONE);
                mActionMode = mode;
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {

                    // Mark unheard: loads a Trash for each checked _id and skips ids with no row.
                    // It then passes the list to the flag-update service with Flag.UNHEARD and
                    // true, behind the same network gate as the refresh icon, except that failures
                    // are only logged or toasted.
                    case R.id.mark:
                        long[] checkedItemIdsForUnReadStatus = trash_listview.getCheckedItemIds();
                        TrashTableHandler trashTableHandler4UnReadStatus = new TrashTableHandler(getActivity());
                        // Name of the server mailbox for trash, which the flag-update service
                        // needs to find these messages.
                        String mbx = Utils.getresponseSharedPref().getMailBoxTrash();
                        ServiceHandler serviceHandler4UnReadStatus = new ServiceHandler(getActivity());
                        ArrayList unreadTrashObjectArray = new ArrayList();
                        for(int i = 0; i<checkedItemIdsForUnReadStatus.length;i++){

                            Log.d("-->","getCheckedItemIds - "+checkedItemIdsForUnReadStatus[i]);

                            Trash trash4UnReadStatus = trashTableHandler4UnReadStatus.getTrashbyID(String.valueOf(checkedItemIdsForUnReadStatus[i]));
                            if(trash4UnReadStatus!=null){
                                unreadTrashObjectArray.add(trash4UnReadStatus);
                            }
                        }

                        lGenericConnectivityManager = GenericConnectivityManager.getInstance();

                        boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                        Log.i(TAG, "cellularOnlyStatus" +cellularOnlyStatus);
                        boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                        Log.i(TAG, "forceToCellularData" +forceToCellularData);
                        if(!cellularOnlyStatus){

                            // Off the cellular-only path, any connection is enough; with no
                            // connection the flag change is only logged and not queued.
                            if(lGenericConnectivityManager.isConnected()){
                                serviceHandler4UnReadStatus.startFlagsUpdateService(mbx, unreadTrashObjectArray,
                                        Flag.UNHEARD, true, TAG);
                            }else {
                                Log.i(TAG, "There is no internet connection");
                            }

                        }else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                                if (lGenericConnectivityManager.isConnected()) {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        serviceHandler4UnReadStatus.startFlagsUpdateService(mbx, unreadTrashObjectArray,
                                                Flag.UNHEARD, true, TAG);
                                    } else {
                                        lGenericConnectivityManager.forceToConnectCellularData();

                                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                        Handler handler = new Handler();
                                        // The delayed runnable keeps its own references to the
                                        // service handler, the mailbox name and the collected
                                        // rows, so the flag update still has its data after the
                                        // mode has finished.
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                    Log.i(TAG, "Celular data connected");
                                                    serviceHandler4UnReadStatus.startFlagsUpdateService(mbx, unreadTrashObjectArray,
                                                            Flag.UNHEARD, true, TAG);
                                                } else if (isAdded()) {
                                                    Log.i(TAG, "Celular data not:connected");
                                                    Toast.makeText(getActivity(), R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, 5000);
                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                    serviceHandler4UnReadStatus.startFlagsUpdateService(mbx, unreadTrashObjectArray,
                                            Flag.UNHEARD, true, TAG);
                                } else {
                                    Toast.makeText(getActivity(), R.string.no_cellular_data_connection, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // The mode ends at once, even while a delayed cellular retry is still
                        // pending, because that retry does not need the selection.
                        mode.finish();
                        return true;

                    // Save moves messages from the trash to the saved state by rewriting their
                    // folder state to TRASH_SAVED. A result of 0 or more from the table handler
                    // counts as success.
                    case R.id.save:

                        if (ismCABMode()) {
                            // Checked ids are the adapter's stable ids, which here are the trash
                            // rows' _id values.
                            long[] checkedItemIds = trash_listview.getCheckedItemIds();

                            for (long number : checkedItemIds) {
                                logger.d("number: " + number);
                            }

                            if (checkedItemIds.length > 0) {
                                logger.d("selection");
                                TrashTableHandler trashTableHandler = new TrashTableHandler(getActivity());


                                List<Trash> TrashList = new ArrayList<Trash>();
                                String trashId;
                                Trash trash;
                                for (int i = 0, len = checkedItemIds.length; i < len; i++) {
                                    trashId = checkedItemIds[i] + "";
                                    trash = trashTableHandler.getTrashbyID(trashId);
                                    if (trash != null) {
                                        logger.d("amr: " + trash.getAmrFile());
                                        logger.d("dateandtime: " + trash.getDateAndTime());
                                        logger.d("time: " + trash.getDurationTime());
                                        logger.d("time: " + trash.getSenderNumber());
                                        TrashList.add(trash);
                                    }

                                }

                                if (TrashList.size() > 0) {
                                    int updateFolderStateOfInboxItem = 0;
                                    // Each saved row stops playback, shows a toast and refreshes
                                    // right away, so saving three rows shows the save toast three
                                    // times and runs refresh() four times, counting the one after
                                    // the loop.
                                    for (Trash trashItem : TrashList) {
                                        TrashTableHandler inboxTableHandler = new TrashTableHandler(getActivity());
                                        updateFolderStateOfInboxItem = inboxTableHandler.updateFolderStateOfTrashItem(trashItem.getUId(), Utils.FolderState.TRASH_SAVED);

                                        if (updateFolderStateOfInboxItem >= 0) {
                                            dontContinueAudioPlay();

                                            Toast.makeText(getActivity(), R.string.save_message, Toast.LENGTH_SHORT).show();
                                            refresh();

                                        } else {
                                            logger.d("unable to change the folderState of trash item with uid: " + trashItem.getUId());
                                            Toast.makeText(getActivity(), R.string.unable_save, Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    if (TrashList.size() == 0) {
                                        logger.d("all items saved");
                                    } else {
                                        logger.d("all items not saved");
                                    }

                                    refresh();

                                } else {
                                    logger.d("no selection");
                                }
                            }

                            // After a save from the checked rows, the contextual mode is ended so
                            // the list leaves selection state.
                            releaseCABmode();
                        } else {
                            // Outside the contextual mode, save acts only on the playing message.
                            // With nothing playing (-1) it asks the user to pick one.
                            int playingId = getPlayingId();
                            if (playingId != -1) {
                                TrashTableHandler trashTableHandler = new TrashTableHandler(getActivity());
                                Trash trash = trashTableHandler.getTrashbyID(playingId + "");

                                // A playing id with no matching row is reported with the same
                                // "already saved" toast as a row already in TRASH_SAVED.
                                if (trash == null) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
                                } else if (trash.getFolderState() == Utils.FolderState.TRASH_SAVED) {
                                    logger.d("no need to save as inbox with uid " + trash.getUId() + " is already saved");
                                    Toast.makeText(getActivity(), getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
                                } else {
                                    int updateFolderStateOfInboxItem = trashTableHandler.updateFolderStateOfTrashItem(trash.getUId(), Utils.FolderState.TRASH_SAVED);

                                    if (updateFolderStateOfInboxItem >= 0) {
                                        logger.d("changed the folderState of inbox item with uid: " + trash.getUId());

                                        dontContinueAudioPlay();

                                        Toast.makeText(getActivity(), getResources().getString(R.string.save_message), Toast.LENGTH_SHORT).show();

                                        refresh();

                                    } else {
                                        logger.d("unable to change the folderState of inbox item with uid: " + trash.getUId());
                                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_save), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                logger.d("no item is playing so no save option");
                                Toast.makeText(getActivity(), getResources().getString(R.string.select_message_save), Toast.LENGTH_LONG).show();
                            }
                        }

                        return true;

                    // Returning false lets other menu handlers see items this menu does not own.
                    default:
                        return false;

                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Update the CAB title and footer icons for the current selection
                mode.setTitle(trash_listview.getCheckedItemIds().length + " selected");

                mTrashCallIcon.setVisibility(View.GONE);

                if (trash_listview.getCheckedItemIds().length == 1) {
                    mTrashAddIcon.setVisibility(View.VISIBLE);
                } else {
                    mTrashAddIcon.setVisibility(View.GONE);
                }

                // Repaints the rows so setBackground can mark checked ones with the pressed
                // colour.
                trashListAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing to update on invalidate()
                return false;
            }
        });


        // Delete. In the contextual mode it works on the checked rows, otherwise on the playing
        // item. Either way it asks for confirmation only when a connection exists, and then gates
        // the work on the cellular preferences before getAllowDelete marks the rows and starts the
        // server-side deletion.
        mTrashDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ismCABMode()) {
                    logger.d("stable ?=" + trashListAdapter.hasStableIds());
                    long[] checkedItemIds = trash_listview.getCheckedItemIds();
                    final String[] whereArgs = new String[checkedItemIds.length];
                    for (int no = 0; no < checkedItemIds.length; no++) {
                        whereArgs[no] = Long.toString(checkedItemIds[no]);
                        logger.d("----> Deleting row from TRASH of _id = " + whereArgs[no]);
                    }


                    // Ids with no row in the trash table are dropped, so the dialog appears only
                    // if at least one checked id still resolves.
                    if (checkedItemIds.length > 0) {
                        logger.d("selection");
                        TrashTableHandler trashTableHandler = new TrashTableHandler(getActivity());
                        final List<Trash> deleteArray = new ArrayList<Trash>();

                        for (long id : checkedItemIds) {
                            Trash trash = trashTableHandler.getTrashbyID(String.valueOf(id));

                            if (trash != null) {
                                logger.d("amr: " + trash.getAmrFile());
                                logger.d("dateandtime: " + trash.getDateAndTime());
                                logger.d("time: " + trash.getDurationTime());
                                logger.d("time: " + trash.getSenderNumber());
                                deleteArray.add(trash);
                            }
                        }

                        if (deleteArray.size() > 0) {

                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();

                            // A first connectivity check before the confirmation dialog. The
                            // positive button checks again, because the network can change while
                            // the dialog is open.
                            if (lGenericConnectivityManager.isConnected()) {



                                // The dialog has no title; its question is a TextView styled with
                                // the theme colour inside a vertical layout.
                                AlertDialog.Builder demobuilder = new AlertDialog.Builder(getActivity());
                                LinearLayout demolayout = new LinearLayout(getActivity());

                                demolayout.setOrientation(LinearLayout.VERTICAL);
                                demoParamenters = new TextView(getActivity());
                                demoParamenters.setText(getResources().getString(R.string.are_you_sure));
                                demoParamenters.setPadding(25, 15, 5, 15);
                                demoParamenters.setTextSize(18);
                                demoParamenters.setTextColor(getResources().getColor(R.color.theme_color));
                                demolayout.addView(demoParamenters);

                                demobuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        if(lGenericConnectivityManager==null){
                                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                                        }

                                        boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                                        Log.i(TAG, "cellularOnlyStatus" +cellularOnlyStatus);
                                        boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                                        Log.i(TAG, "forceToCellularData" +forceToCellularData);
                                        // The same three-way gate as mark unheard: any connection
                                        // off the cellular-only path; forced cellular on API 23
                                        // and later, with a bind request and a 5000 ms recheck;
                                        // otherwise mobile data required.
                                        if(!cellularOnlyStatus){

                                            if (lGenericConnectivityManager.isConnected()) {
                                                getAllowDelete(deleteArray);
                                            } else {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                                            }
                                        }else {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                                                if (lGenericConnectivityManager.isConnected()) {
                                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                                        getAllowDelete(deleteArray);
                                                    } else {
                                                        lGenericConnectivityManager.forceToConnectCellularData();

                                                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            public void run() {
                                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                                    Log.i(TAG, "Celular data connected");
                                                                    getAllowDelete(deleteArray);
                                                                } else if (isAdded()) {
                                                                    Log.i(TAG, "Celular data not:connected");
                                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }, 5000);
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                                    getAllowDelete(deleteArray);
                                                } else {
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }

                                })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                AlertDialog demoalertDialog = demobuilder.create();
                                demoalertDialog.setView(demolayout);

                                demoalertDialog.show();

                            }else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            logger.d("no selection");
                        }
                    }

                    // The mode is ended right after the dialog is shown. The dialog works from the
                    // captured deleteArray, not the list's checked ids, so it does not depend on
                    // the selection once the mode is gone.
                    releaseCABmode();

                } else {
                    // Outside the contextual mode, delete targets the playing message. Playback
                    // stops before the dialog so the player is not left on a row that is about to
                    // disappear.
                    logger.d("playing");
                    int playingId = getPlayingId();
                    if (playingId != -1) {
                        TrashTableHandler trashTableHandler = new TrashTableHandler(getActivity());
                        final Trash trash = trashTableHandler.getTrashbyID(playingId + "");

                        // Deleting the playing item needs the app state "ACTIVATED". Otherwise a
                        // missing row is only logged, and an existing one gets the activation
                        // toast.
                        if (Utils.getresponseSharedPref().getAppState().equals("ACTIVATED")) {

                            dontContinueAudioPlay();

                            final List<Trash> deleteArray = new ArrayList<Trash>();
                            deleteArray.add(trash);

                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();

                            if (lGenericConnectivityManager.isConnected()) {

                                AlertDialog.Builder demobuilder = new AlertDialog.Builder(getActivity());
                                LinearLayout demolayout = new LinearLayout(getActivity());

                                demolayout.setOrientation(LinearLayout.VERTICAL);
                                demoParamenters = new TextView(getActivity());
                                demoParamenters.setText(getResources().getString(R.string.are_you_sure));
                                demoParamenters.setPadding(25, 15, 5, 15);
                                demoParamenters.setTextSize(18);
                                demoParamenters.setTextColor(getResources().getColor(R.color.theme_color));
                                demolayout.addView(demoParamenters);

                                demobuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        if(lGenericConnectivityManager==null){
                                            lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                                        }

                                        boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                                        Log.i(TAG, "cellularOnlyStatus" +cellularOnlyStatus);
                                        boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                                        Log.i(TAG, "forceToCellularData" +forceToCellularData);
                                        if (!cellularOnlyStatus) {

                                            if (lGenericConnectivityManager.isConnected()) {
                                                getAllowDelete(deleteArray);
                                            } else {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                                            }
                                        }else {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                                                if (lGenericConnectivityManager.isConnected()) {
                                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                                        getAllowDelete(deleteArray);
                                                    } else {
                                                        lGenericConnectivityManager.forceToConnectCellularData();

                                                        Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            public void run() {
                                                                if (GenericConnectivityManager.cellularNetworkbinded) {
                                                                    Log.i(TAG, "Celular data connected");
                                                                    getAllowDelete(deleteArray);
                                                                } else if (isAdded()) {
                                                                    Log.i(TAG, "Celular data not:connected");
                                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }, 5000);
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                if (lGenericConnectivityManager.isMobileDataConnected()) {
                                                    getAllowDelete(deleteArray);
                                                } else {
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cellular_data_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }

                                })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                AlertDialog demoalertDialog = demobuilder.create();
                                demoalertDialog.setView(demolayout);

                                demoalertDialog.show();

                            }else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.mobile_network_not_available), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (trash == null) {
                                logger.d("trash cursor is empty");
                                return;
                            }
                            logger.d("APP is not in ACTIVATED state so imap operations are blocked");
                            Toast.makeText(getActivity(), getResources().getString(R.string.please_activate_the_application), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        logger.d("no item is playing so no delete option");
                        Toast.makeText(getActivity(), R.string.messagedelete, Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Share sends the audio of the chosen messages through a send-multiple chooser, with a
        // text summary of each message, and then records that those messages were shared.
        mTrashShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ArrayList<Uri> uri = new ArrayList<Uri>();
                StringBuilder sb = new StringBuilder();
                String sinboxTextMsg = "";
                Uri trashUri = TrashTableContentProvider.CONTENT_URI;

                long[] checkedItemIds = trash_listview.getCheckedItemIds();
                final String[] whereArgs;
                // Checked rows in the contextual mode, otherwise just the playing id. If nothing
                // plays, that id is -1, no row matches, and the user sees the no-audio toast.
                if (ismCABMode()) {
                    whereArgs = new String[checkedItemIds.length];
                    for (int no = 0; no < checkedItemIds.length; no++) {
                        whereArgs[no] = Long.toString(checkedItemIds[no]);
                    }
                } else {
                    int playingId = getPlayingId();
                    whereArgs = new String[]{Integer.toString(playingId)};
                }


                // The selection closes and opens parentheses in the middle, so it forms valid SQL
                // only when wrapped as (selection). For example, ids 3 and 7 give (FolderState =
                // n) AND (_id IN (3, 7)), where n is the TRASH ordinal.
                String selectionId = "FolderState = " + Utils.FolderState.TRASH.ordinal()
                        + ") AND (_id IN ("
                        + TextUtils.join(", ", whereArgs) + ")";


                Cursor cursor = getActivity().getContentResolver().query(trashUri, null, selectionId, null, null);

                Log.d(TAG, "--->cursor count" + cursor.getCount());

                ArrayList<String> sharedMessageUidArray = new ArrayList<String>();

                while (cursor.moveToNext()) {

                    String amrFilePath = cursor.getString(cursor
                            .getColumnIndex("AmrFile"));


                    // Rows with an empty audio path are skipped, as are rows whose audio
                    // Utils.createCachedFile cannot copy to a shareable file, so they add neither
                    // an attachment nor text.
                    if (amrFilePath != null && amrFilePath.length() > 0) {

                        Log.d(TAG, "---> amr =" + Uri.parse(cursor.getString(cursor.getColumnIndex("AmrFile"))));
                        String file = Utils.createCachedFile(activity, cursor.getString(cursor
                                .getColumnIndex("AmrFile")));
                        if (file == null) {
                            continue;
                        }
                        String textContent = cursor
                                .getString(cursor
                                        .getColumnIndex("TextContent"));
                        // The sender number is wrapped in double quotes inside the summary text.
                        String senderNumber = "\"" + cursor.getString(cursor
                                .getColumnIndex("SenderNumber")) + "\"";

                        String paramDateandtime = cursor.getString(cursor
                                .getColumnIndex("DateAndTime"));

                        String duration = cursor.getString(cursor
                                .getColumnIndex("DurationTime"));

                        String urgency = cursor.getString(cursor
                                .getColumnIndex("UrgencyLevel"));
                        String sensitivity = cursor.getString(cursor
                                .getColumnIndex("SensitivityLevel"));

                        // DurationTime must hold an integer string for parseInt;
                        // UIUtils.timeConversion turns that number into the display text.
                        String appendedContent = UIUtils.timeConversion(Integer.parseInt(duration));

                        String append_text = getResources().getString(R.string.you_have_new_message) + "\n" +
                                getResources().getString(R.string.from) + " " + senderNumber + "\n" +
                                getResources().getString(R.string.duration) + " " + appendedContent + "\n" +
                                getResources().getString(R.string.date_new) + " " + paramDateandtime + "\n" +
                                getResources().getString(R.string.type) + "\n" +
                                getResources().getString(R.string.priority) + " " + urgency + "\n" +
                                getResources().getString(R.string.sensitivity) + " " + sensitivity + "\n" +
                                getResources().getString(R.string.call_back_number);


                        final File attachmentFile = new File(file);
                        // The authority is the package name plus a fixed suffix and has to match a
                        // FileProvider declared by the app, or getUriForFile throws
                        // IllegalArgumentException.
                        Uri tempUri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getPackageName() + ".my.package.name.provider", attachmentFile);

                        logger.d("uritemp=" + tempUri);
                        uri.add(tempUri);

                        logger.d("uid: " + cursor.getString(cursor.getColumnIndex("Uid")));
                        // Only rows that actually produced an attachment are recorded as shared.
                        sharedMessageUidArray.add(cursor.getString(cursor.getColumnIndex("Uid")));

                        // Text from several rows is chained into one EXTRA_TEXT. sinboxTextMsg is
                        // taken before the line separator is added, so with rows A and B the text
                        // is A's content and block, a separator, then B's content and block, with
                        // no trailing separator.
                        if (textContent != null) {
                            sb.append(textContent);
                            sb.toString();

                            sb.append(append_text);

                            sinboxTextMsg = sb.toString();

                            sb.append(System.getProperty("line.separator"));
                        }

                    }

                }


                cursor.close();

                // The chooser opens only when at least one attachment exists; the share records
                // are still written below for whatever rows were collected.
                if (uri.size() > 0) {
                    Intent mThreeAttachmentintent = new Intent();

                    mThreeAttachmentintent.setAction(Intent.ACTION_SEND_MULTIPLE);

                    mThreeAttachmentintent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
                    // Every attachment is declared as AMR audio, because each one comes from the
                    // AmrFile column.
                    mThreeAttachmentintent.setType("audio/amr");

                    mThreeAttachmentintent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_extra_subject));
                    mThreeAttachmentintent.putExtra(Intent.EXTRA_TEXT, sinboxTextMsg);

                    activity.startActivity(Intent.createChooser(mThreeAttachmentintent, getResources().getString(R.string.share_chooser_title)));
                } else {
                    Toast.makeText(getActivity(), R.string.There_is_no_audio_for_this_message, Toast.LENGTH_SHORT).show();
                }

                // Uses the application context, so the status update does not depend on this
                // fragment's activity.
                final TrashTableHandler trashTableHandler = new TrashTableHandler(ApplicationContextProvider.getContext());

                if (sharedMessageUidArray.size() > 0) {
                    for (String currentUid : sharedMessageUidArray) {
                        trashTableHandler.updateTrashSharingMessageBackStatus(currentUid, true);
                    }
                }
            }
        });

        // Call-back works only on the playing message. The literal sender "unknown" and null
        // numbers are refused; otherwise the call-back status is recorded, playback is paused, and
        // an ACTION_CALL intent dials the number, which needs the CALL_PHONE permission.
        mTrashCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playingId = getPlayingId();

                if (playingId != -1) {
                    TrashTableHandler trashTableHandler = new TrashTableHandler(getActivity());

                    Trash trash = trashTableHandler.getTrashbyID(String.valueOf(playingId));

                    if (trash != null && trash.getSenderNumber() != null && !trash.getSenderNumber().equals("unknown")) {
                        trashTableHandler.updateTrashCallBackStatus(trash.getUId(), true);
                        AudioPlayImpl.pausePlayer();
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse("tel:" + trash.getSenderNumber()));
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), R.string.cannot_call_unknown_number, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.playview_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mTrashAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true result, "already a contact", is only logged here; the method does its
                // own toasts and launches the contact editor itself.
                if (matchPhoneNumberFromNativeContact()) {
                    logger.d("This number is already there in the Contacts database");
                }
            }
        });
        // Needed so onPrepareOptionsMenu runs and adds the search menu.
        setHasOptionsMenu(true);

        // Created here so onDestroyView has a task to cancel even if refresh() never ran.
        cfuc = new checkForUnheardCount();

        return view;
    }

    /**
     * Re-reads the theme each time and gives both speaker icons a speaker and a headphones
     * drawable; UIUtils decides which one to show from the current route. Two theme names use the
     * light set, the rest use the dark set, and unknown names change nothing.
     */
    private void setSpeakerIcons() {

        String userSelectedTheme = getActivity().getSharedPreferences(prefName, 0).getString("CUSTOMIZATION_NAME", "MOVIUS");
        /* Set the speaker icons */
        if (userSelectedTheme.equalsIgnoreCase("MOVIUS")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("CHOICEPHONE")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);
        } else if (userSelectedTheme.equalsIgnoreCase("OPENMOBILE")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("UNITEDWIRELESS")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("PANHANDLE")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("NORTHWESTCELL")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("CHATMOBILITY")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_light,
                    R.drawable.ic_action_headphones_light);
        } else if (userSelectedTheme.equalsIgnoreCase("BLUEGRASSCELLULAR")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("MONACOTELECOM")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("NEXTECHWIRELESS")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("TBAYTEL")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("TRIANGLEMOBILE")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        } else if (userSelectedTheme.equalsIgnoreCase("CELLULARONE")) {
            UIUtils.setSpeakerIcon(mTrashSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);

            UIUtils.setSpeakerIcon(mTrashSelectedSpeakerIcon, R.drawable.ic_action_volume_on_dark,
                    R.drawable.ic_action_headphones_dark);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adjust-resize lets the list shrink above the soft keyboard while searching.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The adapter starts with no cursor; onLoadFinished swaps in each loader's result.
        // Anything that touches trashListAdapter must run after this point.
        trashListAdapter = new TrashListAdapter(getActivity(), null, true);
        trash_listview.setAdapter(trashListAdapter);
    }

    /**
     * Marks each row as deleted in the local database, then, if the mark succeeded, refreshes and
     * asks the service to delete the messages from the trash mailbox on the server.
     */
    private void getAllowDelete(List<Trash> deleteArray){
        ServiceHandler serviceHandler = new ServiceHandler(getActivity());
        NewLocalDbCreator localDatabase = ApplicationContextProvider.newlocalDbCreator;

        int numberOfDeletedRows = -1;
        // numberOfDeletedRows keeps only the last row's result. For example, results 1, 1, 0 for
        // three rows mean no refresh and no server deletion for any of them.
        for (int deleteTrashArray = 0; deleteTrashArray < deleteArray.size(); deleteTrashArray++) {
            numberOfDeletedRows = localDatabase.updateTrashWithDeletedFlag(deleteArray.get(deleteTrashArray));
        }

        if (numberOfDeletedRows > 0) {
            refresh();
            //call to services
            String mbx_TrashBox = Utils.getresponseSharedPref().getMailBoxTrash();
            serviceHandler.startDeletingMessagesInBackground(mbx_TrashBox, deleteArray,TAG);

        }
    }

    /**
     * Add-to-contacts for the first checked row. If the sender number already matches a contact,
     * it says so, re-resolves names, ends the mode and returns true. If the row's name still
     * equals its number, it opens the contacts insert screen prefilled with that number. Every
     * other path, including after launching the editor, returns false.
     */
    private boolean matchPhoneNumberFromNativeContact() {

        long[] checkedItemIds = trash_listview.getCheckedItemIds();
        // The checked ids come from the contextual mode; with none checked, nothing happens.
        if(checkedItemIds.length > 0) {

            TrashTableHandler trashTableHandler = new TrashTableHandler(getActivity());
            List<Trash> listArray = new ArrayList<Trash>();
            for(long rowId : checkedItemIds) {
                Trash trash = trashTableHandler.getTrashbyID(Long.toString(rowId));
                if (trash != null) {
                    listArray.add(trash);
                }
            }

            if (listArray.isEmpty()) {
                return false;
            }

            String phoneNumber = listArray.get(0).getSenderNumber();

            if (!TextUtils.isEmpty(phoneNumber)) {
                // PhoneLookup matches numbers loosely, so a stored contact with a different format
                // of the same number still counts as a match.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(listArray.get(0).getSenderNumber()));
                String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                boolean contactExists = false;
                // The number already belongs to a contact
                if (cursor != null) {
                    // Only the count is needed, so the cursor is closed before any UI work.
                    int matchCount = cursor.getCount();
                    cursor.close();
                    if (matchCount > 0) {
                        contactExists = true;
                        Toast.makeText(getActivity() , R.string.contact_exists , Toast.LENGTH_SHORT).show();
                        // Called directly on this thread to rewrite sender names from the contacts
                        // and post a refresh, as a real change notification would.
                        trashObserver.onChange(true);
                        releaseCABmode();
                        return contactExists;
                    }
                }

                // TrashObserver stores the number as the sender name when no contact is found, so
                // a name equal to the number means no contact exists yet.
                if (listArray.get(0).getSenderNumber().equalsIgnoreCase(listArray.get(0).getSenderName())) {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    //put Contact display name here in the "name" field of the intent
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, " ");
                    //put the contact's number here, in the "phone" field of the intent
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, listArray.get(0).getSenderNumber());
                    // Request code 2 is only a tag for the result; the editor's outcome is not
                    // needed for this fragment's state.
                    startActivityForResult(intent, 2);
                    releaseCABmode();
                }
            }
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "--->onConfigurationChanged--->");
        // Re-runs the loader and counts so the list and title match the new configuration's
        // resources.
        refresh();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "--->onViewStateRestored--->");
        // Refreshes once the list's saved state has been reapplied, so the loader data lands on
        // the restored view.
        refresh();
    }

    @Override
    public void onResume() {
        logger.d("onresume");

        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // refresh() runs before the scroll restore so the list has its data and the saved row
        // exists.
        refresh();

        // The position saved in onPause is applied only when it is past the first row. For
        // example, row 12 with offset -30 puts row 12 thirty pixels above the list's top.
        if (visibleIndexOfListview > 0) {
            logger.d("moving the listview");
            trash_listview.setSelectionFromTop(
                    visibleIndexOfListview, topViewIndex);

        }

        // The observer watches the inbox content URI and the contacts phone-lookup URI, with
        // descendants, so both new mail and contact edits trigger a name rewrite and a refresh.
        activity.getContentResolver().registerContentObserver(
                InboxTableContentProvider.CONTENT_URI, true, trashObserver);
        activity.getApplicationContext().getContentResolver().registerContentObserver(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, true, trashObserver);

        // Runs once at once so names changed while the screen was paused are picked up.
        trashObserver.onChange(true);

        // onPause stopped playback, so the normal footer is shown again.
        mTrashSelectedFooterButtons.setVisibility(View.GONE);
        mTrashNonSelectedFooterButtons.setVisibility(View.VISIBLE);
        // Each receiver registered here is unregistered in onPause. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two methods must
        // stay paired.
        registerForTrashSyncBroadcastInTrashFragment();
        registerForFlagsUpdateInTrashFragment();
        registerForMbuInTrashFragment();
        registerForServiceHandlerBroadcastReceiver();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // onPrepareOptionsMenu runs every time the menu is shown. The search item check keeps the
        // main menu and its listeners from being added twice.
        if (menu.findItem(R.id.action_search) == null) {
            getActivity().getMenuInflater().inflate(R.menu.mainmenu, menu);

            /* Search EditText View */
            mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

            // Clear any previously keyed search input
            mSearchView.setQuery("", false);

            /* Search the list based on the text entered */
            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Menu - Search View clicked");
                    ((NavigationActivity) getActivity()).closeDrawer();
                    dontContinueAudioPlay();
                    ((NavigationActivity) getActivity()).EnableORDisableToggleDrawer(false);
                    // Resets the empty view from the root view, so a search with no match shows
                    // the same empty placeholder.
                    trash_listview.setEmptyView(trash_listview.getRootView().findViewById(R.id.TrashEmpty));

                }
            });
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.d(TAG, "onQueryTextSubmit ---> arg0 -" + query + "-");
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.d(TAG, "onQueryTextChange ---> arg0 -" + newText + "-");
                    // Each keystroke stores the text and restarts the search loader for the
                    // current sort, so the list filters as the user types.
                    filterdata(newText);
                    return true;
                }

            });

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    Log.d(TAG, "onClose ---> ");
                    // An empty filter becomes the pattern %% in all three LIKE clauses, which
                    // matches every row where at least one of the three columns is not null.
                    filterdata("");
                    ((NavigationActivity) getActivity()).EnableORDisableToggleDrawer(true);

                    trash_listview.setEmptyView(trash_listview.getRootView().findViewById(R.id.TrashEmpty));

                    // Returning false lets the SearchView run its own clear-and-collapse handling.
                    return false;
                }
            });
        }

        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Starts the unfiltered loader that matches the current sort mode.
     */
    private void showListFromDb() {
        setInboxViewState(VIEW_STATE);
    }

    /**
     * Static, so it changes the sort mode for every instance.
     */
    public static void setVoiceMailViewState(int mViewState) {
        VIEW_STATE = mViewState;
    }

    public void refresh() {

        // A detached fragment has no activity or LoaderManager host, so the whole refresh is
        // skipped.
        if(!isAdded()){
            return;
        }
        setSpeakerIcons();

        // Sort choice "2" means sort by sender; any other value, including a missing one, means
        // sort by date.
        if(new SettingsSharedPref().getSortRadiobuttonSelection().equalsIgnoreCase("2")) {

            setVoiceMailViewState(LIST_VIEW_SORT_BY_SENDER);

        } else {

            setVoiceMailViewState(LIST_VIEW_SORT_BY_DATE);

        }
        // A fresh task each time, because an AsyncTask can execute only once.
        cfuc = new checkForUnheardCount();
        cfuc.execute();

        // With no search view yet, or an empty query, the plain loader runs. Otherwise the stored
        // searchText re-runs the filtered one, which onQueryTextChange keeps equal to the query.
        if(mSearchView != null) {
            if(mSearchView.getQuery().length() == 0) {
                showListFromDb();
            } else {
                Log.d(TAG, "refresh method has searchText as --->" + searchText + "-");
                filterdata(searchText);
            }
        } else {
            showListFromDb();
        }

        lazyLoad_Contact_Images();
    }

    /**
     * Queues a contact-picture load for each trash row. The query has no Visible or DeletedLocally
     * filter and no de-duplication, so a sender with five rows starts five tasks.
     */
    private void lazyLoad_Contact_Images() {

        Uri trashUri = TrashTableContentProvider.CONTENT_URI;
        String selection = "FolderState = "
                + Utils.FolderState.TRASH.ordinal();

        Cursor cursor = getActivity().getContentResolver().query(trashUri, null, selection, null,
                "SenderName ASC");


        while (cursor.moveToNext()) {
            String senderNumber = cursor.getString(cursor
                    .getColumnIndex("SenderNumber"));

            new ImageLoadTask().execute(senderNumber);

        }
        cursor.close();
    }

    /**
     * Looks up one sender's contact picture off the UI thread and stores it in the shared picture
     * map keyed by the sender number.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        String key;

        @Override
        protected void onPreExecute() {
            Log.i("ImageLoadTask", "Loading image...");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in
            // the background step visible to the result step.
            key = params[0];
            Log.i("ImageLoadTask", "Attempting to load image URL: " + params[0]);
            try {
                // Any exception becomes a null bitmap, which onPostExecute still stores for that
                // number.
                return Utils.getContactPicture(activity, params[0], false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Utils.setContactImg_Map(key, result);
            // The adapter is created in onActivityCreated, so a task that finishes before then
            // skips the repaint.
            if (trashListAdapter != null)
                trashListAdapter.notifyDataSetChanged();
            Log.i("ImageLoadTask", "Image refreshed for the image - " + key);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "TrashFragment itemclick listener");
        // Stops inline playback before opening the full player, so two players do not run at once.
        dontContinueAudioPlay();

        // The row's ViewHolder tag carries the Trash bound by the adapter, so no extra database
        // read is needed.
        final TrashListAdapter.ViewHolderTrash viewHolderTrash = (TrashListAdapter.ViewHolderTrash) view
                .getTag();
        Intent i = new Intent(getActivity(), NewVoiceMailPlayer.class);
        Bundle bundle = new Bundle();
        Trash selectedMessage = viewHolderTrash.trash;
        Log.d("tag", "selected messages's audio path" + selectedMessage.getAmrFile());

        bundle.putSerializable(SER_KEY, selectedMessage);

        // SENDER_OF_INTENT tells the player which list opened it.
        i.putExtra("SENDER_OF_INTENT", TAG);

        i.putExtras(bundle);

        startActivity(i);
    }


    /**
     * Shows a start toast and asks the IMAP service for a trash sync. It does nothing while
     * progressDialog is showing, and exceptions are printed instead of thrown.
     */
    private void performSync(Context context) {

        if (progressDialog != null && progressDialog.isShowing()) {
            logger.d("Already Syncing Trash");
        } else {
            try {
                Toast.makeText(context, context.getResources().getString(R.string.syncing_trash_started), Toast.LENGTH_SHORT).show();
                startImapServiceFetchForTrashInTrashFragment();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startImapServiceFetchForTrashInTrashFragment() {
        logger.d("startImapServiceFetchForTrashInTrashFragment");
        Intent intent = new Intent(getActivity(), ImapInterfaceService.class);
        // The service reads this extra as the ordinal of its ServiceSelector to pick the trash
        // sync job.
        intent.putExtra("com.sydera.SERVICE_SELECTION", Utils.ServiceSelector.SERVICE_SELECTION_TRASH_SYNC.ordinal());
        ImapInterfaceService.startAction(getActivity(), intent);
    }

    /**
     * Listens for both the normal and the first-time trash sync completion; one receiver handles
     * both.
     */
    private void registerForTrashSyncBroadcastInTrashFragment() {
        logger.d("registerForTrashSyncBroadcastInTrashFragment");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_TRASH_SYNC_FINISH");
        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_FIRST_TIME_TRASH_SYNC_FINISH");
        getActivity().registerReceiver(trashSyncBroadcastReceiverInTrashFragment, intentFilter);
    }

    /**
     * Flag changes made by the flag-update service arrive here and only trigger a refresh.
     */
    private void registerForFlagsUpdateInTrashFragment() {
        logger.d("registerForInboxSyncBroadcastinInboxFragment");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_FLAG_UPDATE");
        getActivity().registerReceiver(flagsUpdateBroadcastReceiverInTrashFragment, intentFilter);
    }

    private BroadcastReceiver trashSyncBroadcastReceiverInTrashFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            logger.d("trashSyncBroadcastReceiverInTrashFragment");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // getBoolean returns false when the extra is missing, so a broadcast without a status
            // counts as a failed sync.
            boolean transactionStatus = intent.getExtras().getBoolean("com.sydera.TRANSACTION_STATUS");

            if (!transactionStatus) {
                Toast.makeText(getActivity(), R.string.message_operation_failed, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(),getResources().getString(R.string.syncing_trash_done), Toast.LENGTH_SHORT).show();
            }

            // Refreshes whether the sync succeeded or failed, so the list always shows what the
            // database now holds.
            refresh();
        }
    };

    private BroadcastReceiver flagsUpdateBroadcastReceiverInTrashFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            logger.d("flagsUpdateBroadcastReceiverinInboxFragment");
            refresh();

        }
    };

    /**
     * Background mailbox-sync broadcasts refresh the list; the status extra is only logged.
     */
    private void registerForMbuInTrashFragment() {
        logger.d("registerForMbuInTrashFragment");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.BACKGROUND_SMS_SYNC_MAILBOX_BROADCAST_ACTION");
        getActivity().registerReceiver(mbuBroadcastReceiverinTrashFragment, intentFilter);
    }

    private BroadcastReceiver mbuBroadcastReceiverinTrashFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            logger.d("mbuBroadcastReceiverinTrashFragment");

            // A missing status reads as false and is logged as a failure; the refresh happens
            // either way.
            boolean transactionStatus = intent.getExtras().getBoolean("com.sydera.BACKGROUND_TRANSACTION_STATUS");
            if (!transactionStatus) {
                logger.d("mbuBroadcastReceiverinTrashFragment not success");
            }
            refresh();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Saves the adapter index of the first visible row and its pixel offset, for example 12
        // and -30, which onResume passes back to setSelectionFromTop.
        visibleIndexOfListview = trash_listview.getFirstVisiblePosition();
        topView = trash_listview.getChildAt(0);
        // With no child views the offset falls back to 0.
        topViewIndex = (topView == null) ? 0 : (topView.getTop() - trash_listview.getPaddingTop());

        activity.getContentResolver().unregisterContentObserver(trashObserver);

        // ServiceHandler keeps one static progress dialog. Dismissing it here keeps it from
        // outliving this screen, and any exception from the dismiss is ignored.
        try {
            if (ServiceHandler.mProgressDialog != null
                    && ServiceHandler.mProgressDialog.isShowing()) {
                ServiceHandler.mProgressDialog.dismiss();
            }

        } catch (Exception e) {

        }

        // Playback stops when leaving the screen, which resets the footer and the adapter's
        // playing id.
        dontContinueAudioPlay();
        // Unregisters the four receivers registered in onResume; the service-handler one was
        // registered through the cached activity, which is the same activity.
        getActivity().unregisterReceiver(trashSyncBroadcastReceiverInTrashFragment);
        getActivity().unregisterReceiver(flagsUpdateBroadcastReceiverInTrashFragment);
        getActivity().unregisterReceiver(mbuBroadcastReceiverinTrashFragment);
        getActivity().unregisterReceiver(registerForServiceHandlerBroadcastReceiverinTrashFragment);


    }

    /**
     * Applies the user's Wi-Fi download choice: "0" syncs at once, "1" refuses with a toast, "2"
     * asks in a dialog and syncs on Yes. Any other value is logged as an error.
     */
    private void checkForUserWifiSettingAndStartService() {

        // Captured once so the dialog's Yes listener can still pass a context to performSync.
        final FragmentActivity context = TrashFragment.this.getActivity();

        if (pref == null) {
            pref = new SettingsSharedPref();
        }

        if (pref.getDownloadWifi().equals("0")) {

            logger.d(" user selected always download in wifi");

            performSync(context);

        } else if (pref.getDownloadWifi().equals("1")) {

            logger.d("stopping download as user selected never download in wifi");

            Toast.makeText(getActivity(), R.string.wifi_never_download_toast,
                    Toast.LENGTH_SHORT).show();

        } else if (pref.getDownloadWifi().equals("2")) {

            logger.d(" user selected ask before download in wifi");

            // getActivity() is null once the fragment is detached; then no dialog is built and
            // only an error is logged.
            if (context != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);

                builder.setPositiveButton(
                        R.string.wifi_confirmation_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                logger.d("proceeding download as user selected yes in wifi confirmation download dialog");
                                dialog.dismiss();
                                performSync(context);


                            }
                        });


                builder.setNegativeButton(R.string.wifi_confirmation_dialog_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                logger.d("stopping download as user selected no in wifi confirmation download dialog");


                            }
                        });


                wifiAlertDialog = builder.create();

                // The title is set on the built dialog rather than on the builder.
                wifiAlertDialog.setTitle(context.getBaseContext().getResources()
                        .getString(R.string.wifi_confirmation_dialog_title));

                wifiAlertDialog.show();


            } else {
                logger.e("activity is null for creating dialog");
            }

        } else {

            logger.e("wrong value for wifi user setting");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop of TrashFragment");
        // Stopping ends any contextual mode, so the footer and selection are normal when the
        // screen returns.
        releaseCABmode();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart of TrashFragment");
    }

    /**
     * Roaming rule: with the roaming checkbox off, download is refused with a toast. With it on,
     * choice "1" refuses and "2" asks in a dialog and syncs on Yes. Any other choice, including
     * "0", falls through with no action in this method.
     */
    private void checkForUserRoamingSettingAndStartService() {

        if (pref == null) {
            pref = new SettingsSharedPref();
        }

        if (pref.getRoamingCheckBoxValue()) {

            logger.d("cotinuing sync in roaming as user selected roaming checkbox");

            final FragmentActivity context = TrashFragment.this.getActivity();

            if (pref.getRoamingRadioButtonSelection().equals("1")) {

                logger.d("stopping download as user selected never download in wifi");

                Toast.makeText(getActivity(), getResources().getString(R.string.no_download_in_roaming),
                        Toast.LENGTH_LONG).show();

            } else if (pref.getRoamingRadioButtonSelection().equals("2")) {

                logger.d(" user selected ask before download in wifi");

                if (context != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);

                    builder.setPositiveButton(
                            R.string.roaming_confirmation_dialog_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    logger.d("proceeding download as user selected yes in wifi confirmation download dialog");

                                    dialog.dismiss();
                                    performSync(context);

                                }
                            });

                    builder.setNegativeButton(R.string.roaming_confirmation_dialog_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.dismiss();
                                    logger.d("stopping download as user selected no in wifi confirmation download dialog");

                                }
                            });


                    roamingAlertDialog = builder.create();

                    roamingAlertDialog.setTitle(context.getBaseContext().getResources()
                            .getString(R.string.roaming_confirmation_dialog_title));

                    roamingAlertDialog.show();


                } else {
                    logger.e("activity is null for creating dialog");
                }

            }


        } else {

            logger.d("stopping sync in roaming as user selected no sync in roaming");

            Toast.makeText(getActivity(), getResources().getString(R.string.no_download_in_roaming),
                    Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Same three-way rule as the Wi-Fi check, but on the mobile-data setting: "0" syncs, "1"
     * refuses with a toast, "2" asks first, and anything else is logged.
     */
    private void checkForUserMobileDataSettingAndStartService() {

        final FragmentActivity context = TrashFragment.this.getActivity();

        if (pref == null) {
            pref = new SettingsSharedPref();
        }

        if (pref.getDownloadMobileData().equals("0")) {

            logger.d(" user selected always download in Mobile Data");

            performSync(context);

        } else if (pref.getDownloadMobileData().equals("1")) {

            logger.d("stopping download as user selected never download in Mobile Data");

            Toast.makeText(getActivity(), R.string.mobile_data_download_never_download_toast,
                    Toast.LENGTH_SHORT).show();

        } else if (pref.getDownloadMobileData().equals("2")) {

            logger.d(" user selected ask before download in Mobile Data");

            if (context != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);

                builder.setPositiveButton(
                        R.string.mobile_data_download_confirmation_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                logger.d("proceeding download as user selected yes in Mobile Data confirmation download dialog");
                                dialog.dismiss();
                                performSync(context);


                            }
                        });


                builder.setNegativeButton(R.string.mobile_data_download_confirmation_dialog_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                logger.d("stopping download as user selected no in Mobile Data confirmation download dialog");


                            }
                        });


                mobileDataAlertDialog = builder.create();

                mobileDataAlertDialog.setTitle(context.getBaseContext().getResources()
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
     * Back or Up. If the search view is open, it clears the query, collapses the search, refreshes
     * and re-enables the drawer toggle. Otherwise it only clears, collapses and re-enables the
     * toggle.
     */
    public void onBackPressedCustomMethod() {

        if (mSearchView != null && !mSearchView.isIconified()) {
            logger.d("current query string: " + mSearchView.getQuery());
            logger.d("current query string length: " + mSearchView.getQuery().length());
            // Submitting an empty query also fires onQueryTextChange, which runs filterdata("")
            // before the collapse.
            mSearchView.setQuery("", true);
            mSearchView.onActionViewCollapsed();
            refresh();
            ((NavigationActivity) getActivity()).EnableORDisableToggleDrawer(true);
        } else {
            mSearchView.setQuery("", true);
            mSearchView.onActionViewCollapsed();
            ((NavigationActivity) getActivity()).EnableORDisableToggleDrawer(true);
        }

    }

    /**
     * Counts the trash messages and the unheard ones off the UI thread and writes them into the
     * title. Counting matches the list: locally deleted rows ('D') are left out.
     */
    private class checkForUnheardCount extends AsyncTask<Void, Integer, Void> {
        Uri deletedURI;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;

        private int total,unheard;

        /**
         * Starts both counts at 0, so a run that finds no activity leaves 0/0.
         */
        checkForUnheardCount() {
            deletedURI = null;
            projection = null;
            selection = null;
            selectionArgs = null;
            sortOrder = null;
            total =0;
            unheard =0;
        }

        @Override
        protected void onPreExecute() {
            // Shows the current title at once, before the counts change it.
            getActivity().setTitle(mTitle);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            deletedURI = TrashTableContentProvider.CONTENT_URI;
            projection = null;
            // Total is the rows in the TRASH folder that are not marked deleted locally. Unlike
            // the loaders, it does not check Visible.
            selection = "FolderState = " + Utils.FolderState.TRASH.ordinal() + " AND DeletedLocally <> 'D'";
            selectionArgs = null;
            sortOrder = null;
            Log.d(TAG, "checkForunheardcount - doInBackground");
            // The activity can go away while the task runs; then both counts stay 0.
            if (getActivity() != null) {
                Cursor totalCursor = getActivity().getContentResolver().query(deletedURI, projection, selection,
                        selectionArgs, sortOrder);
                total = totalCursor.getCount();
                totalCursor.close();
                publishProgress(total);

                deletedURI = TrashTableContentProvider.CONTENT_URI;
                projection = null;
                // Unbalanced parentheses again. Wrapped as (selection), it reads (FolderState = n)
                // AND (UnheardStatus = 1 AND DeletedLocally <> 'D').
                selection = "FolderState = " + Utils.FolderState.TRASH.ordinal()
                        + ") AND (UnheardStatus = 1 AND DeletedLocally <> 'D'";
                selectionArgs = null;
                sortOrder = null;
                Cursor unheardCursor = getActivity().getContentResolver().query(deletedURI, projection, selection,
                        selectionArgs, sortOrder);

                unheard = unheardCursor.getCount();
                unheardCursor.close();
            } else {
                Log.e(TAG, "oops! Activity is not there..");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (getActivity() != null) {
                // With 5 total and 2 unheard, the title becomes the deleted string followed by
                // (2/5). With 0 total, the previous title is kept.
                if (total > 0) {
                    mTitle = getResources().getString(R.string.deleted)
                            + "(" + unheard
                            + "/" + total
                            + ")";
                    getActivity().setTitle(mTitle);
                } else {
                    getActivity().setTitle(mTitle);
                }
            }


            // With no unheard messages, notifications are cleared and the title is set with the
            // counts even when both are 0, giving (0/0).
            if (TrashFragment.this.isAdded() && unheard < 1) {

                Utils.clearNotifications();

                mTitle = getResources().getString(R.string.deleted)
                        + "(" + unheard
                        + "/" + total
                        + ")";

                getActivity().setTitle(mTitle);
            }

            super.onPostExecute(result);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) may interrupt the background queries. A cancelled AsyncTask skips
        // onPostExecute, so no title is set on a view that is gone.
        cfuc.cancel(true);
    }

    /**
     * Rewrites the stored sender name of every trash row from the device contacts, then asks
     * mHandler to refresh the list.
     */
    class TrashObserver extends ContentObserver {
        public TrashObserver() {
            // With a null handler, onChange is called on whatever thread delivers the
            // notification, which is why the refresh is posted through mHandler.
            super(null);
        }

        public TrashObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {

            // Each row is read twice, once as a cursor row and once as a full Trash by _id, so
            // updateTrashMessageBody gets a complete object.
            TrashTableHandler trashTableHandler = new TrashTableHandler(getActivity());
            Uri trashUri = TrashTableContentProvider.CONTENT_URI;
            String selection = "FolderState = " + Utils.FolderState.TRASH.ordinal();

            Cursor trashCursor = getActivity().getContentResolver().query(trashUri, null, selection, null,
                    "SenderName ASC");

            while (trashCursor.moveToNext()) {
                Trash oldTrash = trashTableHandler
                        .getTrashbyID(trashCursor.getString(trashCursor
                                .getColumnIndex("_id")));
                if (oldTrash != null) {
                    // When no contact matches, the number itself becomes the name.
                    // matchPhoneNumberFromNativeContact relies on this when it tests name against
                    // number.
                    String contactName = Utils.getContactName(activity.getApplicationContext(), oldTrash.getSenderNumber());
                    if (contactName == null) {
                        if (oldTrash.getSenderNumber() != null)
                            oldTrash.setSenderName(oldTrash.getSenderNumber());
                    } else {
                        oldTrash.setSenderName(contactName);
                    }
                    trashTableHandler.updateTrashMessageBody(oldTrash);
                }
            }
            trashCursor.close();
            // The message text is only logged by mHandler; the message's arrival is what triggers
            // refresh().
            mHandler.obtainMessage(MSG_CONTACT_CHANGE, "Application database update called by ContactsObserver").sendToTarget();
            super.onChange(selfChange);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Lets changes made by this app's own writes trigger the observer too.
            return true;
        }
    }

    /**
     * Builds a loader for one of the four known ids; any other id returns null. All four keep only
     * rows with Visible = 1 in the TRASH folder that are not marked 'D'. The -30x ids sort by
     * SenderName ascending and the -40x ids by DateAndTime descending.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;

        if (id == -301) {
            // Returns a new CursorLoader
            Uri trashUri = TrashTableContentProvider.CONTENT_URI;
            String selection = "Visible = 1 AND FolderState = " + Utils.FolderState.TRASH.ordinal()
                    + " AND DeletedLocally <> 'D'";
            cursorLoader = new CursorLoader(getActivity(), trashUri, null,

                    selection, null,
                    "SenderName ASC");
        }

        if (id == -302) {

            Uri trashUri = TrashTableContentProvider.CONTENT_URI;

            // Wrapped as (selection), this becomes (Visible = 1 AND FolderState = n AND
            // DeletedLocally <> 'D') AND (TextContent LIKE ? OR SenderNumber LIKE ? OR SenderName
            // LIKE ?), each LIKE being case-insensitive.
            String selectionId = "Visible = 1 AND FolderState = " + Utils.FolderState.TRASH.ordinal()
                    + " AND DeletedLocally <> 'D') AND ("
                    + "TextContent LIKE ? COLLATE NOCASE OR "
                    + "SenderNumber LIKE ? COLLATE NOCASE OR "
                    + "SenderName LIKE ? COLLATE NOCASE";

            // The query text is passed as bound arguments, not spliced into the SQL. For example,
            // "55" becomes %55% for each of the three columns.
            String[] whereArgs = new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"
            };

            cursorLoader = new CursorLoader(getActivity(), trashUri, null,
                    selectionId, whereArgs,
                    "SenderName ASC");
        }

        if (id == -401) {
            // Returns a new CursorLoader
            Uri trashUri = TrashTableContentProvider.CONTENT_URI;
            String selection = "Visible = 1 AND FolderState = " + Utils.FolderState.TRASH.ordinal()
                    + " AND DeletedLocally <> 'D'";

            cursorLoader = new CursorLoader(getActivity(), trashUri, null,

                    selection, null,
                    "DateAndTime DESC");
        }

        if (id == -402) {

            Uri trashUri = TrashTableContentProvider.CONTENT_URI;

            String selectionId = "Visible = 1 AND FolderState = " + Utils.FolderState.TRASH.ordinal()
                    + " AND DeletedLocally <> 'D') AND ("
                    + "TextContent LIKE ? COLLATE NOCASE OR "
                    + "SenderNumber LIKE ? COLLATE NOCASE OR "
                    + "SenderName LIKE ? COLLATE NOCASE";

            String[] whereArgs = new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"
            };

            cursorLoader = new CursorLoader(getActivity(), trashUri, null,
                    selectionId, whereArgs,
                    "DateAndTime DESC");
        }


        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.
        // (The framework will take care of closing the
        // old cursor once we return.)

        trashListAdapter.swapCursor(data);
        // Repaints at once after the swap, so playing and checked states are redrawn with the new
        // rows.
        trashListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        trashListAdapter.swapCursor(null);
    }

    /**
     * Any position other than -1 means playback started, so the selected footer shows and Add is
     * hidden, because add-contact works on checked rows only.
     */
    public void playAudioPlayer(int positionPlaying) {
        if (positionPlaying != -1) {
            mTrashAddIcon.setVisibility(View.GONE);
            mTrashSelectedFooterButtons.setVisibility(View.VISIBLE);
            mTrashNonSelectedFooterButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Only -1, meaning nothing plays, brings back the normal footer.
     */
    public void stopAudioPlayer(int positionPlaying) {
        if (positionPlaying == -1) {
            mTrashSelectedFooterButtons.setVisibility(View.GONE);
            mTrashNonSelectedFooterButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches a row back from its inline player layout to its normal second line.
     */
    public void resetListViewButtons(View itemClicked) {
        LinearLayout playingMessageFooterLayout = (LinearLayout) itemClicked.findViewById(R.id.PlayerViewLayout);
        LinearLayout messageListFooterLayout = (LinearLayout) itemClicked.findViewById(R.id.inboxrow2);

        playingMessageFooterLayout.setVisibility(View.GONE);

        messageListFooterLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Restores the normal footer and repaints the list, so no row keeps its playing look.
     */
    public void resetFooter() {
        mTrashSelectedFooterButtons.setVisibility(View.GONE);
        mTrashNonSelectedFooterButtons.setVisibility(View.VISIBLE);
        notifyDataChange();
    }

    /**
     * The view argument is not used; this overload exists for callers that pass the clicked view.
     */
    public void resetFooter(View view) {
        resetFooter();
    }

    public void setPlayingId(int i) {
        playing_id = i;
        // The adapter needs the same id to tell which row to draw as playing; it must already
        // exist, that is, after onActivityCreated.
        trashListAdapter.playing_id = playing_id;
    }

    public int getPlayingId() {
        return playing_id;
    }

    /**
     * Static pair used to hand the current Trash between screens; both read and write the single
     * static field.
     */
    public static Object getCurTrashItem() {
        return trashItem;
    }

    public static void setCurTrashItem(Trash selected) {
        TrashFragment.trashItem = selected;
    }

    public void notifyDataChange() {
        trashListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the mode and starts the matching loader; any other value stores the mode and starts
     * nothing.
     */
    private void setInboxViewState(int mViewState) {
        VIEW_STATE = mViewState;
        switch (mViewState) {
            case LIST_VIEW_SORT_BY_SENDER:
                StartListBySenderLoaderQuery ();
                break;
            case LIST_VIEW_SORT_BY_DATE:
                StartListByDateLoaderQuery ();
                break;
        }
    }

    private void StartListByDateLoaderQuery() {
        // Restart the date-sorted loader if it exists, otherwise create it
        Loader loader = LoaderManager.getInstance(this).getLoader(-401);

        // initLoader on a live loader returns its cached data without re-querying, so a live
        // loader is restarted to pick up database changes.
        if (loader != null && !loader.isReset()) {
            LoaderManager.getInstance(this).restartLoader(-401, null, this);
        } else {
            LoaderManager.getInstance(this).initLoader(-401, null, this);
        }

    }

    /**
     * Same logic as the date-sorted loader, for id -301.
     */
    private void StartListBySenderLoaderQuery() {
        // Restart the sender-sorted loader if it exists, otherwise create it
        Loader loader = LoaderManager.getInstance(this).getLoader(-301);

        if (loader != null && !loader.isReset()) {
            LoaderManager.getInstance(this).restartLoader(-301, null, this);
        } else {
            LoaderManager.getInstance(this).initLoader(-301, null, this);
        }
    }

    public void setTitle() {
        // Re-applies the last computed title, for example when the host activity shows this
        // fragment again.
        getActivity().setTitle(mTitle);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Called for each row: in the contextual mode, a row whose Trash _id is among the checked ids
     * gets the pressed colour, and every other row gets the normal background.
     */
    public void setBackground(View view) {
        final TrashListAdapter.ViewHolderTrash viewHolderTrash =
                (TrashListAdapter.ViewHolderTrash) view.getTag();

        if (ismCABMode()) {
            long[] checkedItemIds = trash_listview.getCheckedItemIds();
            for (int i = 0; i < checkedItemIds.length; i++) {
                // The Trash id is a string and is parsed to compare with the long checked ids; a
                // non-numeric id would throw NumberFormatException.
                if (Integer.parseInt(viewHolderTrash.trash.getId()) == checkedItemIds[i]) {
                    viewHolderTrash.ListItemView
                            .setBackgroundResource(R.color.list_background_pressed);
                    return;
                }
            }
        }
        viewHolderTrash.ListItemView
                .setBackgroundResource(R.color.list_background);
    }

    /**
     * Stores the text and restarts the search loader for the current sort; onCreateLoader builds
     * the filter from the stored field. A null text does nothing, and a sort value other than the
     * two modes starts no loader.
     */
    public void filterdata(String searchText) {
        Log.d(TAG, "filterdata ----> " + searchText);
        this.searchText = searchText;
        if (this.searchText != null) {
            Bundle bundle = new Bundle();
            bundle.putString("SEARCH", this.searchText);

            switch (VIEW_STATE) {
                case LIST_VIEW_SORT_BY_SENDER:

                    // Restart when the loader is live so the new text is queried; otherwise create
                    // it.
                    Loader loader = LoaderManager.getInstance(this).getLoader(-302);

                    if (loader != null && !loader.isReset()) {
                        LoaderManager.getInstance(this).restartLoader(-302, bundle, this);
                    } else {
                        LoaderManager.getInstance(this).initLoader(-302, bundle, this);
                    }
                    break;
                case LIST_VIEW_SORT_BY_DATE:

                    Loader loader1 = LoaderManager.getInstance(this).getLoader(-402);

                    if (loader1 != null && !loader1.isReset()) {
                        LoaderManager.getInstance(this).restartLoader(-402, bundle, this);
                    } else {
                        LoaderManager.getInstance(this).initLoader(-402, bundle, this);
                    }

                    break;
            }

        }
    }
    /**
     * Registered through the cached activity in onResume and unregistered in onPause.
     */
    private void registerForServiceHandlerBroadcastReceiver() {
        logger.d("registerFordownloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sydera.BROADCAST_ACTION_FOR_SERVICE_HANDLER");
        activity.registerReceiver(registerForServiceHandlerBroadcastReceiverinTrashFragment, intentFilter);
    }

    /**
     * Handles the download-status broadcast. "No Network" stops playback with a failure toast.
     * "Ok" looks the row up by Uid: if it has no audio, it tells the user and, when the message is
     * still unheard, sends a flag update; if it has audio and is playing, it points the player at
     * the new file. Every path except an unknown Uid ends in refresh().
     */
    private BroadcastReceiver registerForServiceHandlerBroadcastReceiverinTrashFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String involid = null;
            TrashTableHandler tableHandler;
            logger.d("downloadAttachmentInboxBroadcastReceiverinTrashFragment");

            String transactionStatus = intent.getExtras().getString("com.sydera.DOWNLOAD_STATUS");

            if (transactionStatus.equals("No Network")) {
                Toast.makeText(activity.getBaseContext(), R.string.message_operation_failed, Toast.LENGTH_SHORT).show();
                if (getPlayingId() != -1) {
                    AudioPlayImpl.cleanup();
                    setPlayingId(-1);
                    resetFooter();
                }

            } else if (transactionStatus.equals("Ok")) {
                involid = intent.getExtras().getString("com.sydera.Uid");
                tableHandler = new TrashTableHandler(activity.getApplicationContext());
                logger.d("The id of trash item is : " + involid);
                // A Uid with no row returns before the refresh, so the list is left as it was.
                Trash  trash = tableHandler.getTrashbyUID(involid);
                if(trash==null){
                    return;
                }

                    boolean callvoicefile = true;
                    ServiceHandler serviceHandler;

                    if (trash != null && trash.getAmrFile() == null) {
                        callvoicefile = false;
                        Toast.makeText(getActivity(), R.string.There_is_no_audio_for_this_message, Toast.LENGTH_SHORT).show();

                        serviceHandler = new ServiceHandler(getActivity());

                        ArrayList<Trash> objectArray = new ArrayList<>();

                            objectArray.add(trash);


                        boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                        Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
                        boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                        Log.i(TAG, "forceToCellularData" + forceToCellularData);

                        // The flag update runs only for unheard messages, with false as the fourth
                        // argument where mark unheard passes true. Without a usable network it is
                        // only logged, never queued, and no cellular connect is forced here.
                        if (trash.getUnheardStatus()) {

                            if (lGenericConnectivityManager == null) {
                                lGenericConnectivityManager = GenericConnectivityManager.getInstance();
                            }

                            if (!cellularOnlyStatus) {

                                if (lGenericConnectivityManager.isConnected()){
                                    serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxTrash(), objectArray, Flag.UNHEARD, false, TAG);
                                } else {
                                    Log.i(TAG, "There is no internet connection");
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceToCellularData) {
                                    if (lGenericConnectivityManager.isConnected()) {
                                        if (lGenericConnectivityManager.isMobileDataConnected()) {
                                            serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxTrash(), objectArray, Flag.UNHEARD, false, TAG);
                                        } else {
                                            Log.i(TAG, "The is no cellular data connection");
                                        }
                                    } else {
                                        Log.i(TAG, "The is no cellular data connection");
                                    }
                                } else {
                                    if (lGenericConnectivityManager.isMobileDataConnected()) {
                                        serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxTrash(), objectArray, Flag.UNHEARD, false, TAG);
                                    } else {
                                        Log.i(TAG, "The is no cellular data connection");
                                    }
                                }
                            }
                        }
                    }

                    // Only the row the player currently shows, and only when it now has audio,
                    // gets its file path swapped, so playback picks up the downloaded file.
                    if ( getPlayingId() == Integer.valueOf(trash.getId())&& callvoicefile) {
                        AudioPlayImpl.changeAmrFilePath(trash);
                    }


            }
            refresh();
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like Back: it closes search and returns true so the activity does not
        // handle it too.
        if (id == android.R.id.home) {
            onBackPressedCustomMethod();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ActionMode.finish ends the mode. The listener's onDestroyActionMode is where the footer,
     * mCABMode and mActionMode are reset, so a null mActionMode means there is nothing to end.
     */
    private void releaseCABmode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Does nothing unless something plays. Otherwise it releases the player, clears the playing id
     * in the fragment and the adapter, and restores the footer.
     */
    private void dontContinueAudioPlay() {
        if (getPlayingId() != -1) {
            AudioPlayImpl.cleanup();
            setPlayingId(-1);
            resetFooter();
        }
    }

    /**
     * Read by the footer actions and by setBackground to decide whether the checked rows or the
     * playing item are the target.
     */
    public boolean ismCABMode() {
        return mCABMode;
    }

    public void setmCABMode(boolean mCABMode) {
        this.mCABMode = mCABMode;
    }

    /**
     * Plain holder; no code in this class reads it.
     */
    public String getSelectedMailBoxName() {
        return selectedMailBoxName;
    }

    public void setSelectedMailBoxName(String selectedMailBoxName) {
        this.selectedMailBoxName = selectedMailBoxName;
    }

    /**
     * Plain holder for a message's text content; no code in this class reads it.
     */
    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String mTextContent) {
        this.mTextContent = mTextContent;
    }
}
