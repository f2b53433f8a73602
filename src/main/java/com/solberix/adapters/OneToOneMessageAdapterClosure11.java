/*
 * Clickable span for a whiteboard invitation. A tap posts action=accept to the whiteboard URL,
 * addressed to the message's sender. JoinWhiteboardCallback then opens the whiteboard once the
 * request succeeds.
 */
package com.solberix.adapters;

import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.VolleyHelper;
import com.solberix.models.OneOnOneMessage;

class OneToOneMessageAdapterClosure11 extends ClickableSpan {
    /**
     * Package-visible because JoinWhiteboardCallback reads room and adapter to build its intent.
     */
    final String room;
    private final OneOnOneMessage message;
    final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure11(OneToOneMessageAdapter adapter, String room, OneOnOneMessage message) {
        this.adapter = adapter;
        this.room = room;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        VolleyHelper helper = new VolleyHelper(adapter.context, URLFactory.getWhiteBoardURL(), new JoinWhiteboardCallback(this));
        helper.addNameValuePair("action", "accept");
        helper.addNameValuePair("to", message.fromId);
        helper.sendAjax();
    }
}
