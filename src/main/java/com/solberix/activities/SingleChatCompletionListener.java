/*
 * Completion listener for voice-note playback that restores the play icon, cancels the seek
 * updater posted by SingleChatActivityClosure15, stops the player, clears the shared playing flag
 * and rewinds the seek bar to zero.
 */
package com.solberix.activities;

import android.media.MediaPlayer;

import com.solberix.R;

class SingleChatCompletionListener implements MediaPlayer.OnCompletionListener {

    final SingleChatActivityClosure15 parent;

    SingleChatCompletionListener(SingleChatActivityClosure15 parent) {
        this.parent = parent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        parent.playBtn.setBackgroundResource(R.drawable.cc_play);
        parent.chatActivity.seekHandler.removeCallbacks(parent.chatActivity.timerRunnable);
        mp.stop();
        parent.chatActivity.isVoiceNoteplaying = false;
        parent.seekbar.setProgress(0);
    }
}
