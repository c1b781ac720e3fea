/*
 * Looks up text by key in a resource bundle loaded once when the class initializes. A missing key
 * returns the key framed by '!', so "x" gives "!x!".
 */
package com.sydera.vvm.storage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SharePreferencesProperiesAccessor {

	private static final String BUNDLE_NAME = "com.sydera.vvm.storage.sharepreferences";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private SharePreferencesProperiesAccessor() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
