/*
 * Sends join and leave requests to the chatroom URL through VolleyHelper and keeps SessionData's
 * current chatroom in step with them. A join counts only when the server answers with JSON holding
 * "success". The room then becomes current before the caller is told. A leave clears the current
 * room without waiting for the server.
 */
package com.solberix.plugins;

import android.content.Context;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.SessionData;

import org.json.JSONObject;

/** Joins and leaves chatrooms on the server; the joined one becomes the session's current chatroom. */
public class ChatroomManager {

    /** invite 1: joining from an invitation, which carries the password. */
    public static void joinChatroom(final long chatroomId, String name, String password, int invite, Context context, final CometchatCallbacks callbacks) {
        VolleyHelper helper = new VolleyHelper(context, URLFactory.getChatroomURL(), new VolleyAjaxCallbacks() {
            @Override
            public void successCallback(String response) {
                try {
                    // Any other reply, including a non-JSON body that throws while parsing, falls
                    // through to failCallback, so the caller hears exactly once.
                    if (new JSONObject(response).has("success")) {
                        // Set before successCallback, so code run from the callback already reads
                        // the new room.
                        SessionData.getInstance().setCurrentChatroom(chatroomId);
                        callbacks.successCallback();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callbacks.failCallback();
            }

            @Override
            public void failCallback(String response, boolean connectionError) {
                // Network and server failures look the same to the caller.
                callbacks.failCallback();
            }
        });
        helper.addNameValuePair("action", "join");
        // Sent as text: chatroom 12 becomes "12", and a null name or password becomes "null".
        helper.addNameValuePair("id", chatroomId);
        helper.addNameValuePair("name", name);
        helper.addNameValuePair("password", password);
        helper.addNameValuePair("invite", invite);
        helper.sendAjax();
    }

    public static void leaveChatroom(Context context) {
        VolleyHelper helper = new VolleyHelper(context, URLFactory.getChatroomURL(), new VolleyAjaxCallbacks() {
            @Override
            public void successCallback(String response) {
            }

            @Override
            public void failCallback(String response, boolean connectionError) {
            }
        });
        helper.addNameValuePair("action", "leave");
        // Read while the room is still current. The id is already stored as text in the request
        // when the reset below runs.
        helper.addNameValuePair("id", SessionData.getInstance().getCurrentChatroom());
        helper.sendAjax();
        // Cleared at once, even if the leave request later fails; 0 means no current chatroom.
        SessionData.getInstance().setCurrentChatroom(0);
    }
}
