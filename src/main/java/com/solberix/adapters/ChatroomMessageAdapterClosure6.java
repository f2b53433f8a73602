/*
 * Starts downloading a chatroom video message when its button is tapped. It then swaps the button
 * for a progress spinner and saves the message with type "10".
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solberix.models.ChatroomMessage;
import com.solberix.plugins.VideoSharing;

class ChatroomMessageAdapterClosure6 implements View.OnClickListener {
    final ChatroomMessage message;
    final ProgressBar wheel2;
    final ImageView vMessageButton;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure6(ChatroomMessageAdapter adapter, ChatroomMessage message, ProgressBar wheel2, ImageView vMessageButton) {
        this.adapter = adapter;
        this.message = message;
        this.wheel2 = wheel2;
        this.vMessageButton = vMessageButton;
    }

    @Override
    public void onClick(View v) {
        try {
            // The remote id is sent as text along with the message's image URL. If this call
            // throws, the steps below are skipped, so the spinner stays hidden and the type is
            // unchanged.
            VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.imageUrl, true, false);
            wheel2.setVisibility(View.VISIBLE);
            vMessageButton.setVisibility(View.GONE);
            // Saving stores the new type, not only the in-memory message.
            message.type = "10";
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
