/*
 * Clickable span that opens VideoChatActivity as a broadcast viewer. The room name comes from
 * data[1] and the buddy id is the one captured at construction.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.videochat.VideoChatActivity;

class OneToOneMessageAdapterClosure14 extends ClickableSpan {
    private final Long buddyId;
    private final String[] data;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure14(OneToOneMessageAdapter adapter, String[] data, Long buddyId) {
        this.adapter = adapter;
        this.data = data;
        this.buddyId = buddyId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, VideoChatActivity.class);
        // data must have at least two elements, e.g. {"x", "room42"} joins room42. The array
        // reference is stored, not copied, so its contents are read at click time.
        intent.putExtra("ROOM_NAME", data[1]);
        intent.putExtra("VIDEO", false);
        intent.putExtra("AUDIO", false);
        // String.valueOf turns a null buddyId into the text "null" rather than throwing.
        intent.putExtra("BUDDY_ID", String.valueOf(buddyId));
        intent.putExtra("avbroadcast", true);
        intent.putExtra("iam_broadcaster", false);
        adapter.context.startActivity(intent);
    }
}
