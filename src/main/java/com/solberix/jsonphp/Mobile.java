package com.solberix.jsonphp;

import org.json.JSONObject;

/** The mobile app's strings, numbered as the server numbers them; null when the server sends none. */
public class Mobile {
    private final JSONObject strings;

    Mobile(JSONObject strings) {
        this.strings = strings;
    }

    private String get(String number) {
        // A missing number gives null, not "", so callers must supply their own text.
        return strings.has(number) ? strings.optString(number) : null;
    }

    /** "Unable to send message" */
    public String get24() { return get("24"); }
    /** "Joining chatroom..." */
    public String get30() { return get("30"); }
    /** "Error while blocking user" */
    public String get69() { return get("69"); }
}
