/*
 * Provides a settings row with a sort check box and a radio group of sort orders, stored in the
 * preference's shared preferences. onCreateView inflates the widgets, and onBindView syncs them
 * from the enabled state and the stored radio index and then attaches listeners. Unchecking the
 * box disables this row and turns on the threaded-mode check box preference, and checking it does
 * the reverse. The isEnabled override also writes the enabled state as the check box value on
 * every call.
 */
package com.sydera.vvm.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydera.vvm.ApplicationContextProvider;
import com.sydera.vvm.GenericLogger;
import com.sydera.vvm.R;
import com.sydera.vvm.storage.SettingsSharedPref;

public class SortPreference extends Preference {
    /**
     * Radio selections are stored as the child index in decimal text, so these positions match the
     * strings "1" and "0".
     */
    public static final int SORT_BY_SENDER_BUTTON_POSITION = 1;
    public static final int SORT_BY_DATE_BUTTON_POSITION = 0;

    private CheckBox sort_checkBox;
    private RadioGroup sort_radioGroup;
    private LayoutInflater mInflater;
    private static final GenericLogger logger = GenericLogger
            .getLogger(SortPreference.class);
    private SettingsSharedPref mSettingsSharedPref;

    public SortPreference(Context context) {
        super(context);
    }

    public SortPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SortPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // This is called when the preference view is created.
    @Override
    protected View onCreateView(ViewGroup parent) {
        logger.d("onCreateView");
        // Get the Android LayoutInflator (layout parser)
        mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the sort_preference_layout without a root view.
        View myLayoutsView = mInflater.inflate(R.layout.sort_preference_layout,
                null, false);

        // Retrieve references to the sort check box and radio group
        sort_checkBox = (CheckBox) myLayoutsView
                .findViewById(R.id.sort_checkBox);
        // The group's children must all be RadioButtons, since onBindView and the listener cast
        // each child.
        sort_radioGroup = (RadioGroup) myLayoutsView
                .findViewById(R.id.sort_radioGroup);

        // Give the layout the id of the widget frame
        myLayoutsView.setId(android.R.id.widget_frame);

        // Given the widget_frame id so the preference framework treats this view as the widget
        // area.
        return myLayoutsView;
    }

    // This is called when the view is initialized.
    @SuppressWarnings("deprecation")
    @Override
    protected void onBindView(final View myLayoutsView) {

        logger.d("onBindView");

        // Reflect the enabled state of the preference in the check box
        if (isEnabled()) {
            sort_checkBox.setEnabled(true);
            sort_checkBox.setChecked(true);
        } else {
            sort_checkBox.setChecked(false);
            sort_checkBox.setEnabled(false);

        }
        
        mSettingsSharedPref = new SettingsSharedPref();

        //set the sort radio button selection.
        for (int i = 0; i < sort_radioGroup.getChildCount(); i++) {
            // Matches the stored text against each child index, so a stored "1" checks the second
            // button; if nothing matches, every button ends up unchecked.
            if (mSettingsSharedPref.getSortRadiobuttonSelection().equals("" + i)) {
                ((RadioButton) sort_radioGroup.getChildAt(i)).setChecked(true);
            } else {
                ((RadioButton) sort_radioGroup.getChildAt(i)).setChecked(false);
            }
        }

        // add OnCheckedChangeListener to the check box to handle
        // check events.
        sort_checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        logger.d("roaming_checkBox onCheckedChanged");
                        logger.d("roaming_checkBox.isChecked " + isChecked);
                        // The preference keyed by use_threaded_mode_in_view_sorted_by_name_key
                        // must exist and be a CheckBoxPreference, or the cast or the calls on it
                        // fail.
                        if (isChecked == false) {
                            disableSortPreference();
                            CheckBoxPreference mSecurityCheckBoxPreference = ((CheckBoxPreference) getPreferenceManager()
                                    .findPreference(ApplicationContextProvider
                                            .getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.use_threaded_mode_in_view_sorted_by_name_key)));

                            mSecurityCheckBoxPreference.setChecked(true);
                            mSecurityCheckBoxPreference.setEnabled(true);

                        } else {
                            CheckBoxPreference mSecurityCheckBoxPreference = ((CheckBoxPreference) getPreferenceManager()
                                    .findPreference(ApplicationContextProvider
                                            .getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.use_threaded_mode_in_view_sorted_by_name_key)));
                            mSecurityCheckBoxPreference.setChecked(false);
                            mSecurityCheckBoxPreference.setEnabled(false);

                        }
                        saveSortCheckBoxValue(isChecked);
                    }
                });

        sort_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                logger.d("roaming_radioGroup onCheckedChanged");
                for (int i = 0; i < sort_radioGroup.getChildCount(); i++) {
                    // Finds the child index of the chosen button and stores it as text, the format
                    // onBindView reads back.
                    if (sort_radioGroup.getChildAt(i).getId() == checkedId) {
                        ((RadioButton) sort_radioGroup.getChildAt(i))
                                .setChecked(true);
                        saveSortRadioButtonSelection("" + i);
                    }

                }

            }
        });

        // Call the superclass to complete the UI Binding
        super.onBindView(myLayoutsView);
    }

    /**
     * Writes synchronously through commit, under the key from the sortCheckBoxValue string
     * resource.
     */
    private void saveSortCheckBoxValue(boolean isChecked) {
        SharedPreferences.Editor e = getEditor();
        e.putBoolean(ApplicationContextProvider.getContext().getResources()
                .getString(R.string.sortCheckBoxValue), isChecked);
        e.commit();

    }

    private void saveSortRadioButtonSelection(String string) {
        SharedPreferences.Editor e = getEditor();
        e.putString(ApplicationContextProvider
                .getContext()
                .getResources()
                .getString(R.string.SortRadioButtonSelection), "" + string);
        e.commit();

    }

    private void disableSortPreference() {
        setEnabled(false);
    }

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        super.setOnPreferenceClickListener(onPreferenceClickListener);
        if (sort_checkBox != null) {
            changeSortCheckBox();
        }
    }

    public void changeSortCheckBox() {
        sort_checkBox.setChecked(sort_checkBox.isChecked());
    }

    /**
     * Only stores the value; the check box on screen is not changed.
     */
    public void setSortCheckBox(boolean isEnabled) {
        saveSortCheckBoxValue(isEnabled);
    }

    /**
     * Every call, including the framework's own calls, stores the current enabled state as the
     * check box value before returning it.
     */
    @Override
    public boolean isEnabled() {
        saveSortCheckBoxValue(super.isEnabled());
        return super.isEnabled();
    }

}
