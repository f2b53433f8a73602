/*
 * Clickable span that opens WriteBoardActivity, passing the id captured at construction as the
 * randomId extra.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.activities.WriteBoardActivity;

class OneToOneMessageAdapterClosure12 extends ClickableSpan {
    private final String randomId;
    private final OneToOneMessageAdapter adapter;

    OneToOneMessageAdapterClosure12(OneToOneMessageAdapter adapter, String randomId) {
        this.adapter = adapter;
        this.randomId = randomId;
    }

    @Override
    public void onClick(View view) {
        // No request is sent first: the tap opens the activity directly, unlike the whiteboard
        // span, which waits for a server reply.
        Intent intent = new Intent(adapter.getContext(), WriteBoardActivity.class);
        intent.putExtra("randomId", randomId);
        adapter.context.startActivity(intent);
    }
}
