/*
 * Click handler that shows the smiley keyboard anchored to the chat footer of the owning chat
 * activity.
 */
package com.solberix.activities;

import android.view.View;

class SingleChatActivityClosure11 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure11(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    public void onClick(View v) {
        chatActivity.smiliKeyBoard.showKeyboard(chatActivity.chatFooter);
    }
}
