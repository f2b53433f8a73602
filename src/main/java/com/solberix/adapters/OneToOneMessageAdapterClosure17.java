/*
 * Repeating task that tracks audio playback. Each run moves the seek bar to the player's position.
 * While the clip is playing and short of the duration, it updates the time label and reposts
 * itself on the adapter's seekHandler every 250 ms.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class OneToOneMessageAdapterClosure17 implements Runnable {
    private final MediaPlayer player;
    private final SeekBar audioSeekBar;
    private final int duration;
    private final TextView audioText;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure17(OneToOneMessageAdapter adapter, MediaPlayer player, SeekBar seekbar, int duration, TextView audioTime) {
        this.adapter = adapter;
        this.player = player;
        this.audioSeekBar = seekbar;
        this.duration = duration;
        this.audioText = audioTime;
    }

    @Override
    public void run() {
        int currentPosition = player.getCurrentPosition();
        audioSeekBar.setProgress(currentPosition);
        // Stops once playback pauses or ends, or once the position reaches duration; e.g. with a
        // duration of 5000, a run at 5000 ms does not repost.
        if (player.isPlaying() && currentPosition < duration) {
            audioText.setText(CommonUtils.convertTimeStampToDurationTime(player.getCurrentPosition()));
            adapter.seekHandler.postDelayed(this, 250);
        } else {
            // Removes pending posts of the adapter's shared timerRunnable and clears that field.
            adapter.seekHandler.removeCallbacks(adapter.timerRunnable);
            adapter.timerRunnable = null;
        }

    }
}
