/*
 * Click handler that collapses the bottom sheet and then starts video capture if camera permission
 * is granted, showing a short toast otherwise.
 */
package com.solberix.activities;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.Toast;

class SingleChatActivityClosure19 implements View.OnClickListener {
    final SingleChatActivity chatActivity;

    SingleChatActivityClosure19(SingleChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // The sheet collapses before the permission check, so a denied tap still closes it.
        chatActivity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (chatActivity.isCameraPermissionGranted()) {
            chatActivity.videoCapture();
        } else {
            Toast.makeText(chatActivity, "Permission Not Available", Toast.LENGTH_SHORT).show();
        }
    }
}
