/*
 * Toggles playback of an audio note in a chatroom row. Tapping the note that is playing stops it
 * and reloads it paused at the start. Tapping any other note hands it to the adapter's playAudio
 * along with the adapter's single shared player, this row's button, label and seek bar.
 */
package com.solberix.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.models.ChatroomMessage;
import com.solberix.utils.CommonUtils;

class ChatroomMessageAdapterClosure9 implements View.OnClickListener {
    final ChatroomMessage message;

    final ImageView playBtn;
    final SeekBar audioSeekBar;
    final int position;
    final ChatroomMessageAdapter adapter;
    final TextView audioText;

    ChatroomMessageAdapterClosure9(ChatroomMessageAdapter adapter, ChatroomMessage message, int position, ImageView playBtn, TextView audioText, SeekBar audioSeekBar) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        this.playBtn = playBtn;
        this.audioText = audioText;
        this.audioSeekBar = audioSeekBar;
    }

    @Override
    public void onClick(View v) {
        // A null or empty message text, which holds the audio source, makes the tap do nothing.
        if (!TextUtils.isEmpty(message.message)) {

            try {
                // The check compares with the adapter's playing id. After a stop or completion
                // that id is 0, so the else branch runs.
                if (message.id == adapter.currentPlayingSongId.longValue()) {
                    adapter.currentPlayingSong = "";
                    adapter.currentPlayingSongId = 0L;
                    // Stop and then reset return the MediaPlayer to its idle state, the only state
                    // in which setDataSource is accepted.
                    adapter.player.stop();
                    adapter.player.reset();
                    adapter.setBtnColor(position, playBtn, true);
                    try {
                        // Reloading the same source and preparing it leaves the note ready at the
                        // start without playing, so its duration can be read below.
                        adapter.player.setDataSource(message.message);
                        adapter.player.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For a 65000 ms note, the label shows 65000 as a duration, the bar's maximum
                    // becomes 65000 and progress is the current position, which follows the fresh
                    // prepare.
                    int duration = adapter.player.getDuration();
                    audioText.setText(CommonUtils.convertTimeStampToDurationTime(duration));
                    audioSeekBar.setMax(duration);
                    audioSeekBar.setProgress(adapter.player.getCurrentPosition());

                } else {
                    // Starting a different note is left to playAudio, which gets this note's
                    // source, id and row views.
                    adapter.playAudio(message.message, message.id, playBtn, adapter.player, position, audioText, audioSeekBar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
