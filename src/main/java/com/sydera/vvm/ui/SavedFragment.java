/*
 * Android fragment that lists voicemails whose folder state marks them as saved from either the
 * inbox table or the trash table, opens a tapped one in the player, and acts on the playing item
 * or a multi-selection: delete, call back, share audio, mark unheard and add the sender as a
 * contact. refresh() is the hub: it restarts a background task that counts saved and unheard rows
 * for the title, then rebuilds the list adapter from the database or from the active search
 * filter; many lifecycle callbacks and both broadcast receivers call it. State is shared through
 * fields: playing_id (-1 when nothing plays), the action-mode flag mCABMode that decides whether
 * checked positions count, and the cached savedList that the search filter works from.
 * Network-bound actions pass the same preference-driven connectivity check before handing lists of
 * Inbox or Trash objects to ServiceHandler. Receivers registered in onResume are unregistered in
 * onPause, so those two calls must stay paired.
 */
package com.sydera.vvm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.android.email.mail.Flag;
import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.connectivity.GenericConnectivityManager;
import com.sydera.vvm.database.InboxTableContentProvider;
import com.sydera.vvm.database.InboxTableHandler;
import com.sydera.vvm.database.SavedListAdapter;
import com.sydera.vvm.database.SavedTableHandler;
import com.sydera.vvm.database.TrashTableContentProvider;
import com.sydera.vvm.database.TrashTableHandler;
import com.sydera.vvm.datamodel.Inbox;
import com.sydera.vvm.datamodel.Saved;
import com.sydera.vvm.datamodel.Trash;
import com.sydera.vvm.imap.LocalDbCreator;
import com.sydera.vvm.imap.NewLocalDbCreator;
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.sms.Utils.FolderState;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.storage.SharePreferencesProperiesAccessor;
import com.sydera.vvm.ui.util.CustomizeScreensUsingDrawable;
import com.sydera.vvm.ui.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Shows the list of saved (archived) voicemails, taken from the inbox and trash tables.
 */
public class SavedFragment extends Fragment implements AdapterView.OnItemClickListener, LocalDbCreator.OnDbCreationFinish {

    /**
     * Used as the log tag and also as the caller tag passed to every ServiceHandler call in this
     * class.
     */
    public static final String TAG = "SavedFragment";
    
    /**
     * Same text as the bundle key and the SENDER_OF_INTENT value used when opening the player,
     * although those calls pass the literal string rather than this constant.
     */
    public static final String SER_KEY = "SavedFragment";
    /**
     * Canonical class name, used as the tag when logging which list positions are checked.
     */
    private String LOG_TAG = this.getClass().getCanonicalName();
    private static final GenericLogger logger = GenericLogger.getLogger(SavedFragment.class);
    private Activity activity;
    private ListView saved_listview;
    /**
     * Index of the first visible row, captured in onPause and restored in onResume together with
     * topViewIndex.
     */
    private int visibleIndexOfListview;
    /**
     * Pixel offset of the first visible row below the list's top padding, captured in onPause and
     * passed to setSelectionFromTop in onResume.
     */
    private int topViewIndex;
    private View topView;
    private ImageView mSavedMicrophoneIcon, 
    				  mSavedDeleteIcon, 
    				  mSavedCallIcon, 
    				  mSavedSharedIcon, 
    				  mSavedSpeakerIcon,
                      mSavedSelectedSpeakerIcon,
                      mSavedAddIcon;
    private ImageView searchImageView, settingsImageView, clearImage;
    /**
     * Only setCurSavedItem and getCurSavedItem read or write this field.
     */
    private Saved savedItem;
    private ProgressDialog progressDialog;
    private EditText searchEditText;
    private String searchTextView;
    /**
     * Unfiltered result of the last showListFromDb call; resetAdapterForSearchText filters this
     * list, so changing the query doesn't reread the database.
     */
    private List<Saved> savedList;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; releaseCABmode finishes it
     * when set.
     */
    private ActionMode mActionMode;
    /**
     * Starts as the plain archived string; the counting task replaces it with a title carrying
     * unheard and total counts.
     */
    private String mTitle = null;
    private SearchView mSearchView = null;
    // bottom footer layout parameters
    
    private LinearLayout mSavedNonSelectedFooterButtons;
    private LinearLayout mSavedSelectedFooterButtons;
    private TextView demoParamenters;
    /**
     * The most recent counting task; refresh replaces and executes a new one each time, and
     * onDestroyView cancels whichever is current.
     */
    checkForUnheardCount cfuc;
    /**
     * True while the multi-select action mode is active; getMultiSelectedIdsList returns an empty
     * list when this is false, so selection-based actions see nothing outside that mode.
     */
    private boolean mCABMode;
    /**
     * Database id of the item in the player, or -1 when nothing plays; the delete and call buttons
     * act on this id.
     */
    private int playing_id = -1;
    SavedListAdapter mSavedListAdapter;
    ArrayList<Object> ObjectArray = new ArrayList<Object>();
    /**
     * Name of the SharedPreferences file that holds the customization name and the CellularOnly
     * and ForceToCellularDataConnect flags; it is resolved once per fragment instance.
     */
    String prefName = SharePreferencesProperiesAccessor.getString("ResponseSharedPref.PREF");
    /**
     * Singleton connectivity helper; several handlers fetch it again before checking so a null
     * field never reaches isConnected.
     */
    GenericConnectivityManager lGenericConnectivityManager = GenericConnectivityManager
			.getInstance();
    

    /**
     * Builds the view, themes the footer icons, and wires every click, selection and action-mode
     * callback; nothing here loads data, which waits for refresh from onViewStateRestored and
     * onResume.
     */
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// attachToRoot is false because the fragment manager attaches the returned view itself.
    	View view = inflater.inflate(R.layout.fragment_saved, container,
                false);
        activity = getActivity();
        mTitle = activity.getResources().getString(R.string.archived);
        saved_listview = (ListView) view.findViewById(R.id.saved_listView);        
        // The empty view appears whenever the adapter set later has no rows, including a search
        // that matches nothing.
        saved_listview.setEmptyView(view.findViewById(R.id.SavedEmpty));
        // A later setOnItemClickListener call in this method replaces this listener, so after
        // onCreateView returns the anonymous listener, which stops playback first, is the one in
        // effect.
        saved_listview.setOnItemClickListener(this);
        
        mSavedSpeakerIcon = (ImageView) view.findViewById(R.id.SavedSpeakerIcon);
        mSavedMicrophoneIcon = (ImageView) view.findViewById(R.id.SavedMicrophoneIcon);
        mSavedSelectedSpeakerIcon = (ImageView) view.findViewById(R.id.SavedSpeakerIcon1);    
        
        mSavedDeleteIcon = (ImageView) view.findViewById(R.id.SavedDeleteIcon);        
        mSavedCallIcon = (ImageView) view.findViewById(R.id.SavedCallIcon);
        mSavedAddIcon = (ImageView) view.findViewById(R.id.SavedAddIcon);
        mSavedSharedIcon = (ImageView) view.findViewById(R.id.SavedShareIcon);        
        mSavedSelectedFooterButtons = (LinearLayout) view.findViewById(R.id.SavedSelectedFooterButtons);        
        mSavedNonSelectedFooterButtons = (LinearLayout) view.findViewById(R.id.SavedNonSelectedFooterButtons);
        
        // Falls back to a fixed default name when the key is missing. Each listed name calls
        // SetInboxTrashSavedDrawables with the same icons; only the last flag differs, true for
        // two names. A name not in the chain leaves the layout's own drawables.
        String CustomizationName = getActivity().getSharedPreferences(prefName, 0).getString("CUSTOMIZATION_NAME", "MOVIUS");
        
