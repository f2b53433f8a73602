package com.solberix.helpers;

import android.content.Context;
import android.content.Intent;

import com.solberix.models.Buddy;
import com.solberix.models.ChatroomMessage;
import com.solberix.models.OneOnOneMessage;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.SessionData;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the server's message records into stored messages. */
public class MessageHelper {
    public static final String TYPE_TEXT = "1";
    public static final String TYPE_IMAGE = "2";
    public static final String TYPE_VIDEO = "3";
    public static final String TYPE_VIDEO_DOWNLOADED = "4";
    public static final String TYPE_AUDIO = "5";
    public static final String TYPE_FILE = "6";
    public static final String TYPE_STICKER = "8";
    public static final String TYPE_AVCHAT = "9";
    public static final String TYPE_VIDEO_DOWNLOADING = "10";
    public static final String TYPE_WHITEBOARD = "11";
    public static final String TYPE_WRITEBOARD = "12";
    public static final String TYPE_SCREENSHARE = "13";
    public static final String TYPE_BROADCAST = "14";
    public static final String TYPE_CHATROOM_INVITE = "15";
    public static final String TYPE_HANDWRITE = "17";
    public static final String TYPE_VIDEO_DOWNLOADING_SPAN = "18";

    private static MessageHelper instance;
    Context context;

    public static synchronized MessageHelper getInstance() {
        if (instance == null) {
            instance = new MessageHelper();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Normalises one record {id, from, to, message, type, url, sent, self}; control messages (typing) are
     * announced by broadcast and give null. With store, new messages are saved.
     */
    public JSONObject handleOneOnOneMessage(JSONObject raw, Buddy buddy, boolean store) throws JSONException {
        long from = buddy != null ? buddy.buddyId : raw.optLong("from");
        String text = raw.optString("message");
        if (text.startsWith("CC^CONTROL_")) {
            if (store && CommonUtils.TYPING_START.equals(text) && context != null) {
                context.sendBroadcast(new Intent("ONE_ON_ONE_HEARTBEAT_UPDATAION").putExtra("TYPING_BUDDY_ID", from)
                        .setPackage(context.getPackageName()));
            }
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("id", raw.optLong("id", raw.optLong("sent")));
        json.put("from", from);
        json.put("to", raw.optLong("to", SessionData.getInstance().getId()));
        json.put("message", text);
        json.put("type", raw.optString("type", TYPE_TEXT));
        json.put("url", raw.optString("url", ""));
        json.put("sent", raw.optLong("sent"));
        json.put("self", raw.optInt("self", from == SessionData.getInstance().getId() ? 1 : 0));
        if (store && OneOnOneMessage.findByRemoteId(json.getLong("id")) == null) {
            new OneOnOneMessage(json.getLong("id"), from, json.getLong("to"), text, json.getString("url"),
                    json.getString("type"), json.getLong("sent"), json.getInt("self")).save();
        }
        return json;
    }

    /** Saves a chatroom record {id, fromid, from, message, type, url, sent} if new; gives the saved message or null. */
    public ChatroomMessage handleChatroomMessage(JSONObject raw, long chatroomId) {
        long id = raw.optLong("id");
        if (ChatroomMessage.findByRemoteId(id) != null) {
            return null;
        }
        long fromId = raw.optLong("fromid");
        ChatroomMessage message = new ChatroomMessage(id, chatroomId, fromId, raw.optString("from"), raw.optString("message"),
                raw.optString("url", ""), raw.optString("type", TYPE_TEXT), raw.optLong("sent"),
                fromId == SessionData.getInstance().getId() ? 1 : 0);
        message.save();
        return message;
    }
}
