/*
 * Runnable that holds a status string fixed at construction and, when run, passes it to the chat
 * activity's setActioBarSubtitle.
 */
package com.solberix.activities;

class SingleChatActivityClosure14 implements Runnable {

    final SingleChatActivity chatActivity;
    final String status;

    SingleChatActivityClosure14(SingleChatActivity singleChatActivity, String status) {
        this.chatActivity = singleChatActivity;
        this.status = status;
    }

    public void run() {
        chatActivity.setActioBarSubtitle(status);
    }
}
