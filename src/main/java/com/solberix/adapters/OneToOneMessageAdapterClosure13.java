/*
 * Clickable span that opens VideoChatActivity in screenshare mode for the room id captured at
 * construction, with the message sender as the buddy.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.models.OneOnOneMessage;
import com.solberix.videochat.VideoChatActivity;

class OneToOneMessageAdapterClosure13 extends ClickableSpan {
    private final String randomId;
    private final OneOnOneMessage message;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure13(OneToOneMessageAdapter adapter, String randomId, OneOnOneMessage message) {
        this.adapter = adapter;
        this.randomId = randomId;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.getContext(), VideoChatActivity.class);
        // VIDEO and AUDIO are set to false, avbroadcast to true and iam_broadcaster to false.
        // OneToOneMessageAdapterClosure14 sends this same set without screenshare_mode.
        intent.putExtra("screenshare_mode", true);
        intent.putExtra("ROOM_NAME", randomId);
        intent.putExtra("VIDEO", false);
        intent.putExtra("AUDIO", false);
        // fromId is converted with String.valueOf so the extra is stored as text.
        intent.putExtra("BUDDY_ID", String.valueOf(message.fromId));
        intent.putExtra("avbroadcast", true);
        intent.putExtra("iam_broadcaster", false);
        adapter.context.startActivity(intent);
    }
}
