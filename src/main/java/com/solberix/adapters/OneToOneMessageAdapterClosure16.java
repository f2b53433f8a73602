/*
 * Clickable span that marks a message with type "18", saves it, refreshes the list, and then
 * passes the remote id and imageUrl to VideoSharing.downloadAndStoreVideo.
 */
package com.solberix.adapters;

import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.models.OneOnOneMessage;
import com.solberix.plugins.VideoSharing;

class OneToOneMessageAdapterClosure16 extends ClickableSpan {
    private final OneOnOneMessage message;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure16(OneToOneMessageAdapter adapter, OneOnOneMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The type is saved and the list refreshed before the download starts, so rebuilt rows
        // read the new type.
        message.type = "18";
        message.save();
        adapter.notifyDataSetChanged();
        VideoSharing.downloadAndStoreVideo(String.valueOf(message.remoteId), message.imageUrl, false, true);
    }
}
