/*
 * Completion listener for the adapter's audio playback. When a clip ends, it clears the adapter's
 * now-playing state, resets the play button and stops the seek tracker. It then puts the row's
 * label back to the clip's full length and the seek bar back to 0.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class OneToOneMessageAdapterClosure18 implements MediaPlayer.OnCompletionListener {
    private final ImageView playBtn;
    private final TextView audioText;
    private final int duration;
    private final SeekBar audioSeekBar;
    private final int position;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure18(OneToOneMessageAdapter adapter, int position, ImageView playBtn, TextView tims, int duration, SeekBar seekbar) {
        this.adapter = adapter;
        this.position = position;
        this.playBtn = playBtn;
        this.audioText = tims;
        this.duration = duration;
        this.audioSeekBar = seekbar;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // An empty song and id 0L are the same values OneToOneMessageAdapterClosure9 writes on
        // stop, marking nothing as playing.
        adapter.currentPlayingSong = "";
        adapter.currentlyPlayingId = 0L;
        adapter.setBtnColor(position, playBtn, true);
        // Removes pending runs of the tracker so OneToOneMessageAdapterClosure17 stops updating
        // this row after the clip ends.
        adapter.seekHandler.removeCallbacks(adapter.timerRunnable);
        adapter.timerRunnable = null;
        // After stop() the MediaPlayer must be prepared again before it can play.
        mp.stop();
        audioText.setText(CommonUtils.convertTimeStampToDurationTime(duration));
        audioSeekBar.setProgress(0);
    }
}
