/*
 * Click handler that opens the activity's sticker keyboard, passing it the chat footer view. It
 * holds only the activity reference.
 */
package com.solberix.activities;

import android.view.View;

class ChatroomActivityClosure6 implements View.OnClickListener {

    final ChatroomActivity activity;

    ChatroomActivityClosure6(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.stickerKeyboard.showKeyboard(activity.chatFooter);
    }

}
