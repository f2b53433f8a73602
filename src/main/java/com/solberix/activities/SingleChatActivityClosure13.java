/*
 * Click handler that passes every tap to the activity's toggleRecording, so the activity's own
 * state decides what happens.
 */
package com.solberix.activities;

import android.view.View;

class SingleChatActivityClosure13 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure13(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void onClick(View v) {
        chatActivity.toggleRecording();
    }
}
