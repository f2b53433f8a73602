/*
 * Click handler that collapses the attachment bottom sheet, then captures a photo if the activity
 * reports camera permission, and otherwise shows a short toast.
 */
package com.solberix.activities;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.Toast;

class SingleChatActivityClosure17 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure17(SingleChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // The sheet collapses even when permission turns out to be missing.
        chatActivity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (chatActivity.isCameraPermissionGranted()) {
            chatActivity.capturePhoto();
        } else {
            Toast.makeText(chatActivity, "Permission Not Available", Toast.LENGTH_SHORT).show();
        }
    }
}
