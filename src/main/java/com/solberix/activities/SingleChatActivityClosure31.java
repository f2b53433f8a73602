/*
 * Network callback for a whiteboard request. On success it parses the response as JSON and, if
 * there is a room field, opens WhiteboardActivity with that room name. On failure it only logs.
 */
package com.solberix.activities;

import android.content.Intent;

import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.Logger;

import org.json.JSONObject;

class SingleChatActivityClosure31 implements VolleyAjaxCallbacks {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure31(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void successCallback(String jsonObjectString) {
        try {
            JSONObject jObject = new JSONObject(jsonObjectString);
            // A response without room, or one that is not valid JSON, opens nothing; parse errors
            // are printed and swallowed.
            if (jObject.has("room")) {
                Intent whiteboardActivity = new Intent(chatActivity.getApplicationContext(), WhiteboardActivity.class);
                whiteboardActivity.putExtra("ROOM_NAME", jObject.getString("room"));
                chatActivity.startActivity(whiteboardActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failCallback(String jsonObjectString, boolean apiResponse) {
        Logger.error("white board sucess fail");
    }
}
