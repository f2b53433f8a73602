/*
 * Click handler that calls the activity's startBrodcast when camera permission is granted and
 * otherwise shows a short "Permission Not Available" toast; unlike the capture handlers, it leaves
 * the bottom sheet open.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.Toast;

class SingleChatActivityClosure20 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure20(SingleChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {

        if (chatActivity.isCameraPermissionGranted()) {
            chatActivity.startBrodcast();
        } else {
            Toast.makeText(chatActivity, "Permission Not Available", Toast.LENGTH_SHORT).show();
        }
    }
}
