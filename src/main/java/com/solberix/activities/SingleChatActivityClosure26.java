package com.solberix.activities;

import android.view.View;

/**
 * Each click opens stickerKeyboard against chatFooter, like SingleChatActivityClosure12.
 */
class SingleChatActivityClosure26 implements View.OnClickListener{

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure26(SingleChatActivity singleChatActivity){
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void onClick(View v) {
        chatActivity.stickerKeyboard.showKeyboard(chatActivity.chatFooter);
    }
}
