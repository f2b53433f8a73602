package com.solberix.heartbeats;

import android.content.Intent;

import com.solberix.helpers.MessageHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.SubscribeCallbacks;
import com.solberix.utils.SessionData;

import org.json.JSONObject;

import java.util.Iterator;

/** The heartbeat of servers from 6.3.0 on: one poll brings the one-to-one and the current chatroom's news. */
public class HybridHeartbeat extends HeartbeatOneOnOne {
    public static final String ACTION_CHATROOM_UPDATE = "CHATROOM_HEARTBEAT_UPDATAION";
    private static HybridHeartbeat instance;
    private long chatroomId;
    private long lastChatroomMessageId;

    HybridHeartbeat(SubscribeCallbacks callbacks) {
        super(callbacks);
    }

    public static synchronized HybridHeartbeat getInstance(SubscribeCallbacks callbacks) {
        if (instance == null) {
            instance = new HybridHeartbeat(callbacks);
        }
        if (callbacks != null) {
            instance.callbacks = callbacks;
        }
        return instance;
    }

    @Override
    void addParams(VolleyHelper helper) {
        long chatroom = SessionData.getInstance().getCurrentChatroom();
        if (chatroom != chatroomId) {
            chatroomId = chatroom;
            lastChatroomMessageId = 0;
        }
        if (chatroom != 0) {
            helper.addNameValuePair("chatroomid", chatroom);
            helper.addNameValuePair("crtimestamp", lastChatroomMessageId);
        }
    }

    @Override
    void handle(JSONObject json, Intent update) throws Exception {
        JSONObject messages = json.optJSONObject("chatroommessages");
        if (messages == null) return;
        long chatroom = SessionData.getInstance().getCurrentChatroom();
        int count = 0;
        for (Iterator<String> keys = messages.keys(); keys.hasNext(); ) {
            JSONObject raw = messages.getJSONObject(keys.next());
            lastChatroomMessageId = Math.max(lastChatroomMessageId, raw.optLong("id"));
            if (MessageHelper.getInstance().handleChatroomMessage(raw, chatroom) != null) count++;
        }
        if (count > 0) {
            context.sendBroadcast(new Intent(ACTION_CHATROOM_UPDATE).putExtra("NEW_MESSAGE", count).setPackage(context.getPackageName()));
        }
    }
}
