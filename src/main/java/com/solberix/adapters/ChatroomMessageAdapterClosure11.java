/*
 * Makes a tappable text span that accepts a whiteboard invitation. A click posts an accept request
 * for the current chatroom, and WhiteboardAcceptCallback opens the whiteboard screen once the
 * server replies successfully.
 */
package com.solberix.adapters;

import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.VolleyHelper;
import com.solberix.utils.SessionData;

class ChatroomMessageAdapterClosure11 extends ClickableSpan {
    final ChatroomMessageAdapter adapter;
    final String room;

    ChatroomMessageAdapterClosure11(ChatroomMessageAdapter adapter, String room) {
        this.adapter = adapter;
        this.room = room;
    }

    public void onClick(View tv) {
        // The callback gets this span so it can later read the adapter's context and the room
        // name.
        VolleyHelper volleyHelper = new VolleyHelper(adapter.context, URLFactory.getWhiteBoardURL(), new WhiteboardAcceptCallback(this));
        volleyHelper.addNameValuePair("action", "accept");
        volleyHelper.addNameValuePair("chatroommode", "1");
        // The recipient comes from the session's current chatroom, not from the room field, which
        // only names the whiteboard to open.
        volleyHelper.addNameValuePair("to", Long.valueOf(SessionData.getInstance().getCurrentChatroom()));
        volleyHelper.sendAjax();
    }
}
