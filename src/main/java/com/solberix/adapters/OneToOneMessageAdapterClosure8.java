/*
 * Click listener that starts a video download like OneToOneMessageAdapterClosure6, but takes the
 * source from the message's imageUrl instead of its text. It shows the wheel, hides the button and
 * saves type "10".
 */
package com.solberix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solberix.models.OneOnOneMessage;
import com.solberix.plugins.VideoSharing;

class OneToOneMessageAdapterClosure8 implements View.OnClickListener {
    private final ImageView vMessageButton1;
    private final ProgressBar wheel2;
    private final OneOnOneMessage message;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure8(OneToOneMessageAdapter adapter, OneOnOneMessage message, ProgressBar wheel2, ImageView vMessageButton1) {
        this.adapter = adapter;
        this.message = message;
        this.wheel2 = wheel2;
        this.vMessageButton1 = vMessageButton1;
    }

    @Override
    public void onClick(View view) {
        try {
            // If the download call throws, the visibility and type changes below are skipped and
            // only the stack trace is printed.
            VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.imageUrl, false, false);
            wheel2.setVisibility(View.VISIBLE);
            vMessageButton1.setVisibility(View.GONE);
            // The save comes last, so if it throws, the wheel is already showing and the button
            // already hidden.
            message.type = "10";
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
