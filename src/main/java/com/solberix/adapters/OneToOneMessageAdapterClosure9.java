/*
 * Play and stop listener for an audio note row. A tap on the clip that is already playing, matched
 * by message id against adapter.currentlyPlayingId, stops that clip and reloads it so the row
 * shows its full length from the start. A tap on any other clip hands it to adapter.playAudio with
 * the shared adapter.player. Messages with empty text are ignored.
 */
package com.solberix.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.models.OneOnOneMessage;
import com.solberix.utils.CommonUtils;

class OneToOneMessageAdapterClosure9 implements View.OnClickListener {
    private final ImageView playBtn;
    private final TextView audioText;
    private final SeekBar audioSeekBar;
    private final int position;
    private final OneOnOneMessage message;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure9(OneToOneMessageAdapter adapter, OneOnOneMessage message, int position, ImageView playBtn, TextView txtTime, SeekBar seekbar) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        this.playBtn = playBtn;
        this.audioText = txtTime;
        this.audioSeekBar = seekbar;
    }

    @Override
    public void onClick(View view) {
        // message.message holds the audio source; TextUtils.isEmpty also treats null as empty, so
        // the tap then does nothing.
        if (!TextUtils.isEmpty(message.message)) {
            try {
                // After a stop the adapter id is 0L, so a later tap on this row takes the
                // playAudio branch again.
                if (message.id == adapter.currentlyPlayingId) {
                    adapter.currentPlayingSong = "";
                    adapter.currentlyPlayingId = 0L;
                    adapter.player.stop();
                    // reset() returns the player to the idle state, which setDataSource requires.
                    adapter.player.reset();
                    adapter.setBtnColor(position, playBtn, true);
                    try {
                        // Preparing the same source again lets getDuration report the clip's
                        // length; a failure here is printed and the code below still runs.
                        adapter.player.setDataSource(message.message);
                        adapter.player.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int audio_duration = adapter.player.getDuration();
                    audioText.setText(CommonUtils.convertTimeStampToDurationTime(audio_duration));
                    // The bar runs from 0 to the clip length, e.g. a 4200 ms note gives a max of
                    // 4200 and a label for 4200 ms.
                    audioSeekBar.setMax(audio_duration);
                    // A freshly prepared player is at position 0, so this moves the bar back to
                    // the start.
                    audioSeekBar.setProgress(adapter.player.getCurrentPosition());
                } else {
                    adapter.playAudio(message.message, message.id, playBtn, adapter.player, position, audioText, audioSeekBar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
