/*
 * Popup menu item that clears the conversation with the current buddy: it deletes the stored
 * messages by buddy id, empties the activity's in-memory list and its adapter, then closes the
 * popup.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.PopupWindow;

import com.solberix.models.OneOnOneMessage;

class SingleChatActivityClosure28 implements View.OnClickListener {

    final SingleChatActivity chatActivity;
    final PopupWindow popupWindow;

    SingleChatActivityClosure28(SingleChatActivity singleChatActivity, PopupWindow popupWindow) {
        this.chatActivity = singleChatActivity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        OneOnOneMessage.clearConversation(String.valueOf(chatActivity.buddyId));
        chatActivity.messageList.clear();
        chatActivity.adapter.clear();
        popupWindow.dismiss();
    }
}
