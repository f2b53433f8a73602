/*
 * Handles the server reply to sending a chatroom message. On success it stamps the message with
 * the server id and the local send time, then passes it to the activity to add.
 */
package com.solberix.activities;

import android.widget.Toast;

import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.models.ChatroomMessage;

import org.json.JSONObject;

class ChatroomActivityClosure36 implements VolleyAjaxCallbacks {

    final ChatroomActivity activity;
    final ChatroomMessage messagePojo;

    ChatroomActivityClosure36(ChatroomActivity activity, ChatroomMessage messagePojo) {
        this.activity = activity;
        this.messagePojo = messagePojo;
    }

    @Override
    public void successCallback(String responseString) {

        try {

            JSONObject resp = new JSONObject(responseString);

            // If the body is not JSON or has no "id", the exception skips the add below, so the
            // message is never added.
            messagePojo.remoteId = resp.getLong("id");
            messagePojo.sentTimestamp = System.currentTimeMillis();
            activity.addChatroomMessage(messagePojo);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void failCallback(String errorString, boolean authFailed) {
        // Only auth failures give feedback; other failures do nothing.
        if (authFailed) {
            Toast.makeText(activity.getApplicationContext(), activity.lang.getMobile().get24(), Toast.LENGTH_SHORT).show();
        }
    }
}
