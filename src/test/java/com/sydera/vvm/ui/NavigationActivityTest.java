/*
 * Drives NavigationActivity under Robolectric against a Carrier that setUp activates before it
 * builds and resumes the activity; tearDown stops the Carrier. Tests act as a user would.
 * tapDrawerRow opens the drawer through the home menu item and clicks a row of the left drawer
 * list, and settleDrawer then makes the drawer's open or closed state final. Results that arrive
 * asynchronously, such as the title counts or the rows of a reloaded list, are polled with
 * Carrier.await. The settings test feeds the intent that the drawer started into a separately
 * built SettingsActivity.
 */
package com.sydera.vvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sydera.vvm.Carrier;
import com.sydera.vvm.R;
import com.sydera.vvm.services.EnqueuedWork;
import com.sydera.vvm.sms.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The main screen: the inbox, the drawer's entries and sort, search and back, the settings. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * Activated before the activity is built, so the screen starts against an activated account;
     * stopped after each test.
     */
    private Carrier carrier;
    private ActivityController<NavigationActivity> controller;

    @Before
    public void setUp() throws Exception {
        carrier = new Carrier();
        carrier.activate();
        // setup() runs create, start and resume, and the controller is kept so that main() returns
        // this same activity throughout the test.
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        carrier.stop();
    }

    private NavigationActivity main() {
        return controller.get();
    }

    /**
     * Polls until the whole title matches; because the title carries counts, "Inbox(2/2)" matches
     * only once both messages are listed.
     */
    private void awaitTitle(final String title) {
        Carrier.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.equals(main().getTitle().toString());
            }
        });
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) main().findViewById(R.id.drawer_layout);
    }

    /** The user opens the drawer with the home button and taps a row. */
    private View tapDrawerRow(int position) {
        shadowOf(main()).clickMenuItem(android.R.id.home);
        settleDrawer();
        ListView rows = (ListView) main().findViewById(R.id.left_drawer);
        // getChildAt indexes the laid-out children, so this matches the adapter position only
        // while the list is unscrolled; the Utils constants serve as both.
        View row = rows.getChildAt(position);
        // The position also stands in as the row id.
        rows.performItemClick(row, position, position);
        settleDrawer();
        return row;
    }

    /** Runs the drawer's slide to its end: the frames Robolectric does not draw. */
    private void settleDrawer() {
        // Advancing the main looper by a second runs the posted animation work; computeScroll
        // steps the drawer's slide, which would otherwise run only while drawing; the last idle
        // runs whatever that step posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer().computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnTheInbox() {
        awaitTitle("Inbox(0/0)");

        assertTrue(main().getFragment() instanceof InboxFragment);
        TextView empty = (TextView) main().findViewById(R.id.InboxEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No messages", empty.getText().toString());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        // frames is indexed by the drawer position itself, so the assertion holds only if INBOX,
        // ARCHIVED and DELETED are 0, 1 and 2; the loop ends on INBOX, which leaves the inbox
        // showing for the checks at the end.
        Class<?>[] frames = {InboxFragment.class, SavedFragment.class, TrashFragment.class};
        for (int position : new int[] {Utils.ARCHIVED, Utils.DELETED, Utils.INBOX}) {
            tapDrawerRow(position);
            assertSame(frames[position], main().getFragment().getClass());
            assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        }
        tapDrawerRow(Utils.MANAGE_GREETINGS);
        assertEquals(GreetingsListActivity.class.getName(),
                shadowOf(main()).getNextStartedActivity().getComponent().getClassName());
        tapDrawerRow(Utils.SETTINGS);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main()).getNextStartedActivity().getComponent().getClassName());

        // Sort is not a navigation entry: the drawer stays open, no screen starts, and the inbox
        // stays.
        tapDrawerRow(Utils.SORT);

        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(main()).getNextStartedActivity());
        assertTrue(main().getFragment() instanceof InboxFragment);
    }

    @Test
    public void drawerSortChangesTheInboxOrder() throws Exception {
        File amr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vm.amr");
        // 100 zero bytes serve as the audio; the content is never checked.
        Files.write(amr.toPath(), new byte[100]);
        carrier.server.deposit(Carrier.USER, "12015550111", amr, 5, null);
        Thread.sleep(1100); // the Date header counts whole seconds
        // Deposited about a second later, so with newest first this sender leads in date order.
        carrier.server.deposit(Carrier.USER, "12015550999", amr, 5, null);
        // The refresh queues the sync, and runAll runs that queued work on this thread.
        main().findViewById(R.id.InboxRefreshIcon).performClick();
        EnqueuedWork.runAll();
        awaitTitle("Inbox(2/2)");

        // The sort row is returned so that its radio buttons can be found inside it.
        View sortRow = tapDrawerRow(Utils.SORT);
        sortRow.findViewById(R.id.sort_by_sender_radiobutton).performClick();
        // Sorting by sender orders the numbers ascending (…111 before …999); sorting by date puts
        // the later deposit (…999) first.
        assertEquals("[+12015550111, +12015550999]", inboxSenders());

        sortRow = tapDrawerRow(Utils.SORT);
        sortRow.findViewById(R.id.sort_by_date_radiobutton).performClick();
        assertEquals("[+12015550999, +12015550111]", inboxSenders());
    }

    /** The senders in the order the inbox list shows them, once the reloaded list has its rows. */
    private String inboxSenders() {
        // The sort reloads the list asynchronously, so this waits until both rows are back before
        // reading them.
        Carrier.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) main().findViewById(R.id.listView1)).getCount() == 2;
            }
        });
        ListView list = (ListView) main().findViewById(R.id.listView1);
        StringBuilder senders = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            // Each item is the cursor positioned at that row; the stored numbers carry a leading
            // plus that the deposits lacked.
            senders.append(i == 0 ? "[" : ", ").append(row.getString(row.getColumnIndex("SenderNumber")));
        }
        return senders.append("]").toString();
    }

    @Test
    public void backClosesTheSearch() {
        // The SearchView sits in the action bar rather than the content, so it is found by walking
        // the whole decor view.
        SearchView search = find(main().getWindow().getDecorView(), SearchView.class);
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        assertFalse(search.isIconified());
        // While search is open, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(GravityCompat.START));

        // Back must first collapse the search: it must not finish the activity or change the
        // screen, and it unlocks the drawer again.
        main().onBackPressed();

        assertTrue(search.isIconified());
        assertFalse(main().isFinishing());
        assertNull(shadowOf(main()).getNextStartedActivity());
        assertTrue(main().getFragment() instanceof InboxFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(GravityCompat.START));
    }

    /**
     * Depth-first, checking the view before its children; returns the first match, or null when
     * none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsShowsTheVersion() {
        tapDrawerRow(Utils.SETTINGS);
        Intent started = shadowOf(main()).getNextStartedActivity();

        // Built from the very intent the drawer started, so the settings screen gets the same
        // extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();

        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The preference is looked up by the key held in the vm_version string resource, and its
        // summary shows the version name.
        assertEquals("2.95", screen.findPreference(settings.getString(R.string.vm_version)).getSummary());
    }
}
