/*
 * Opens a full-screen image preview when a chatroom message row is tapped, passing the message
 * text as the INTENT_IMAGE_MESSAGE extra; any exception from building or launching the intent is
 * printed and the tap is otherwise ignored.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;
import com.solberix.models.ChatroomMessage;

class ChatroomMessageAdapterClosure implements View.OnClickListener {

    final ChatroomMessage message;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure(ChatroomMessageAdapter adapter, ChatroomMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        try {
            // Uses the adapter's context field directly, so that context must be able to start
            // activities.
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", message.message);
            adapter.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
