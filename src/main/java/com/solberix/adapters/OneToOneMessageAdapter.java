/*
 * Renders a one-to-one conversation into recycled rows, with a date header above the first message
 * of each day. Each row is inflated once and keeps two holders as tags, one for the message views
 * and one for the header. Each bind hides every optional part and shows only what the message type
 * needs, reading '#'-separated fields for the text and the link targets. A single MediaPlayer and
 * Handler are shared by all audio rows: playAudio tracks the playing message id and refreshes the
 * list, and release frees them. setBubbleColor is static and also colours the chatroom rows.
 */
package com.solberix.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.solberix.models.Buddy;
import com.solberix.models.OneOnOneMessage;
import com.solberix.utils.CommonUtils;
import com.solberix.videochat.VideoChatActivity;

import java.util.Date;
import java.util.List;

/** The rows of a one-to-one conversation: a day header when the day changes, then the message by its type. */
public class OneToOneMessageAdapter extends ArrayAdapter<OneOnOneMessage> {
    final Context context;
    /**
     * Shared by every audio row, so starting one note through playAudio resets whatever was
     * playing.
     */
    final MediaPlayer player = new MediaPlayer();
    final Handler seekHandler = new Handler();
    Runnable timerRunnable;
    String currentPlayingSong = "";
    /**
     * Id of the note last started, zero before any note plays; rows compare their ids against it
     * to pick play or pause.
     */
    long currentlyPlayingId = 0L;

