/*
 * Tappable span that joins a chatroom screen-share broadcast as a viewer. A click opens the video
 * chat screen for the room named by randomId, with local video and audio both off.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.models.ChatroomMessage;
import com.solberix.videochat.VideoChatActivity;

class ChatroomMessageAdapterClosure13 extends ClickableSpan {
    final ChatroomMessageAdapter adapter;
    final String randomId;
    final ChatroomMessage message;

    ChatroomMessageAdapterClosure13(ChatroomMessageAdapter adapter, String randomId, ChatroomMessage message) {
        this.adapter = adapter;
        this.randomId = randomId;
        this.message = message;
    }

    public void onClick(View tv) {
        Intent intent = new Intent(adapter.getContext(), VideoChatActivity.class);
        // Screen-share mode, together with avbroadcast true and iam_broadcaster false below, marks
        // this user as a watcher of another user's stream rather than its sender.
        intent.putExtra("screenshare_mode", true);
        intent.putExtra("ROOM_NAME", randomId);
        intent.putExtra("VIDEO", false);
        intent.putExtra("AUDIO", false);
        intent.putExtra("CHATROOMMODE", true);
        // The message's chatroom id, converted to text, is sent as the buddy id.
        intent.putExtra("BUDDY_ID", String.valueOf(message.chatroomId));
        intent.putExtra("avbroadcast", true);
        intent.putExtra("iam_broadcaster", false);
        adapter.context.startActivity(intent);
    }
}
