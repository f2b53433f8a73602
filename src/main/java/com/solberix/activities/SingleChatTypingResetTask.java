/*
 * Timer task that sets the activity's typing flag back to true, which lets the next text change
 * send a new typing notice.
 */
package com.solberix.activities;

import java.util.TimerTask;

class SingleChatTypingResetTask extends TimerTask {

    final SingleChatActivityClosure10 parent;

    SingleChatTypingResetTask(SingleChatActivityClosure10 parent) {
        this.parent = parent;
    }

    public void run() {
        parent.chatActivity.flag = true;
    }
}
