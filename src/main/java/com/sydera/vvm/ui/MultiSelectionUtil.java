/*
 * Adds long-press multi-selection with a support action mode to a ListView. attach installs the
 * Controller as the long-click listener. A long click queues the item and starts the mode, and
 * onCreateActionMode switches the list to multiple choice, installs the Controller as the
 * item-click listener and checks the queued items. Each item click reports its new state and ends
 * the mode when nothing is checked. Destroying the mode clears the checks, puts the previous click
 * listener back and, in a posted task, turns choice mode off. Checked ids survive recreation
 * through saveInstanceState and tryRestoreInstanceState.
 */
package com.sydera.vvm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import java.util.HashSet;

public class MultiSelectionUtil {
    /**
     * Returns the controller so the caller can later save and restore state or end the mode.
     */
    public static Controller attachMultiSelectionController(ListView listView, AppCompatActivity activity, MultiChoiceModeListener listener) {
        return Controller.attach(listView, activity, listener);
    }



    /**
     * Gets every action-mode callback plus one call per item whose checked state changes, whether
     * by click or when queued items are checked.
     */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }


    public static class Controller implements ActionMode.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        /**
         * The no-argument Handler binds to the current thread's Looper, so a Controller must be
         * created on a thread that has one. It is used only to defer resetting the choice mode.
         */
        private Handler mHandler = new Handler();

        private ListView mListView = null;
        private AppCompatActivity mActivity = null;
        private MultiChoiceModeListener mListener = null;
        /**
         * Saved when the mode starts and put back when it ends.
         */
        private AdapterView.OnItemClickListener mOldItemClickListener;
        private ActionMode mActionMode;
        /**
         * Position and id pairs to check when the mode is created. A long click replaces the set;
         * restoring adds to it.
         */
        private HashSet<Pair<Integer, Long>> mItemsToCheck;
        /**
         * Ids read from saved state, held until the adapter has items whose ids match.
         */
        private HashSet<Long> mTempIdsToCheckOnRestore; //only temporal, until ListView not populated

        private Controller() {
        }

        /**
         * Only the long-click listener is set here; the item-click listener is swapped in only
         * while the mode is active.
         */
        public static Controller attach(ListView listView, AppCompatActivity activity, MultiChoiceModeListener listener) {
            Controller controller = new Controller();
            controller.mListView = listView;
            controller.mActivity = activity;
            controller.mListener = listener;
            listView.setOnItemLongClickListener(controller);
            return controller;
        }

        private void readInstanceState(Bundle savedInstanceState) {
            mTempIdsToCheckOnRestore = null;
            if(savedInstanceState != null) {
                // The key includes the list's view id, so two lists saving into one bundle do not
                // collide. A missing or empty array leaves nothing to restore.
                long[] checkedItemIds = savedInstanceState.getLongArray(getStateKey());
                if(checkedItemIds != null && checkedItemIds.length > 0) {
                    mTempIdsToCheckOnRestore = new HashSet<>();
                    for(long id : checkedItemIds) {
                        mTempIdsToCheckOnRestore.add(id);
                    }
                }
            }
        }

        /**
         * Call this with the recreated bundle. If the adapter is not set yet, the ids are kept,
         * and the no-argument overload can be called again once data is loaded.
         */
        public void tryRestoreInstanceState(Bundle savedInstanceState) {
            readInstanceState(savedInstanceState);
            tryRestoreInstanceState();
        }

        public void finish()
        {
            if (mActionMode !=null)
            {
                mActionMode.finish();
            }

        }

        public void tryRestoreInstanceState() {
            // Scans positions from last to first and queues each one whose id was saved. For
            // example, saved ids {7} with item ids 5, 7, 9 at positions 0 to 2 queue (1, 7) and
            // start the mode. If no id matches, the saved ids are kept for a later try.
            if(mTempIdsToCheckOnRestore != null && mListView.getAdapter() != null) {
                boolean isValidToRestoreState = false;
                Adapter adapter = mListView.getAdapter();
                int itemsCount = adapter.getCount();
                for (int i = itemsCount - 1; i>=0; i--) {
                    if(mTempIdsToCheckOnRestore.contains(adapter.getItemId(i))) {
                        if(mItemsToCheck == null) {
                            mItemsToCheck = new HashSet<>();
                        }
                        mItemsToCheck.add(new Pair<>(i, adapter.getItemId(i)));
                        isValidToRestoreState = true;
                    }
                }
                if(isValidToRestoreState) {
                    mTempIdsToCheckOnRestore = null;
                    mActionMode = mActivity.startSupportActionMode(this);
                }
            }
        }

        public boolean saveInstanceState(Bundle outState) {
            // Writes only while the mode is active and the adapter has stable ids, because
            // getCheckedItemIds needs stable ids. The return value says whether anything was
            // written.
            if(mActionMode != null && mListView.getAdapter().hasStableIds()) {
                long[] checkedItemIds = mListView.getCheckedItemIds();
                outState.putLongArray(getStateKey(), checkedItemIds);
                return true;
            } else {
                return false;
            }
        }

        private String getStateKey() {
            return MultiSelectionUtil.class.getSimpleName() + "_" + mListView.getId();
        }


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Nothing is changed unless the client listener accepts the mode; returning false
            // cancels it.
            if (mListener.onCreateActionMode(mode, menu)) {
                mActionMode = mode;
                mOldItemClickListener = mListView.getOnItemClickListener();
                mListView.setOnItemClickListener(this);
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // Cancels a reset still pending from the previous mode's destroy, which would
                // otherwise switch the list back to no choice right after multiple choice was set.
                mHandler.removeCallbacks(mSetChoiceModeNoneRunnable);
                if(mItemsToCheck != null) {
                    for(Pair<Integer, Long> pair : mItemsToCheck) {
                        // Each queued item is checked and reported, so the listener's own state
                        // matches the list.
                        mListView.setItemChecked(pair.first, true);
                        mListener.onItemCheckedStateChanged(mActionMode, pair.first, pair.second, true);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (mListener.onPrepareActionMode(mode, menu)) {
                mActionMode = mode;
                return true;
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mListener.onDestroyActionMode(mode);

            // Unchecks every position the sparse array holds, including those already mapped to
            // false.
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            if (checked != null) {
                for (int i = 0; i < checked.size(); i++) {
                    mListView.setItemChecked(checked.keyAt(i), false);
                }
            }

            mListView.setOnItemClickListener(mOldItemClickListener);
            mActionMode = null;
            // The reset to CHOICE_MODE_NONE is deferred; if a new mode is created before it runs,
            // onCreateActionMode removes it.
            mHandler.post(mSetChoiceModeNoneRunnable);
        }

        private Runnable mSetChoiceModeNoneRunnable = new Runnable() {
            @Override
            public void run() {
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        };

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In multiple-choice mode the ListView toggles the check before calling this method,
            // so isItemChecked already returns the new state.
            boolean checked = mListView.isItemChecked(position);
            mListener.onItemCheckedStateChanged(mActionMode, position, id, checked);

            SparseBooleanArray checkedPositions = mListView.getCheckedItemPositions();
            // The sparse array can keep unchecked positions mapped to false, so only true values
            // are counted: {2: true, 5: false} counts 1. When the count reaches 0, the mode ends.
            int checkedCount = 0;
            if (checkedPositions != null) {
                for (int i = 0; i < checkedPositions.size(); i++) {
                    checkedCount += checkedPositions.valueAt(i) ? 1 : 0;
                }
            }

            if (checkedCount <= 0) {
                mActionMode.finish();
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // While a mode is active the long press is not consumed, and no new mode is started.
            if (mActionMode != null) {
                return false;
            }

            // The previous queue is discarded, so only the pressed item is checked when the mode
            // is created.
            mItemsToCheck = new HashSet<>();
            mItemsToCheck.add(new Pair<Integer, Long>(position, id));

            mActionMode = mActivity.startSupportActionMode(this);
            return true;
        }
    }

}