    public OneToOneMessageAdapter(Context context, List<OneOnOneMessage> messages) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, messages);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        HeaderViewHolder header;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cc_message_item, parent, false);
            holder = new MessageViewHolder();
            header = new HeaderViewHolder(this);
            header.date = (TextView) convertView.findViewById(R.id.date);
            holder.messageArrow = convertView.findViewById(R.id.messageArrow);
            holder.imageHolder = (ImageView) convertView.findViewById(R.id.imageHolder);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            holder.messageTimestamp = (TextView) convertView.findViewById(R.id.messageTimestamp);
            holder.message = (EmojiTextView) convertView.findViewById(R.id.message);
            holder.customImageHolder = (ImageView) convertView.findViewById(R.id.customImageHolder);
            holder.normalMessageContainer = (RelativeLayout) convertView.findViewById(R.id.normalMessageContainer);
            holder.wheel = (ProgressBar) convertView.findViewById(R.id.wheel);
            holder.videoMessageButton = (ImageView) convertView.findViewById(R.id.videoMessageButton);
            holder.videoThumb = (ImageView) convertView.findViewById(R.id.videoThumb);
            holder.audioNoteContainer = (RelativeLayout) convertView.findViewById(R.id.audioNoteContainer);
            holder.audioPlayButton = (ImageView) convertView.findViewById(R.id.audioPlayButton);
            holder.tvOnlySmiley = (EmojiTextView) convertView.findViewById(R.id.tvOnlySmiley);
            holder.avchatMessageContainer = (RelativeLayout) convertView.findViewById(R.id.avchatMessageContainer);
            holder.avchatMessage = (TextView) convertView.findViewById(R.id.avchatMessage);
            holder.avchatMessageTimeStamp = (TextView) convertView.findViewById(R.id.avchatMessageTimeStamp);
            holder.audioSeekbar = (SeekBar) convertView.findViewById(R.id.audioSeekbar);
            holder.audioTime = (TextView) convertView.findViewById(R.id.audioTime);
            holder.messageTick = (ImageView) convertView.findViewById(R.id.messageTick);
            convertView.setTag(holder);
            // The header holder is stored under a resource-id key so that both holders travel with
            // the same recycled view.
            convertView.setTag(R.id.date, header);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
            header = (HeaderViewHolder) convertView.getTag(R.id.date);
        }
        final OneOnOneMessage message = getItem(position);
        String day = DateFormat.getDateFormat(context).format(new Date(message.sentTimestamp));
        // A header shows when this message's formatted date differs from the previous item's, and
        // always on the first row. For example, messages sent at 23:50 and at 00:10 format to two
        // different dates, so the second row gets a header.
        boolean newDay = position == 0 || !day.equals(DateFormat.getDateFormat(context).format(new Date(getItem(position - 1).sentTimestamp)));
        header.date.setVisibility(newDay ? View.VISIBLE : View.GONE);
        header.date.setText(day);
        boolean self = message.self == 1;
        ((LinearLayout) convertView.findViewById(R.id.messageRow)).setGravity(self ? Gravity.END : Gravity.START);
        holder.avatar.setVisibility(self ? View.GONE : View.VISIBLE);
        // Only other people's messages load an avatar, and only when the sender's buddy record has
        // a non-empty URL.
        Buddy buddy = Buddy.getBuddyDetails(message.fromId);
        if (!self && buddy != null && !TextUtils.isEmpty(buddy.avatarURL)) {
            Glide.with(context).load(buddy.avatarURL).into(holder.avatar);
        }
        setBubbleColor(holder.messageArrow, holder.normalMessageContainer, self ? "#DCF8C6" : "#FFFFFF");
        String time = DateFormat.getTimeFormat(context).format(new Date(message.sentTimestamp));
        holder.messageTimestamp.setText(time);
        // The tick appears only on the user's own messages that carry a positive remote id.
        holder.messageTick.setVisibility(self && message.remoteId > 0 ? View.VISIBLE : View.GONE);
        // A recycled row keeps the visibility of its last message, so every optional part is
        // hidden before the switch shows what this type needs.
        for (View v : new View[]{holder.imageHolder, holder.customImageHolder, holder.wheel, holder.videoThumb, holder.videoMessageButton,
                holder.message, holder.tvOnlySmiley, holder.audioNoteContainer, holder.avchatMessageContainer}) {
            v.setVisibility(View.GONE);
        }
        holder.normalMessageContainer.setVisibility(View.VISIBLE);
        holder.messageArrow.setVisibility(View.VISIBLE);
        // Listeners from the row's previous message are dropped so that a text row cannot open an
        // old file or image.
        holder.message.setOnClickListener(null);
        holder.customImageHolder.setOnClickListener(null);
        // Fields are split on '#'; for example, "Draw with me#b17" gives the text "Draw with me"
        // and the target "b17". A null message becomes "null" instead of throwing.
        String[] data = String.valueOf(message.message).split("#");
        switch (message.type) {
            case MessageHelper.TYPE_IMAGE:
            case MessageHelper.TYPE_STICKER:
            case MessageHelper.TYPE_HANDWRITE: {
                // Stickers map their name to a URL, handwriting uses its last '#' field, and
                // images use the message itself.
                String url = MessageHelper.TYPE_STICKER.equals(message.type) ? URLFactory.getStickerURL(message.message)
                        : MessageHelper.TYPE_HANDWRITE.equals(message.type) ? data[data.length - 1] : message.message;
                // While Glide loads, the spinner shows and the image stays INVISIBLE, which keeps
                // its space; the load listener is handed the holder so it can change these views.
                holder.imageHolder.setVisibility(View.VISIBLE);
                holder.wheel.setVisibility(View.VISIBLE);
                holder.customImageHolder.setVisibility(View.INVISIBLE);
                Glide.with(context).load(url).listener(new OneToOneMessageAdapterClosure2(this, holder)).into(holder.customImageHolder);
                // Images and handwriting get their own tap handlers, and stickers get one built
                // from the resolved URL.
                holder.customImageHolder.setOnClickListener(MessageHelper.TYPE_IMAGE.equals(message.type) ? new OneToOneMessageAdapterClosure3(this, message)
                        : MessageHelper.TYPE_HANDWRITE.equals(message.type) ? new OneToOneMessageAdapterClosure4(this, data)
                        : new OneToOneMessageAdapterClosure(this, url));
                break;
            }
            case MessageHelper.TYPE_VIDEO:
            case MessageHelper.TYPE_VIDEO_DOWNLOADED:
                holder.videoThumb.setVisibility(View.VISIBLE);
                holder.videoMessageButton.setVisibility(View.VISIBLE);
                boolean downloaded = MessageHelper.TYPE_VIDEO_DOWNLOADED.equals(message.type);
                holder.videoMessageButton.setImageResource(downloaded ? android.R.drawable.ic_media_play : android.R.drawable.stat_sys_download);
                // For videos not yet downloaded, the user's own videos and received videos get
                // different download handlers, and both receive the wheel and the button.
                holder.videoMessageButton.setOnClickListener(downloaded ? new OneToOneMessageAdapterClosure7(this, message)
                        : self ? new OneToOneMessageAdapterClosure6(this, message, holder.wheel, holder.videoMessageButton)
                        : new OneToOneMessageAdapterClosure8(this, message, holder.wheel, holder.videoMessageButton));
                break;
            // While a video is downloading, only the thumbnail and the spinner show.
            case MessageHelper.TYPE_VIDEO_DOWNLOADING:
            case MessageHelper.TYPE_VIDEO_DOWNLOADING_SPAN:
                holder.videoThumb.setVisibility(View.VISIBLE);
                holder.wheel.setVisibility(View.VISIBLE);
                break;
            case MessageHelper.TYPE_AUDIO:
                holder.normalMessageContainer.setVisibility(View.GONE);
                holder.messageArrow.setVisibility(View.GONE);
                holder.audioNoteContainer.setVisibility(View.VISIBLE);
                // Pause shows only on the playing note; every other audio row resets its seek bar
                // and time to zero, which clears progress left in a recycled row.
                setBtnColor(position, holder.audioPlayButton, message.id != currentlyPlayingId);
                if (message.id != currentlyPlayingId) {
                    holder.audioSeekbar.setProgress(0);
                    holder.audioTime.setText(CommonUtils.convertTimeStampToDurationTime(0));
                }
                holder.audioPlayButton.setOnClickListener(new OneToOneMessageAdapterClosure9(this, message, position, holder.audioPlayButton, holder.audioTime, holder.audioSeekbar));
                break;
            case MessageHelper.TYPE_FILE:
                holder.message.setVisibility(View.VISIBLE);
                // A file row shows only the first field as its label.
                holder.message.setText(data[0]);
                holder.message.setOnClickListener(new OneToOneMessageAdapterClosure10(this, message));
                break;
            case MessageHelper.TYPE_AVCHAT:
                // Call invitations use a separate container: the normal bubble is hidden, and the
                // call text and time go into the avchat views.
                holder.normalMessageContainer.setVisibility(View.GONE);
                holder.avchatMessageContainer.setVisibility(View.VISIBLE);
                holder.avchatMessage.setText(data[0]);
                holder.avchatMessageTimeStamp.setText(time);
                // Only received messages that have a room field can be tapped. The tap opens the
                // call with the second field as the room, the sender's id as a string, audio
                // always on and video off when the text contains "(audio)"; for example, "Call
                // (audio)#r9" opens room r9 audio-only.
                holder.avchatMessageContainer.setOnClickListener(self || data.length < 2 ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoChatActivity.class);
                        intent.putExtra("ROOM_NAME", message.message.split("#")[1]);
                        intent.putExtra("BUDDY_ID", String.valueOf(message.fromId));
                        intent.putExtra("AUDIO", true);
                        intent.putExtra("VIDEO", !message.message.contains("(audio)"));
                        context.startActivity(intent);
                    }
                });
                break;
            case MessageHelper.TYPE_WHITEBOARD:
                // The user's own messages, and messages without a target field, show as plain
                // text.
                showLink(holder.message, data, self || data.length < 2 ? null : new OneToOneMessageAdapterClosure11(this, data[1], message));
                break;
            case MessageHelper.TYPE_WRITEBOARD:
                // Writeboard links are offered on the user's own messages too.
                showLink(holder.message, data, data.length < 2 ? null : new OneToOneMessageAdapterClosure12(this, data[1]));
                break;
            case MessageHelper.TYPE_SCREENSHARE:
                showLink(holder.message, data, self || data.length < 2 ? null : new OneToOneMessageAdapterClosure13(this, data[1], message));
                break;
            case MessageHelper.TYPE_BROADCAST:
                // The user's own broadcasts show as plain text, while received ones get the whole
                // field array and the sender's id.
                showLink(holder.message, data, self ? null : new OneToOneMessageAdapterClosure14(this, data, message.fromId));
                break;
            case MessageHelper.TYPE_CHATROOM_INVITE:
                // Chatroom invitations need at least three fields, and the second and third are
                // passed to the handler; a fourth field is optional and defaults to empty. For
                // example, "Join us#12#Lobby" passes 12, Lobby and "".
                showLink(holder.message, data, self || data.length < 3 ? null
                        : new OneToOneMessageAdapterClosure15(this, data[1], data[2], data.length > 3 ? data[3] : ""));
                break;
            default:
                EmojiTextView text = EmojiTextView.isOnlySmiley(message.message) ? holder.tvOnlySmiley : holder.message;
                text.setVisibility(View.VISIBLE);
                text.setText(message.message);
        }
        return convertView;
    }

    /** The invitation's text with a link that runs the span. */
    private void showLink(TextView view, String[] data, ClickableSpan span) {
        view.setVisibility(View.VISIBLE);
        if (span == null || data.length < 2) {
            view.setText(data[0]);
            return;
        }
        String link = context.getString(R.string.cc_click_to_join);
        SpannableString text = new SpannableString(data[0] + "\n" + link);
        // The span covers only the appended link line, and LinkMovementMethod lets it receive
        // taps.
        text.setSpan(span, text.length() - link.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Gives the bubble and its arrow the same colour. mutate gives this view its own drawable
     * state, so recolouring one row does not change other views that share the background
     * resource. The arrow's background must be a layer list whose layerItemRightArrow layer is a
     * rotated shape, or the casts fail.
     */
    static void setBubbleColor(View arrow, View container, String color) {
        LayerDrawable layers = (LayerDrawable) arrow.getBackground().mutate();
        ((GradientDrawable) ((RotateDrawable) layers.findDrawableByLayerId(R.id.layerItemRightArrow)).getDrawable()).setColor(Color.parseColor(color));
        ((GradientDrawable) container.getBackground().mutate()).setColor(Color.parseColor(color));
    }

    /** Play icon when stopped, pause icon while playing; darker on the buddy's messages. */
    void setBtnColor(int position, ImageView playBtn, boolean stopped) {
        playBtn.setImageResource(stopped ? R.drawable.cc_play : R.drawable.cc_pause);
        // Multiplying by black clears the icon's own colour, so only the add colour shows.
        playBtn.setColorFilter(new LightingColorFilter(Color.BLACK, getItem(position).self == 1 ? Color.WHITE : Color.DKGRAY));
    }

    /**
     * Resets the shared player to the new URL and prepares it asynchronously, and the start, the
     * icon change and the timer wait for the prepared callback. The old timer is removed first so
     * it stops reading the player being reset. A failure in setting the source is only printed.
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
                    currentlyPlayingId = id;
                    // The seek bar's maximum is the note's length in milliseconds.
                    int duration = player.getDuration();
                    seekBar.setMax(duration);
                    setBtnColor(position, playBtn, false);
                    timerRunnable = new OneToOneMessageAdapterClosure17(OneToOneMessageAdapter.this, player, seekBar, duration, audioText);
                    seekHandler.post(timerRunnable);
                    player.setOnCompletionListener(new OneToOneMessageAdapterClosure18(OneToOneMessageAdapter.this, position, playBtn, audioText, duration, seekBar));
                    // Redrawing every row against the new playing id switches the previously
                    // playing note back to its play icon.
                    notifyDataSetChanged();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops playback; the screen calls it when it closes. */
    public void release() {
        // The timer is removed before the release so that it never runs against a released player.
        seekHandler.removeCallbacks(timerRunnable);
        player.release();
    }
}
