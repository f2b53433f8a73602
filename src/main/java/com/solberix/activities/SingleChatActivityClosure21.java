/*
 * Click handler that collapses the bottom sheet and then asks the chat activity to start the
 * whiteboard, with no permission check.
 */
package com.solberix.activities;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class SingleChatActivityClosure21 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure21(SingleChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        chatActivity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        chatActivity.startWhiteBoard();
    }
}
