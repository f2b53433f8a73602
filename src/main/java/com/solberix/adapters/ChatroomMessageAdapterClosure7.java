/*
 * Opens a file attachment when tapped, treating the whole message text as the file path and using
 * the tapped view's context.
 */
package com.solberix.adapters;

import android.view.View;

import com.solberix.helpers.FileOpenIntentHelper;
import com.solberix.models.ChatroomMessage;

class ChatroomMessageAdapterClosure7 implements View.OnClickListener {

    final ChatroomMessage message;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure7(ChatroomMessageAdapter adapter, ChatroomMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        try {
            // Unlike the '#'-split variant, the text is passed unchanged and untrimmed. Any
            // failure is printed and ignored.
            FileOpenIntentHelper.openFile(v.getContext(), message.message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
