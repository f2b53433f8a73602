/*
 * Renders chatroom messages into recycled rows. Each row is inflated once and its views are cached
 * in a holder; on every bind all optional parts are hidden, and only those that match the message
 * type are shown and wired to tap handlers. Message payloads carry '#'-separated fields that
 * decide the text, the image URL and the link targets. One MediaPlayer and one Handler are shared
 * by all rows, so only one audio note plays at a time. playAudio records which message is playing
 * and refreshes the list so that the other rows return to their play icon, and release frees the
 * player and the timer.
 */
package com.solberix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solberix.R;
import com.solberix.custom.EmojiTextView;
import com.solberix.custom.RoundedImageView;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.MessageHelper;
import com.solberix.models.ChatroomMessage;
import com.solberix.utils.CommonUtils;

import java.util.Date;
import java.util.List;

/** The rows of a chatroom: sender, then the message by its type. */
public class ChatroomMessageAdapter extends ArrayAdapter<ChatroomMessage> {
    final Context context;
    /**
     * This single player is shared by every audio row, and playAudio resets it before each new
     * note, so starting one note stops the previous one.
     */
    final MediaPlayer player = new MediaPlayer();
    /**
     * Posts timerRunnable on the main thread to move the seek bar; the same handler removes it
     * before a new note starts and on release.
     */
    final Handler seekHandler = new Handler();
    /**
     * Holds the progress runnable of the note now playing.
     */
    Runnable timerRunnable;
    String currentPlayingSong = "";
    /**
     * Id of the note started by the last prepare; getView compares each audio row's id with it to
     * choose the play or pause icon and to decide whether to reset the progress.
     */
    Long currentPlayingSongId = 0L;

