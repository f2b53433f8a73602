/*
 * Shows a call screen for a room and marks the shared SessionData call as running while the
 * activity is alive. onCreate sets the running flag, the room name and the active user id. It then
 * takes the title from the buddy's details or the room name, and a mode label from the intent's
 * boolean extras. onDestroy resets the same three session values. The hang-up button only finishes
 * the activity, and that is what leads to the reset.
 */
package com.solberix.videochat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solberix.R;
import com.solberix.models.Buddy;
import com.solberix.utils.SessionData;

/**
 * An audio/video call, broadcast or screen share in a room (extras ROOM_NAME, BUDDY_ID as String, VIDEO, AUDIO,
 * avbroadcast, iam_broadcaster, screenshare_mode, CHATROOMMODE, CR_AUDIO). Keeps the session's call state while open.
 */
public class VideoChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_video_chat);
        Intent intent = getIntent();
        String room = intent.getStringExtra("ROOM_NAME");
        String buddyId = intent.getStringExtra("BUDDY_ID");
        SessionData session = SessionData.getInstance();
        session.setAvchatCallRunning(true);
        session.setAvChatRoomName(room);
        // String.valueOf on a missing BUDDY_ID stores the text "null", not a null reference.
        session.setActiveAVchatUserID(String.valueOf(buddyId));
        Buddy buddy = null;
        try {
            // In chat room mode no lookup is done. Otherwise a BUDDY_ID that is absent or not a
            // number throws NumberFormatException, which is caught so the title falls back to the
            // room name.
            buddy = intent.getBooleanExtra("CHATROOMMODE", false) ? null : Buddy.getBuddyDetails(Long.parseLong(buddyId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.videoChatTitle)).setText(buddy != null ? buddy.name : room);
        // Screen share wins over broadcast, and broadcast wins over video. For example,
        // avbroadcast=true and VIDEO=true with iam_broadcaster=false gives "Watching broadcast";
        // with none of the extras set the label is "Audio call".
        String mode = intent.getBooleanExtra("screenshare_mode", false) ? "Screen share"
                : intent.getBooleanExtra("avbroadcast", false) ? (intent.getBooleanExtra("iam_broadcaster", false) ? "Broadcasting" : "Watching broadcast")
                : intent.getBooleanExtra("VIDEO", false) ? "Video call" : "Audio call";
        ((TextView) findViewById(R.id.videoChatMode)).setText(mode);
        findViewById(R.id.videoChatHangUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        SessionData session = SessionData.getInstance();
        // Undoes the three values onCreate set, before the superclass teardown runs.
        session.setAvchatCallRunning(false);
        session.setAvChatRoomName("");
        session.setActiveAVchatUserID("0");
        super.onDestroy();
    }
}
