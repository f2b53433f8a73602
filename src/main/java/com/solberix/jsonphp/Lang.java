/*
 * Wraps the language object and exposes its "mobile" section. A missing section gives a Mobile
 * whose getters all return null.
 */
package com.solberix.jsonphp;

import org.json.JSONObject;

/** The server's language strings, by section. */
public class Lang {
    private final Mobile mobile;

    Lang(JSONObject lang) {
        mobile = new Mobile(lang.optJSONObject("mobile") == null ? new JSONObject() : lang.optJSONObject("mobile"));
    }

    public Mobile getMobile() {
        return mobile;
    }
}
