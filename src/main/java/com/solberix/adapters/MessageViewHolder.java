/*
 * Caches the views of one chat message row as public fields, so the adapter and its listeners can
 * reach them without looking them up again. There is no constructor, so every field starts null
 * until the code that builds the row assigns it. OneToOneMessageAdapterClosure2 reads
 * messageArrow, normalMessageContainer, wheel, customImageHolder and imageHolder when an image
 * loads, so those must be set first.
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

class MessageViewHolder {
    public View messageArrow;
    public ImageView imageHolder;
    public RoundedImageView avatar;
    public TextView messageTimestamp;
    public EmojiTextView message;
    public ImageView customImageHolder;
    public RelativeLayout normalMessageContainer;
    public ProgressBar wheel;
    public ImageView videoMessageButton;
    public ImageView videoThumb;
    public RelativeLayout audioNoteContainer;
    public ImageView audioPlayButton;
    public EmojiTextView tvOnlySmiley;
    public RelativeLayout avchatMessageContainer;
    public TextView avchatMessage;
    public TextView avchatMessageTimeStamp;
    public SeekBar audioSeekbar;
    public TextView audioTime;
    public ImageView messageTick;
}