        if (CustomizationName.equalsIgnoreCase("MOVIUS")) {
        	new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					mSavedMicrophoneIcon, 
	                null/*homeIcon*/, 
	                mSavedSelectedSpeakerIcon, 
	                mSavedDeleteIcon, 
	                mSavedSharedIcon, 
	                mSavedCallIcon, 
	                mSavedAddIcon,
	                false/*optionsIcon*/); 
		}else if (CustomizationName.equalsIgnoreCase("CHOICEPHONE")){		
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
														 mSavedMicrophoneIcon, 
														 null/*homeIcon*/, 
														 mSavedSelectedSpeakerIcon, 
														 mSavedDeleteIcon, 
									                     mSavedSharedIcon, 
									                     mSavedCallIcon, 
									                     mSavedAddIcon,
									                     true/*optionsIcon*/); 
		}else if (CustomizationName.equalsIgnoreCase("OPENMOBILE")){
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("UNITEDWIRELESS")){
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("PANHANDLE")){	
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("NORTHWESTCELL")){	
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("CHATMOBILITY")){		
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     true/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("BLUEGRASSCELLULAR")){	
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("MONACOTELECOM")){		
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("NEXTECHWIRELESS")){	
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("TBAYTEL")){	
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("TRIANGLEMOBILE")){	
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}else if (CustomizationName.equalsIgnoreCase("CELLULARONE")){	
			new CustomizeScreensUsingDrawable().SetInboxTrashSavedDrawables (mSavedSpeakerIcon, 
					 mSavedMicrophoneIcon, 
					 null/*homeIcon*/, 
					 mSavedSelectedSpeakerIcon, 
					 mSavedDeleteIcon, 
                     mSavedSharedIcon, 
                     mSavedCallIcon, 
                     mSavedAddIcon,
                     false/*optionsIcon*/);
		}
          
        // Runs after the drawables are set so both speaker icons show the current speaker state
        // rather than the themed default.
        setSpeakerIcons();
        
        // Toggling goes through AudioPlayImpl, then both icons are redrawn so the selected and
        // non-selected footers stay in agreement.
        mSavedSpeakerIcon.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	Log.d(TAG,"---> mSavedSpeakerIcon Click");
                AudioPlayImpl.toggleSpeaker();
                setSpeakerIcons(); 
            }
        });
        
        // Opens the greetings list screen; no playback or selection state is touched.
        mSavedMicrophoneIcon.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {            	
                Intent intentClose = new Intent(getActivity(), GreetingsListActivity.class);              
                startActivity(intentClose);
            }
        });
        
        mSavedSelectedSpeakerIcon.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	Log.d(TAG,"---> mSavedSelectedSpeakerIcon Click");
                AudioPlayImpl.toggleSpeaker();
                setSpeakerIcons();
            }
        });
        // Deletes either the checked items while in action mode, or the item now in the player
        // otherwise; both paths end with refresh and, for inbox items, a confirm dialog and
        // connectivity check before anything is moved.
        mSavedDeleteIcon.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View caller) {                
                int playingId;                
                // Only the single-item path below uses this handler.
                SavedTableHandler db = new SavedTableHandler(getActivity());
                if (ismCABMode()) {
                	ArrayList<Object> ObjectArray = new ArrayList<Object>();
                	ServiceHandler serviceHandler = new ServiceHandler(getActivity());
                	// Walks every position rather than only checked ones because the
                	// SparseBooleanArray is indexed by list position.
                	int count = saved_listview.getCount();                	
                	SparseBooleanArray checked = saved_listview.getCheckedItemPositions();
                	List<String> trashSavedUIDList = new ArrayList<String>();
                	Inbox inboxobj = null;
                 for (int i=0; i<count; i++){
				if (checked.get(i)) {
					Log.d(LOG_TAG, "--> getCheckedItemIds-"
							+ saved_listview.getItemIdAtPosition(i));
					Saved curSaved = (Saved) saved_listview.getItemAtPosition(i);
					// An inbox-saved row is turned into its Inbox form so it can be moved to trash
					// and deleted on the server.
					if (curSaved.getFolderState() == FolderState.INBOX_SAVED) {
						inboxobj = SavedTableHandler
								.getInboxFromSaved(curSaved);
					}
					// A trash-saved row needs only its UID: getAllowDelete just sets its local
					// folder state back to TRASH. Clearing inboxobj keeps a trash row from being
					// queued as an inbox delete.
					if (curSaved.getFolderState() == FolderState.TRASH_SAVED) {
						trashSavedUIDList.add(curSaved.getUId());
						inboxobj = null;
					}
					// inboxobj is reset after each add so a later checked row that yields nothing
					// can't enqueue the same Inbox twice.
					if (inboxobj != null) {
						ObjectArray.add(inboxobj);
						inboxobj = null;
					}
				}
			}
                	
			Log.d(LOG_TAG,"--> saved ObjectArray length -"+ObjectArray.size());
			
			// The dialog appears only when there is something to delete and a network is up;
			// otherwise a toast is shown and nothing changes.
			if (ObjectArray.size() > 0 || trashSavedUIDList.size() > 0) {
				lGenericConnectivityManager = GenericConnectivityManager
						.getInstance();
				if (lGenericConnectivityManager.isConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					LinearLayout linearLayout = new LinearLayout(getActivity());
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					demoParamenters = new TextView(getActivity());
					demoParamenters.setText(getResources().getString(
							R.string.are_you_sure));
					demoParamenters.setPadding(25, 15, 5, 15);
					demoParamenters.setTextSize(18);
					demoParamenters.setTextColor(getResources().getColor(
							R.color.theme_color));
					linearLayout.addView(demoParamenters);
					// The Yes handler re-checks connectivity at answer time, since the state may
					// have changed while the dialog was open.
					builder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (lGenericConnectivityManager == null) {
										lGenericConnectivityManager = GenericConnectivityManager
												.getInstance();
									}
									// Both flags come from the shared preferences file named by
									// prefName and default to false when absent.
									boolean cellularOnlyStatus = getActivity()
											.getSharedPreferences(prefName, 0)
											.getBoolean("CellularOnly", false);
									Log.i(TAG, "cellularOnlyStatus"
											+ cellularOnlyStatus);
									boolean forceToCellularData = getActivity()
											.getSharedPreferences(prefName, 0)
											.getBoolean(
													"ForceToCellularDataConnect",
													false);
									Log.i(TAG, "forceToCellularData"
											+ forceToCellularData);

									// Three cases: without CellularOnly any connection is enough;
									// with CellularOnly, API 23 or later and
									// ForceToCellularDataConnect, a missing mobile link is
									// requested and checked again after a delay; in every other
									// CellularOnly case mobile data must already be connected or a
									// toast is shown.
									if (cellularOnlyStatus != true) {
										if (lGenericConnectivityManager
												.isConnected()) {
											getAllowDelete(ObjectArray,
													trashSavedUIDList);
										} else {
											Toast
													.makeText(
															getActivity(),
															getResources()
																	.getString(
																			R.string.mobile_network_not_available),
															Toast.LENGTH_SHORT)
													.show();
										}
									} else if (Build.VERSION.SDK_INT >= 23
											&& forceToCellularData == true) {
										if (lGenericConnectivityManager
												.isConnected()) {
											if (lGenericConnectivityManager
													.isMobileDataConnected()) {
												getAllowDelete(ObjectArray,
														trashSavedUIDList);
											} else {
												// Asks the connectivity helper to bind to the
												// cellular network; the result is not read here but
												// through the static cellularNetworkbinded flag
												// after the delay.
												lGenericConnectivityManager
														.forceToConnectCellularData();
												Toast
														.makeText(
																getActivity(),
																R.string.connect_cellular_data,
																Toast.LENGTH_SHORT)
														.show();
												// After 5000 ms the static flag decides whether the
												// delete goes ahead; the captured lists still hold
												// the items chosen when the dialog was built.
												new Handler()
														.postDelayed(
																new Runnable() {
																	public void run() {
																		if (GenericConnectivityManager.cellularNetworkbinded) {
																			Log
																					.i(
																							TAG,
																							"Celular data connected");
																			getAllowDelete(
																					ObjectArray,
																					trashSavedUIDList);
																		} else {
																			Log
																					.i(
																							TAG,
																							"Celular data not:connected");
																			Toast
																					.makeText(
																							getActivity(),
																							getResources()
																									.getString(
																											R.string.no_cellular_data_connection),
																							Toast.LENGTH_SHORT)
																					.show();
																		}
																	}
																}, 5000);
											}
										} else {
											Toast
													.makeText(
															getActivity(),
															getResources()
																	.getString(
																			R.string.no_cellular_data_connection),
															Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										if (lGenericConnectivityManager
												.isMobileDataConnected()) {
											getAllowDelete(ObjectArray,
													trashSavedUIDList);
										} else {
											Toast
													.makeText(
															getActivity(),
															getResources()
																	.getString(
																			R.string.no_cellular_data_connection),
															Toast.LENGTH_SHORT)
													.show();
										}
									}
								}
							}).setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					// The custom layout with the prompt text is set after create(), replacing a
					// plain message.
					AlertDialog alert = builder.create();
					alert.setView(linearLayout);
					alert.show();
				} else {
					Toast
							.makeText(
									getActivity(),
									getResources()
											.getString(
													R.string.mobile_network_not_available),
									Toast.LENGTH_SHORT).show();
				}
			}
                	// Ending action mode here, while the dialog may still be open, doesn't alter
                	// what a later Yes deletes, because the listener captured the already-built
                	// lists.
                	releaseCABmode();
                }
                else {
                	logger.d("playing");
                	// Outside action mode the delete acts only on the item in the player; with
                	// playing_id at -1 the click does nothing but refresh.
                	playingId = getPlayingId();
                    if (playingId != -1) {
                    	
                        	// The playing id is looked up as a string; a missing row ends the
                        	// click without a refresh.
                        	Saved tempSaved= db.getSavedbyID(String.valueOf(playingId));                            
                            if (tempSaved == null) {
                            	logger.d("saved cursor is empty");
                            	return;
                            }
                            // Server operations run only when the stored app state is ACTIVATED;
                            // otherwise a long toast asks the user to activate.
                            if(Utils.getresponseSharedPref().getAppState().equals("ACTIVATED")){
                            // Playback stops before the item is removed so the player isn't left
                            // pointing at a deleted file.
                            dontContinueAudioPlay();  //Stop player
                            
                          // The list holds only the Inbox form of an inbox-saved item: the
                          // background delete takes it as a list of Inbox.
                          List<Object> listSaved = new ArrayList<Object>();
                          if (tempSaved != null) {
						if (tempSaved.getFolderState() == FolderState.INBOX_SAVED) {
							Inbox inb = SavedTableHandler.getInboxFromSaved(tempSaved);
							listSaved.add(inb);								
						} else if (tempSaved.getFolderState() == FolderState.TRASH_SAVED) {
							List<String> trashSavedUIDList = new ArrayList<String>();
							trashSavedUIDList.add(tempSaved.getUId());
							getAllowDelete(null, trashSavedUIDList);
							return;
						} else {
							// Such an item leaves the list empty, so getAllowDelete moves
							// nothing and starts no background delete.
							logger.d("Trying to delete a non inbox/trash item");
						}
					}
                
        			// Same confirm dialog and connectivity flow as the multi-select path, but it
        			// passes listSaved as the inbox list and null for trash UIDs.
        			lGenericConnectivityManager = GenericConnectivityManager
        					.getInstance();
        			if (lGenericConnectivityManager.isConnected()) {
        				AlertDialog.Builder builder = new AlertDialog.Builder(
        						getActivity());
        				LinearLayout linearLayout = new LinearLayout(
        						getActivity());
        				linearLayout.setOrientation(LinearLayout.VERTICAL);
        				demoParamenters = new TextView(getActivity());
        				demoParamenters.setText(getResources().getString(
        						R.string.are_you_sure));
        				demoParamenters.setPadding(25, 15, 5, 15);
        				demoParamenters.setTextSize(18);
        				demoParamenters.setTextColor(getResources().getColor(
        						R.color.theme_color));
        				linearLayout.addView(demoParamenters);
        				builder.setPositiveButton(android.R.string.yes,
        						new DialogInterface.OnClickListener() {
        							public void onClick(DialogInterface dialog,
        									int whichButton) {
        								if (lGenericConnectivityManager == null) {
        									lGenericConnectivityManager = GenericConnectivityManager
        											.getInstance();
        								}
        								boolean cellularOnlyStatus = getActivity()
        										.getSharedPreferences(prefName, 0)
        										.getBoolean("CellularOnly", false);
        								Log.i(TAG, "cellularOnlyStatus"
        										+ cellularOnlyStatus);
        								boolean forceToCellularData = getActivity()
        										.getSharedPreferences(prefName, 0)
        										.getBoolean(
        												"ForceToCellularDataConnect",
        												false);
        								Log.i(TAG, "forceToCellularData"
        										+ forceToCellularData);

        								// Same three-way connectivity rule as the multi-select
        								// delete.
        								if (cellularOnlyStatus != true) {
        									if (lGenericConnectivityManager
        											.isConnected()) {
        										getAllowDelete(listSaved, null);
        									} else {
        										Toast
        												.makeText(
        														getActivity(),
        														getResources()
        																.getString(
        																		R.string.mobile_network_not_available),
        														Toast.LENGTH_SHORT)
        												.show();
        									}
        								} else if (Build.VERSION.SDK_INT >= 23
        										&& forceToCellularData == true) {
        									if (lGenericConnectivityManager
        											.isConnected()) {
        										if (lGenericConnectivityManager
        												.isMobileDataConnected()) {
        											getAllowDelete(listSaved, null);
        										} else {
        											lGenericConnectivityManager
        													.forceToConnectCellularData();
        											Toast
        													.makeText(
        															getActivity(),
        															R.string.connect_cellular_data,
        															Toast.LENGTH_SHORT)
        													.show();
        											new Handler()
        													.postDelayed(
        															new Runnable() {
        																public void run() {
        																	if (GenericConnectivityManager.cellularNetworkbinded) {
        																		Log
        																				.i(
        																						TAG,
        																						"Celular data connected");
        																		getAllowDelete(listSaved, null);
        																	} else {
        																		Log
        																				.i(
        																						TAG,
        																						"Celular data not:connected");
        																		Toast
        																				.makeText(
        																						getActivity(),
        																						getResources()
        																								.getString(
        																										R.string.no_cellular_data_connection),
        																						Toast.LENGTH_SHORT)
        																				.show();
        																	}
        																}
        															}, 5000);
        										}
        									} else {
        										Toast
        												.makeText(
        														getActivity(),
        														getResources()
        																.getString(
        																		R.string.no_cellular_data_connection),
        														Toast.LENGTH_SHORT)
        												.show();
        									}
        								} else {
        									if (lGenericConnectivityManager
        											.isMobileDataConnected()) {
        										getAllowDelete(listSaved, null);
        									} else {
        										Toast
        												.makeText(
        														getActivity(),
        														getResources()
        																.getString(
        																		R.string.no_cellular_data_connection),
        														Toast.LENGTH_SHORT)
        												.show();
        									}
        								}
        							}
        						}).setNegativeButton(android.R.string.no,
        						new DialogInterface.OnClickListener() {
        							public void onClick(DialogInterface dialog,
        									int whichButton) {
        							}
        						});
        				AlertDialog alert = builder.create();
        				alert.setView(linearLayout);
        				alert.show();
        			} else {
        				Toast
        						.makeText(
        								getActivity(),
        								getResources()
        										.getString(
        												R.string.mobile_network_not_available),
        								Toast.LENGTH_SHORT).show();
        			}
                            }                                
                            else {
                                logger.d("APP is not in ACTIVATED state so imap operations are blocked");
                                Toast.makeText(getActivity(), getResources().getString(R.string.please_activate_the_application), Toast.LENGTH_LONG).show();
                            }                
                    }
                    else {
                	 logger.d("no item is playing so no delete option");
                    }
                }

                // Runs on every click, even before the dialog is answered; the refresh after an
                // actual move happens inside getAllowDelete.
                refresh();
            }
        });
        
        // Calls back the sender of the playing item; nothing happens when playing_id is -1.
        mSavedCallIcon.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                int playingId = getPlayingId();
                SavedTableHandler db = new SavedTableHandler(getActivity());
                if (playingId != -1) {
                    // The player is paused, not cleaned up, so playing_id and the footer are left
                    // unchanged.
                    AudioPlayImpl.pausePlayer();  //pause player
                    Saved tempSaved = db.getSavedbyID(String.valueOf(playingId));                            
                    // A missing row, a null sender or the literal "unknown" all stop the call with
                    // a toast.
                    if (tempSaved == null || tempSaved.getSenderNumber() == null || tempSaved.getSenderNumber().equals("unknown")) {
                    	Toast.makeText(getActivity(), R.string.cannot_call_unknown_number, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        
                        // The call-back status is stored before the dialer starts, so it is
                        // recorded even if the call is abandoned.
                        db.set_CallBackStatus(tempSaved, true);
                        // ACTION_CALL dials at once without a confirm screen and needs the
                        // CALL_PHONE permission granted.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + tempSaved.getSenderNumber()));                        
                        startActivity(intent);
                    }
                }
            }
        });
                
        //Opens the player for the tapped saved item
        saved_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {

                // Any current playback is stopped and the footer reset before the player screen
                // opens.
                int playingId = getPlayingId();                
                if (playingId != -1) {
                    
                    AudioPlayImpl.cleanup();   
                    setPlayingId(-1);
                    resetFooter();
                }
                
                    // Relies on SavedListAdapter storing its ViewHolder as the row tag, with the
                    // row's Saved object in holder.saved.
                    SavedListAdapter.ViewHolder holder = (SavedListAdapter.ViewHolder)v.getTag();
                    
                    Intent intent = new Intent (getActivity(), NewVoiceMailPlayer.class);
        		    
        		    //Pass the whole message object to NewVoicemailPlayer
        		    Bundle bundle = new Bundle();

        		    Saved mSaved = null;
        		    mSaved = holder.saved;
        		    Log.d("tag", "selected messages's audio path" + mSaved.getAmrFile());

        		    // Saved travels as a Serializable extra; SENDER_OF_INTENT tells the player
        		    // which list sent it.
        		    bundle.putSerializable("SavedFragment", mSaved);
        		    intent.putExtra("SENDER_OF_INTENT", "SavedFragment");
        		    intent.putExtras(bundle);
                                    startActivity(intent); 
            }
        });
        // Shares the audio of every checked item that has an audio path, with a text body built
        // from each item's text and details.
        mSavedSharedIcon.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {            	
                	ArrayList<Uri> fileUriList = new ArrayList<Uri>();                	
                    StringBuilder strBuild = new StringBuilder();                    
                	int count = saved_listview.getCount();
                	SparseBooleanArray checked = saved_listview.getCheckedItemPositions();
                	// getCheckedItemPositions returns null when the list has no choice mode, and
                	// in that case the click does nothing.
                	if (checked != null) {
                		String strText = "";
                		for (int i = 0; i < count; i++) {
                			Saved curSaved = (Saved) saved_listview.getItemAtPosition(i);
                			String amrFile = curSaved.getAmrFile();
                			// Rows without an audio path, or unchecked, are skipped before any
                			// file is copied.
                			if (amrFile != null && amrFile.length() > 0 && checked.get(i)) {
                				Log.d(LOG_TAG, "--> getCheckedItemIds-"
                						+ saved_listview.getItemIdAtPosition(i));
                				// The audio is copied into a cached file first; when that fails
                				// the row is left out of the share.
                				String cachedFilePath = Utils.createCachedFile(activity, curSaved.getAmrFile());
                				if (cachedFilePath == null) {
                					continue;
                				}
                				String textContent = curSaved.getTextContent();
                				String strSender = "\"" + curSaved.getSenderNumber() + "\"";
                				String strDateAndTime = curSaved.getDateAndTime();
                				// The duration column must parse as an int or the whole share
                				// click throws.
                				String strDuration = UIUtils.timeConversion(Integer.parseInt(curSaved.getDurationTime()));
                				String strUrgency = curSaved.getUrgency();
                				String strSensitivity = curSaved.getSensitivity();
                				String strMessageInfo = getResources().getString(R.string.you_have_new_message)
                						+ "\n" + getResources().getString(R.string.from) + " " + strSender
                						+ "\n" + getResources().getString(R.string.duration) + " " + strDuration
                						+ "\n" + getResources().getString(R.string.date_new) + " " + strDateAndTime
                						+ "\n" + getResources().getString(R.string.type)
                						+ "\n" + getResources().getString(R.string.priority) + " " + strUrgency
                						+ "\n" + getResources().getString(R.string.sensitivity) + " " + strSensitivity
                						+ "\n" + getResources().getString(R.string.call_back_number);
                				// The authority passed here must match the FileProvider declared
                				// for the app, or getUriForFile throws.
                				Uri fileUri = FileProvider.getUriForFile(getActivity(),
                						getActivity().getPackageName() + ".my.package.name.provider",
                						new File(cachedFilePath));
                				Log.d(LOG_TAG, "--> uritemp=" + fileUri);
                				fileUriList.add(fileUri);
                				// strText is taken before the separator is added, so it never ends
                				// with one. With rows A and B: after A it is A's text plus info;
                				// after B it is A, info, separator, B, info.
                				if (textContent != null) {
                					strBuild.append(textContent);
                					strBuild.toString();
                					strBuild.append(strMessageInfo);
                					strText = strBuild.toString();
                					strBuild.append(System.getProperty("line.separator"));
                				}
                			}
                		}
                		
                    // With no usable file a toast reports that there is no audio and no share
                    // starts.
                    if (fileUriList.size() > 0) {
                    	Intent shareIntent = new Intent();
                		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
                		// All attached streams are declared audio/amr.
                		shareIntent.setType("audio/amr");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_extra_subject));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, strText);
                        SavedTableHandler tdb = new SavedTableHandler(ApplicationContextProvider.getContext());
                        saved_listview.getCheckedItemPositions();
                        // The share status is set for every checked position, using the checked
                        // array read before the loop.
                        for (int j=0; j<count; j++) {
            				if (checked.get(j)) {
            					 tdb.set_SHAREMESSAGE_REPLY_Status((Saved) saved_listview.getItemAtPosition(j), true);
            				}
            			}
                		// A chooser is always shown so the user picks the target app each time.
                		activity.startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_chooser_title)));
                    }
                    else {
                    	Toast.makeText(getActivity(), R.string.There_is_no_audio_for_this_message, Toast.LENGTH_SHORT).show();
                    }
                	}
        }
    });
              
        
        // Puts the list into multi-select driven by the controller; the callbacks below swap
        // footers, track mCABMode and handle the mark action.
        MultiSelectionUtil.attachMultiSelectionController (saved_listview, ((AppCompatActivity)getActivity()),
            	new MultiSelectionUtil.MultiChoiceModeListener() {

    				@Override
    				public void onDestroyActionMode(ActionMode mode) {
    					Log.d(TAG, "onDestroyActionMode called");
    					setmCABMode(false);
    					mActionMode = null;
    					mSavedCallIcon.setVisibility(View.VISIBLE);                	
    	            	mSavedSelectedFooterButtons.setVisibility(View.GONE);
    	            	mSavedNonSelectedFooterButtons.setVisibility(View.VISIBLE);
    				}

    				@Override
    				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    					Log.d(TAG, "onCreateActionMode called");
    					getActivity().getMenuInflater().inflate(R.menu.items, menu);
    					setmCABMode(true);
    					mActionMode = mode;
    					dontContinueAudioPlay();                	
    	            	mSavedSelectedFooterButtons.setVisibility(View.VISIBLE);
    	            	mSavedNonSelectedFooterButtons.setVisibility(View.GONE);
    					return true;
    				}

    				@Override
    				public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
    					Object selectedObj;
    					switch (item.getItemId()) {
    					
    					// Marks the checked items unheard on the server: inbox-saved rows are sent
    					// as Inbox and trash-saved rows as Trash.
    					case R.id.mark:
    						ServiceHandler serviceHandler = new ServiceHandler(getActivity());
    						ArrayList<Object> ObjectArray = new ArrayList<Object>();						
    						SavedTableHandler db = new SavedTableHandler(getActivity());
    						int count = saved_listview.getCount();
    						SparseBooleanArray checked = saved_listview.getCheckedItemPositions();
    						selectedObj = null;
    						for (int i=0; i<count; i++){
								if (checked.get(i)) {
									Log.d(LOG_TAG, "--> getCheckedItemIds-"
											+ saved_listview.getItemIdAtPosition(i));
									Saved curSaved = (Saved) saved_listview.getItemAtPosition(i);
									if (curSaved.getFolderState() == FolderState.INBOX_SAVED) {

										selectedObj = SavedTableHandler.getInboxFromSaved(curSaved);
									}
									if (curSaved.getFolderState() == FolderState.TRASH_SAVED) {

										selectedObj = SavedTableHandler.getTrashFromSaved(curSaved);
									}
									
									if (selectedObj != null) {
										ObjectArray.add(selectedObj);
									}
								}
							}
				     
							// No confirm dialog here; the same three-way connectivity rule
							// applies, but with no connection at all it only logs.
							Log.d(LOG_TAG, "--> saved ObjectArray length -"
									+ ObjectArray.size());
							boolean cellularOnlyStatus = getActivity()
									.getSharedPreferences(prefName, 0).getBoolean(
											"CellularOnly", false);
							Log.i(TAG, "cellularOnlyStatus" + cellularOnlyStatus);
							boolean forceToCellularData = getActivity()
									.getSharedPreferences(prefName, 0).getBoolean(
											"ForceToCellularDataConnect", false);
							Log.i(TAG, "forceToCellularData" + forceToCellularData);

							if (cellularOnlyStatus != true) {
								if (lGenericConnectivityManager.isConnected()) {
									// The true argument with Flag.UNHEARD sets the unheard flag;
									// the receiver further down passes false for the same flag.
									serviceHandler
									.startFlagsUpdateService(
													"Saved",
													ObjectArray, Flag.UNHEARD, true,
													TAG);
								} else {
									Log.i(TAG, "There is no internet connection");
								}

							} else if (Build.VERSION.SDK_INT >= 23
									&& forceToCellularData == true) {
								if (lGenericConnectivityManager.isConnected()) {
									if (lGenericConnectivityManager
											.isMobileDataConnected()) {
										serviceHandler
										.startFlagsUpdateService(
														"Saved",
														ObjectArray,
														Flag.UNHEARD, true, TAG);

									} else {
										lGenericConnectivityManager
												.forceToConnectCellularData();
										Toast
												.makeText(
														getActivity(),
														R.string.connect_cellular_data,
														Toast.LENGTH_SHORT)
												.show();
										// After 5000 ms the static cellularNetworkbinded flag
										// decides whether the flag update runs; by then
										// mode.finish below has already ended action mode.
										new Handler().postDelayed(new Runnable() {
											public void run() {
												if (GenericConnectivityManager.cellularNetworkbinded) {
													Log.i(TAG,
															"Celular data connected");
													serviceHandler
													.startFlagsUpdateService(
																	"Saved",
																	ObjectArray,
																	Flag.UNHEARD, true,
																	TAG);
												} else {
													Log.i(TAG,
															"Celular data not:connected");
													Toast
															.makeText(
																	getActivity(),
																	R.string.no_cellular_data_connection,
																	Toast.LENGTH_SHORT)
															.show();
												}
											}
										}, 5000);
									}
								} else {
									Toast
											.makeText(
													getActivity(),
													R.string.no_cellular_data_connection,
													Toast.LENGTH_SHORT).show();
								}
							} else {
								if (lGenericConnectivityManager
										.isMobileDataConnected()) {
									serviceHandler.startFlagsUpdateService(
											"Saved",
											ObjectArray, Flag.UNHEARD, true, TAG);
								} else {
									Toast
											.makeText(
													getActivity(),
													R.string.no_cellular_data_connection,
													Toast.LENGTH_SHORT).show();
								}
							}
							
							// Action mode ends right after the request starts, whatever the
							// connectivity outcome.
							mode.finish();
    						return true;
    					default:
    						return false;
    					}

    				}

    				@Override
    				public void onItemCheckedStateChanged(ActionMode mode, int position,
    						long id, boolean checked) {	
    					
    					List<Utils.FolderState> folderStates = new ArrayList<Utils.FolderState>();
    					List<String> currentItems = getMultiSelectedIdsList(folderStates);
    					// For example three checked rows give the title "3 selected".
    					mode.setTitle(currentItems.size()+" selected");
    					mSavedCallIcon.setVisibility(View.GONE);
    					SavedListAdapter listAdapter = (SavedListAdapter) saved_listview
    	                .getAdapter ();
    					// The adapter keeps its own selection state, toggled here by position and
    					// redrawn by notifyDataSetChanged below.
    					listAdapter.toggleSelected(position);
    					 // Adding a contact needs exactly one selected sender, so the add icon is
    					 // shown only when the count is 1.
    					 if (currentItems.size()==1) {
    						 mSavedAddIcon.setVisibility(View.VISIBLE);
    					 }
    					 else {
    						 mSavedAddIcon.setVisibility(View.GONE);
    					 }
    					listAdapter.notifyDataSetChanged();
    				}

    				@Override
    				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    					return false;
    				}
    			});        
        mSavedAddIcon.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {                
                            	
            	logger.d("add icon clicked");
            	matchPhoneNumberFromNativeContact();
            }
        });
        // Needed for onPrepareOptionsMenu, which adds the search view, to be called.
        setHasOptionsMenu(true);
        // Created but not executed here; refresh executes fresh tasks, and this one only gives
        // onDestroyView something to cancel.
        cfuc=new checkForUnheardCount();
        return view;
    }
    
    @Override
	public void onDestroyView() {
    	super.onDestroyView();
    	cfuc.cancel(true);
    }
    
    /**
     * Gives both speaker icons a speaker-on and headphones drawable pair: light drawables for the
     * two customization names that pass true for the options flag above, dark ones for the other
     * listed names, and no change for an unlisted name.
     */
    private void setSpeakerIcons() {
    	String CustomizationName = getActivity()
				.getSharedPreferences(prefName, 0)
				.getString("CUSTOMIZATION_NAME", "MOVIUS");
		if (CustomizationName.equalsIgnoreCase("MOVIUS")) {
        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
        					  R.drawable.ic_action_volume_on_dark, 
        					  R.drawable.ic_action_headphones_dark);            
        UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
        					  R.drawable.ic_action_volume_on_dark, 
        					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("CHOICEPHONE")){
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
	        					  R.drawable.ic_action_volume_on_light, 
	        					  R.drawable.ic_action_headphones_light);            
	        UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
	        					  R.drawable.ic_action_volume_on_light, 
	        					  R.drawable.ic_action_headphones_light);
		}
		else if (CustomizationName.equalsIgnoreCase("OPENMOBILE")){
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("UNITEDWIRELESS")){
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("PANHANDLE")){	
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("NORTHWESTCELL")){	
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("CHATMOBILITY")){		
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_light, 
					  R.drawable.ic_action_headphones_light);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_light, 
					  R.drawable.ic_action_headphones_light);
		}
		else if (CustomizationName.equalsIgnoreCase("BLUEGRASSCELLULAR")){	
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("MONACOTELECOM")){		
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("NEXTECHWIRELESS")){	
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("TBAYTEL")){	
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("TRIANGLEMOBILE")){	
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
		else if (CustomizationName.equalsIgnoreCase("CELLULARONE")){		
	        UIUtils.setSpeakerIcon (mSavedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);            
			UIUtils.setSpeakerIcon (mSavedSelectedSpeakerIcon, 
					  R.drawable.ic_action_volume_on_dark, 
					  R.drawable.ic_action_headphones_dark);
		}
    }
    
    
    /**
     * Moves trash-saved UIDs back to TRASH locally, then moves each Inbox object to local trash,
     * marks it deleted and, when the result allows, starts the server delete in the background.
     */
    private void getAllowDelete(List<Object> ObjectArray,
			List<String> trashSavedUIDList) {
		int ret = -1;
		// A null or empty UID list skips the trash step, as in the single inbox delete which
		// passes null.
		if (trashSavedUIDList != null && trashSavedUIDList.size() > 0) {
			TrashTableHandler trashTableHandler = new TrashTableHandler(
					activity);
			for (int i = 0; i < trashSavedUIDList.size(); i++) {
				trashTableHandler.updateFolderStateOfTrashItem(
						trashSavedUIDList.get(i), Utils.FolderState.TRASH);
			}
			// Refreshes at once so the moved trash rows disappear even if no inbox items follow.
			refresh();
		}
		if (ObjectArray != null && ObjectArray.size() > 0) {
			// Uses the shared creator held by ApplicationContextProvider; it must be set before
			// any inbox delete.
			NewLocalDbCreator newlocalDbCreator = ApplicationContextProvider.newlocalDbCreator;
			for (int i = 0; i < ObjectArray.size(); i++) {
				// Only Inbox objects are processed; anything else in the list is skipped.
				if (Inbox.class.isInstance(ObjectArray.get(i))) {
					Inbox inb = null;
					List<Inbox> fState = new ArrayList<Inbox>();
					inb = (Inbox) ObjectArray.get(i);
					fState.add(inb);
					// The deleted flag is written only after the move to trash succeeds.
					if (newlocalDbCreator.moveToTrash(fState.get(0))) {
						ret = newlocalDbCreator
								.updateInboxWithDeletedFlag(fState.get(0));
					}
				}
			}
			ServiceHandler serviceHandler = new ServiceHandler(getActivity());
			// ret holds the value from the most recent item whose move succeeded; the refresh and
			// the background delete of the whole list run only when that value is positive.
			if (ret > 0) {
				refresh();
				serviceHandler.startDeletingMessagesInBackground(Utils
						.getresponseSharedPref().getMailBoxInbox(), ObjectArray,
						TAG);
			}
		}
	}

	   /**
	    * Inflates the main menu and wires the search view once; later prepare passes find
	    * action_search already present and only call super.
	    */
	   @Override
		public void onPrepareOptionsMenu(Menu menu) {		
		  		  if (menu.findItem(R.id.action_search) == null) {
		  			getActivity().getMenuInflater().inflate(R.menu.mainmenu, menu);		

		  			mSearchView = (SearchView) MenuItemCompat.getActionView(menu
		  					.findItem(R.id.action_search));
		  			// The search view starts with an empty query, which refresh reads as no
		  			// filter.
		  			mSearchView.setQuery("", false);
		  			mSearchView.setOnSearchClickListener(new View.OnClickListener() {

		  				@Override
		  				public void onClick(View v) {
		  					// Opening search closes the drawer, stops playback and disables the
		  					// drawer toggle; the host must be a NavigationActivity for these
		  					// casts.
		  					Log.d(TAG, "Menu - Search View clicked");
		  					((NavigationActivity) getActivity()).closeDrawer();
		  					dontContinueAudioPlay();
							((NavigationActivity)getActivity()).EnableORDisableToggleDrawer(false);
		  					// The empty view is set again so an empty filtered list still shows
		  					// it.
		  					saved_listview.setEmptyView(saved_listview.getRootView()
		  		                    .findViewById(R.id.SavedEmpty));
		  				}
		  			});
		  			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

		  				@Override
		  				public boolean onQueryTextChange(String arg0) {
		  					Log.d(TAG, "onQueryTextChange ---> arg0 -" + arg0 + "-");
		  					// The query is kept so refresh can reapply the same filter after data
		  					// changes.
		  					searchTextView = arg0;
		  					resetAdapterForSearchText(arg0);
		  					return true;
		  				}

		  				@Override
		  				public boolean onQueryTextSubmit(String arg0) {
		  					Log.d(TAG, "onQueryTextSubmit ---> arg0 -" + arg0 + "-");
		  					// Returning false leaves submit handling to the SearchView; filtering
		  					// already happens on each text change.
		  					return false;
		  				}
		  			});
		  			mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

		  				@Override
		  				public boolean onClose() {
		  					Log.d(TAG, "onClose ---> ");
		  					((NavigationActivity)getActivity()).EnableORDisableToggleDrawer(true);
		  					saved_listview.setEmptyView(saved_listview.getRootView()
		  		                    .findViewById(R.id.SavedEmpty));
		  					return false;
		  				}
		  			});
		  		  }
		  		  // Called whether or not the menu was inflated in this pass.
		  		  super.onPrepareOptionsMenu(menu);
		}		        
	    

        @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		    Log.d(TAG, "--->onConfigurationChanged--->");  
		    refresh();
		}
		
      
		@Override
		public void onViewStateRestored(Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);
		    Log.d(TAG, "--->onViewStateRestored--->");		    
		    refresh();
		}

	
		    
		    @Override
		    public void onResume() {
		    	super.onResume();  
		    	((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    	refresh();                
		        // Restoring is skipped when the saved first index is 0, so the list then starts at
		        // the top.
		        if( visibleIndexOfListview > 0 ) {        	
		        	logger.d("moving the listview");
		        	saved_listview.setSelectionFromTop(visibleIndexOfListview, topViewIndex);
		        }
		        registerForFlagsUpdateInSavedFragment();
		        registerForServiceHandlerBroadcastReceiver();
		    }
		
		    
	    /**
	     * Loads the full saved list in the chosen sort order and installs a new adapter for it.
	     */
	    private void showListFromDb() {
	    	String mSortRadioButtonPos = new SettingsSharedPref().getSortRadiobuttonSelection();
	    // Sort setting "2" means by sender; any other value, including the default, sorts by date
	    // and time.
	    if (mSortRadioButtonPos.equals("2")) {//sort sender	    	
	    	savedList = new SavedTableHandler(getActivity()).getSavedListSortedBySender();	
	    }
	    else {
	        savedList = new SavedTableHandler(getActivity()).getSavedListSortedByDateAndTime();
	    }
        
        mSavedListAdapter = new SavedListAdapter(activity, savedList);        
        saved_listview.setAdapter(mSavedListAdapter);               
    }
    
    
	/**
	 * Opens the player for the row at the given position; only reached while this fragment is the
	 * list's click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	
		Log.d(TAG, "SavedFragment itemclick listener");
		   Intent intent = new Intent (getActivity(), NewVoiceMailPlayer.class);
		    
		    //Pass the whole message object to NewVoicemailPlayer
		    Bundle bundle = new Bundle();
		    Saved mSaved = null;
		    mSaved = (Saved)parent.getItemAtPosition(position);
		    Log.d("tag", "SavedFragment" +"selected messages's audio path" + mSaved.getAmrFile());
		    bundle.putSerializable("SavedFragment", mSaved);
		    intent.putExtra("SENDER_OF_INTENT", "SavedFragment");
		    intent.putExtras(bundle);                            
                    startActivity(intent);
	}
	    

	/**
	 * Rebuilds the adapter from savedList filtered by the query; an empty or whitespace-only query
	 * shows every row.
	 */
	private void resetAdapterForSearchText(String filterText) { 
        List<Saved> filterList = new ArrayList<Saved>();

        // With nothing loaded, an empty adapter is set so the empty view appears.
        if (savedList == null || savedList.size() == 0) {
            mSavedListAdapter = new SavedListAdapter(activity, filterList);
            saved_listview.setAdapter(mSavedListAdapter);
            return;
        }

        // A whitespace-only query like "  " trims to empty and falls to the branch that copies
        // every row.
        if (filterText != null && !"".equals(filterText.trim())) {
            // The length is taken from the untrimmed query, so leading or trailing spaces count
            // toward the length check.
            int searchStringLen = filterText.length();

			// Check if Senders name has string
			if (filterText.matches(".*[a-zA-Z]+.*")) {

				// A query with any letter matches the contact name, or the sender number when no
				// contact exists, or the message text, all ignoring case. Rows without text
				// content match on the name only.
				for (Saved saved : savedList) {
					// The contact name is looked up for each row on every query change.
					String contactDisplayName = Utils.getContactName(getActivity(),
							saved.getSenderNumber());
					if (contactDisplayName == null) {
						contactDisplayName = saved.getSenderNumber();
					}
					if ((saved != null && contactDisplayName != null
							&& searchStringLen > 0
							&& contactDisplayName.length() >= searchStringLen && contactDisplayName
							.toLowerCase().contains(filterText.toLowerCase()))
							|| (saved.getTextContent() != null && saved.getTextContent().toLowerCase().contains(
									filterText.toLowerCase()))) {
						filterList.add(saved);
					}
				}
			} else {

				// A query with no letters, such as "555", matches any sender number containing it,
				// for example "+15551234".
				for (Saved saved : savedList) {
					String phoneNumber = saved.getSenderNumber();

					if (saved != null && phoneNumber != null
							&& searchStringLen > 0
							&& phoneNumber.length() >= searchStringLen
							&& phoneNumber.toLowerCase().contains(
									filterText.toLowerCase())) {
						filterList.add(saved);
					}
				}
			}

		} else {
			// With no filter the full list is copied so the adapter never holds savedList itself.
			for (Saved saved : savedList) {

				filterList.add(saved);
			}
		}
        
        mSavedListAdapter = new SavedListAdapter(activity, filterList);        
        saved_listview.setAdapter(mSavedListAdapter);              

    }

		    /**
		     * Reports the end of a local database sync: on success it refreshes, but only if a
		     * progress dialog was showing; on failure it dismisses any dialog and shows a failure
		     * toast.
		     */
		    @Override
		    public void OnDbCreationFinish (Boolean status) {
		        if (true == status) {                
		            if (progressDialog != null && progressDialog.isShowing()) {
		                progressDialog.dismiss();
		                // runOnUiThread puts the refresh on the main thread whichever thread
		                // delivers the callback.
		                getActivity().runOnUiThread(new Runnable() {                    
		                    @Override
		                    public void run() {
		                    	refresh();
		                    }
		                });
		            }
		        }
		        else {
		            Log.d(TAG, "SavedFragment Trash sync failed");    
		            if (progressDialog != null && progressDialog.isShowing()) {
		                progressDialog.dismiss();                    
		                }
		            getActivity().runOnUiThread(new Runnable() {                    
		                @Override
		                public void run() {
		                    Toast.makeText(getActivity(), getResources().getString(R.string.message_operation_failed),Toast.LENGTH_SHORT).show();
		                }
		            });
		        }
		            
		        
		    }
		    /**
		     * Saves the scroll position, stops playback and unregisters both receivers registered
		     * in onResume.
		     */
		    @Override
		    public void onPause() {
		    	super.onPause();
		    	Log.d(TAG, "onPause of Saved Fragment");
		        visibleIndexOfListview = saved_listview.getFirstVisiblePosition();
		        topView = saved_listview.getChildAt(0);
		        // For example a first child whose top is 40 px in a list with 8 px top padding
		        // gives 32, later passed to setSelectionFromTop.
		        topViewIndex = (topView == null) ? 0 : (topView.getTop() - saved_listview.getPaddingTop());
		        dontContinueAudioPlay();  //Stop player
		        getActivity().unregisterReceiver(flagsUpdateBroadcastReceiverinSavedFragment); 
		        getActivity().unregisterReceiver(registerForServiceHandlerBroadcastReceiverinSaveragment);   
		    }
		    
		    @Override
		    public void onStop() {
		    	// Any open action mode ends when the fragment stops, which also restores the
		    	// footers.
		    	super.onStop();
		    	Log.d(TAG, "onStop of SavedFragment");
		    	releaseCABmode();		    	
		    }
		    
			/**
			 * Clears the query with submit, collapses the search view and re-enables the drawer
			 * toggle in both branches; the expanded case only adds logging of the query.
			 */
			public void onBackPressedCustomMethod() {
				if (mSearchView != null && mSearchView.isIconified() == false) {
					logger.d("current query string: " + mSearchView.getQuery());
					logger.d("current query string length: "
							+ mSearchView.getQuery().length());
					mSearchView.setQuery("", true);
					mSearchView.onActionViewCollapsed();
					((NavigationActivity)getActivity()).EnableORDisableToggleDrawer(true);
				} else {
					mSearchView.setQuery("", true);
					mSearchView.onActionViewCollapsed();
					((NavigationActivity)getActivity()).EnableORDisableToggleDrawer(true);
				}

			}		    
		    

			/**
			 * Mirrors the id into the adapter so it can mark the playing row; -1 also resets the
			 * adapter's item state to NONE. The adapter must already exist, which refresh ensures.
			 */
			public void setPlayingId (int id) {
				playing_id = id;
				mSavedListAdapter.curPlayId = playing_id;
				if (id == -1) {
					mSavedListAdapter.itemState = Utils.FolderState.NONE;
				}
			}
			public int getPlayingId () {
				return playing_id;
			}
		
			/**
			 * Any real id swaps to the selected footer and hides the add icon.
			 */
			public void playAudioPlayer (int id) {
				if (id != -1) {
					mSavedAddIcon.setVisibility(View.GONE);					
					mSavedSelectedFooterButtons.setVisibility(View.VISIBLE);
					mSavedNonSelectedFooterButtons.setVisibility(View.GONE);
				}
			}
			
			/**
			 * Only -1 switches back to the non-selected footer; other ids leave it as is.
			 */
			public void stopAudioPlayer (int id) {
				if (id == -1) {
					// display non selected view
					mSavedSelectedFooterButtons.setVisibility(View.GONE);
					mSavedNonSelectedFooterButtons.setVisibility(View.VISIBLE);
				}
			}

		    /**
		     * Listens for the flag-update broadcast so server flag changes refresh the list.
		     */
		    private void registerForFlagsUpdateInSavedFragment() {
				logger.d("registerForSavedSyncBroadcastinSavedFragment");
				// Create a new IntentFilter and initialize it
				IntentFilter filter = new IntentFilter();
				filter
						.addAction("com.sydera.BROADCAST_ACTION_FOR_FLAG_UPDATE");
				// RECEIVER_NOT_EXPORTED accepts only broadcasts sent from inside this app.
				ContextCompat.registerReceiver(getActivity(),
						flagsUpdateBroadcastReceiverinSavedFragment, filter,
						ContextCompat.RECEIVER_NOT_EXPORTED);
			}
		    
		    /**
		     * Any flag update reloads counts and list; the intent extras are not read.
		     */
		    private BroadcastReceiver flagsUpdateBroadcastReceiverinSavedFragment = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
				    logger.d("flagsUpdateBroadcastReceiverinSavedFragment");
				    refresh();
				}
			};
					
			/**
			 * Shows the selected footer and hides the non-selected one, the same swap
			 * playAudioPlayer does without the add-icon change.
			 */
			public void toggleFooterButtons () {		    	
    			mSavedSelectedFooterButtons.setVisibility(View.VISIBLE);
    			mSavedNonSelectedFooterButtons.setVisibility(View.GONE);
    		}
    		/**
    		 * Shows the non-selected footer and redraws rows so a playing-row highlight is
    		 * dropped.
    		 */
    		public void resetFooter() {
    			mSavedSelectedFooterButtons.setVisibility(View.GONE);
    			mSavedNonSelectedFooterButtons.setVisibility(View.VISIBLE);
    			mSavedListAdapter.notifyDataSetChanged();
    		}
    		
    		/**
    		 * Hides a row's inline player layout and shows its second info row; the view must
    		 * contain both ids.
    		 */
    		public void resetListViewButtons(View view) {
    			LinearLayout tempLnrLayoutPlayerView = (LinearLayout) view.findViewById(R.id.PlayerViewLayout);
    	        LinearLayout tempLnrLayoutRow2 = (LinearLayout) view.findViewById(R.id.inboxrow2);
    	        tempLnrLayoutPlayerView.setVisibility(View.GONE);
    	        tempLnrLayoutRow2.setVisibility(View.VISIBLE);
    		}
    		
    		/**
    		 * Opens the contacts app to add the first selected item's sender, unless a contact for
    		 * that number already exists. Always returns true.
    		 */
    		private boolean matchPhoneNumberFromNativeContact() {
    			List<Utils.FolderState> mFolderState = new ArrayList<Utils.FolderState>();
    			List<String> mSelectedToMessageIdList = getMultiSelectedIdsList(mFolderState);
    			SavedTableHandler tdb = new SavedTableHandler(getActivity());
    			Uri contactUri = null;
    			if (mSelectedToMessageIdList.size() > 0) {

                    // Only the first selected id is used, matching the add icon being shown for
                    // one selection only.
                    Saved tempSaved = tdb.getSavedbyID(mSelectedToMessageIdList.get(0));                            
    				if (tempSaved == null) {
    					return true;
    				}

    				// PhoneLookup matches the number against stored contacts; Uri.encode keeps
    				// characters like + intact in the path.
    				contactUri = Uri.withAppendedPath(
    						ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
    								.encode(tempSaved.getSenderNumber()));
    				Cursor cursor = getActivity().getContentResolver().query(
    						contactUri,
    						new String[] { ContactsContract.PhoneLookup._ID,
    								ContactsContract.PhoneLookup.DISPLAY_NAME },
    								null, null, null);
    				// Any match at all counts as existing, ends action mode and skips the insert
    				// screen.
    				if (cursor != null && cursor.getCount() > 0) {
    					cursor.close();
    					Toast.makeText(activity,
    							R.string.contact_exists,
    							Toast.LENGTH_SHORT).show();
    					releaseCABmode();
    					return true;
    				}
    				if (cursor != null) cursor.close();
    				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);

    				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

    				// A single space is passed as the name, leaving the name field blank in
    				// practice while the number is filled in.
    				intent.putExtra(ContactsContract.Intents.Insert.NAME, " ");

    				intent.putExtra(ContactsContract.Intents.Insert.PHONE, tempSaved.getSenderNumber());

    				int ADD_CONTACTS_REQUEST_CODE = 2;
    				// The request code 2 is local to this call; the result is not handled in this
    				// class.
    				startActivityForResult(intent, ADD_CONTACTS_REQUEST_CODE);

    				releaseCABmode();
    			}
    			else {
        			logger.d("selected items is zero ,please select one item");
        			Toast.makeText(getActivity(), R.string.select_item, Toast.LENGTH_SHORT).show();
    			}
    			return true;
    		}
    		
    		/**
    		 * Returns the ids of checked rows and appends their folder states to the given list in
    		 * the same order, so index i of one pairs with index i of the other. Both stay empty
    		 * outside action mode.
    		 */
    		private List<String> getMultiSelectedIdsList(
					List<FolderState> mFolderState) {
				List<String> mSelectedToMessageIdList = new ArrayList<String>();
				if (ismCABMode()) {
					int count = saved_listview.getCount();
					SparseBooleanArray checked = saved_listview.getCheckedItemPositions();
					for (int i = 0; i < count; i++) {
						if (checked.get(i)) {
							Saved curSaved = (Saved) saved_listview.getItemAtPosition(i);
							mSelectedToMessageIdList.add(curSaved.getId());
							mFolderState.add(curSaved.getFolderState());
						}
					}
				}
				return mSelectedToMessageIdList;
			}
    		/**
    		 * The Up button behaves like back: it clears and collapses search.
    		 */
    		@Override
    		public boolean onOptionsItemSelected(MenuItem item) {
    			switch (item.getItemId()) {

    			case android.R.id.home:
    				onBackPressedCustomMethod();
    				return true;
    			default:
    				return super.onOptionsItemSelected(item);
    			}
    		}
    		/**
    		 * Finishing the mode triggers onDestroyActionMode, which clears mCABMode and restores
    		 * the footers.
    		 */
    		private void releaseCABmode() {
				if (mActionMode != null)
					mActionMode.finish();
			}
    		/**
    		 * Highlights a row only when both its id (ignoring case) and its folder state match a
    		 * selected pair, so an inbox-saved and a trash-saved row with the same id stay apart.
    		 */
    		public void setBackground(View v) {
    			SavedListAdapter.ViewHolder holder = (SavedListAdapter.ViewHolder) v.getTag();
    			
    			if (ismCABMode()) {
    				List<Utils.FolderState> mFolderState = new ArrayList<Utils.FolderState>();
    				List<String> mSelectedToMessageIdList = getMultiSelectedIdsList(mFolderState);
    				for (int i = 0; i < mSelectedToMessageIdList.size(); i++) {
    					if (holder.saved.getId().equalsIgnoreCase(
    							mSelectedToMessageIdList.get(i))
    							&& holder.saved.getFolderState() == mFolderState.get(i)) {
    							holder.ListItemView
    									.setBackgroundResource(R.color.list_background_pressed);
    						return;
    					}
    				}
    			}
    				holder.ListItemView
    						.setBackgroundResource(R.color.list_background);
    		}
    		
    		
    		/**
    		 * Starts a new counting task and then reloads the list, filtered when the search view
    		 * holds a query and from the database otherwise.
    		 */
    		public void refresh() {    			
    			cfuc=new checkForUnheardCount();
    			// Each refresh starts its own task, so several may run; whichever finishes last
    			// sets the title.
    			cfuc.execute((Void)null);
    			if( mSearchView!= null && mSearchView.getQuery().length() != 0){                     
                    logger.d("refresh method has searchText as --->" + searchTextView +"-");
                    resetAdapterForSearchText (searchTextView);
                }
                else {
                    logger.d("showListFromDb() called inside refresh()");
                    showListFromDb ();
                }
    		}
    		
    		/**
    		 * Stops playback, clears playing_id and resets the footer, only when something is
    		 * playing.
    		 */
    		private void dontContinueAudioPlay() {
    			int playingId = getPlayingId();                
                if (playingId != -1) {
                    
                    AudioPlayImpl.cleanup();
                    setPlayingId(-1);
                    resetFooter();
                }
    		}
		
			public boolean ismCABMode() {
				return mCABMode;
			}


			public void setmCABMode(boolean mCABMode) {
				this.mCABMode = mCABMode;
			}
			
			/**
			 * Listens for ServiceHandler results, which report failures or a finished download for
			 * one item.
			 */
			private void registerForServiceHandlerBroadcastReceiver() {
				logger
						.d("registerFordownloadAttachmentInboxBroadcastReceiverinNewVoiceMailPlayer");
				// Create a new IntentFilter and initialize it
				IntentFilter filter = new IntentFilter();

				filter
						.addAction("com.sydera.BROADCAST_ACTION_FOR_SERVICE_HANDLER");

				ContextCompat.registerReceiver(activity,
								registerForServiceHandlerBroadcastReceiverinSaveragment,
								filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			}	
			
			/**
			 * Expects a status string extra: "false" or "No Network" stop playback and refresh;
			 * any other value means an item's audio arrived and the item is checked and, when
			 * playing, repointed to the new file.
			 */
			private BroadcastReceiver registerForServiceHandlerBroadcastReceiverinSaveragment = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					logger
							.d("downloadAttachmentInboxBroadcastReceiverinTrashFragment");
					String result = intent.getExtras().getString(
							"com.sydera.DOWNLOAD_STATUS");
					// Both failure values show the same operation-failed toast.
					if (result.equals("false")) {
						Toast.makeText(activity.getBaseContext(),
								R.string.message_operation_failed,
								Toast.LENGTH_SHORT).show();
						if (getPlayingId() != -1) {
							AudioPlayImpl.cleanup();

							setPlayingId(-1);
							resetFooter();
						}
						refresh();
					}
					else if (result.equals("No Network")) {
						Toast.makeText(activity.getBaseContext(),
								R.string.message_operation_failed,
								Toast.LENGTH_SHORT).show();
						if (getPlayingId() != -1) {
							AudioPlayImpl.cleanup();

							setPlayingId(-1);
							resetFooter();
						}
						refresh();
					} else {
						// The UID and folder state identify which saved row the result concerns.
						String uid = intent.getExtras().getString(
								"com.sydera.Uid");
						FolderState folderState = (FolderState) intent.getExtras()
								.get("com.sydera.folder");
						
						SavedTableHandler dbSaved = new SavedTableHandler(activity.getApplicationContext());
						logger.d("The id of saved item is : " + uid);
						// Found together by UID and folder state, since inbox-saved and
						// trash-saved rows live in different tables.
						Saved tempSaved =  dbSaved.getSavedbyUIDAndFolder(uid, folderState);
						// isMsg starts true only for a found row with audio; the branches below
						// set it false when the source row still has none.
						Boolean isMsg = tempSaved != null && tempSaved.getAmrFile() != null;
					// For an inbox-saved item without audio in the inbox table, the user is told
					// and, if the item is unheard, its unheard flag is cleared on the server
					// through the usual connectivity rule.
					if (folderState.equals(FolderState.INBOX_SAVED)) {
						InboxTableHandler dbInbox = new InboxTableHandler(
								activity.getApplicationContext());
						logger.d("The id of inbox item is : " + uid);
						Inbox inb = dbInbox.getInboxbyUID(uid);				
						if (inb.getAmrFile() == null) {
							isMsg = false;
							Toast.makeText(getActivity(),
										R.string.There_is_no_audio_for_this_message,
										Toast.LENGTH_SHORT).show();
							ServiceHandler serviceHandler = new ServiceHandler(getActivity());
							ArrayList<Object> ObjectArray = new ArrayList<Object>();
							ObjectArray.add(inb);
							boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
                            Log.i(TAG,"cellularOnlyStatus"+cellularOnlyStatus);
                            boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
                            Log.i(TAG,"forceToCellularData"+forceToCellularData);
                            // Only an unheard item gets the flag update; a heard one gets just the
                            // toast.
                            if (inb.getUnheardStatus()) {
                            	 if(cellularOnlyStatus!=true) {
	                       			  if(lGenericConnectivityManager.isConnected()) {
	                       				// false with Flag.UNHEARD clears the flag, the opposite of
	                       				// the mark action.
	                       				serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxInbox(), ObjectArray , Flag.UNHEARD, false, TAG);
	                       			  }  else {
	                       				  Log.i(TAG,"There is no internet connection");
	                       			  }	                       			 		                       			
	                       		  } else if(Build.VERSION.SDK_INT >= 23  && forceToCellularData == true) {
	                       				  if(lGenericConnectivityManager.isConnected()) {
	                       					  if(lGenericConnectivityManager.isMobileDataConnected()) {
	                       						  serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxInbox(), ObjectArray , Flag.UNHEARD, false, TAG);
	                       					  }  else {
	                       	            		  lGenericConnectivityManager.forceToConnectCellularData();
	                       	            		  Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
	                       	            		  new Handler().postDelayed(new Runnable() {
	                 								        public void run() {
	                 								            if(GenericConnectivityManager.cellularNetworkbinded) {
                                                                    Log.i(TAG,"Celular data connected");
                                                                    serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxInbox(), ObjectArray , Flag.UNHEARD, false, TAG);
                                                                  }  else 
                                                                  {
                                                                    Log.i(TAG,"Celular data not:connected");
                                                                  } 
	                 								        }
	                 								    }, 5000);
	                       	            		 }
	                       				  }
	                       		  } else {
                       				  if(lGenericConnectivityManager.isMobileDataConnected()) {
                       					  serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxInbox(), ObjectArray , Flag.UNHEARD, false, TAG);
                       				  } else {	                       					  
                       					  Log.i(TAG,"There is no cellular connetion, please try again later");
                       				  }
                       			  }
                            }
						}
				}
					else if (folderState.equals(FolderState.TRASH_SAVED)) {
					// Same handling for a trash-saved item, using the trash table and the trash
					// mailbox name.
					TrashTableHandler dbTrash = new TrashTableHandler(
							activity.getApplicationContext());
					logger.d("The id of trash item is : " + uid);
							Trash tr = dbTrash.getTrashbyUID(uid);
							if (tr.getAmrFile() == null) {
								isMsg = false;
								Toast.makeText(getActivity(), "There is no audio for this message.",
											Toast.LENGTH_SHORT).show();
								ServiceHandler serviceHandler = new ServiceHandler(getActivity());
								ArrayList<Object> ObjectArray = new ArrayList<Object>();
								ObjectArray.add(tr);
								boolean cellularOnlyStatus = getActivity().getSharedPreferences(prefName, 0).getBoolean("CellularOnly", false);
	                            Log.i(TAG,"cellularOnlyStatus"+cellularOnlyStatus);
	                            boolean forceToCellularData = getActivity().getSharedPreferences(prefName, 0).getBoolean("ForceToCellularDataConnect", false);
	                            Log.i(TAG,"forceToCellularData"+forceToCellularData);
	                            if (tr.getUnheardStatus()) {
		                            if(cellularOnlyStatus!=true) {
		                       			  if(lGenericConnectivityManager.isConnected()) {
		                       				serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxTrash(), ObjectArray , Flag.UNHEARD, false, TAG);
		                       			  }  else {
		                       				  Log.i(TAG,"There is no internet connection");
		                       			  }	                       			 		                       			
		                       		  } else if(Build.VERSION.SDK_INT >= 23  && forceToCellularData == true) {
		                       				  if(lGenericConnectivityManager.isConnected()) {
		                       					  if(lGenericConnectivityManager.isMobileDataConnected()) {
		                       						  serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxTrash(), ObjectArray , Flag.UNHEARD, false, TAG);
		                       					  }  else {
		                       	            		  lGenericConnectivityManager.forceToConnectCellularData();
		                       	            		  Toast.makeText(getActivity(), R.string.connect_cellular_data, Toast.LENGTH_SHORT).show();
		                       	            		  new Handler().postDelayed(new Runnable() {
		                 								        public void run() {
		                 								            if(GenericConnectivityManager.cellularNetworkbinded) {
	                                                                    Log.i(TAG,"Celular data connected");
	                                                                    serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxTrash(), ObjectArray , Flag.UNHEARD, false, TAG);
	                                                                  }  else 
	                                                                  {
	                                                                    Log.i(TAG,"Celular data not:connected");
	                                                                    Log.i(TAG,"There is no cellular data connection, please try again later");
	                                                                  } 
		                 								        }
		                 								    }, 5000);
		                       	            		 }
		                       				  } else {
		                       					  Log.i(TAG,"There is no cellular data connection, please try again later");
		                       				  }
		                       		  } else {
	                       				  if(lGenericConnectivityManager.isMobileDataConnected()) {
	                       					  serviceHandler.startFlagsUpdateService(Utils.getresponseSharedPref().getMailBoxTrash(), ObjectArray , Flag.UNHEARD, false, TAG);
	                       				  } else {
	                       					  Log.i(TAG,"There is no cellular data connection, please try again later");
	                       				  }
	                       			  }
	                            }
							}
						}
						// isMsg is tested first, so the id is parsed only for a found item with
						// audio.
						if (isMsg && getPlayingId() == Integer
								.valueOf(tempSaved.getId())) {
							// The player is pointed at the newly downloaded file only when this
							// item is the one playing.
							AudioPlayImpl.changeAmrFilePath(tempSaved);
						}
						// Redraws the rows now; the refresh that follows rebuilds the adapter as
						// well.
						notifyDataChange();
					}
					// Runs for every result, so the failure branches refresh twice.
					refresh();
				}
			};

			/**
			 * Stores an item for outside callers; nothing in this class reads it.
			 */
			public void setCurSavedItem (Saved sv) {
				savedItem = sv;
		    }
		    
		    public Saved getCurSavedItem () {
		    	return savedItem;
		    }
			/**
			 * Redraws the current adapter's rows; the adapter must already be set by refresh.
			 */
			public void notifyDataChange() {
				mSavedListAdapter.notifyDataSetChanged();
			}
			
			/**
			 * Lets outside callers rebuild title and list through refresh.
			 */
			public void reConstructView() {
				refresh();
			}
			
			/**
			 * Flips the AudioManager speakerphone and updates one icon: speaker on gives the
			 * volume drawable, off gives headphones; isMultiSelect picks the selected-footer icon
			 * instead of the normal one.
			 */
			private void setSpeakerOnOff(boolean isMultiSelect) {
        		AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.isSpeakerphoneOn()) {
                	audioManager.setSpeakerphoneOn(false);                	
                	if(isMultiSelect)
                		mSavedSelectedSpeakerIcon.setImageResource(R.drawable.ic_action_headphones_dark);                    
                	else
                		mSavedSpeakerIcon.setImageResource(R.drawable.ic_action_headphones_dark);                    
                    
                }
                else {
                	audioManager.setSpeakerphoneOn(true);                	
                	if(isMultiSelect)
                		mSavedSelectedSpeakerIcon.setImageResource(R.drawable.ic_action_volume_on_dark);                    
                	else
                		mSavedSpeakerIcon.setImageResource(R.drawable.ic_action_volume_on_dark);
                }
        	}
			/**
			 * Shows the last title the counting task computed, or the plain archived text before
			 * any count.
			 */
			public void setTitle() {
				getActivity().setTitle(mTitle);
			}
			public String getTitle() {
				return mTitle;
			}


			// Counts saved and unheard saved messages to show them in the title
			private class checkForUnheardCount extends AsyncTask<Void, Integer, Void>
			{
				/**
				 * Query inputs and cursors are fields so the finally block can close whichever
				 * cursor is still open.
				 */
				Uri deletedURI = null;
				Uri inboxURI=null;
	            String[] projection_inbox = null;
	            String[] projection_delete = null;
	            String selection_inbox = null;
	            String selection_delete = null;
	            String[] selectionArgs_inbox = null;
	            String[] selectionArgs_delete = null;
	            String sortOrder_inbox = null;
	            String sortOrder_delete = null;
	            Cursor inboxCur;
	            Cursor deletedCur;
	            /**
	             * total and unheard sum the inbox-saved and trash-saved counts; onPostExecute
	             * reads them on the main thread.
	             */
	            int total=0;
	            int total_inbox=0;
	            int total_deleted=0;
	            int unheard=0;
	            int unheard_inbox=0;
	            int unheard_delete=0;

				@Override
				protected Void doInBackground(Void... params) {
					
					deletedURI = TrashTableContentProvider.CONTENT_URI;
					inboxURI = InboxTableContentProvider.CONTENT_URI;
	                projection_delete = null;
	                projection_inbox = null;
	                // Folder states are stored as enum ordinals, so reordering FolderState would
	                // change which rows these queries match.
	                selection_delete = "FolderState = " + Utils.FolderState.TRASH_SAVED.ordinal() + 
							   		 					 " AND DeletedLocally <> 'D'";
	                
	                selection_inbox = "FolderState = " + Utils.FolderState.INBOX_SAVED.ordinal() + 
			   		 					 " AND DeletedLocally <> 'D'";
					
	                selectionArgs_delete = null;
	                selectionArgs_inbox = null;
	                sortOrder_delete = null;
	                sortOrder_inbox = null;
	                Log.d("SavedFragment", "checkForunheardcount" + " - doInBackground");
	               
	                try{
	                	// A detached fragment skips counting, leaving totals at zero.
	                	if (getActivity() !=null){
	                		
	                		deletedCur=getActivity().getContentResolver().query(deletedURI, projection_delete, selection_delete, selectionArgs_delete, sortOrder_delete);
	                		total_deleted=(deletedCur.getCount());
	                		inboxCur=getActivity().getContentResolver().query(inboxURI, projection_inbox, selection_inbox, selectionArgs_inbox, sortOrder_inbox);
	                		total_inbox= (inboxCur.getCount());
	                		deletedCur.close(); inboxCur.close();
	                		total=total_deleted+total_inbox;
	                		publishProgress(total);
	                		
	                		deletedURI = TrashTableContentProvider.CONTENT_URI;
			       			inboxURI = InboxTableContentProvider.CONTENT_URI;
			                projection_delete = null;
			                projection_inbox = null;
			                // The unheard queries add UnheardStatus = 1 to the same folder and
			                // local-deletion conditions used for the totals.
			                selection_delete = "FolderState = " + Utils.FolderState.TRASH_SAVED.ordinal() + 
									   		 					") AND (UnheardStatus = 1 AND DeletedLocally <> 'D'";
			                
			                selection_inbox = "FolderState = " + Utils.FolderState.INBOX_SAVED.ordinal() +
			                							  ") AND (UnheardStatus = 1 AND DeletedLocally <> 'D'";
			                selectionArgs_delete = null;
			                selectionArgs_inbox = null;
			                sortOrder_delete = null;
			                sortOrder_inbox = null;

		              deletedCur=getActivity().getContentResolver().query(deletedURI, projection_delete, selection_delete, selectionArgs_delete, sortOrder_delete);
		              inboxCur=getActivity().getContentResolver().query(inboxURI, projection_inbox, selection_inbox, selectionArgs_inbox, sortOrder_inbox);
		              unheard_inbox= (inboxCur.getCount());
		              unheard_delete=(deletedCur.getCount());
		              unheard=unheard_inbox+unheard_delete;

		              deletedCur.close(); inboxCur.close();
	                }
	                else {
	                    Log.e("SavedFragment","oops! Activity is not there..");
	                }
	            }
	            catch(Exception e){
	                e.printStackTrace();
	            }
	            finally {
	                // Closes any cursor a thrown query left open; the ones closed above are
	                // skipped by the isClosed check.
	                if (deletedCur != null && !deletedCur.isClosed()) deletedCur.close();
	                if (inboxCur != null && !inboxCur.isClosed()) inboxCur.close();
	            }

					return null;
				}
				
				 @Override
					protected void onPreExecute() {
					    try {
							activity.setTitle(mTitle);
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					    super.onPreExecute();

					}

					@Override
					protected void onPostExecute(Void result) {
						if(getActivity()!=null){
							if (total > 0) {
								mTitle = getResources().getString(R.string.archived)+"("+ unheard+"/"+total+")";
								getActivity().setTitle(mTitle);
							}

							else {
								getActivity().setTitle(mTitle);
							}
						}
						// When nothing is unheard, notifications are cleared and the title is set
						// again with counts, so an empty list shows "(0/0)".
						if (SavedFragment.this.isAdded() && unheard<1){
							Utils.clearNotifications();
							mTitle = getResources().getString(R.string.archived)+"("+ unheard+"/"+total+")";
							getActivity().setTitle(mTitle);

						}

						super.onPostExecute(result);

					}

			}

		   
	}
