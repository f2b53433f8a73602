/*
 * Call confirmation dialog: a negative answer runs only the base behaviour, and a positive answer
 * runs the base behaviour and then initiates a call, audio-only when the constructor flag is true.
 */
package com.solberix.activities;

import android.content.Context;

import com.solberix.custom.ConfirmationWindow;

class SingleChatActivityClosure35 extends ConfirmationWindow {

    final SingleChatActivity chatActivity;
    final boolean isAudioOnlyCall;

    SingleChatActivityClosure35(SingleChatActivity singleChatActivity, Context context, String negativeButtonTitle, String message, boolean isAudioOnlyCall) {
        super(context, negativeButtonTitle, message);
        this.chatActivity = singleChatActivity;
        this.isAudioOnlyCall = isAudioOnlyCall;
    }

    @Override
    protected void setNegativeResponse() {
        super.setNegativeResponse();
    }

    @Override
    protected void setPositiveResponse() {

        super.setPositiveResponse();

        chatActivity.initiateCall(isAudioOnlyCall);
    }

}
