/*
 * Holds the last settings document in one shared instance. setJsonPhp splits it into Config, Lang,
 * version, cometid and sticker names, and the getters hand out those parts. Before the first
 * setJsonPhp every part is empty, so the config getters give their defaults and the strings are
 * "".
 */
package com.solberix.jsonphp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The chat server's settings (json.php): config, language strings, version and sticker set. */
public class JsonPhp {
    private static JsonPhp instance;

    private Config config = new Config(new JSONObject());
    private Lang lang = new Lang(new JSONObject());
    private String cometchatVersion = "";
    private String cometId = "";
    private final List<String> stickers = new ArrayList<String>();

    public static synchronized JsonPhp getInstance() {
        if (instance == null) {
            instance = new JsonPhp();
        }
        return instance;
    }

    public void setJsonPhp(JSONObject json) {
        // A missing or non-object section becomes an empty object, so Config and Lang never wrap
        // null.
        config = new Config(json.optJSONObject("config") == null ? new JSONObject() : json.optJSONObject("config"));
        lang = new Lang(json.optJSONObject("lang") == null ? new JSONObject() : json.optJSONObject("lang"));
        cometchatVersion = json.optString("cometchat_version", "");
        cometId = json.optString("cometid", "");
        // The list is refilled in place, not replaced, so anyone holding getStickers' result, such
        // as StickerKeyboard's field, sees the new set.
        stickers.clear();
        JSONArray list = json.optJSONArray("stickers");
        // A missing "stickers" array leaves the list empty, which Stickers.isEnabled reads as off.
        for (int i = 0; list != null && i < list.length(); i++) {
            stickers.add(list.optString(i));
        }
    }

    public Config getConfig() {
        return config;
    }

    public Lang getLang() {
        return lang;
    }

    public String getCometchatVersion() {
        return cometchatVersion;
    }

    /** The user's own channel on the comet transports. */
    public String getCometId() {
        return cometId;
    }

    public List<String> getStickers() {
        return stickers;
    }
}
