/*
 * Shows a preference row with a checkbox that turns roaming download on or off and a radio group
 * of choices, and keeps both in shared preferences. onCreateView inflates the layout and caches
 * the two widgets, and onBindView then uses them, so creation must come before binding. Binding
 * restores the checkbox state from SettingsSharedPref. While the checkbox is off, binding makes
 * the radios unclickable, forces the choice to index 1 and saves that. Listeners write each
 * checkbox change and each radio pick back through the preference's editor, storing the radio
 * choice as its child index in string form.
 */
package com.sydera.vvm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.sydera.vvm.sms.Utils;
import com.sydera.vvm.storage.SettingsSharedPref;

@SuppressLint("NewApi")
/**
 * Custom RoamingDownloadPreference class which implements roaming download settings
 */
public class RoamingDownloadPreference extends Preference {
	/**
	 * Recreated on every bind and used here only to read stored values.
	 */
	private SettingsSharedPref mSettingsSharedPref;
	/**
	 * Set only in onCreateView and null before it, so onBindView depends on that call order.
	 */
	private CheckBox roaming_checkBox;
	private RadioGroup roaming_radioGroup;
	private static final GenericLogger logger = GenericLogger.getLogger(RoamingDownloadPreference.class);
	private LayoutInflater mInflater;

	public RoamingDownloadPreference(Context context) {
		super(context);
	}

	public RoamingDownloadPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoamingDownloadPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		logger.d("onCreateView");
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = mInflater.inflate(R.layout.roaming_download_preference_layout, null, false);
		
		roaming_checkBox = (CheckBox) v.findViewById(R.id.roaming_checkBox);
		roaming_radioGroup = (RadioGroup) v.findViewById(R.id.roaming_radioGroup);
	    v.setId(android.R.id.widget_frame);
		return v;
	}

	/**
	 * Implements the UI part of the preference using the application's shared preference.
	 */
	@Override
	protected void onBindView(View v) {
		logger.d("onBindView");
		// get shared preference of application
		mSettingsSharedPref = new SettingsSharedPref();
		// set the checked state of the view based on application's shared
		// preference
		roaming_checkBox.setChecked(mSettingsSharedPref.getRoamingCheckBoxValue());
		// When off, every child is made unclickable, only the child at index 1 is checked and "1"
		// is saved. For example, with three radios (indices 0, 1, 2) only the second ends up
		// checked.
		if(!roaming_checkBox.isChecked()){
			logger.d("roaming_checkBox.isChecked "+roaming_checkBox.isChecked());
			for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
				roaming_radioGroup.getChildAt(i).setClickable(roaming_checkBox.isChecked());
				if("1".equals(""+i))
					((RadioButton) roaming_radioGroup.getChildAt(i)).setChecked(true);
				else
					((RadioButton) roaming_radioGroup.getChildAt(i)).setChecked(false);
			}
			saveRoamingRadioButtonSelection("1");
			// Dimming to half alpha happens only when Utils.isDeviceVersionIs11OrAbove returns
			// true. Otherwise alpha is left unchanged.
			if(Utils.isDeviceVersionIs11OrAbove()) {
				for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
					roaming_radioGroup.getChildAt(i).setAlpha(0.5f);
				}
			}
		} else {
			if(Utils.isDeviceVersionIs11OrAbove()) {
				for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
					roaming_radioGroup.getChildAt(i).setAlpha(1.0f);
				}
			}
			for (int i = 0; i < roaming_radioGroup.getChildCount(); i++)
				roaming_radioGroup.getChildAt(i).setClickable(roaming_checkBox.isChecked());
		}
		// Reapplies the stored index to the radios. After the unchecked branch that index is "1",
		// so both loops agree. If the stored value matches no child index, for example "5" with
		// three children, every radio ends up unchecked.
		for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
			if(mSettingsSharedPref.getRoamingRadioButtonSelection().equals(""+i))
				((RadioButton) roaming_radioGroup.getChildAt(i)).setChecked(true);
			else
				((RadioButton) roaming_radioGroup.getChildAt(i)).setChecked(false);
		}
		// set listener to checkbox
		roaming_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						logger.d("roaming_checkBox onCheckedChanged");
						logger.d("roaming_checkBox.isChecked "+roaming_checkBox.isChecked());
						// Clickability follows the new state, so the radios accept taps only while
						// the checkbox is on.
						for (int i = 0; i < roaming_radioGroup.getChildCount(); i++)
							roaming_radioGroup.getChildAt(i).setClickable(isChecked);
						
						saveRoamingCheckBoxValue(isChecked);
						// If the checkbox is unchecked the radio button at index 1 is selected by default.
						if(!isChecked){
							logger.d("roaming_checkBox.isChecked "+roaming_checkBox.isChecked());
							for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
								roaming_radioGroup.getChildAt(i).setClickable(roaming_checkBox.isChecked());
								if("1".equals(""+i))
									((RadioButton) roaming_radioGroup.getChildAt(i)).setChecked(true);
								else
									((RadioButton) roaming_radioGroup.getChildAt(i)).setChecked(false);
							}
							saveRoamingRadioButtonSelection("1");
						}
						// Dims the radios to half alpha when the box is off and restores full
						// alpha when it is on, under the same device check as binding.
						if(Utils.isDeviceVersionIs11OrAbove() && !isChecked) {
							for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
								roaming_radioGroup.getChildAt(i).setAlpha(0.5f);
							}
						} else if(Utils.isDeviceVersionIs11OrAbove() && isChecked) {
							for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
								roaming_radioGroup.getChildAt(i).setAlpha(1.0f);
							}
						}

					}
				});

		// set listener to radio group
		roaming_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					/**
					 * <p>Called when checked radio button has changed. When
					 * the selection is cleared, checkedId is
					 * {@link View#NO_ID}.</p>
					 * 
					 * @param group
					 *            the group in which the checked radio button has
					 *            changed
					 * @param checkedId
					 *            the unique identifier of the newly checked radio
					 *            button
					 */
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						logger.d("roaming_radioGroup onCheckedChanged");
						
						// Maps checkedId back to its child position, because the stored value is
						// the index, not the view id. Picking the third button saves "2". If
						// checkedId is View.NO_ID, no child matches and nothing is saved.
						for (int i = 0; i < roaming_radioGroup.getChildCount(); i++) {
							if(roaming_radioGroup.getChildAt(i).getId()==checkedId){
								((RadioButton) roaming_radioGroup.getChildAt(i)).setChecked(true);
								saveRoamingRadioButtonSelection(""+i);
							}
						}

					}
				});
		// The framework's bind runs after the widgets and listeners are set up.
		super.onBindView(v);
	}

	/**
	 * Store checkbox state in shared preference
	 * 
	 * @param isChecked
	 */
	private void saveRoamingCheckBoxValue(boolean isChecked) {
		// Writes the checkbox state with commit, which saves synchronously before returning.
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("roamingCheckBoxValue",
				isChecked);
		editor.commit();
	}
	
	/**
	 * Stores the radio index under the key read from the string resource
	 * RoamingRadioButtonSelection, which is resolved through the application context rather than
	 * this preference's context.
	 */
	private void saveRoamingRadioButtonSelection(String isRadioButtonClicked) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(ApplicationContextProvider.getContext().getResources()
				.getString(R.string.RoamingRadioButtonSelection),
				isRadioButtonClicked);
		editor.commit();
	}

}
