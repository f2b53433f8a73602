/*
 * Tappable span that joins an audio/video broadcast in a chatroom as a viewer, opening the video
 * chat screen with local video and audio turned off.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.videochat.VideoChatActivity;

class ChatroomMessageAdapterClosure14 extends ClickableSpan {
    final ChatroomMessageAdapter adapter;
    final String[] data;
    final Long buddyId;

    ChatroomMessageAdapterClosure14(ChatroomMessageAdapter adapter, String[] data, Long buddyId) {
        this.adapter = adapter;
        this.data = data;
        this.buddyId = buddyId;
    }

    public void onClick(View tv) {

        Intent intent = new Intent(adapter.context, VideoChatActivity.class);
        // data must hold at least two entries, and the second one is the room name. For {"x",
        // "room42"} the screen opens room "room42".
        intent.putExtra("ROOM_NAME", data[1]);
        intent.putExtra("VIDEO", false);
        intent.putExtra("AUDIO", false);
        // A null buddyId becomes the string "null" through String.valueOf.
        intent.putExtra("BUDDY_ID", String.valueOf(buddyId));
        intent.putExtra("avbroadcast", true);
        intent.putExtra("iam_broadcaster", false);
        intent.putExtra("CHATROOMMODE", true);
        adapter.context.startActivity(intent);

    }
}
