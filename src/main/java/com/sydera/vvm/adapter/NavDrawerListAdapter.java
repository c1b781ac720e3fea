/*
 * Supplies the rows of the navigation drawer list from a list of NavDrawerItem objects: the row at
 * position 4 is a sort selector, and every other position is an icon, title and counter row.
 * getView first looks the position up in myViews and returns any view found there unchanged.
 * Otherwise it inflates the matching layout, finds the child views through a holder, and binds
 * them. The sort row reads and writes sort and threaded-mode settings through SettingsSharedPref,
 * and after a choice it calls reload on the owning NavigationActivity so the drawer is rebuilt
 * from the new settings.
 */
package com.sydera.vvm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.datamodel.NavDrawerItem;
import com.sydera.vvm.storage.SettingsSharedPref;
import com.sydera.vvm.ui.NavigationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NavDrawerListAdapter extends BaseAdapter {

    private static final GenericLogger logger = GenericLogger.getLogger(NavDrawerListAdapter.class);
    /**
     * Same object as mNavigationActivity, held as a Context for the getSystemService call used
     * when inflating rows.
     */
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private SettingsSharedPref mSettingsSharedPref;
    private NavigationActivity mNavigationActivity;
    /**
     * Per-position views that getView consults first; a view stored here is returned as is, with
     * none of the binding below applied to it.
     */
    private Map<Integer, View> myViews = new HashMap<Integer, View>();

    /**
     * Takes the list by reference, so getCount and getItem follow later changes to it; the
     * activity is kept both for inflation and for the reload call made by the sort buttons.
     */
    public NavDrawerListAdapter(NavigationActivity context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        mNavigationActivity = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes if the list is reordered.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not consulted; rows come either from myViews or from a fresh inflate.
        View v = null;
        v = myViews.get(Integer.valueOf(position));

        // Position 4 always gets the sort layout, whatever NavDrawerItem sits at that index in the
        // list.
        if (position == 4) {
            if (v == null) {
                // Created on each bind so the selection read below comes from the currently stored
                // settings.
                mSettingsSharedPref = new SettingsSharedPref();
                if (v == null) {
                    LayoutInflater mInflater = (LayoutInflater)
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = mInflater.inflate(R.layout.sort_drawer_list_item, parent, false);
                }
                // A freshly inflated view has no tag, so the holder is built here and attached to
                // the view at the end of this block.
                SortViewHolder holder = (SortViewHolder) v.getTag();
                if (holder == null) {
                    holder = new SortViewHolder();
                    holder.sort_nav_radiogroup = (RadioGroup) v.findViewById(R.id.sort_nav_radiogroup);
                    holder.sort_by_date_radiobutton = (RadioButton) v.findViewById(R.id.sort_by_date_radiobutton);
                    holder.sort_by_sender_radiobutton = (RadioButton) v.findViewById(R.id.sort_by_sender_radiobutton);
                }

                if (holder.sort_nav_radiogroup != null) {
                    // The stored selection numbers the group's children from 1. A stored "2"
                    // checks the child at index 1 and unchecks the others, and a value matching no
                    // index leaves every child unchecked.
                    for (int i = 0; i < holder.sort_nav_radiogroup.getChildCount(); i++) {
                        if (mSettingsSharedPref.getSortRadiobuttonSelection().equals(String.valueOf(i + 1))) {
                            ((RadioButton) holder.sort_nav_radiogroup.getChildAt(i)).setChecked(true);
                        } else {
                            ((RadioButton) holder.sort_nav_radiogroup.getChildAt(i)).setChecked(false);
                        }
                    }

                    if (holder.sort_by_date_radiobutton != null) {
                        // Either button stores its number, sets the sort flag, turns threaded mode
                        // off and then reloads the activity. Turning threaded mode off here is
                        // what lets the rebuilt row show its buttons enabled.
                        holder.sort_by_date_radiobutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SettingsSharedPref pref = new SettingsSharedPref();
                                pref.setSortRadiobuttonSelection(1);
                                pref.setSortCheckboxValue(true);
                                pref.setUseThreadedModeBoolean(false);
                                mNavigationActivity.reload();
                            }
                        });
                    }

                    if (holder.sort_by_sender_radiobutton != null) {
                        holder.sort_by_sender_radiobutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SettingsSharedPref pref = new SettingsSharedPref();
                                pref.setSortRadiobuttonSelection(2);
                                pref.setSortCheckboxValue(true);
                                pref.setUseThreadedModeBoolean(false);
                                mNavigationActivity.reload();
                            }
                        });
                    }

                    // In threaded mode every child of the group is disabled and made unclickable,
                    // so no sort choice can be made from this row until threaded mode is turned
                    // off.
                    SettingsSharedPref pref = new SettingsSharedPref();
                    if (pref.getUseThreadedModeBoolean()) {

                        logger.d("threaded checkbox is true so disabling the sort options");

                        for (int i = 0; i < holder.sort_nav_radiogroup.getChildCount(); i++) {
                            holder.sort_nav_radiogroup.getChildAt(i).setClickable(false);
                            holder.sort_nav_radiogroup.getChildAt(i).setEnabled(false);
                        }

                    } else {

                        logger.d("threaded checkbox is false so enabling the sort options");
                        for (int i = 0; i < holder.sort_nav_radiogroup.getChildCount(); i++) {
                            holder.sort_nav_radiogroup.getChildAt(i).setClickable(true);
                            holder.sort_nav_radiogroup.getChildAt(i).setEnabled(true);
                        }
                    }

                }
                // Stores the holder so a later getTag on this view finds the children without
                // another findViewById.
                v.setTag(holder);
            }

        } else {
            if (v == null) {
                if (v == null) {
                    LayoutInflater mInflater = (LayoutInflater)
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = mInflater.inflate(R.layout.drawer_list_item, parent, false);
                    // The holder is tagged at once, so the getTag check below finds it and does
                    // not rebuild it.
                    ViewHolder holder = new ViewHolder();
                    holder.imgIcon = (ImageView) v.findViewById(R.id.icon);
                    holder.txtTitle = (TextView) v.findViewById(R.id.title);
                    holder.txtCount = (TextView) v.findViewById(R.id.counter);
                    v.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.imgIcon = (ImageView) v.findViewById(R.id.icon);
                    holder.txtTitle = (TextView) v.findViewById(R.id.title);
                    holder.txtCount = (TextView) v.findViewById(R.id.counter);
                }

                // Items with an icon id of zero or less keep whatever image the layout declares.
                if (navDrawerItems.get(position).getIcon() > 0) {
                    if (holder.imgIcon != null)
                        holder.imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
                }

                if (navDrawerItems.get(position).getTitle() != null) {
                    if (holder.txtTitle != null)
                        holder.txtTitle.setText(navDrawerItems.get(position).getTitle());
                }

                // displaying count
                // check whether it set visible or not
                if (navDrawerItems.get(position).getCounterVisibility()) {
                    // When the counter is visible it shows the item's count; otherwise the view is
                    // set to GONE so it takes no space in the row.
                    holder.txtCount.setText(navDrawerItems.get(position).getCount());
                } else {
                    // hide the counter view
                    if (holder.txtCount != null)
                        holder.txtCount.setVisibility(View.GONE);
                }
                v.setTag(holder);
            }

        }

        return v;
    }

    /**
     * Caches a standard row's child lookups; a field stays null when the layout lacks that id, and
     * the icon and title are set only when their fields are non-null.
     */
    private static class ViewHolder {
        private ImageView imgIcon;
        private TextView txtTitle;
        private TextView txtCount;
    }

    /**
     * Caches the sort row's radio group and its two buttons; when a field is null, the setup step
     * that uses it is skipped.
     */
    private static class SortViewHolder {
        private RadioButton sort_by_date_radiobutton;
        private RadioButton sort_by_sender_radiobutton;
        private RadioGroup sort_nav_radiogroup;
    }
}
