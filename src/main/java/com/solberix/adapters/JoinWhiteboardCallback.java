/*
 * Handles the reply to the whiteboard accept request sent by OneToOneMessageAdapterClosure11. On
 * success it opens WhiteboardActivity for the room stored in that span, using the adapter's
 * context.
 */
package com.solberix.adapters;

import android.content.Intent;

import com.solberix.activities.WhiteboardActivity;
import com.solberix.interfaces.VolleyAjaxCallbacks;

class JoinWhiteboardCallback implements VolleyAjaxCallbacks {
    private final OneToOneMessageAdapterClosure11 span;

    JoinWhiteboardCallback(OneToOneMessageAdapterClosure11 span) {
        this.span = span;
    }

    @Override
    public void successCallback(String result) {
        Intent intent = new Intent(span.adapter.context, WhiteboardActivity.class);
        intent.putExtra("ROOM_NAME", span.room);
        span.adapter.context.startActivity(intent);
    }

    /**
     * A failed request leaves the screen unchanged.
     */
    @Override
    public void failCallback(String response, boolean showErrorMessage) {

    }
}
