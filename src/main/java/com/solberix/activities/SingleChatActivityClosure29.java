/*
 * Popup menu item that asks the chat activity to report the conversation and then dismisses the
 * popup; the report call runs before the dismiss.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.PopupWindow;

class SingleChatActivityClosure29 implements View.OnClickListener {

    final SingleChatActivity chatActivity;
    final PopupWindow popupWindow;

    SingleChatActivityClosure29(SingleChatActivity singleChatActivity, PopupWindow popupWindow) {
        this.chatActivity = singleChatActivity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        chatActivity.reportConversation();
        popupWindow.dismiss();
    }
}
