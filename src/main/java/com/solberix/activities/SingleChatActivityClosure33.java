/*
 * Network callback for starting a broadcast. On success it takes the room name from a response
 * wrapped in parentheses and opens VideoChatActivity as the broadcaster. On failure it logs the
 * response text.
 */
package com.solberix.activities;

import android.content.Intent;

import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.Logger;
import com.solberix.videochat.VideoChatActivity;

class SingleChatActivityClosure33 implements VolleyAjaxCallbacks {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure33(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void successCallback(String jsonObjectString) {
        // Only responses containing both jqcc and an opening parenthesis are handled; any other
        // response is ignored.
        if (jsonObjectString.contains("jqcc") && jsonObjectString.contains("(")) {

            // Takes the text after the first parenthesis and drops its last character: for
            // example, jqcc(room42) splits to room42) and then gives room42.
            String gcpublish_id = jsonObjectString.split("\\(")[1];
            String roomName = gcpublish_id.substring(0, gcpublish_id.length() - 1);
            Intent openmainchatroom = new Intent(chatActivity, VideoChatActivity.class);

            openmainchatroom.putExtra("ROOM_NAME", roomName);
            openmainchatroom.putExtra("avbroadcast", true);
            openmainchatroom.putExtra("iam_broadcaster", true);
            openmainchatroom.putExtra("BUDDY_ID", String.valueOf(chatActivity.buddyId));
            // NEW_TASK is added because the intent is started from the application context rather
            // than from the activity.
            openmainchatroom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chatActivity.getApplicationContext().startActivity(openmainchatroom);

        }


    }

    @Override
    public void failCallback(String jsonObjectString, boolean apiResponse) {
        Logger.error("respnse fail =" + jsonObjectString);
    }
}
