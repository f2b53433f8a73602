/*
 * Click handler that forwards every click to the activity's toggleRecording method. It keeps no
 * state of its own.
 */
package com.solberix.activities;

import android.view.View;

class ChatroomActivityClosure7 implements View.OnClickListener{

    final ChatroomActivity activity;

    ChatroomActivityClosure7(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleRecording();
    }

}
