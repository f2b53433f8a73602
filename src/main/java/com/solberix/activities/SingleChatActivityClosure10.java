/*
 * Watches the chat message field: while text changes it swaps the voice-note and send buttons, and
 * after each change it may send a typing notice to the buddy. Notices are throttled by the
 * activity's shared flag, which is cleared when a notice goes out and set again by a timer task
 * five seconds later.
 */
package com.solberix.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.solberix.helpers.PreferenceHelper;
import com.solberix.transports.CometserviceOneOnOne;
import com.solberix.transports.WebsyncOneOnOne;
import com.solberix.utils.CommonUtils;

import java.util.Timer;

@SuppressWarnings("TryWithIdenticalCatches")
class SingleChatActivityClosure10 implements TextWatcher {

    final SingleChatActivity chatActivity;

    SingleChatActivityClosure10(SingleChatActivity singleChatActivity) {
        this.chatActivity = singleChatActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs only when the stored VERSION_CODE_VALUE is non-empty and at least 564; for example,
        // 563 leaves both buttons as they are.
        if ((!TextUtils.isEmpty(PreferenceHelper.get("VERSION_CODE_VALUE"))) && (Integer.parseInt(PreferenceHelper.get("VERSION_CODE_VALUE"))) >= 564){

            // Reads the field itself rather than s: any text shows send and hides voice-note, and
            // empty text does the reverse.
            if(chatActivity.messageField.getText().toString().length()>0){

                chatActivity.voiceNotebtn.setVisibility(View.INVISIBLE);
                chatActivity.sendButton.setVisibility(View.VISIBLE);
            }
            else {
                chatActivity.voiceNotebtn.setVisibility(View.VISIBLE);
                chatActivity.sendButton.setVisibility(View.INVISIBLE);
            }

        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Needs the comet service, typing enabled as "1" and flag still set since the last reset.
        if (!chatActivity.noCometService && chatActivity.config.gettypingEnabled() != null
                && chatActivity.config.gettypingEnabled().equals("1") && chatActivity.flag) {
            // Cleared before sending, so further keystrokes send nothing until the reset task
            // runs.
            chatActivity.flag = false;
            try {
                if (!TextUtils.isEmpty(SingleChatActivity.buddy.cometid)) {
                    String TRANSPORT = chatActivity.config.getTRANSPORT();
                    if (TRANSPORT.equals("cometservice")) {
                        CometserviceOneOnOne.sendMessage(SingleChatActivity.buddy.cometid, CommonUtils.getTypingStartMessage());
                    } else if (TRANSPORT.equals("cometservice-selfhosted")) {
                        WebsyncOneOnOne.getInstance().publish(SingleChatActivity.buddy.cometid, CommonUtils.getTypingStartMessage());
                    }
                    // A new Timer for each notice; its task fires once after 5000 ms.
                    Timer timer = new Timer();
                    timer.schedule(new SingleChatTypingResetTask(this), 5000);
                }
            } catch (final NullPointerException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
