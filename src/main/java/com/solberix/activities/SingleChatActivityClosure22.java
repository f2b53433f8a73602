/*
 * Click handler that collapses the bottom sheet before calling the activity's startWriteBoard; no
 * permission is checked first.
 */
package com.solberix.activities;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class SingleChatActivityClosure22 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure22(SingleChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        chatActivity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        chatActivity.startWriteBoard();
    }
}
