/*
 * Click listener that starts downloading a video message. It hands the remote id and message text
 * to VideoSharing.downloadAndStoreVideo, shows the row's wheel in place of the video button, and
 * saves the message with type "10".
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solberix.models.OneOnOneMessage;
import com.solberix.plugins.VideoSharing;

class OneToOneMessageAdapterClosure6 implements View.OnClickListener {
    private final ImageView vMessageButton;
    private final ProgressBar wheel;
    private final OneOnOneMessage message;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure6(OneToOneMessageAdapter adapter, OneOnOneMessage message, ProgressBar wheel, ImageView vMessageButton) {
        this.adapter = adapter;
        this.message = message;
        this.wheel = wheel;
        this.vMessageButton = vMessageButton;
    }

    @Override
    public void onClick(View view) {
        try {
            // The download starts before the views and record change. If it throws, the catch
            // skips the rest, so the button stays visible and the type is not saved.
            VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.message, false, false);
            wheel.setVisibility(View.VISIBLE);
            vMessageButton.setVisibility(View.GONE);
            message.type = "10";
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
