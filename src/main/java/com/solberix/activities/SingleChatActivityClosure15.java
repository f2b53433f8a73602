/*
 * Play/pause handler for a voice note that flips the activity's shared isVoiceNoteplaying flag. On
 * play it reloads the player from the activity's audio path, posts a seek-bar updater on
 * seekHandler and attaches a completion listener. The updater and the listener read the player,
 * seek bar, label and duration back through this object.
 */
package com.solberix.activities;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.R;

class SingleChatActivityClosure15 implements View.OnClickListener{

    final SingleChatActivity chatActivity;
    final ImageView playBtn;
    final MediaPlayer player;
    final SeekBar seekbar;
    /**
     * Duration in the player's millisecond units; the seek updater stops reposting once the
     * position reaches it.
     */
    final int audioTimetest;
    final TextView textView;


    SingleChatActivityClosure15(SingleChatActivity chatActivity,ImageView playBtn,MediaPlayer player,SeekBar seekbar,int audioTimetest,TextView textView){

        this.chatActivity = chatActivity;
        this.playBtn = playBtn;
        this.player = player;
        this.seekbar = seekbar;
        this.audioTimetest = audioTimetest;
        this.textView = textView;

    }

    @Override
    public void onClick(View v) {

        if (chatActivity.isVoiceNoteplaying){

            chatActivity.isVoiceNoteplaying = false;
            playBtn.setBackgroundResource(R.drawable.cc_play);
            // Stopping is skipped when playback has already ended, leaving the seek bar as the
            // completion listener set it.
            if (player.isPlaying()) {
                try {
                    player.stop();
                    seekbar.setProgress(0);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }

            }
        }
        else {

            chatActivity.isVoiceNoteplaying = true;
            playBtn.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, Color.parseColor("#000000")));
            playBtn.setBackgroundResource(R.drawable.cc_pause);

            try {
                // reset returns the player to its idle state so that setDataSource can be called
                // again on every play.
                player.reset();
                player.setDataSource(chatActivity.audioFileNamewithPath);
                player.prepare();
                player.start();
                chatActivity.timerRunnable = new SingleChatSeekRunnable(this);
                // The first update runs after 100 ms; timerRunnable is stored so the completion
                // listener can cancel it.
                chatActivity.seekHandler.postDelayed(chatActivity.timerRunnable, 100);
                player.setOnCompletionListener(new SingleChatCompletionListener(this));
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

    }
}
