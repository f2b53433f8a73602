/*
 * Resets a row's audio note controls when playback finishes. It clears the adapter's record of the
 * playing note, restores the play button, stops the seek-bar polling and shows the full length
 * again.
 */
package com.solberix.adapters;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.utils.CommonUtils;

class ChatroomMessageAdapterClosure18 implements MediaPlayer.OnCompletionListener {
    final ChatroomMessageAdapter adapter;
    final SeekBar audioSeekBar;
    final int duration;
    final ImageView playBtn;
    final int position;
    final TextView audioText;

    ChatroomMessageAdapterClosure18(ChatroomMessageAdapter adapter, int position, ImageView playBtn, TextView audioText, int duration, SeekBar audioSeekBar) {
        this.adapter = adapter;
        this.position = position;
        this.playBtn = playBtn;
        this.audioText = audioText;
        this.duration = duration;
        this.audioSeekBar = audioSeekBar;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With the playing id back at 0, a later tap on this note in
        // ChatroomMessageAdapterClosure9 goes to playAudio instead of its stop branch.
        adapter.currentPlayingSong = "";
        adapter.currentPlayingSongId = 0L;
        adapter.setBtnColor(position, playBtn, true);
        adapter.seekHandler.removeCallbacks(adapter.timerRunnable);
        adapter.timerRunnable = null;
        mp.stop();
        // The label returns to the total duration and the bar to zero, as for a note that has not
        // been played.
        audioText.setText(CommonUtils.convertTimeStampToDurationTime(duration));
        audioSeekBar.setProgress(0);
    }
}
