/*
 * Polls an audio note's playback and mirrors it onto a row's seek bar and time label. While the
 * note plays, it reposts itself on the adapter's seekHandler every 250 ms.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class ChatroomMessageAdapterClosure17 implements Runnable {
    final int duration;
    final MediaPlayer player;
    final SeekBar audioSeekBar;
    final TextView audioText;
    final ChatroomMessageAdapter adapter;

    ChatroomMessageAdapterClosure17(ChatroomMessageAdapter adapter, MediaPlayer player, SeekBar audioSeekBar, int duration, TextView audioText) {
        this.adapter = adapter;
        this.player = player;
        this.audioSeekBar = audioSeekBar;
        this.duration = duration;
        this.audioText = audioText;
    }

    @Override
    public void run() {
        int currentPosition = player.getCurrentPosition();
        // Progress is set before the check, so the bar shows the last position even on the final
        // tick.
        audioSeekBar.setProgress(currentPosition);
        // Ticking continues only while the player runs and is short of duration. For a 3000 ms
        // note, a tick at 2900 ms reposts itself and a tick at 3000 ms stops.
        if (player.isPlaying() && currentPosition < duration) {
            audioText.setText(CommonUtils.convertTimeStampToDurationTime(player.getCurrentPosition()));
            adapter.seekHandler.postDelayed(this, 250);
        } else {
            // On stop, the callback held in adapter.timerRunnable is removed from the handler and
            // the field is cleared, so no poll stays pending.
            adapter.seekHandler.removeCallbacks(adapter.timerRunnable);
            adapter.timerRunnable = null;
        }
    }
}
