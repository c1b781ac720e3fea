package com.sydera.vvm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.adapter.NavDrawerListAdapter;
import com.sydera.vvm.datamodel.NavDrawerItem;
import com.sydera.vvm.imap.ImapInterfaceService;
import com.sydera.vvm.imap.ImapInterfaceServiceForBodyDownload;
import com.sydera.vvm.sms.Utils;

import java.util.ArrayList;

/**
 * Main screen. The drawer rows are the Utils positions INBOX to SETTINGS. Inbox, saved and trash
 * are shown in the content frame; greetings and settings open their own activities.
 */
public class NavigationActivity extends AppCompatActivity {
    private static final GenericLogger logger = GenericLogger.getLogger(NavigationActivity.class);

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        ArrayList<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
        items.add(new NavDrawerItem(getString(R.string.inbox), R.drawable.ic_voicemail));
        items.add(new NavDrawerItem(getString(R.string.archived), R.drawable.ic_action_save_light));
        items.add(new NavDrawerItem(getString(R.string.deleted), R.drawable.ic_action_delete_light));
        items.add(new NavDrawerItem(getString(R.string.nav_manage_greetings), R.drawable.ic_action_mic_light));
        // The adapter draws position SORT as the sort row; this item only holds the place.
        items.add(new NavDrawerItem(null, 0));
        items.add(new NavDrawerItem(getString(R.string.nav_settings), 0));
        mDrawerList.setAdapter(new NavDrawerListAdapter(this, items));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            displayView(Utils.INBOX);
        }
        if (Utils.getresponseSharedPref().getThanksActivityFlag()) {
            startFirstTimeDownloadChain();
        }
    }

    /**
     * First link of the first-time download chain, requested once after the new-user flow
     * (ThanksActivity sets the flag). The inbox headers are synced first; when that sync reports
     * back, all inbox bodies are requested, and their completion reaches InboxFragment's
     * bgBodyDownloadBroadcastReceiver, which goes on with the trash. The receiver is registered on
     * the application context, so reload() does not drop it.
     */
    private void startFirstTimeDownloadChain() {
        logger.d("startFirstTimeDownloadChain");
        final Context appContext = getApplicationContext();
        ContextCompat.registerReceiver(appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                appContext.unregisterReceiver(this);
                Intent bodyIntent = new Intent(appContext, ImapInterfaceServiceForBodyDownload.class);
                bodyIntent.putExtra(ImapInterfaceServiceForBodyDownload.BACKGROUND_DOWNLOAD_SERVICE_SELECTION,
                        Utils.ServiceSelector.SERVICE_SELECTION_DOWNLOAD_ALL_ATTACHMENTS.ordinal());
                bodyIntent.putExtra("com.movius.ATTACHED_SELECTED_MAILBOX_NAME",
                        Utils.getresponseSharedPref().getMailBoxInbox());
                ImapInterfaceServiceForBodyDownload.startAction(appContext, bodyIntent);
            }
        }, new IntentFilter(ImapInterfaceService.BROADCAST_ACTION_FOR_FIRST_TIME_INBOX_SYNC_FINISH),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent syncIntent = new Intent(this, ImapInterfaceService.class);
        syncIntent.putExtra(ImapInterfaceService.SERVICE_SELECTION,
                Utils.ServiceSelector.SERVICE_SELECTION_INBOX_FIRST_TIME_SYNC.ordinal());
        ImapInterfaceService.startAction(this, syncIntent);
        Utils.getresponseSharedPref().clearThanksActivityFlag();
    }

    private void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case Utils.INBOX:
                fragment = new InboxFragment();
                break;
            case Utils.ARCHIVED:
                fragment = new SavedFragment();
                break;
            case Utils.DELETED:
                fragment = new TrashFragment();
                break;
            case Utils.MANAGE_GREETINGS:
                startActivity(new Intent(this, GreetingsListActivity.class));
                break;
            case Utils.SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                // The sort row acts through its radio buttons; a tap on the row does nothing.
                return;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
        closeDrawer();
    }

    /**
     * The fragment in the content frame, or null.
     */
    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The fragments pass false while their search is open: the drawer stays shut and the home
     * button reaches the fragment instead of the toggle.
     */
    public void EnableORDisableToggleDrawer(boolean enable) {
        mDrawerToggle.setDrawerIndicatorEnabled(enable);
        mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Called after the drawer's sort changed. The recreated fragments read the new sort.
     */
    public void reload() {
        recreate();
    }

    /**
     * Inbox handles back itself. Saved and Trash turn the drawer indicator off only while their
     * search is open, and their method needs that search view; otherwise back returns to the inbox.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment();
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            closeDrawer();
        } else if (fragment instanceof InboxFragment) {
            ((InboxFragment) fragment).onBackPressedCustomMethod();
        } else if (fragment instanceof SavedFragment && !mDrawerToggle.isDrawerIndicatorEnabled()) {
            ((SavedFragment) fragment).onBackPressedCustomMethod();
        } else if (fragment instanceof TrashFragment && !mDrawerToggle.isDrawerIndicatorEnabled()) {
            ((TrashFragment) fragment).onBackPressedCustomMethod();
        } else {
            displayView(Utils.INBOX);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // InboxFragment reads the activity's intent extras.
        setIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The toggle takes home while its indicator is on; otherwise home goes on to the fragments.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
