/*
 * Clickable span for a chatroom invitation. A tap shows a blocking progress dialog and asks
 * ChatroomManager to join the room with the captured id, name and password. JoinChatroomCallback
 * dismisses the dialog when the join reports back.
 */
package com.solberix.adapters;

import android.app.ProgressDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.jsonphp.JsonPhp;
import com.solberix.plugins.ChatroomManager;

class OneToOneMessageAdapterClosure15 extends ClickableSpan {
    private final String roomId;
    private final String roomName;
    private final String roomPassword;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure15(OneToOneMessageAdapter adapter, String roomId, String roomName, String roomPassword) {
        this.adapter = adapter;
        this.roomId = roomId;
        this.roomName = roomName;
        this.roomPassword = roomPassword;
    }

    @Override
    public void onClick(View view) {
        // All three values must be non-null; otherwise the tap does nothing.
        if (roomId != null && roomName != null && roomPassword != null) {
            try {
                // The dialog text comes from JsonPhp's get30(), and setCancelable(false) keeps the
                // user from dismissing the dialog before the callback runs.
                ProgressDialog progressDialog = ProgressDialog.show(adapter.context, "", JsonPhp.getInstance().getLang().getMobile().get30());
                progressDialog.setCancelable(false);
                // roomId must parse as a long, e.g. "42"; a NumberFormatException is caught and
                // printed.
                ChatroomManager.joinChatroom(Long.parseLong(roomId), roomName, roomPassword, 1, adapter.context, new JoinChatroomCallback(this, progressDialog));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
