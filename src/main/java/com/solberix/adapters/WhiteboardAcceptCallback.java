/*
 * Handles the server reply to the whiteboard accept request sent by
 * ChatroomMessageAdapterClosure11. On success it opens the whiteboard screen for that span's room.
 */
package com.solberix.adapters;

import android.content.Intent;

import com.solberix.activities.WhiteboardActivity;
import com.solberix.interfaces.VolleyAjaxCallbacks;

class WhiteboardAcceptCallback implements VolleyAjaxCallbacks {
    final ChatroomMessageAdapterClosure11 span;

    WhiteboardAcceptCallback(ChatroomMessageAdapterClosure11 span) {
        this.span = span;
    }

    @Override
    public void successCallback(String response) {
        Intent intent = new Intent(span.adapter.context, WhiteboardActivity.class);
        intent.putExtra("ROOM_NAME", span.room);
        span.adapter.context.startActivity(intent);
    }

    /**
     * A failed request is ignored: no screen opens and nothing is shown.
     */
    @Override
    public void failCallback(String errorMessage, boolean isError) {
    }
}
