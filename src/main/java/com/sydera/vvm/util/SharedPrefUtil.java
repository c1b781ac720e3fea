/*
 * Builds a text dump of every entry in the context's default shared preferences, one "key=value"
 * per line after a "Preferences: " heading, and logs each entry at info level as it is added.
 */
package com.sydera.vvm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class SharedPrefUtil {

    public static String dumpSharedPreferences(Context ctx) {
        StringBuilder xmlString = new StringBuilder();
        xmlString.append("Preferences: ");
        Log.i("Utils.dumpSharedPreferences", "Preferences:");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        Map<String, ?> keys = pref.getAll();
        Set<String> keySet = keys.keySet();
        // Entries are removed from the copy returned by getAll() as they are dumped
        while (!keySet.isEmpty()) {
            String key = keySet.iterator().next();
            xmlString.append("\n");
            xmlString.append(key);
            xmlString.append("=");
            xmlString.append(keys.get(key));
            Log.i("Utils.dumpSharedPreferences", key + "=" + keys.get(key));
            // keySet is a view of this same map, so removing the key shrinks it; without this line
            // the loop would never end.
            keys.remove(key);
        }

        return xmlString.toString();
    }
}
