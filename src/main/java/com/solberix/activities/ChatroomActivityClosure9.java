/*
 * Click handler that shows dirtyView, hides the soft keyboard through SingleChatActivity's static
 * helper, and then expands the camera bottom sheet.
 */
package com.solberix.activities;

import android.view.View;

class ChatroomActivityClosure9 implements View.OnClickListener {

    final ChatroomActivity activity;

    ChatroomActivityClosure9(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dirtyView.setVisibility(View.VISIBLE);
        SingleChatActivity.hideSoftKeyboard(activity);
        // 3 = bottom sheet expanded state
        activity.sheetCameraBehavior.setState(3);
    }
}
