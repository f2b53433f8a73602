/*
 * Click handler that starts a video upload when the activity's storage-permission check passes,
 * and otherwise shows a short "Permission Not Available" toast; the bottom sheet is left as it is.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.Toast;

class SingleChatActivityClosure18 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure18(SingleChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        if (chatActivity.isStoragePermissionGranted()) {
            chatActivity.videoUpload();
        } else {
            Toast.makeText(chatActivity, "Permission Not Available", Toast.LENGTH_SHORT).show();
        }
    }
}