    public ChatroomMessageAdapter(Context context, List<ChatroomMessage> messages) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context, 0, messages);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatroomViewHolder holder;
        // A fresh row is inflated and its child views are looked up once; the holder is stored as
        // the view's tag so that recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cc_chatroom_message_item, parent, false);
            holder = new ChatroomViewHolder();
            holder.senderTextField = (TextView) convertView.findViewById(R.id.senderTextField);
            holder.imageHolder = (ImageView) convertView.findViewById(R.id.imageHolder);
            holder.customImageHolder = (ImageView) convertView.findViewById(R.id.customImageHolder);
            holder.chatroomMessage = (EmojiTextView) convertView.findViewById(R.id.chatroomMessage);
            holder.messageArrow = convertView.findViewById(R.id.messageArrow);
            holder.wheel = (ProgressBar) convertView.findViewById(R.id.wheel);
            holder.videoMessageButton = (ImageView) convertView.findViewById(R.id.videoMessageButton);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            holder.messageTimestamp = (TextView) convertView.findViewById(R.id.messageTimestamp);
            holder.customSenderName = (TextView) convertView.findViewById(R.id.customSenderName);
            holder.tvOnlySmiley = (EmojiTextView) convertView.findViewById(R.id.tvOnlySmiley);
            holder.messageContainer = (RelativeLayout) convertView.findViewById(R.id.messageContainer);
            holder.audioNoteContainer = (RelativeLayout) convertView.findViewById(R.id.audioNoteContainer);
            holder.audioTime = (TextView) convertView.findViewById(R.id.audioTime);
            holder.audioPlayButton = (ImageView) convertView.findViewById(R.id.audioPlayButton);
            holder.videoThumb = (ImageView) convertView.findViewById(R.id.videoThumb);
            holder.audioSeekbar = (SeekBar) convertView.findViewById(R.id.audioSeekbar);
            convertView.setTag(holder);
        } else {
            holder = (ChatroomViewHolder) convertView.getTag();
        }
        ChatroomMessage message = getItem(position);
        // self == 1 marks the user's own messages: they align to the end, hide the avatar, use the
        // green bubble and show no sender name.
        boolean self = message.self == 1;
        ((LinearLayout) convertView).setGravity(self ? Gravity.END : Gravity.START);
        holder.avatar.setVisibility(self ? View.GONE : View.VISIBLE);
        // Bubble colouring reuses the one-to-one adapter's static helper.
        OneToOneMessageAdapter.setBubbleColor(holder.messageArrow, holder.messageContainer, self ? "#DCF8C6" : "#FFFFFF");
        holder.messageTimestamp.setText(DateFormat.getTimeFormat(context).format(new Date(message.sentTimestamp)));
        // A recycled row keeps the visibility left by its last message, so every optional part is
        // hidden first and the switch turns back on only what this type needs.
        for (View v : new View[]{holder.senderTextField, holder.customSenderName, holder.imageHolder, holder.customImageHolder, holder.wheel,
                holder.videoThumb, holder.videoMessageButton, holder.chatroomMessage, holder.tvOnlySmiley, holder.audioNoteContainer}) {
            v.setVisibility(View.GONE);
        }
        holder.messageContainer.setVisibility(View.VISIBLE);
        holder.messageArrow.setVisibility(View.VISIBLE);
        // Listeners from the previous message are dropped for the same reason; otherwise a text
        // row could still open the old file or image.
        holder.chatroomMessage.setOnClickListener(null);
        holder.customImageHolder.setOnClickListener(null);
        // By default the name goes above the bubble, and media types switch it to the name view
        // inside the media block.
        TextView sender = holder.senderTextField;
        // Fields are split on '#': for example, "Join the whiteboard#r42" gives data[0] as the
        // shown text and data[1] as the target. String.valueOf turns a null message into the text
        // "null" instead of throwing.
        String[] data = String.valueOf(message.message).split("#");
        switch (message.type) {
            case MessageHelper.TYPE_IMAGE:
            case MessageHelper.TYPE_STICKER:
            case MessageHelper.TYPE_HANDWRITE:
                sender = holder.customSenderName;
                holder.customImageHolder.setVisibility(View.VISIBLE);
                // Stickers map their name to a URL, handwriting uses the last '#' field as the
                // image URL, and plain images use the message itself.
                Glide.with(context).load(MessageHelper.TYPE_STICKER.equals(message.type) ? URLFactory.getStickerURL(message.message)
                        : MessageHelper.TYPE_HANDWRITE.equals(message.type) ? data[data.length - 1] : message.message).into(holder.customImageHolder);
                // Handwriting and images respond to a tap, while stickers get no listener.
                holder.customImageHolder.setOnClickListener(MessageHelper.TYPE_HANDWRITE.equals(message.type)
                        ? new ChatroomMessageAdapterClosure4(this, data) : MessageHelper.TYPE_IMAGE.equals(message.type)
                        ? new ChatroomMessageAdapterClosure2(this, message) : null);
                break;
            case MessageHelper.TYPE_VIDEO:
            case MessageHelper.TYPE_VIDEO_DOWNLOADED:
                sender = holder.customSenderName;
                holder.videoThumb.setVisibility(View.VISIBLE);
                holder.videoMessageButton.setVisibility(View.VISIBLE);
                boolean downloaded = MessageHelper.TYPE_VIDEO_DOWNLOADED.equals(message.type);
                holder.videoMessageButton.setImageResource(downloaded ? android.R.drawable.ic_media_play : android.R.drawable.stat_sys_download);
                // A downloaded video plays on tap; otherwise the tap starts a download, and the
                // handler receives the wheel and the button so it can show progress.
                holder.videoMessageButton.setOnClickListener(downloaded ? new ChatroomMessageAdapterClosure7(this, message)
                        : new ChatroomMessageAdapterClosure6(this, message, holder.wheel, holder.videoMessageButton));
                break;
            // While a video is downloading, only the thumbnail and the spinner show, with no
            // button to tap.
            case MessageHelper.TYPE_VIDEO_DOWNLOADING:
            case MessageHelper.TYPE_VIDEO_DOWNLOADING_SPAN:
                sender = holder.customSenderName;
                holder.videoThumb.setVisibility(View.VISIBLE);
                holder.wheel.setVisibility(View.VISIBLE);
                break;
            case MessageHelper.TYPE_AUDIO:
                holder.messageContainer.setVisibility(View.GONE);
                holder.messageArrow.setVisibility(View.GONE);
                holder.audioNoteContainer.setVisibility(View.VISIBLE);
                // The row shows pause only when its id matches the playing note. Other rows show
                // play, with the seek bar and time at zero, which clears progress left in a
                // recycled row.
                setBtnColor(position, holder.audioPlayButton, message.id != currentPlayingSongId);
                if (message.id != currentPlayingSongId) {
                    holder.audioSeekbar.setProgress(0);
                    holder.audioTime.setText(CommonUtils.convertTimeStampToDurationTime(0));
                }
                // The tap handler gets this row's views so that playAudio drives the right seek
                // bar and time label.
                holder.audioPlayButton.setOnClickListener(new ChatroomMessageAdapterClosure9(this, message, position, holder.audioPlayButton, holder.audioTime, holder.audioSeekbar));
                break;
            case MessageHelper.TYPE_FILE:
                holder.chatroomMessage.setVisibility(View.VISIBLE);
                // A file row shows only the first field as its label.
                holder.chatroomMessage.setText(data[0]);
                holder.chatroomMessage.setOnClickListener(new ChatroomMessageAdapterClosure10(this, message));
                break;
            case MessageHelper.TYPE_AVCHAT:
                // A third field equal to "audio" marks an audio-only call; for example,
                // "Call#room7#audio" passes true.
                showLink(holder.chatroomMessage, data, new ChatroomMessageAdapterClosure15(this, data, data.length > 2 && "audio".equals(data[2]), message.chatroomId));
                break;
            case MessageHelper.TYPE_WHITEBOARD:
                // The user's own whiteboard, screenshare and broadcast invitations show as plain
                // text because a null span makes showLink skip the link. The empty fallback id
                // never becomes a link either, since showLink also requires a second field.
                showLink(holder.chatroomMessage, data, self ? null : new ChatroomMessageAdapterClosure11(this, data.length > 1 ? data[1] : ""));
                break;
            case MessageHelper.TYPE_WRITEBOARD:
                showLink(holder.chatroomMessage, data, new ChatroomMessageAdapterClosure12(this, data.length > 1 ? data[1] : ""));
                break;
            case MessageHelper.TYPE_SCREENSHARE:
                showLink(holder.chatroomMessage, data, self ? null : new ChatroomMessageAdapterClosure13(this, data.length > 1 ? data[1] : "", message));
                break;
            case MessageHelper.TYPE_BROADCAST:
                showLink(holder.chatroomMessage, data, self ? null : new ChatroomMessageAdapterClosure14(this, data, message.fromId));
                break;
            default:
                // Messages made only of smileys go to the separate smiley view.
                EmojiTextView text = EmojiTextView.isOnlySmiley(message.message) ? holder.tvOnlySmiley : holder.chatroomMessage;
                text.setVisibility(View.VISIBLE);
                text.setText(message.message);
        }
        // Only other people's messages name their sender, in whichever view the type chose above.
        if (!self) {
            sender.setVisibility(View.VISIBLE);
            sender.setText(message.from);
        }
        return convertView;
    }

    /**
     * Sets the first field as the text and adds a tappable join line only when there is a span and
     * at least two fields. The span covers just the link: with the text "Hi" and a 13-character
     * link, the whole string is 16 characters long, so the span runs from 3 to 16.
     * LinkMovementMethod lets the span receive taps.
     */
    private void showLink(TextView view, String[] data, ClickableSpan span) {
        view.setVisibility(View.VISIBLE);
        if (span == null || data.length < 2) {
            view.setText(data[0]);
            return;
        }
        String link = context.getString(R.string.cc_click_to_join);
        SpannableString text = new SpannableString(data[0] + "\n" + link);
        text.setSpan(span, text.length() - link.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Multiplying by black zeroes the icon's RGB, so the add colour alone shows: white on the
     * user's own messages and dark gray on others. The stopped flag picks the play icon over
     * pause.
     */
    void setBtnColor(int position, ImageView playBtn, boolean stopped) {
        playBtn.setImageResource(stopped ? R.drawable.cc_play : R.drawable.cc_pause);
        playBtn.setColorFilter(new LightingColorFilter(Color.BLACK, getItem(position).self == 1 ? Color.WHITE : Color.DKGRAY));
    }

    /**
     * Resets the shared player to the new URL and prepares it without blocking; the start, the
     * icon change and the progress timer all wait for the prepared callback. The old progress
     * timer is removed first so it stops reading a player that is being reset. If setting the
     * source throws, the error is only printed and the row keeps its play icon.
     */
    void playAudio(final String url, final long id, final ImageView playBtn, final MediaPlayer player, final int position, final TextView audioText, final SeekBar seekBar) {
        try {
            seekHandler.removeCallbacks(timerRunnable);
            player.reset();
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The listener clears itself after its first use.
                    player.setOnPreparedListener(null);
                    player.start();
                    currentPlayingSong = url;
                    currentPlayingSongId = id;
                    // The seek bar runs in milliseconds, and its maximum is the note's length.
                    int duration = player.getDuration();
                    seekBar.setMax(duration);
                    setBtnColor(position, playBtn, false);
                    timerRunnable = new ChatroomMessageAdapterClosure17(ChatroomMessageAdapter.this, player, seekBar, duration, audioText);
                    seekHandler.post(timerRunnable);
                    player.setOnCompletionListener(new ChatroomMessageAdapterClosure18(ChatroomMessageAdapter.this, position, playBtn, audioText, duration, seekBar));
                    // Refreshing the list redraws every audio row against the new playing id, so a
                    // note that was playing before shows play again.
                    notifyDataSetChanged();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the timer before releasing the player so that it cannot run against a released
     * player; after this the adapter's player cannot play again.
     */
    public void release() {
        seekHandler.removeCallbacks(timerRunnable);
        player.release();
    }
}
