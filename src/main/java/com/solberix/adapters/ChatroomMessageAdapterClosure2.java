/*
 * Opens the image preview screen for a tapped chatroom image message, passing the message text as
 * the INTENT_IMAGE_MESSAGE extra.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;
import com.solberix.models.ChatroomMessage;

class ChatroomMessageAdapterClosure2 implements View.OnClickListener {

    final ChatroomMessage message;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure2(ChatroomMessageAdapter adapter, ChatroomMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        try {

            // Both building and starting the intent go through adapter.getContext().
            Intent intent = new Intent(adapter.getContext(), ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", message.message);
            adapter.getContext().startActivity(intent);
            // Tapped on image
        } catch (Exception ex) {
            // The failure is printed inside its own try, so nothing thrown while printing can
            // escape the click handler.
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
