/*
 * Gives typed access to the server's config object. Four getters fall back to fixed defaults ("0",
 * "3000", "60", "") when their key is missing. The other two go through get and return null, so
 * callers must check them.
 */
package com.solberix.jsonphp;

import org.json.JSONObject;

public class Config {
    private final JSONObject config;

    Config(JSONObject config) {
        this.config = config;
    }

    private String get(String key) {
        // has() is checked first, so a missing key gives null instead of optString's "".
        return config.has(key) ? config.optString(key) : null;
    }

    public String getUSECOMET() { return config.optString("USECOMET", "0"); }
    public String getMinHeartbeat() { return config.optString("minHeartbeat", "3000"); }
    public String getREFRESHBUDDYLIST() { return config.optString("REFRESHBUDDYLIST", "60"); }
    public String getTRANSPORT() { return config.optString("TRANSPORT", ""); }
    public String gettypingEnabled() { return get("typingEnabled"); }
    public String getWebsyncServer() { return get("WEBSYNC_SERVER"); }
}
