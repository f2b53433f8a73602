/*
 * Popup menu item that dismisses its popup and opens ViewUserProfileActivity for the current
 * buddy, passing the activity's buddyId under the BUDDY_ID extra.
 */
package com.solberix.activities;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

class SingleChatActivityClosure27 implements View.OnClickListener {

    final SingleChatActivity chatActivity;
    final PopupWindow popupWindow;

    SingleChatActivityClosure27(SingleChatActivity singleChatActivity, PopupWindow popupWindow) {
        this.chatActivity = singleChatActivity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        // The intent is started by the activity itself, so no new-task flag is needed even though
        // it is built from the application context.
        Intent viewProfileIntet = new Intent(chatActivity.getApplicationContext(), ViewUserProfileActivity.class);
        viewProfileIntet.putExtra("BUDDY_ID", chatActivity.buddyId);
        chatActivity.startActivity(viewProfileIntet);
    }
}
