/*
 * Popup menu item that calls the chat activity's blockUser and then dismisses the popup; the block
 * call runs first, while the popup is still shown.
 */
package com.solberix.activities;

import android.view.View;
import android.widget.PopupWindow;

class SingleChatActivityClosure30 implements View.OnClickListener {

    final SingleChatActivity chatActivity;
    final PopupWindow popupWindow;

    SingleChatActivityClosure30(SingleChatActivity singleChatActivity, PopupWindow popupWindow) {
        this.chatActivity = singleChatActivity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        chatActivity.blockUser();
        popupWindow.dismiss();
    }
}
