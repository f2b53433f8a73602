/*
 * Tappable span that marks a chatroom video message with type "18", saves it, redraws the list and
 * then starts downloading the video.
 */
package com.solberix.adapters;

import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.models.ChatroomMessage;
import com.solberix.plugins.VideoSharing;

class ChatroomMessageAdapterClosure16 extends ClickableSpan {
    final ChatroomMessageAdapter adapter;
    final ChatroomMessage message;

    ChatroomMessageAdapterClosure16(ChatroomMessageAdapter adapter, ChatroomMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    public void onClick(View tv) {
        // The type is changed and saved before the download call, so the redraw from
        // notifyDataSetChanged already sees the new type.
        message.type = "18";
        message.save();
        adapter.notifyDataSetChanged();
        VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.imageUrl, true, true);
    }
}
