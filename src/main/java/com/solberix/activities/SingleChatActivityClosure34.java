/*
 * Callback for blocking the current buddy. On success it hides the buddy by saving showuser as 0,
 * broadcasts a full buddy-list refresh and marks the buddy-list broadcast as missed in the
 * session. It then closes the dialog and the chat screen. On failure it closes the dialog and
 * shows a toast.
 */
package com.solberix.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.models.Buddy;

class SingleChatActivityClosure34 implements CometchatCallbacks {

    final SingleChatActivity chatActivity;
    final AlertDialog alertDialog;

    SingleChatActivityClosure34(SingleChatActivity singleChatActivity, AlertDialog alertDialog) {
        this.chatActivity = singleChatActivity;
        this.alertDialog = alertDialog;
    }

    @Override
    public void successCallback() {
        try {
            // Loads the buddy by id when the static field is empty, so the fields below can be set
            // and saved.
            if (SingleChatActivity.buddy == null) {
                SingleChatActivity.buddy = Buddy.getBuddyDetails(chatActivity.buddyId);
            }
            SingleChatActivity.buddy.showuser = 0;
            SingleChatActivity.buddy.save();

            Intent refreshBuddyList = new Intent("ONE_ON_ONE_HEARTBEAT_UPDATAION");
            refreshBuddyList.putExtra("REFRESH_FULL_BUDDY_LIST_FRAGMENT", 1);
            chatActivity.sendBroadcast(refreshBuddyList);

            chatActivity.sessionData.setBuddyListBroadcastMissed(true);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the dialog closes and the screen finishes even if saving or
        // broadcasting throws.
        alertDialog.dismiss();
        chatActivity.finish();
    }

    @Override
    public void failCallback() {
        alertDialog.dismiss();
        // Uses mobile language string 69 when present, and a fixed English message otherwise.
        Toast.makeText(
                chatActivity.getApplicationContext(),
                (chatActivity.lang.getMobile().get69() == null) ? "Error while blocking error"
                        : chatActivity.lang.getMobile().get69(), Toast.LENGTH_SHORT)
                .show();
    }
}
