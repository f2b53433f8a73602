/*
 * Small shared helpers: error JSON objects, duration text, the typing-start control string,
 * version codes and receiver registration.
 */
package com.solberix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    public static final String TYPING_START = "CC^CONTROL_TYPING_START";

    public static JSONObject createErrorJson(String code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Milliseconds as m:ss. */
    public static String convertTimeStampToDurationTime(int millis) {
        // Integer division drops the leftover milliseconds: 125999 gives 125 s, shown as "2:05".
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getTypingStartMessage() {
        return TYPING_START;
    }

    /** "6.3.0" gives 630, "5.6.4" gives 564: the first three digits of the version. */
    public static int getVersionCode(String version) {
        // A null version becomes the text "null", which has no digits, so it yields 0.
        String digits = String.valueOf(version).replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            return 0;
        }
        while (digits.length() < 3) {
            digits = digits + "0";
        }
        return Integer.parseInt(digits.substring(0, 3));
    }

    /** Registers for the chat's own broadcasts (not exported, as Android 13+ asks). */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        // SDK 33 is Android 13. From there on the receiver is registered not exported, so it takes
        // no broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }
}
