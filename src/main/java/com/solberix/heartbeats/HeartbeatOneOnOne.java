package com.solberix.heartbeats;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.MessageHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.SubscribeCallbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.models.Buddy;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.SessionData;

import org.json.JSONObject;

import java.util.Iterator;

/** Polls the chat server (receive.php) for the buddy list and new one-to-one messages. */
public class HeartbeatOneOnOne implements Runnable, VolleyAjaxCallbacks {
    public static final String ACTION_UPDATE = "ONE_ON_ONE_HEARTBEAT_UPDATAION";
    private static HeartbeatOneOnOne instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    SubscribeCallbacks callbacks;
    Context context;
    boolean running;
    private long lastMessageId;
    private boolean requestPending;

    HeartbeatOneOnOne(SubscribeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static synchronized HeartbeatOneOnOne getInstance(SubscribeCallbacks callbacks) {
        if (instance == null) {
            instance = new HeartbeatOneOnOne(callbacks);
        }
        if (callbacks != null) {
            instance.callbacks = callbacks;
        }
        return instance;
    }

    public void startHeartbeat(Context context) {
        this.context = context.getApplicationContext();
        if (!running) {
            running = true;
            lastMessageId = 0;
            if (!requestPending) {
                handler.post(this);
            }
        }
    }

    public void stopHeartbeat() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) return;
        SessionData session = SessionData.getInstance();
        VolleyHelper helper = new VolleyHelper(context, URLFactory.getHeartbeatURL(), this);
        helper.addNameValuePair("timestamp", lastMessageId);
        helper.addNameValuePair("initialize", session.isInitialHeartbeat() ? "1" : "0");
        helper.addNameValuePair("f", session.getUserInfoHeartBeatFlag());
        addParams(helper);
        requestPending = true;
        helper.sendAjax();
    }

    void addParams(VolleyHelper helper) {
    }

    @Override
    public void successCallback(String response) {
        requestPending = false;
        if (!running) return;
        try {
            JSONObject json = new JSONObject(response);
            SessionData.getInstance().setInitialHeartbeat(false);
            SessionData.getInstance().setUserInfoHeartBeatFlag("0");
            Intent update = new Intent(ACTION_UPDATE);
            JSONObject buddyList = json.optJSONObject("buddylist");
            if (buddyList != null) {
                saveBuddies(buddyList);
                callbacks.gotOnlineList(buddyList);
                update.putExtra("REFRESH_FULL_BUDDY_LIST_FRAGMENT", 1);
            }
            JSONObject messages = json.optJSONObject("messages");
            int count = 0;
            for (Iterator<String> keys = messages == null ? null : messages.keys(); keys != null && keys.hasNext(); ) {
                JSONObject raw = messages.getJSONObject(keys.next());
                lastMessageId = Math.max(lastMessageId, raw.optLong("id"));
                JSONObject message = MessageHelper.getInstance().handleOneOnOneMessage(raw, null, true);
                if (message != null) {
                    callbacks.gotOnetoOneMessage(message);
                    count++;
                }
            }
            update.putExtra("NEW_MESSAGE", count);
            handle(json, update);
            context.sendBroadcast(update.setPackage(context.getPackageName()));
        } catch (Exception e) {
            callbacks.onError(CommonUtils.createErrorJson("103", "Error at parsing json"));
        }
        next();
    }

    void handle(JSONObject json, Intent update) throws Exception {
    }

    @Override
    public void failCallback(String response, boolean connectionError) {
        requestPending = false;
        if (!running) return;
        callbacks.onError(connectionError ? CommonUtils.createErrorJson("100", "Please check your internet connection")
                : CommonUtils.createErrorJson("101", "Error in connection"));
        next();
    }

    private void next() {
        if (running) {
            handler.postDelayed(this, Math.max(1000, SessionData.getInstance().getOneOnOneHeartbeatInterval()));
        }
    }

    /** The list is complete: buddies missing from it (blocked, removed) are no longer shown. */
    static void saveBuddies(JSONObject buddyList) throws Exception {
        for (Buddy buddy : Buddy.getAllBuddies()) {
            if (!buddyList.has(String.valueOf(buddy.buddyId))) {
                buddy.showuser = 0;
                buddy.save();
            }
        }
        for (Iterator<String> keys = buddyList.keys(); keys.hasNext(); ) {
            JSONObject json = buddyList.getJSONObject(keys.next());
            Buddy buddy = Buddy.getBuddyDetails(json.getLong("id"));
            if (buddy == null) {
                buddy = new Buddy();
                buddy.buddyId = json.getLong("id");
            }
            buddy.name = json.optString("name");
            buddy.avatarURL = json.optString("avatar");
            buddy.status = json.optString("status");
            buddy.statusMessage = json.optString("statusmessage");
            buddy.cometid = json.optString("cometid");
            buddy.showuser = 1;
            buddy.save();
        }
    }
}
