/*
 * Sticker click callback that turns the tapped position into a sticker name through the sticker
 * keyboard, then sends that sticker through the chat activity.
 */
package com.solberix.activities;

import com.solberix.interfaces.StickerClickInterface;

class SingleChatActivityClosure3 implements StickerClickInterface {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure3(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void getClickedSticker(int position) {
        String stickerName = chatActivity.stickerKeyboard.getClickedSticker(position);
        chatActivity.sendSticker(stickerName);
    }
}
