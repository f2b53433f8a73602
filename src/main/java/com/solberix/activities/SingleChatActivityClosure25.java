/*
 * Keyboard toggle handler that logs the click first. When stickers are enabled and the sticker
 * keyboard is visible, it calls that keyboard's showKeyboard and forces the soft keyboard only if
 * the input method manager is not active. In every other case it toggles the soft keyboard
 * directly.
 */
package com.solberix.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solberix.plugins.Stickers;
import com.solberix.utils.Logger;

class SingleChatActivityClosure25 implements View.OnClickListener {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure25(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    public void onClick(View v) {

        Logger.error("Toggle keyBoard button Clicked");

        InputMethodManager mgr = (InputMethodManager) chatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Stickers.isEnabled() && chatActivity.stickerKeyboard.isKeyboardVisibile()) {
            chatActivity.stickerKeyboard.showKeyboard(chatActivity.chatFooter);
            if (!(mgr.isActive())){
                // The toggle uses the chat layout's window token with SHOW_FORCED and no hide
                // flags.
                mgr.toggleSoftInputFromWindow(chatActivity.chatLayout.getApplicationWindowToken(), /*showFlags*/InputMethodManager.SHOW_FORCED, /*hideFlags*/0);
            }
        } else {
            mgr.toggleSoftInputFromWindow(chatActivity.chatLayout.getApplicationWindowToken(), /*showFlags*/InputMethodManager.SHOW_FORCED, /*hideFlags*/0);
        }
    }
}
