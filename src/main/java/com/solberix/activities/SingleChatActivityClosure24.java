/*
 * Click handler that opens the attachment menu: it shows the dirty overlay view and the menu
 * layout, then expands the bottom sheet that the other handlers collapse.
 */
package com.solberix.activities;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class SingleChatActivityClosure24 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure24(SingleChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {

        chatActivity.dirtyView.setVisibility(View.VISIBLE);
        chatActivity.chatMenuLayout.setVisibility(View.VISIBLE);
        chatActivity.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }
}
