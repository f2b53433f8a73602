/*
 * Seek-bar updater for voice-note playback that copies the player position to the seek bar and
 * reposts itself every 500 ms.
 */
package com.solberix.activities;

import com.solberix.utils.CommonUtils;

class SingleChatSeekRunnable implements Runnable {

    final SingleChatActivityClosure15 parent;

    SingleChatSeekRunnable(SingleChatActivityClosure15 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.player != null) {
            parent.seekbar.setProgress(parent.player.getCurrentPosition());
            // It continues only while playing and before audioTimetest. Otherwise there is no
            // repost and the pending runnable is removed, which ends the loop; the time label
            // keeps its last value.
            if (parent.player.isPlaying() && parent.player.getCurrentPosition() < parent.audioTimetest ) {
                parent.textView.setText(CommonUtils.convertTimeStampToDurationTime(parent.player.getCurrentPosition()));
                parent.chatActivity.seekHandler.postDelayed(this, 500);
            } else {
                parent.chatActivity.seekHandler.removeCallbacks(parent.chatActivity.timerRunnable);

            }
        }
    }
}
