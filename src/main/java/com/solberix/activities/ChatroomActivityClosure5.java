/*
 * Click handler that opens the activity's smiley keyboard, passing it the chat footer view. It
 * holds only the activity reference.
 */
package com.solberix.activities;

import android.view.View;

class ChatroomActivityClosure5 implements View.OnClickListener{

    final ChatroomActivity activity;

    ChatroomActivityClosure5(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.smiliKeyBoard.showKeyboard(activity.chatFooter);
    }

}
