/*
 * Download handler for a chatroom video message. A tap requests the video, shows the wheel3
 * spinner in place of the button and saves the message as type "10".
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solberix.models.ChatroomMessage;
import com.solberix.plugins.VideoSharing;

class ChatroomMessageAdapterClosure8 implements View.OnClickListener {
    final ChatroomMessage message;
    final ProgressBar wheel3;
    final ImageView vMessageButton1;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure8(ChatroomMessageAdapter adapter, ChatroomMessage message, ProgressBar wheel3, ImageView vMessageButton1) {
        this.adapter = adapter;
        this.message = message;
        this.wheel3 = wheel3;
        this.vMessageButton1 = vMessageButton1;
    }

    @Override
    public void onClick(View v) {
        try {
            // The download is requested first. If it throws, the views and the stored type stay as
            // they were, because the catch skips the rest.
            VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.imageUrl, true, false);
            wheel3.setVisibility(View.VISIBLE);
            vMessageButton1.setVisibility(View.GONE);
            // The type change is kept in storage by save, not only in this object.
            message.type = "10";
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
