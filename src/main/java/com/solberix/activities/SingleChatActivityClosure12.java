/*
 * Click handler that opens the sticker keyboard over the chat activity's footer, the same call
 * SingleChatActivityClosure26 makes.
 */
package com.solberix.activities;

import android.view.View;

class SingleChatActivityClosure12 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure12(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void onClick(View v) {
        chatActivity.stickerKeyboard.showKeyboard(chatActivity.chatFooter);
    }
}
