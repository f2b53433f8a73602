/*
 * Wraps one app-private SharedPreferences file of string values. initialize must run first: until
 * then get returns "", save drops the value and contains answers false.
 */
package com.solberix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        if (preferences == null) {
            // The application context keeps no Activity alive; later initialize calls keep the
            // first instance.
            preferences = context.getApplicationContext().getSharedPreferences("CometChatPreferences", Context.MODE_PRIVATE);
        }
    }

    /** The stored value, or "" when the key is not set. */
    public static String get(String key) {
        return preferences == null ? "" : preferences.getString(key, "");
    }

    public static void save(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static boolean contains(String key) {
        return preferences != null && preferences.contains(key);
    }
}
