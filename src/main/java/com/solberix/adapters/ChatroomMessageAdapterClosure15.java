/*
 * Tappable span that joins a chatroom call. It chooses between an audio-only call and a video call
 * from the isAudioCall flag given when the span was built.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.videochat.VideoChatActivity;

class ChatroomMessageAdapterClosure15 extends ClickableSpan {
    final ChatroomMessageAdapter adapter;
    final String[] data;
    final Long chatroomId;
    final boolean isAudioCall;

    ChatroomMessageAdapterClosure15(ChatroomMessageAdapter adapter, String[] data, boolean isAudioCall, Long chatroomId) {
        this.adapter = adapter;
        this.data = data;
        this.isAudioCall = isAudioCall;
        this.chatroomId = chatroomId;
    }

    public void onClick(View tv) {

        Intent intent = new Intent(adapter.context, VideoChatActivity.class);
        // data[1] is the room name, so data needs at least two entries.
        intent.putExtra("ROOM_NAME", data[1]);
        // An audio call sends CR_AUDIO true and VIDEO false, and a video call sends the reverse.
        // AUDIO is set true in both cases below.
        if (isAudioCall) {
            intent.putExtra("CR_AUDIO", true);
            intent.putExtra("VIDEO", false);
        } else {
            intent.putExtra("CR_AUDIO", false);
            intent.putExtra("VIDEO", true);
        }
        intent.putExtra("AUDIO", true);
        // The chatroom id is sent as the buddy id; a null id becomes "null".
        intent.putExtra("BUDDY_ID", String.valueOf(chatroomId));
        adapter.context.startActivity(intent);
    }
}
