/*
 * Opens a file attached to a chatroom message whose text carries the file path after a '#'
 * separator, handing the path to the file-open helper with the tapped view's own context.
 */
package com.solberix.adapters;

import android.view.View;

import com.solberix.helpers.FileOpenIntentHelper;
import com.solberix.models.ChatroomMessage;
import com.solberix.utils.Logger;

class ChatroomMessageAdapterClosure10 implements View.OnClickListener {

    final ChatroomMessage message;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure10(ChatroomMessageAdapter adapter, ChatroomMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // The message text must contain a '#'. For "file# /sdcard/a.pdf " the second segment "
        // /sdcard/a.pdf " is taken, and this split runs before the try, so its exception is not
        // caught here.
        String filePath = message.message.split("#")[1];
        // Trimming drops the surrounding spaces, giving "/sdcard/a.pdf" in that example.
        filePath = filePath.trim();
        Logger.error("path =" + filePath);
        try {
            FileOpenIntentHelper.openFile(v.getContext(), filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
