/*
 * Click handler that starts an image upload through the chat activity only when its
 * storage-permission check passes, and otherwise shows a short "Permission Not Available" toast.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.Toast;

class SingleChatActivityClosure16 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure16(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void onClick(View v) {
        if (chatActivity.isStoragePermissionGranted()) {
            chatActivity.imageUpload();
        } else {
            Toast.makeText(chatActivity, "Permission Not Available", Toast.LENGTH_SHORT).show();
        }
    }
}
