/*
 * Click handler that toggles the chat menu between VISIBLE and GONE and turns the expand button by
 * 180 degrees. It then closes the sticker keyboard if that keyboard is showing.
 */
package com.solberix.activities;

import android.view.View;

import com.solberix.plugins.Stickers;

class ChatroomActivityClosure8 implements View.OnClickListener {

    final ChatroomActivity activity;

    ChatroomActivityClosure8(ChatroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.viewChatMenu.getVisibility() == View.VISIBLE) {
            activity.viewChatMenu.setVisibility(View.GONE);
            // Both branches add 180, so the angle keeps growing (0, 180, 360) while the arrow
            // alternates direction.
            activity.expandChatMenuBtn.setRotation(activity.expandChatMenuBtn.getRotation() + 180);
        } else {
            activity.viewChatMenu.setVisibility(View.VISIBLE);
            activity.expandChatMenuBtn.setRotation(activity.expandChatMenuBtn.getRotation() + 180);
        }

        // Skipped when stickers are disabled or stickerKeyboard is null.
        if (Stickers.isEnabled() && activity.stickerKeyboard != null) {

            if (activity.stickerKeyboard.isKeyboardVisibile()) {
                activity.stickerKeyboard.dismissKeyboard();
            }

        }

    }
}
