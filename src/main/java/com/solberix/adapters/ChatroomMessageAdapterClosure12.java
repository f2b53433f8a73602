/*
 * Tappable span that opens the write-board screen, passing the stored randomId under the
 * "randomId" extra.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solberix.activities.WriteBoardActivity;

class ChatroomMessageAdapterClosure12 extends ClickableSpan {
    final ChatroomMessageAdapter adapter;
    final String randomId;

    ChatroomMessageAdapterClosure12(ChatroomMessageAdapter adapter, String randomId) {
        this.adapter = adapter;
        this.randomId = randomId;
    }

    public void onClick(View tv) {
        // The intent is built with adapter.getContext() but started through the adapter's context
        // field.
        Intent intent = new Intent(adapter.getContext(), WriteBoardActivity.class);
        intent.putExtra("randomId", randomId);
        adapter.context.startActivity(intent);
    }
}
