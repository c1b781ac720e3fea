/*
 * Extends the list preference dialog so that, once the platform builds it, its title text and
 * title divider are tinted with the app's theme color.
 */
package com.sydera.vvm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sydera.vvm.R;

public class CustomDialogListPreference extends ListPreference {

	public CustomDialogListPreference(Context context) {
		super(context);
	}

	public CustomDialogListPreference(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void showDialog(Bundle state) {
		// The parent builds and shows the dialog first; getDialog() has nothing to return before
		// that.
		super.showDialog(state);

		Resources resources = getContext().getResources();
		// Tint the platform dialog title and divider with the theme color
		Window window = getDialog().getWindow();
		int dividerColorId = R.color.theme_color;
		int titleColorId = R.color.theme_color;

		int dividerColor = resources.getColor(dividerColorId);
		int titleColor = resources.getColor(titleColorId);

		// These are internal platform view IDs looked up by name. getIdentifier returns 0 for a
		// missing name, findViewById then finds nothing, and the null checks skip the tint.
		int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
		View titleDivider = window.findViewById(titleDividerId);
		if (titleDivider != null) {
			titleDivider.setBackgroundColor(dividerColor);
		}
		int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");

		TextView alertTitle = (TextView) window.findViewById(alertTitleId);
		if (alertTitle != null) {
			alertTitle.setTextColor(titleColor);
		}

	}
}
