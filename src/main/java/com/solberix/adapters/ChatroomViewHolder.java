/*
 * Plain holder for the views of one chatroom message row: sender and message text, images, avatar,
 * timestamp, progress wheel and audio note controls. It has no behaviour, only public fields.
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solberix.custom.EmojiTextView;
import com.solberix.custom.RoundedImageView;

class ChatroomViewHolder {
    public TextView senderTextField;
    public ImageView imageHolder;
    public ImageView customImageHolder;
    public EmojiTextView chatroomMessage;
    public View messageArrow;
    public ProgressBar wheel;
    public ImageView videoMessageButton;
    public RoundedImageView avatar;
    public TextView messageTimestamp;
    public TextView customSenderName;
    public EmojiTextView tvOnlySmiley;

    public RelativeLayout messageContainer;

    /**
     * The fields below hold an audio note's container, time label, play button and seek bar, with
     * the video thumbnail listed among them.
     */
    public RelativeLayout audioNoteContainer;
    public TextView audioTime;
    public ImageView audioPlayButton;
    public ImageView videoThumb;
    public SeekBar audioSeekbar;
}
